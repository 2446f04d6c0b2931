/*
 * Main screen of the app: it hosts a content frame and a left drawer menu and swaps screens in the
 * frame according to menu tags. Each screen change adds a back stack entry named with its tag and
 * records that tag in currentTag, and the action bar's title and right button are rebuilt from the
 * same tag. On resume it checks that the app is valid, registers for recording-state broadcasts,
 * fetches the policy and sends non-policy-holders to the policy screen. Profile-update and logout
 * results arrive through the session manager callbacks and end in alert dialogs or a return to the
 * launcher.
 */
package com.talvaria.android.insurancebox.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.talvaria.android.insurancebox.R;
import com.talvaria.android.insurancebox.Utils;
import com.talvaria.android.insurancebox.fragments.FragmentClaims;
import com.talvaria.android.insurancebox.fragments.FragmentDocuments;
import com.talvaria.android.insurancebox.fragments.FragmentHelp;
import com.talvaria.android.insurancebox.fragments.FragmentMain;
import com.talvaria.android.insurancebox.fragments.FragmentMenu;
import com.talvaria.android.insurancebox.fragments.FragmentProfileEdit;
import com.talvaria.android.insurancebox.fragments.FragmentProfileView;
import com.talvaria.android.insurancebox.fragments.FragmentScoreDetails;
import com.talvaria.android.insurancebox.fragments.FragmentScoreDials;
import com.talvaria.android.insurancebox.fragments.FragmentSettings;
import com.talvaria.android.vanguard.autostart.AutoStartUtils;
import com.talvaria.android.vanguard.autostart.ServiceAutostart;
import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.vanguard.journeys.ServiceBulkProcess;
import com.talvaria.android.vanguard.journeys.ServiceRecordJourney;
import com.talvaria.android.vanguard.journeys.ServiceSyncJourneys;
import com.talvaria.android.vanguard.policy.PolicyUtils;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.system.Detect;
import com.talvaria.android.vanguard.users.IUserSessionManager;
import com.talvaria.android.vanguard.users.ServiceSyncUser;
import com.talvaria.android.vanguard.users.UserSessionManager;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliui.dialogs.WDialogAlert;
import com.talvaria.android.wunelliui.dialogs.WDialogAutostartDevices;
import com.talvaria.android.wunelliui.dialogs.WDialogConfirm;
import com.talvaria.android.wunelliui.widgets.WTextView;
import com.talvaria.android.wunelliutilities.ExternalLogger;

/**
 * Acts as the listener for the drawer menu, the start-recording button, profile editing, score
 * dials, the session manager and the three dialog types, so all their results are handled in this
 * class.
 */
public class ActivityMain extends PolicySyncActivity
    implements FragmentMain.IStartRecordingListener,
               FragmentMenu.ISlidingMenuListener,
               FragmentProfileEdit.IFragmentProfileEdit,
               FragmentScoreDials.IFragmentScoreDials,
               IUserSessionManager,
               WDialogAlert.IAlertDialogListener,
               WDialogAutostartDevices.IDeviceSelectDialogListener,
               WDialogConfirm.IConfirmDialogListener {

    /**
     * Dialog tags are passed both to newInstance and to show(), and they come back in the dialog
     * callbacks to tell the dialogs apart; only the logout, dashboard and edit-success tags are
     * acted on when a dialog closes.
     */
    private static final String TAG_EDIT_PROFILE_SUCCESS = "tag_edit_profile_dull_success";
    private static final String TAG_EDIT_PROFILE_FAIL = "tag_edit_profile_fail";
    private static final String TAG_LOGOUT_FAIL = "tag_logout_fail";
    private static final String TAG_CONFIRM_LOGOUT = "tag_confirmdialog_logout";
    private static final String TAG_CONFIRM_DASHBOARD = "tag_confirmdialog_dashboard";

    /**
     * Action bar modes picked by getActionBarModeForTag and applied by configureActionBar; each
     * non-default mode shows one right-hand button with its own label and action.
     */
    private static final int MODE_DEFAULT = 0;
    private static final int MODE_RIGHT_BUTTON_EDIT = 1;
    private static final int MODE_RIGHT_BUTTON_HELP = 2;
    private static final int MODE_RIGHT_BUTTON_SAVE = 3;

    /**
     * Looked up again on every configureActionBar call; onMenuItemSelected closes the drawer
     * through it, which works because onCreate has already called configureActionBar once.
     */
    private DrawerLayout drawerLayout;
    private UserSessionManager sessionManager;
    /**
     * Tag of the screen last shown. It starts empty so that it differs from every menu tag:
     * choosing home from the menu right after launch still clears the back stack and records a
     * home entry.
     */
    private String currentTag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be in place before configureActionBar, which looks up the drawer and the
        // action bar's views.
        setContentView(R.layout.activity_main);

        configureActionBar(MODE_DEFAULT, getString(R.string.app_name));
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // The initial fragments are tagged with their simple class names, the same tags
        // getFragmentTag produces, so findOrCreateFragment can later reuse this FragmentMain. The
        // transaction is not added to the back stack, so back from here is handled by the default
        // behaviour.
        fragmentTransaction.replace(R.id.content_frame, new FragmentMain(), FragmentMain.class.getSimpleName());
        fragmentTransaction.replace(R.id.left_drawer, new FragmentMenu(), FragmentMenu.class.getSimpleName());
        fragmentTransaction.commit();

        // This activity is both the context and the listener, so update and logout results come
        // back to onUserUpdate* and onLoggedOut* below.
        sessionManager = new UserSessionManager(this, this);

        /*Check the auto start setting*/
        AutoStartUtils.refreshAutoStart(this);

        //Start Processing any leftover files
        startService(new Intent(this, ServiceBulkProcess.class));

        //Start Synchronising any unsynced data
        startService(new Intent(this, ServiceSyncJourneys.class));

        //Start Synchronising the user details
        startService(new Intent(this, ServiceSyncUser.class));
    }

    /**
     * Receiver handed to PolicySyncActivity for policy fetch results. A null intent or a missing
     * extra counts as failure, and only a successful fetch re-runs the policy-holder check.
     */
    @Override
    protected BroadcastReceiver getPolicySyncReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean success = false;
                if (intent != null) {
                    success = intent.getBooleanExtra("com.talvaria.android.vanguard.policy.policy_details_synchronised_success", false);
                }
                ExternalLogger.v(ActivityMain.this, "Policy Fetch returned intent:"+intent+" success:"+success);
                if (success) {
                    redirectIfNotPolicyHolder();
                }
            }
        };
    }

    /**
     * Called from onResume and again after each successful policy fetch. For a non-holder it
     * switches the autostart setting off and stops ServiceAutostart, then opens ActivityPolicy in
     * a cleared task and finishes this activity.
     */
    private void redirectIfNotPolicyHolder() {
        if (!PolicyUtils.isPolicyHolder(this)) {
            //You must not continue with the monitoring
            SettingsUtils.setUseAutostart(this, false);
            stopService(new Intent(ActivityMain.this, ServiceAutostart.class));
            // Once finish() has run, a second call from the other path starts no second
            // ActivityPolicy.
            if (!isFinishing()) {
                Intent intent = new Intent(ActivityMain.this, ActivityPolicy.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The Google Play check runs only when the app check passes; gp_ok starts true so that a
        // failed app check alone is enough to show the dialog.
        boolean app_ok = Detect.checkApp(this);
        boolean gp_ok = true;
        if (app_ok) {
            //App OK. Check if Google Play
            gp_ok = Detect.isGooglePlayInstalled(this);
        }

        //Check to see if the app is valid
        if (!app_ok || !gp_ok) {
            // When the invalid-app dialog closes, the whole task is closed: finishAndRemoveTask on
            // Lollipop and later, finishAffinity before that. No receiver is registered and no
            // policy fetch runs in this branch.
            Detect.showAppInvalidDialog(this, getSupportFragmentManager(), new Detect.DetectListener() {
                @Override
                public void onDialogClosed() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        finishAndRemoveTask();
                    } else {
                        finishAffinity();
                    }
                }
            });
        } else {
            // Registered here and unregistered in onPause, so recording broadcasts reach this
            // screen only while it is in the foreground.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.talvaria.android.vanguard.recording_state_changed_broadcast");
            LocalBroadcastManager.getInstance(this).registerReceiver(recordingStateReceiver, intentFilter);

            //see if were are recording, but ActivityMain is in the background
            if (ServiceRecordJourney.isRecording()) {
                Intent intent = new Intent(this, ActivityRecord.class);
                startActivity(intent);
            }

            //always fetch the policy
            fetchPolicy();

            // Runs on the policy state as it stands now; the receiver from getPolicySyncReceiver
            // runs the same check again once the fetch succeeds.
            redirectIfNotPolicyHolder();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Any IllegalArgumentException from unregistering is ignored, so onPause never fails here.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(recordingStateReceiver);
        } catch (IllegalArgumentException ex) {
            //Do nothing
        }
    }

    /**
     * Opens the recording screen only when the broadcast has the expected action, carries
     * is_recording true and the service still reports recording. A broadcast without extras counts
     * as not recording.
     */
    private BroadcastReceiver recordingStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null
                    && intent.getAction() != null
                    && intent.getAction().equals("com.talvaria.android.vanguard.recording_state_changed_broadcast")) {
                boolean is_recording = false;
                if (intent.getExtras() != null) {
                    is_recording = intent.getExtras().getBoolean("is_recording");
                }
                if (is_recording) {
                    if (ServiceRecordJourney.isRecording()) {
                        Intent intentStartRecord = new Intent(ActivityMain.this, ActivityRecord.class);
                        startActivity(intentStartRecord);
                    }
                }
            }
        }
    };

    /**
     * super pops the top back stack entry, or leaves the activity when there is none. The new top
     * entry's name is the tag of the screen now shown, and an empty stack means home. Example:
     * home, then documents gives the stack [documents]; back empties it, so the tag is home, the
     * title is app_name and the bar uses MODE_DEFAULT.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        String tag = getString(R.string.sliding_menu_tag_home);
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry backStackEntry = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1);
            tag = backStackEntry.getName();
        }
        currentTag = tag;
        // Tags with no mapping, such as FragmentScoreDetails' simple name, fall back to the
        // default mode and the app name title.
        configureActionBar(getActionBarModeForTag(tag), getTitleForTag(tag));
        FragmentMenu fragmentMenu = (FragmentMenu) getSupportFragmentManager().findFragmentByTag(FragmentMenu.class.getSimpleName());
        if (fragmentMenu != null) {
            fragmentMenu.updateCurrentHighlight(tag);
        }
    }

    /**
     * setCustomView inflates a new layout, so the right button, the title and the drawer toggle
     * are all looked up and bound again on every call. The help and edit buttons go through
     * onMenuItemSelected and then move the menu highlight. The save button only triggers the
     * submit and never changes the screen, so it leaves the highlight alone.
     */
    private void configureActionBar(int actionBarMode, String title) {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        switch (actionBarMode) {
            // default shares the MODE_DEFAULT branch, so an unknown mode still gets the plain bar.
            default:
            case MODE_DEFAULT:
                getSupportActionBar().setCustomView(R.layout.action_bar);
                break;
            case MODE_RIGHT_BUTTON_HELP:
                getSupportActionBar().setCustomView(R.layout.action_bar_right_button);
                WTextView rightHelpBox = (WTextView) findViewById(R.id.action_bar_right_button);
                rightHelpBox.setText(getString(R.string.fragment_menu_help_txt));
                rightHelpBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tag = getString(R.string.sliding_menu_tag_help);
                        onMenuItemSelected(tag);
                        FragmentMenu fragmentMenu = (FragmentMenu) getSupportFragmentManager().findFragmentByTag(FragmentMenu.class.getSimpleName());
                        if (fragmentMenu != null) {
                            fragmentMenu.updateCurrentHighlight(tag);
                        }
                    }
                });
                break;
            case MODE_RIGHT_BUTTON_EDIT:
                getSupportActionBar().setCustomView(R.layout.action_bar_right_button);
                WTextView rightEditBox = (WTextView) findViewById(R.id.action_bar_right_button);
                rightEditBox.setText(getString(R.string.fragment_profile_edit));
                rightEditBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tag = getString(R.string.sliding_menu_tag_profile_edit);
                        onMenuItemSelected(tag);
                        FragmentMenu fragmentMenu = (FragmentMenu) getSupportFragmentManager().findFragmentByTag(FragmentMenu.class.getSimpleName());
                        if (fragmentMenu != null) {
                            fragmentMenu.updateCurrentHighlight(tag);
                        }
                    }
                });
                break;
            case MODE_RIGHT_BUTTON_SAVE:
                getSupportActionBar().setCustomView(R.layout.action_bar_right_button);
                WTextView rightSaveBox = (WTextView) findViewById(R.id.action_bar_right_button);
                rightSaveBox.setText(getString(R.string.fragment_profile_save));
                rightSaveBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The save tag is handled as an action in onMenuItemSelected, not as a
                        // screen.
                        String tag = getString(R.string.sliding_menu_tag_profile_save);
                        onMenuItemSelected(tag);
                    }
                });
                break;
        }
        WTextView titleBox = (WTextView) findViewById(R.id.action_bar_title);
        titleBox.setText(title);
        View buttonBox = findViewById(R.id.action_bar_button);
        buttonBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left-hand bar button toggles the left drawer.
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawers();
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean on_selected = false;
        int id = item.getItemId();
        // The help menu item uses the same path as choosing help from the drawer. Every other item
        // goes to the default handling.
        if (id == R.id.menu_help_item) {
            String tag = getString(R.string.sliding_menu_tag_help);
            onMenuItemSelected(tag);
            on_selected = true;
        } else {
            on_selected = super.onOptionsItemSelected(item);
        }
        return on_selected;
    }

    /**
     * Central navigation. A screen tag is skipped when it equals currentTag (ignoring case).
     * Otherwise the previous entry is popped, the fragment is reused by its class tag or created,
     * it replaces the content frame, and an entry named with the tag is added. The save, dashboard
     * and logout tags add nothing to the transaction, and an unknown tag does nothing.
     */
    @Override
    public void onMenuItemSelected(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        try {
            if (tag.equals(getString(R.string.sliding_menu_tag_home))) {
                if (!currentTag.equalsIgnoreCase(tag)) {
                    while (fm.popBackStackImmediate());
                    Fragment fragmentMain = findOrCreateFragment(FragmentMain.class, fm);
                    fragmentTransaction.replace(R.id.content_frame, fragmentMain, getFragmentTag(FragmentMain.class));
                    fragmentTransaction.addToBackStack(tag);
                }
            } else if (tag.equals(getString(R.string.sliding_menu_tag_profile))) {
                if (!currentTag.equalsIgnoreCase(tag)) {
                    // Popping exactly one entry keeps the stack at one screen deep, so back from
                    // any menu screen leads home. Example: documents then claims gives the stack
                    // [claims], not [documents, claims].
                    fm.popBackStackImmediate();
                    Fragment fragmentProfileView = findOrCreateFragment(FragmentProfileView.class, fm);
                    fragmentTransaction.replace(R.id.content_frame, fragmentProfileView, getFragmentTag(FragmentProfileView.class));
                    fragmentTransaction.addToBackStack(tag);
                }
            } else if (tag.equals(getString(R.string.sliding_menu_tag_profile_edit))) {
                if (!currentTag.equalsIgnoreCase(tag)) {
                    fm.popBackStackImmediate();
                    Fragment fragmentProfileEdit = findOrCreateFragment(FragmentProfileEdit.class, fm);
                    fragmentTransaction.replace(R.id.content_frame, fragmentProfileEdit, getFragmentTag(FragmentProfileEdit.class));
                    fragmentTransaction.addToBackStack(tag);
                }
            } else if (tag.equals(getString(R.string.sliding_menu_tag_profile_save))) {
                // Save acts only while the edit screen is current, and it asks that fragment to
                // validate and submit.
                if (currentTag.equalsIgnoreCase(getString(R.string.sliding_menu_tag_profile_edit))) {
                    Fragment fragmentProfileEdit = fm.findFragmentByTag(getFragmentTag(FragmentProfileEdit.class));
                    if (fragmentProfileEdit != null && fragmentProfileEdit instanceof FragmentProfileEdit) {
                        ((FragmentProfileEdit)fragmentProfileEdit).validateAndSubmitPasswordChange();
                    }
                }
            } else if (tag.equals(getString(R.string.sliding_menu_tag_dashboard))) {
                String title = getString(R.string.dialogconfirm_dashboard_title);
                String message = getString(R.string.dialogconfirm_dashboard_message);
                String ok = getString(R.string.dialogconfirm_dashboard_positive);
                String cancel = getString(R.string.dialogconfirm_dashboard_negative);
                // The dashboard confirmation's positive answer is handled in
                // onConfirmDialogClosed, which opens the dashboard URL.
                WDialogConfirm confirmDialog = WDialogConfirm.newInstance(TAG_CONFIRM_DASHBOARD, title, message, ok, cancel);
                confirmDialog.show(getSupportFragmentManager(), TAG_CONFIRM_DASHBOARD);
            } else if (tag.equals(getString(R.string.sliding_menu_tag_documents))) {
                if (!currentTag.equalsIgnoreCase(tag)) {
                    fm.popBackStackImmediate();
                    Fragment fragmentDocuments = findOrCreateFragment(FragmentDocuments.class, fm);
                    fragmentTransaction.replace(R.id.content_frame, fragmentDocuments, getFragmentTag(FragmentDocuments.class));
                    fragmentTransaction.addToBackStack(tag);
                }
            } else if (tag.equals(getString(R.string.sliding_menu_tag_claims))) {
                if (!currentTag.equalsIgnoreCase(tag)) {
                    fm.popBackStackImmediate();
                    Fragment fragmentClaims = findOrCreateFragment(FragmentClaims.class, fm);
                    fragmentTransaction.replace(R.id.content_frame, fragmentClaims, getFragmentTag(FragmentClaims.class));
                    fragmentTransaction.addToBackStack(tag);
                }
            } else if (tag.equals(getString(R.string.sliding_menu_tag_settings))) {
                if (!currentTag.equalsIgnoreCase(tag)) {
                    fm.popBackStackImmediate();
                    Fragment fragmentSettings = findOrCreateFragment(FragmentSettings.class, fm);
                    fragmentTransaction.replace(R.id.content_frame, fragmentSettings, getFragmentTag(FragmentSettings.class));
                    fragmentTransaction.addToBackStack(tag);
                }
            } else if (tag.equals(getString(R.string.sliding_menu_tag_help))) {
                if (!currentTag.equalsIgnoreCase(tag)) {
                    fm.popBackStackImmediate();
                    Fragment fragmentHelp = findOrCreateFragment(FragmentHelp.class, fm);
                    fragmentTransaction.replace(R.id.content_frame, fragmentHelp, getFragmentTag(FragmentHelp.class));
                    fragmentTransaction.addToBackStack(tag);
                }
            } else if (tag.equals(getString(R.string.sliding_menu_tag_logout))) {
                // An active user must exist here, because its login is formatted into the logout
                // confirmation message.
                UserDataObject currUser = UserUtils.getActiveUser(this);
                String message = String.format(getString(R.string.dialogconfirm_userlogout_message), currUser.getLogin());
                WDialogConfirm confirmDialog = WDialogConfirm.newInstance(TAG_CONFIRM_LOGOUT, getString(R.string.dialogconfirm_userlogout_title), message, getString(R.string.dialogconfirm_userlogout_positive), getString(R.string.dialogconfirm_userlogout_negative));
                confirmDialog.show(getSupportFragmentManager(), TAG_CONFIRM_LOGOUT);
            }
            // Only screen changes put an operation in the transaction, so the steps below,
            // including the currentTag update, run only for those. Dialog and save tags never
            // become currentTag.
            if (!fragmentTransaction.isEmpty()) {
                fragmentTransaction.commit();

                //Dismiss the keyboard
                View view = this.getCurrentFocus();
                if (view != null) {
                    // Hides the soft keyboard left open by the previous screen, for example after
                    // typing on the profile edit form.
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                //update action bar
                configureActionBar(getActionBarModeForTag(tag), getTitleForTag(tag));

                //close the drawer
                drawerLayout.closeDrawers();

                currentTag = tag;
            }
        } catch (IllegalAccessException ex) {
            ExternalLogger.e(this, ex.getMessage());
        } catch (InstantiationException ex) {
            ExternalLogger.e(this, ex.getMessage());
        }
    }

    /**
     * Reuses a fragment the manager already holds under the class's simple-name tag. Otherwise it
     * builds one through the no-argument constructor, so every fragment class used here needs a
     * public no-argument constructor.
     */
    private Fragment findOrCreateFragment(Class myFragmentClass, FragmentManager fm) throws IllegalAccessException, InstantiationException {
        final String fragmentTag = getFragmentTag(myFragmentClass);
        Fragment myFragment = fm.findFragmentByTag(fragmentTag);
        if (myFragment == null) {
            myFragment = (Fragment)myFragmentClass.newInstance();
        }
        return myFragment;
    }

    /**
     * The simple class name is the tag used in onCreate, in findOrCreateFragment and in the
     * findFragmentByTag lookups in the dialog callbacks; these must stay the same for those
     * lookups to find anything.
     */
    private String getFragmentTag(Class myFragmentClass) {
        return myFragmentClass.getSimpleName();
    }

    @Override
    public void onStartRecordingRequested() {
        // key_start is set only here; the paths in onResume and the receiver open ActivityRecord
        // without it.
        Intent intent = new Intent(this, ActivityRecord.class);
        intent.putExtra("key_start", true);
        startActivity(intent);
    }

    @Override
    public void onConfirmDialogClosed(String tag, boolean positive_clicked) {
        // The bluetooth_settings dialog comes from the settings screen. A positive answer opens
        // the system Bluetooth settings and sets FragmentSettings' static flag. A negative one
        // refreshes the settings fragment if it is present.
        if (tag.equals("bluetooth_settings")) {
            //Opened from Settings
            if (positive_clicked) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intent);
                FragmentSettings.mInBluetoothSettings = true;
            } else {
                FragmentSettings settingsFragment = (FragmentSettings) getSupportFragmentManager().findFragmentByTag(FragmentSettings.class.getSimpleName());
                if (settingsFragment != null) {
                    settingsFragment.refreshBluetooth();
                }
            }
        } else if (tag.equals(TAG_CONFIRM_LOGOUT)) {
            // Stops ServiceAutostart before logging out; the outcome arrives in onLoggedOutSuccess
            // or onLoggedOutFail. Cancelling the logout or dashboard dialog does nothing.
            if (positive_clicked) {
                stopService(new Intent(this, ServiceAutostart.class));
                sessionManager.userLogout();
            }
        } else if (positive_clicked && tag.equals(TAG_CONFIRM_DASHBOARD)) {
            // Opens the stored dashboard URL with whatever app handles ACTION_VIEW.
            String url = SettingsUtils.getOpenDashboardURL(this);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    }

    @Override
    public void onDeviceSelectDialogClosed(String address) {
        // A null address means no device was chosen, so the stored address stays as it was.
        if (address != null) {
            SettingsUtils.setBTAutostartDeviceAddress(this, address);
            //update the settings list
            FragmentSettings settingsFragment = (FragmentSettings) getSupportFragmentManager().findFragmentByTag(FragmentSettings.class.getSimpleName());
            if (settingsFragment != null) {
                settingsFragment.updateDeviceName();
            }
        }
    }

    /**
     * Score details are not a menu screen. currentTag is set to the class's simple name so that a
     * later menu choice of any screen is not skipped as already current, and the entry added on
     * top is popped again by back. The action bar is not changed here.
     */
    @Override
    public void onDetailsRequested(int score_value, String score_label) {
        FragmentScoreDetails fragmentScoreDetails = new FragmentScoreDetails();
        Bundle arguments = new Bundle();
        arguments.putInt("tag_score_value", score_value);
        arguments.putString("tag_score_label", score_label);
        fragmentScoreDetails.setArguments(arguments);

        currentTag = FragmentScoreDetails.class.getSimpleName();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragmentScoreDetails, FragmentScoreDetails.class.getSimpleName());
        fragmentTransaction.addToBackStack(FragmentScoreDetails.class.getSimpleName());
        fragmentTransaction.commit();
    }

    @Override
    public void onProfileUpdateRequested(UserDataObject user, String current_pword) {
        // Shows the progress overlay before the asynchronous update; each of onUserUpdateSuccess
        // and onUserUpdateFail hides it again.
        Utils.showProgressCircle(getWindow().getDecorView().findViewById(android.R.id.content), true, null, -1);
        sessionManager.updateUser(user, current_pword);
    }

    /**
     * Left empty: this session event causes no change on this screen.
     */
    @Override
    public void onRegistrationAnonSuccess(Bundle args) {

    }

    /**
     * Left empty: this session event causes no change on this screen.
     */
    @Override
    public void onRegistrationAnonFail(Bundle args) {

    }

    /**
     * Left empty: this session event causes no change on this screen.
     */
    @Override
    public void onRegistrationFullSuccess(Bundle args) {

    }

    /**
     * Left empty: this session event causes no change on this screen.
     */
    @Override
    public void onRegistrationFullFail(Bundle args) {

    }

    @Override
    public void onUserUpdateSuccess(Bundle args) {
        // Hides the overlay shown in onProfileUpdateRequested. Closing the success alert is
        // handled in onAlertDialogClosed.
        Utils.showProgressCircle(getWindow().getDecorView().findViewById(android.R.id.content), false, null, -1);
        WDialogAlert dialogAlert = WDialogAlert.newInstance(TAG_EDIT_PROFILE_SUCCESS, getString(R.string.dialog_alert_update_user_title), getString(R.string.dialog_alert_update_user_success_msg), true);
        dialogAlert.show(getSupportFragmentManager(), TAG_EDIT_PROFILE_SUCCESS);
    }

    @Override
    public void onUserUpdateFail(Bundle args) {
        // Hides the overlay. The failure alert's tag has no case in onAlertDialogClosed, so the
        // user stays on the edit screen.
        Utils.showProgressCircle(getWindow().getDecorView().findViewById(android.R.id.content), false, null, -1);
        WDialogAlert dialogAlert = WDialogAlert.newInstance(TAG_EDIT_PROFILE_FAIL, getString(R.string.dialog_alert_update_user_title), getString(R.string.dialog_alert_update_user_fail_msg), false);
        dialogAlert.show(getSupportFragmentManager(), TAG_EDIT_PROFILE_FAIL);
    }

    /**
     * Left empty: this session event causes no change on this screen.
     */
    @Override
    public void onDeActivateSuccess(Bundle resultData) {

    }

    /**
     * Left empty: this session event causes no change on this screen.
     */
    @Override
    public void onDeActivateFail(Bundle resultData) {

    }

    /**
     * Left empty: this session event causes no change on this screen.
     */
    @Override
    public void onLoginSuccess(Bundle args) {

    }

    /**
     * Left empty: this session event causes no change on this screen.
     */
    @Override
    public void onLoginFail(Bundle args) {

    }

    @Override
    public void onLoggedOutSuccess(Bundle args) {
        // After logout the launcher starts in a cleared task, and this activity finishes so that
        // back cannot return to it.
        Intent launchIntent = new Intent(this, ActivityLauncher.class);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(launchIntent);
        finish();
    }

    @Override
    public void onLoggedOutFail(Bundle args) {
        // The user stays on this screen; closing the alert triggers nothing, because its tag has
        // no case in onAlertDialogClosed.
        WDialogAlert dialogAlert = WDialogAlert.newInstance(TAG_LOGOUT_FAIL, getString(R.string.dialogalert_logout_title), getString(R.string.dialogalert_logout_failure_msg), false);
        dialogAlert.show(getSupportFragmentManager(), TAG_LOGOUT_FAIL);
    }

    @Override
    public void onForgotPasswordSuccess(Bundle resultData) {

    }

    @Override
    public void onForgotPasswordFail(Bundle resultData) {

    }

    /**
     * Maps a screen tag to the action bar title. Profile and profile edit share one title, and any
     * other tag, such as the score details name, gets the app name.
     */
    private String getTitleForTag(String tag) {
        String title;
        if (tag.equals(getString(R.string.sliding_menu_tag_home))) {
            title = getString(R.string.app_name);
        } else if (tag.equals(getString(R.string.sliding_menu_tag_profile))) {
            title = getString(R.string.fragment_menu_profile_txt);
        } else if (tag.equals(getString(R.string.sliding_menu_tag_profile_edit))) {
            title = getString(R.string.fragment_menu_profile_txt);
        } else if (tag.equals(getString(R.string.sliding_menu_tag_documents))) {
            title = getString(R.string.fragment_menu_documents_txt);
        } else if (tag.equals(getString(R.string.sliding_menu_tag_claims))) {
            title = getString(R.string.fragment_menu_calims_txt);
        } else if (tag.equals(getString(R.string.sliding_menu_tag_settings))) {
            title = getString(R.string.fragment_menu_settings_txt);
        } else if (tag.equals(getString(R.string.sliding_menu_tag_help))) {
            title = getString(R.string.fragment_menu_help_txt);
        } else {
            title = getString(R.string.app_name);
        }
        return title;
    }

    /**
     * Maps a screen tag to a bar mode. Example: documents and claims get the help button, profile
     * gets edit, profile edit gets save, and every other tag gets the plain bar.
     */
    private int getActionBarModeForTag(String tag) {
        int mode;
        if (tag.equals(getString(R.string.sliding_menu_tag_documents))
                || tag.equals(getString(R.string.sliding_menu_tag_claims))) {
            mode = MODE_RIGHT_BUTTON_HELP;
        } else if (tag.equals(getString(R.string.sliding_menu_tag_profile))) {
            mode = MODE_RIGHT_BUTTON_EDIT;
        } else if (tag.equals(getString(R.string.sliding_menu_tag_profile_edit))) {
            mode = MODE_RIGHT_BUTTON_SAVE;
        } else {
            mode = MODE_DEFAULT;
        }
        return mode;
    }

    /**
     * Only the edit-success alert acts. Its back press pops the edit entry and onBackPressed
     * rebuilds the bar from the new top. Example: home, then profile ([profile]), then Edit (the
     * profile entry is popped, giving [profile_edit]); after success the stack is empty, so the
     * screen shown is home.
     */
    @Override
    public void onAlertDialogClosed(String tag, boolean ok_clicked) {
        switch (tag) {
            case TAG_EDIT_PROFILE_SUCCESS:
                onBackPressed();
                break;
        }
    }
}
