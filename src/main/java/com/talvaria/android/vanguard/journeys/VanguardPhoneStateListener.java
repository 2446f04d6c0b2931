/*
 * Turns Android call state callbacks into this class's own call state codes and counts incoming
 * and outgoing calls. onCallStateChanged updates callState and the two counters. saveCalls later
 * writes the current counts, a phone journey id and the active user id through a background
 * AsyncTask. The counters only increase in this code, so each save writes running totals since the
 * listener was created.
 */
package com.talvaria.android.vanguard.journeys;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.talvaria.android.vanguard.sqlite.ContentProviderVanguard;
import com.talvaria.android.vanguard.users.UserUtils;

public class VanguardPhoneStateListener extends PhoneStateListener {

    public static final int CALL_STATE_IDLE = 0;
    public static final int CALL_STATE_ON_RECEIVED = 1;
    public static final int CALL_STATE_ON_MADE = 2;
    public static final int CALL_STATE_RINGING = 3;
    public static final int CALL_STATE_UNKNOWN = -1;

    /**
     * Starts at 0, which equals CALL_STATE_IDLE, until the first callback arrives.
     */
    private int callState;
    private boolean ringing;
    /**
     * Set on the first OFFHOOK of a call and cleared on IDLE, so repeated OFFHOOK callbacks during
     * one call count it once.
     */
    private boolean callConnected = false;
    private int outgoingCallCount = 0;
    private int incomingCallCount = 0;
    private Context context;

    public VanguardPhoneStateListener(Context context) {
        this.context = context;
    }

    public int getCurrentCallState() {
        return callState;
    }

    public void saveCalls(long phoneJourneyID) {
        new SaveCallsTask().execute(phoneJourneyID);
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {

        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                callState = CALL_STATE_IDLE;
                ringing = false;
                callConnected = false;
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                callState = CALL_STATE_RINGING;
                ringing = true;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Ringing before off-hook marks an answered incoming call, otherwise an outgoing
                // one: RINGING then OFFHOOK adds 1 to incomingCallCount and sets
                // CALL_STATE_ON_RECEIVED, while OFFHOOK straight from IDLE adds 1 to
                // outgoingCallCount.
                if (!callConnected) {
                    callConnected = true;
                    if (ringing) {
                        callState = CALL_STATE_ON_RECEIVED;
                        incomingCallCount++;
                    } else {
                        callState = CALL_STATE_ON_MADE;
                        outgoingCallCount++;
                    }
                    ringing = false;
                }
                break;
            default:
                callState = CALL_STATE_UNKNOWN;
                break;
        }
    }

    private class SaveCallsTask extends AsyncTask<Long, Void, Void> {

        @Override
        protected Void doInBackground(Long... params) {
            return insertPhoneActivity(params);
        }

        protected Void insertPhoneActivity(Long... params) {
            ContentValues cv = new ContentValues();
            // params[0] is the phone journey id given to saveCalls; the counts are read when the
            // task runs on its background thread, not when saveCalls is called.
            cv.put("a", params[0]);
            cv.put("c", outgoingCallCount);
            cv.put("b", incomingCallCount);
            cv.put("d", UserUtils.getActiveUserId(context));
            context.getContentResolver().insert(ContentProviderVanguard.CONTENT_URI_PHONE_ACTIVITY, cv);
            return null;
        }
    }
}
