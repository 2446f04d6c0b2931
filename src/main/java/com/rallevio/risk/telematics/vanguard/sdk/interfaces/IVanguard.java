package com.rallevio.risk.telematics.vanguard.sdk.interfaces;

import android.content.Context;

public interface IVanguard {
        /**
         * Takes zero or more settingProvider classes as varargs.
         */
        void use(Context context, Class<?>... settingProvider);

        /**
         * Initializes the Vanguard SDK.
         *
         * @param clientKey The client key
         * @param completeListener Returns if the Vanguard SDK successfully initialized
         */
        void initialize(String clientKey, ICompleteListener completeListener) throws Exception;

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
         * @param applicationName Your application name
         * @param completeListener Returns if successful
         */
        void sendLogs(String applicationName, ICompleteListener completeListener);

        /**
         * Unlike the two-argument initialize, this overload also takes an applicationId and
         * declares no checked exception.
         */
        void initialize(String applicationId, String clientKey, ICompleteListener completeListener);
}
