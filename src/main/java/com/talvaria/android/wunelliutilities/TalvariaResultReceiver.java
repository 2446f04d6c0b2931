package com.talvaria.android.wunelliutilities;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Passes results to the listener given to setReceiver. Results that arrive before it is set, or
 * while it is null, are dropped.
 */
public class TalvariaResultReceiver extends ResultReceiver {

    /* Attempts to make a subclass of ResultReceiver easier to use.
    * START BY CALLING setReceiver() TO ATTACH THIS RECEIVER*/

    public interface ITalvariaResultReceiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    private ITalvariaResultReceiver receiver;

    //Pre-set values we use to pass information into the result bundle
    public static String RESULT_TYPE_KEY = "result_type_key";
    public static String RESULT_MESSAGE_KEY = "result_message_key";

    /**
     * When handler is non-null, onReceiveResult runs on that handler's thread. Otherwise it runs
     * on the thread that sends the result.
     */
    public TalvariaResultReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(ITalvariaResultReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if(receiver != null)
            receiver.onReceiveResult(resultCode, resultData);
    }
}
