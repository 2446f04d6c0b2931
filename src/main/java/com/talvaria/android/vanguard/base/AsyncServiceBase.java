package com.talvaria.android.vanguard.base;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.talvaria.android.wunelliutilities.ExternalLogger;

/**
 * Base class to be used for any Intent Services
 *
 */
public abstract class AsyncServiceBase extends IntentService {

    /**
     * Error identifier returned by the ServiceReceiver
     **/
    public static int SERVICE_ERROR = 4352;

    /**
     * Key identifier for each services's ServiceReceiver
     **/
    public static String TAG_SERVICE_RECEIVER = "service_receiver";

    /**
     * Key identifier for retrieving and storing each service's name
     **/
    public static String TAG_SERVICE_NAME = "service_name";

    /**
     * The name of the Service.
     */
    private String serviceName;

    /**
     * Constructor
     *
     * @param name The name of the Service.
     */
    public AsyncServiceBase(String name) {
        // The name is kept for the failure log and for the bundles sent to the receiver.
        super(name);
        this.serviceName = name;
    }

    /**
     * Override of the base class's onHandleIntent Method.  It looks for the result receiver, then
     * tries to do the work setup in a derived class. Any errors are logged and appropriate response
     * sent to the passed in result receiver.
     *
     * @param passedIntent The passed Intent.
     */
    @Override
    protected void onHandleIntent(Intent passedIntent) {
        // Null when the caller passed no receiver; sendServiceFeedback then sends nothing.
        ResultReceiver receiver = passedIntent.getParcelableExtra(TAG_SERVICE_RECEIVER);

        // Only failure is reported here, as SERVICE_ERROR with the service name. Any success
        // feedback has to come from doServiceWork.
        if (!doServiceWork(receiver, passedIntent)) {
            //Something went wrong, log the error and send feed back
            ExternalLogger.v(this, serviceName, serviceName + " has failed to process!");
            Bundle bundle = new Bundle();
            bundle.putString(TAG_SERVICE_NAME, serviceName);
            sendServiceFeedback(receiver, SERVICE_ERROR, bundle);
        }
    }

    /**
     * Sends Service feedback using the passed result receiver, if any.
     *
     * @param receiver   The result receiver, may be null.
     * @param resultCode The result code to send.
     * @param bundle     The data to send; when null, a bundle holding the service name is sent.
     */
    protected void sendServiceFeedback(ResultReceiver receiver, int resultCode, Bundle bundle) {

        //If we have a receiver
        if (receiver != null) {
            // A null bundle is replaced with one holding the service name, so a receiver can
            // always read TAG_SERVICE_NAME.
            if (bundle == null) {
                //Create the bundle
                bundle = new Bundle();
                bundle.putString(TAG_SERVICE_NAME, serviceName);
            }
            //Send the results
            receiver.send(resultCode, bundle);
        }
    }

    /**
     * The abstracted background work that you want this async service to perform.
     *
     * @param receiver    The result receiver that should receive updates from this method.
     * @param passedIntent The passed intent object.
     * @return Boolean specifying whether the background work was successfull or not.  A
     * false will result in an error code sent to the result receiver and will write the
     * service name.
     */
    protected abstract boolean doServiceWork(ResultReceiver receiver, Intent passedIntent);

}
