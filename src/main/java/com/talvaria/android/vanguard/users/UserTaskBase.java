/*
 * Shared base for user tasks that packs a code and message pair into a Bundle under
 * TalvariaResultReceiver's keys; the code must be non-null because putInt unboxes it.
 */
package com.talvaria.android.vanguard.users;

import android.os.Bundle;
import android.util.Pair;

import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

abstract class UserTaskBase {

    Bundle toResultBundle(Pair<Integer, String> result) {
        Bundle resultBundle = new Bundle();
        resultBundle.putInt(TalvariaResultReceiver.RESULT_TYPE_KEY, result.first);
        resultBundle.putString(TalvariaResultReceiver.RESULT_MESSAGE_KEY, result.second);
        return resultBundle;
    }
}
