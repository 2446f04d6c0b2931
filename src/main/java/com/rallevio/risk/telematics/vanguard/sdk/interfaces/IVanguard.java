package com.rallevio.risk.telematics.vanguard.sdk.interfaces;

import android.content.Context;

public interface IVanguard {
        /**
         * Takes zero or more module classes as varargs.
         */
        void use(Context context, Class<?>... modules);

        /**
         * Initializes the Vanguard SDK.
         *
         * @param apiKey The API key
         * @param completeListener Returns if the Vanguard SDK successfully initialized
         */
        void initialize(String apiKey, ICompleteListener completeListener) throws Exception;

        /**
         * Version of the sdk
         */
        String getSdkVersion();

        /**
         * Declares a checked Exception, so callers must handle it. manualStop declares none.
         */
        void manualStart() throws Exception;

        void manualStop();

        /**
         * Returns plain strings, while getPermissions returns IVGDPermission objects.
         */
        String[] getRequiredPermissions();

        boolean hasAllRequiredPermissions();

        IVGDPermission[] getPermissions();

        void startLocationServices(IVGDJourneyRecording journeyRecording);

        /**
         * Journey manager for the Vanguard sdk
         */
        IVGDJourneyManager getJourneyManager();

        /**
         * Make a request to have logs be sent
         * @param comments User comments sent with the logs
         * @param completeListener Returns if successful
         */
        void sendLogs(String comments, ICompleteListener completeListener);

        /**
         * Unlike the two-argument initialize, this overload also takes a serviceUrl and
         * declares no checked exception.
         */
        void initialize(String apiKey, String serviceUrl, ICompleteListener completeListener);
}
