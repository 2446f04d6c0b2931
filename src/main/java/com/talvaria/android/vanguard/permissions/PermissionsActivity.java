/*
 * Screen that lists each screen-listed permission group that is still ungranted or disabled, lets
 * the user request them in one batch, and reports success back to whoever opened it. show starts
 * it with a ResultReceiver in the intent, and completeRequest later sends true through that
 * receiver only when the list has become empty. refreshPermissions rebuilds the list on resume,
 * after a fully granted request, and on Bluetooth or location provider broadcasts while the screen
 * is started; an empty list closes the screen. A denied request sends the user to the app's system
 * settings page.
 */
package com.talvaria.android.vanguard.permissions;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDPermissionType;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.notifications.PermissionsNotification;
import com.talvaria.android.wunelliutilities.BroadcastManager;
import com.talvaria.android.wunelliutilities.ThreadSafeToast;

import java.util.ArrayList;
import java.util.List;

public class PermissionsActivity extends AppCompatActivity {

    /**
     * Request code used both for the runtime permission request and for the result sent to the
     * receiver; onRequestPermissionsResult handles only this code.
     */
    static final int PERMISSION_REQUEST = 12345;

    private PermissionsActivity.PermissionAdapter adapter;
    /**
     * Set from the intent in onCreate; stays null when the activity starts without the extra, and
     * then no result is delivered.
     */
    private ResultReceiver resultReceiver;

    /**
     * Callback passed to show; it receives true when the screen closes with nothing left to grant.
     */
    public interface ResultListener{
        void onResult(boolean isSuccess);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_permissions);

        Toolbar toolbar = (Toolbar) findViewById(R.id.permissions_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        if (getIntent() != null) {
            // The key must match the extra that show writes.
            resultReceiver = getIntent().getParcelableExtra("RESULT_RECEIVER");
        } else {
            finish();
            overridePendingTransition(0, 0);
        }

        TextView title = (TextView) findViewById(R.id.dialog_permissions_description);
        // The heading text is formatted with the app name taken from the SDK settings.
        title.setText(getString(R.string.dialog_permission_title,
                SdkSettingUtil.getStringSetting(this, SdkSetting.APP_NAME)));

        ListView listView = (ListView) findViewById(R.id.dialog_permissions_listview);
        adapter = new PermissionsActivity.PermissionAdapter(this);
        listView.setAdapter(adapter);

        Button enabledBtn = (Button) findViewById(R.id.dialog_permissions_enable_button);
        enabledBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        List<String> needPermissions = new ArrayList<String>();

                        // Builds one batch from every listed group that is not both granted and
                        // enabled; a group that is granted but disabled still adds all of its
                        // strings.
                        for (PermissionBase permission : Permissions.getBasePermissions(PermissionsActivity.this)) {
                            if (permission.isUiRequired() && !(permission.hasPermission() && permission.isEnabled())) {
                                // The same request code is used, so any result from this request
                                // also reaches onRequestPermissionsResult.
                                if (permission.getPermissionDescription().getType() == VGDPermissionType.NOTIFICATIONS) {
                                    permission.askPermission(PermissionsActivity.this, PERMISSION_REQUEST);
                                    //notifications are asked for on their own and not added to the batch request
                                } else {
                                    for (String perm : permission.getPermissionDescription().getPermissions()) {
                                        needPermissions.add(perm);
                                    }
                                }
                            }
                        }
                        // An empty batch makes no request, so no result callback follows.
                        if (needPermissions.size() > 0) {
                            ActivityCompat.requestPermissions(PermissionsActivity.this, needPermissions.toArray(new String[0]), PERMISSION_REQUEST);
                        }
                    }
                });
    }

    private void finishWithResult(boolean result) {
        // The receiver built in show reads the boolean back under the same "result" key and
        // forwards it to the listener.
        Bundle bundle = new Bundle();
        bundle.putBoolean("result", result);
        if (resultReceiver != null) {
            resultReceiver.send(PERMISSION_REQUEST, bundle);
        }
        finish();
    }

    public static void show(final Context context, final ResultListener listener) {
        Intent i = new Intent(context, PermissionsActivity.class );

        // Bound to the main looper, so the listener runs on the UI thread.
        ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                listener.onResult(resultData.getBoolean("result"));
            }
        };
        i.putExtra("RESULT_RECEIVER", receiver);
        // The listener is reached only through this receiver carried in the intent, so it fires
        // when the activity calls finishWithResult.
        context.startActivity(i);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case PERMISSION_REQUEST: {
                if (grantResults.length == 0) {
                    //The request was interrupted, so nothing was granted.
                    break;
                }
                // A single denial leaves the method: nothing is enabled, and onResume rebuilds the
                // rows when the user returns from settings.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {

                        //A permission was denied, so send the user to the app's settings screen.
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", this.getPackageName(), null));
                        this.startActivity(intent);
                        ThreadSafeToast.toast(this, getString(R.string.permissions_grant), Toast.LENGTH_LONG);
                        return;
                    }
                }
                //Everything was granted, so switch on the permissions that are still disabled.
                List<PermissionBase> needPermissions =  Permissions.getDisabledBasePermissions(this);
                // Enables every disabled group in the registry, including groups not listed on
                // this screen, before the rows are rebuilt.
                for (PermissionBase permission : needPermissions) {
                    permission.enable();
                }
                // If no row remains, refreshPermissions reports success and closes the screen.
                refreshPermissions();
                break;
            }
        }
    }


    /**
     * The refresh is posted with runOnUiThread because it changes the adapter behind the list
     * view.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshPermissions();
                }
            });
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so Bluetooth state or connection changes
        // and location provider changes refresh the rows only while the screen is started.
        BroadcastManager.registerGlobal( this, broadcastReceiver,
                BluetoothAdapter.ACTION_STATE_CHANGED,
                BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED,
                LocationManager.PROVIDERS_CHANGED_ACTION);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BroadcastManager.unregisterGlobal(this, broadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also picks up grants the user made on the system settings page opened after a denial.
        refreshPermissions();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Reports the current state before leaving, so the listener gets false if rows
                // remain.
                completeRequest();
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Back works like Up: the listener learns whether any rows remain before the activity
        // closes.
        completeRequest();
        super.onBackPressed();
    }

    private void refreshPermissions() {
        // Rebuilds from scratch with the same filter as the enable button: listed groups that are
        // ungranted or disabled.
        this.adapter.clear();

        for (PermissionBase permission: Permissions.getBasePermissions(this) ) {
            if (permission.isUiRequired() && !(permission.hasPermission() && permission.isEnabled())) {
               adapter.add(permission);
            }
        }

        adapter.notifyDataSetChanged();

        // An empty list means nothing is left to ask for, so success is reported and the screen
        // closes without user action.
        if (adapter.getCount() ==0) {
            completeRequest();
            finish();
        }
    }

    private void completeRequest() {
        // Success is simply an empty list: two remaining rows send false and leave the
        // notification showing, while zero rows send true and cancel it.
        finishWithResult(adapter.getCount() ==0);
        if (adapter.getCount() == 0) new PermissionsNotification(this).cancel();
    }

    /**
     * Rows backed by the adapter's list; each row shows the group's title and icon, and tapping
     * the title opens a dialog with its description.
     */
    class PermissionAdapter extends ArrayAdapter<PermissionBase> {

        public PermissionAdapter(final Context context) {
            super(context, R.layout.row_permissions, R.id.permissions_row_text);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = super.getView(position, convertView, parent);

            PermissionBase permission = getItem(position);

            PermissionsActivity.ViewHolder holder;

            // Row views are recycled: a new view looks up its child views once and caches them in
            // a ViewHolder tag, and a reused view takes them from that tag.
            if (convertView == null) {

                holder = new PermissionsActivity.ViewHolder();

                convertView =   LayoutInflater.from(getContext()).inflate(R.layout.row_permissions, parent, false);

                // define the views that will get recycled on adaptor recycle
                convertView.setTag(holder);

                holder.icon = (ImageView) convertView.findViewById(R.id.permissions_row_image);
                holder.text = (TextView) convertView.findViewById(R.id.permissions_row_text);

            } else {
                holder = (PermissionsActivity.ViewHolder) convertView.getTag();
            }

            holder.text.setText(permission.getPermissionDescription().getTitle(rowView.getContext()));
            holder.icon.setImageResource(permission.getPermissionDescription().getIconId());
            // A new listener is attached on every bind, so a recycled row always opens the dialog
            // for the group now at its position.
            holder.text.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The Ok button's handler is empty, so pressing it only closes the dialog.
                    new AlertDialog.Builder(PermissionsActivity.this)
                            .setTitle(permission.getPermissionDescription().getTitle(getContext()))
                            .setMessage(permission.getPermissionDescription().getDescription(getContext()))
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
            });
            return convertView;
        }

    }

    /**
     * Caches a row's icon and text views so that a recycled row needs no further view lookups.
     */
    private static class ViewHolder {
        ImageView icon;
        TextView text;
    }

}
