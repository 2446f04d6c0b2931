/*
 * Passes only when an active user exists and has valid service info, and otherwise yields
 * ERROR_INVALID_USER_ID. It looks the user up on each getResult call rather than at construction.
 */
package com.talvaria.android.vanguard.autostart.conditions;

import android.content.Context;

import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.vanguard.users.UserUtils;

class UserCondition implements ICondition {

    private Context context;

    public UserCondition(Context context) {
        this.context = context;
    }

    @Override
    public Result getResult() {
        final UserDataObject user = UserUtils.getActiveUser(context);
        return Result.evaluate(user != null && user.hasValidServiceInfo(), Result.ERROR_INVALID_USER_ID);
    }
}
