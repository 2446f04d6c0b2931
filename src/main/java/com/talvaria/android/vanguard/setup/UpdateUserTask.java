/*
 * Checks whether a user is logged in and decides whether setup may go on. A user with no access
 * GUID, whose OAuth2 migration is not marked migrated, is logged out through UserUtils, and the
 * result is error. Any other active user gives success, and no user gives ok. In onPostExecute, a
 * result whose isOk() is false shows a login-required dialog whose close reports terminate; any
 * other result goes straight to the listener.
 */
package com.talvaria.android.vanguard.setup;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.users.ServiceTokenMigrate;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliui.dialogs.WDialogAlert;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.StringUtils;

class UpdateUserTask extends SetupTask {

    private Context context;
    private FragmentManager fragmentManager;
    private TaskListener callback;

    public UpdateUserTask(Context context, FragmentManager fragmentManager, TaskListener callback) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.callback = callback;
    }

    @Override
    protected Result doInBackground(Void... params) {

        Result result;

        /// CHECK FOR ACTIVE LOGGED IN USER
        ///----------------

        final UserDataObject activeUser = UserUtils.getActiveUser(context);

        if (activeUser != null) {

            // Both conditions must hold: once the migration state is migrated, a blank access GUID
            // no longer forces a logout.
            if (ServiceTokenMigrate.OAUTH2_MIGRATION_STATUS_MIGRATED != SettingsUtils.getOAuthMigrationState(context) &&
                    StringUtils.isNullOrWhiteSpace(activeUser.getAccessGuid())) {

                ExternalLogger.w(context, "Setup", "Current user has no access Guid! Logging out");

                UserUtils.deactivateOtherUsers(context, 999L);

                // This error result is what makes onPostExecute show the login-required dialog.
                result = Result.error();

            } else {
                // someone is logged in!

                result = Result.success();
            }
        } else {
            // With no active user the result is ok, so the listener receives it without a dialog.
            ExternalLogger.v(context, "Setup", "User not logged in. Prompting for reg page");

            // someone is not logged in

            result = Result.ok();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Result result) {

        // if not logged in, show dialog that asks user to log in

        if (!result.isOk()) {

            final WDialogAlert loginRequired = WDialogAlert.newInstance("tag-dialog-alert-login-required",
                    context.getString(R.string.dialogalert_loginrequired_title),
                    context.getString(R.string.dialogalert_loginrequired_message),
                    true);

            loginRequired.setListener(new WDialogAlert.IAlertDialogListener() {
                @Override
                public void onAlertDialogClosed(String tag, boolean positiveClicked) {
                    // positiveClicked is ignored, so either button terminates setup.
                    callback.onTaskResult(UpdateUserTask.this, Result.terminate());
                }
            });

            loginRequired.show(fragmentManager, "tag-dialog-alert-login-required");

        } else {

            // Reached only when result.isOk() is true, and the result is passed on unchanged.
            callback.onTaskResult(this, result);
        }
    }

    @Override
    public String getTaskName() {
        return "UpdateUser";
    }

}
