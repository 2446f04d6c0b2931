/*
 * Shows the policy screen by placing a FragmentPolicy in the default layout, and offers a logout
 * item in the options menu. Choosing logout stops the ServiceAutostart service and then asks the
 * UserSessionManager to log the user out. The result comes back through the IUserSessionManager
 * callbacks this activity implements. Only the two logout callbacks act: success restarts at
 * ActivityLauncher and closes this screen, and failure shows an alert. The other callbacks are
 * left empty.
 */
package com.talvaria.android.insurancebox.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.talvaria.android.insurancebox.R;
import com.talvaria.android.insurancebox.fragments.FragmentPolicy;
import com.talvaria.android.vanguard.autostart.ServiceAutostart;
import com.talvaria.android.vanguard.users.IUserSessionManager;
import com.talvaria.android.vanguard.users.UserSessionManager;
import com.talvaria.android.wunelliui.dialogs.WDialogAlert;

public class ActivityPolicy extends AppCompatActivity implements IUserSessionManager
{
    /**
     * Created in onCreate with the activity passed twice, as its Context and as the
     * IUserSessionManager whose logout callbacks below act on the outcome.
     */
    private UserSessionManager userSessionManager;

    private static final String logoutFailTag = "tag_logout_fail";


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_default);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        userSessionManager = new UserSessionManager(this, this);

        //add fragment
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        FragmentPolicy fragment = new FragmentPolicy();

        // replace rather than add, tagged with the class's simple name so the fragment can later
        // be found by that tag.
        transaction.replace(R.id.activity_default_fragment_container, fragment, FragmentPolicy.class.getSimpleName());
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fragment_policy_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;

        switch (item.getItemId())
        {
            case R.id.fragment_policy_logout_item:
            {
                // The autostart service is stopped before the logout request is sent, so it is not
                // left running while the user is being signed out.
                Intent autostart_intent = new Intent(this, ServiceAutostart.class);
                stopService(autostart_intent);

                userSessionManager.userLogout();

                // Returning true marks the logout item as handled; every other item is passed to
                // the superclass.
                result = true;
                break;
            }

            default:
            {
                result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }

    @Override
    public void onRegistrationAnonSuccess(Bundle resultData)
    {

    }

    @Override
    public void onRegistrationAnonFail(Bundle resultData)
    {

    }

    @Override
    public void onRegistrationFullSuccess(Bundle resultData)
    {

    }

    @Override
    public void onRegistrationFullFail(Bundle resultData)
    {

    }

    @Override
    public void onUserUpdateSuccess(Bundle resultData)
    {

    }

    @Override
    public void onUserUpdateFail(Bundle resultData)
    {

    }

    @Override
    public void onLoginSuccess(Bundle resultData)
    {

    }

    @Override
    public void onLoginFail(Bundle resultData)
    {

    }

    @Override
    public void onLoggedOutSuccess(Bundle resultData)
    {
        Intent intent = new Intent(this, ActivityLauncher.class);

        // With CLEAR_TOP, if an ActivityLauncher is already in the task, the activities above it
        // are closed instead of a new copy being stacked on top. finish then removes this screen,
        // so back cannot return to it after logout.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        this.startActivity(intent);
        this.finish();
    }

    @Override
    public void onLoggedOutFail(Bundle resultData)
    {
        // This activity implements no WDialogAlert listener, so nothing here reacts when the
        // dialog is closed and the user stays on this screen.
        WDialogAlert.newInstance(logoutFailTag,
                getString(R.string.dialogalert_logout_title),
                getString(R.string.dialogalert_logout_failure_msg),
                false).show(getSupportFragmentManager(), logoutFailTag);
    }

    @Override
    public void onForgotPasswordSuccess(Bundle resultData)
    {

    }

    @Override
    public void onForgotPasswordFail(Bundle resultData)
    {

    }

    @Override
    public void onDeActivateSuccess(Bundle resultData)
    {

    }

    @Override
    public void onDeActivateFail(Bundle resultData)
    {

    }
}
