/*
 * Settings screen that shows and toggles stored preferences for maps over mobile data, Wi-Fi-only
 * journey upload, autostart, disabling autostart on Wi-Fi, and Bluetooth autostart. Each toggle
 * flips a value through SettingsUtils, and then calls scheduleRefresh, which posts one runnable
 * that re-reads the stored values and restyles the views. The autostart toggles also ask
 * AutoStartUtils to refresh. Views are looked up in onActivityCreated, so the runnable and click
 * handlers depend on that having run first. The Bluetooth toggle checks the adapter and may show
 * an alert or a confirm dialog.
 */
package com.talvaria.android.insurancebox.fragments;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvaria.android.insurancebox.R;
import com.talvaria.android.insurancebox.activities.ActivityAcknowledgments;
import com.talvaria.android.insurancebox.activities.ActivityGoogleMapLicenseInfo;
import com.talvaria.android.vanguard.autostart.AutoStartUtils;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.wunelliui.dialogs.WDialogAlert;
import com.talvaria.android.wunelliui.dialogs.WDialogAutostartDevices;
import com.talvaria.android.wunelliui.dialogs.WDialogConfirm;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.util.Set;

public class FragmentSettings extends Fragment
{
    /**
     * Alpha for controls that are enabled; dimAlpha below is applied to the same controls when
     * their setting is unavailable.
     */
    private final float fullAlpha = 1f;
    private final float dimAlpha = 0.6f;

    private View mobileDataLayout;
    private View mobileDataCheck;

    private View wifiUploadLayout;
    private View wifiUploadCheck;

    private View autostartLayout;
    private View autostartCheck;
    private TextView autostartWifiText;
    private TextView autostartWifiDescText;

    private View autostartWifiLayout;
    private View autostartWifiCheck;

    private View autostartDeviceLayout;
    private TextView autostartDeviceText;

    private View autostartDeviceChangeButton;
    private TextView autostartDeviceLabel;
    private View bluetoothAutostartCheck;

    private View googleMapsLicensesButton;
    private View acknowledgmentsButton;

    private TextView bluetoothDescText;

    private TextView versionText;

    /**
     * Passed both as the confirm dialog's own tag and as its fragment-manager tag, so the dialog
     * can be identified by this one value.
     */
    public static final String TAG_CONFIRMDIALOG_BLUETOOTH_SETTINGS = "bluetooth_settings";

    public static boolean mInBluetoothSettings = false;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * posted refreshes run on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * Re-reads every displayed flag from storage rather than trusting view state, so the screen
     * matches what was actually saved, including a value that handleBluetoothState forced back to
     * false.
     */
    private final Runnable refreshRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            mobileDataCheck.setSelected(getMapsUseMobileData());
            wifiUploadCheck.setSelected(getJourneyUploadUseWifiOnly());
            autostartCheck.setSelected(getUseAutostart());
            updateAutostartWifiViews();
            updateAutostartDeviceViews();
            updateAutostartDeviceButton();
            autostartWifiCheck.setSelected(getDisableAutoStartOnWifi());
            bluetoothAutostartCheck.setSelected(getUseBTAutostart());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Views are resolved here rather than in onCreateView because getView() only returns the
        // inflated view once onCreateView has returned it.
        autostartDeviceLayout = getView().findViewById(R.id.fragment_settings_layout_autostart_device);
        bluetoothAutostartCheck = getView().findViewById(R.id.fragment_settings_use_bluetooth_autostart);
        mobileDataLayout = getView().findViewById(R.id.fragment_settings_layout_mobile_data);
        mobileDataCheck = getView().findViewById(R.id.fragment_settings_mobile_check);
        wifiUploadLayout = getView().findViewById(R.id.fragment_settings_layout_wifi_upload);
        wifiUploadCheck = getView().findViewById(R.id.fragment_settings_wifi_check);
        autostartLayout = getView().findViewById(R.id.fragment_settings_layout_autostart);
        autostartCheck = getView().findViewById(R.id.fragment_settings_autostart_check);
        autostartWifiLayout = getView().findViewById(R.id.fragment_settings_layout_autostart_wifi);
        autostartWifiCheck = getView().findViewById(R.id.fragment_settings_autostart_wifi_check);
        autostartDeviceChangeButton = getView().findViewById(R.id.fragment_settings_btn_autostart_device_change);
        googleMapsLicensesButton = getView().findViewById(R.id.fragment_settings_google_maps_licenses);
        acknowledgmentsButton = getView().findViewById(R.id.fragment_settings_acknowledgments);
        versionText = (TextView)getView().findViewById(R.id.fragment_settings_txt_version);
        autostartWifiText = (TextView)getView().findViewById(R.id.fragment_settings_tv_autostart_wifi);
        autostartWifiDescText = (TextView)getView().findViewById(R.id.fragment_settings_autostart_wifi_desc);
        autostartDeviceText = (TextView)getView().findViewById(R.id.fragment_settings_tv_autostart_device);
        autostartDeviceLabel = (TextView)getView().findViewById(R.id.fragment_settings_tv_autostart_device_label);
        bluetoothDescText = (TextView)getView().findViewById(R.id.fragment_settings_bluetooth_desc);

        // Listeners must be set after every view field above is assigned, since each handler
        // dereferences those fields.
        initClickListeners();

        // Only posts the refresh, so the checkbox states are applied after this method returns,
        // not immediately.
        scheduleRefresh();

        // The refresh runnable never touches the device label, so it is filled in here.
        updateDeviceName();

        String environment = SettingsUtils.getEnvironmentName(getActivity());

        // A blank or null environment name adds nothing; otherwise a leading space is prepended,
        // so an environment "X" is passed to the format string as " X".
        if(StringUtils.isNullOrWhiteSpace(environment))
            environment = "";
        else
            environment = " " + environment;

        versionText.setText(getResources().getString(R.string.fragment_settings_version, "1.1.4", environment));

        this.setHasOptionsMenu(true);
    }

    private boolean getMapsUseMobileData()
    {
        return SettingsUtils.getMapsUseMobileData(getActivity());
    }

    private void setMapsUseMobileData(boolean value)
    {
        SettingsUtils.setMapsUseMobileData(getActivity(), value);
    }

    private boolean getJourneyUploadUseWifiOnly()
    {
        return SettingsUtils.getJourneyUploadUseWifiOnly(getActivity());
    }

    private void setJourneyUploadUseWifiOnly(boolean value)
    {
        SettingsUtils.setJourneyUploadUseWifiOnly(getActivity(), value);
    }

    private boolean getUseBTAutostart()
    {
        return SettingsUtils.getUseBTAutostart(getActivity());
    }

    private void setUseBTAutostart(boolean value)
    {
        SettingsUtils.setUseBTAutostart(getActivity(), value);
    }

    private boolean getUseAutostart()
    {
        return SettingsUtils.getUseAutostart(getActivity());
    }

    private void setUseAutostart(boolean value)
    {
        SettingsUtils.setUseAutostart(getActivity(), value);
    }

    private boolean getDisableAutoStartOnWifi()
    {
        return SettingsUtils.getDisableAutoStartOnWifi(getActivity());
    }

    private void setDisableAutoStartOnWifi(boolean value)
    {
        SettingsUtils.setDisableAutoStartOnWifi(getActivity(), value);
    }

    /**
     * Each setting row and its check view share one toggle method, so tapping either flips the
     * stored value once.
     */
    private void initClickListeners()
    {
        mobileDataLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleMobileData();
            }
        });

        mobileDataCheck.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleMobileData();
            }
        });

        wifiUploadLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleWifiUpload();
            }
        });

        wifiUploadCheck.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleWifiUpload();
            }
        });

        autostartLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleAutostart();
            }
        });

        autostartCheck.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleAutostart();
            }
        });

        autostartWifiLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleAutostartWifi();
            }
        });

        autostartWifiCheck.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleAutostartWifi();
            }
        });

        autostartDeviceLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleBluetoothAutostart();
            }
        });

        bluetoothAutostartCheck.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleBluetoothAutostart();
            }
        });

        autostartDeviceChangeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is shown through the child fragment manager under the tag
                // "dialog_devices".
                WDialogAutostartDevices dialog = WDialogAutostartDevices.newInstance();
                dialog.show(getChildFragmentManager(), "dialog_devices");
            }
        });

        googleMapsLicensesButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = ActivityGoogleMapLicenseInfo.newIntent(getActivity());
                startActivity(intent);
            }
        });

        acknowledgmentsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = ActivityAcknowledgments.newIntent(getActivity());
                startActivity(intent);
            }
        });
    }

    /**
     * Saves the flipped value before refreshAutoStart, so the autostart refresh reads the new
     * setting.
     */
    private void toggleAutostart()
    {
        setUseAutostart(!getUseAutostart());

        AutoStartUtils.refreshAutoStart(getActivity());

        scheduleRefresh();
    }

    private void toggleAutostartWifi()
    {
        setDisableAutoStartOnWifi(!getDisableAutoStartOnWifi());

        AutoStartUtils.refreshAutoStart(getActivity());

        scheduleRefresh();
    }

    private void toggleMobileData()
    {
        setMapsUseMobileData(!getMapsUseMobileData());

        scheduleRefresh();
    }

    private void toggleWifiUpload()
    {
        setJourneyUploadUseWifiOnly(!getJourneyUploadUseWifiOnly());

        scheduleRefresh();
    }

    /**
     * The new value is saved before handleBluetoothState, which may overwrite it with false when
     * there is no adapter; because the refresh is posted, it reads that final value.
     */
    private void toggleBluetoothAutostart()
    {
        boolean btAutoStart = !getUseBTAutostart();

        setUseBTAutostart(btAutoStart);

        handleBluetoothState(btAutoStart);

        scheduleRefresh();
    }

    /**
     * Removing any pending copy first keeps at most one refresh queued; two toggles handled before
     * the handler runs produce a single refresh.
     */
    private void scheduleRefresh()
    {
        handler.removeCallbacks(refreshRunnable);
        handler.post(refreshRunnable);
    }

    /**
     * The Wi-Fi option depends on the master autostart flag; disabling the row and check view
     * means taps on them no longer reach toggleAutostartWifi.
     */
    private void updateAutostartWifiViews()
    {
        if(!getUseAutostart())
        {
            autostartWifiText.setTextColor(getResources().getColor(R.color.primary_grey));
            autostartWifiDescText.setTextColor(getResources().getColor(R.color.primary_grey));

            autostartWifiLayout.setEnabled(false);
            autostartWifiCheck.setEnabled(false);
            autostartWifiCheck.setAlpha(dimAlpha);
        }
        else
        {
            autostartWifiText.setTextColor(getResources().getColor(R.color.primary_black));
            autostartWifiDescText.setTextColor(getResources().getColor(R.color.primary_black));

            autostartWifiLayout.setEnabled(true);
            autostartWifiCheck.setEnabled(true);
            autostartWifiCheck.setAlpha(fullAlpha);
        }
    }

    private void updateAutostartDeviceViews()
    {
        // The check view is only enabled or disabled here; its dimming comes from the alpha set on
        // the enclosing layout below.
        bluetoothAutostartCheck.setEnabled(getUseAutostart());

        if(!getUseAutostart())
        {
            autostartDeviceText.setTextColor(getResources().getColor(R.color.primary_grey));
            bluetoothDescText.setTextColor(getResources().getColor(R.color.primary_grey));
            autostartDeviceLayout.setEnabled(false);
            autostartDeviceLayout.setAlpha(dimAlpha);
        }
        else
        {
            autostartDeviceText.setTextColor(getResources().getColor(R.color.primary_black));
            bluetoothDescText.setTextColor(getResources().getColor(R.color.primary_black));
            autostartDeviceLayout.setEnabled(true);
            autostartDeviceLayout.setAlpha(fullAlpha);
        }
    }

    /**
     * The change button needs both flags: with autostart on but Bluetooth autostart off, it is
     * disabled, its label turns grey and it is drawn at dimAlpha.
     */
    private void updateAutostartDeviceButton()
    {
        boolean enableAutoStartButton = getUseBTAutostart() && getUseAutostart();

        autostartDeviceChangeButton.setEnabled(enableAutoStartButton);
        autostartDeviceLabel.setTextColor(getResources().getColor(enableAutoStartButton ? R.color.primary_black : R.color.primary_grey));
        autostartDeviceChangeButton.setAlpha(enableAutoStartButton ? fullAlpha : dimAlpha);
    }

    /**
     * Three outcomes follow. With no adapter, the setting is cleared after an alert. With the
     * adapter off while enabling and resumed, a confirm dialog is shown and autostart is not
     * refreshed. Otherwise autostart is refreshed.
     */
    private void handleBluetoothState(boolean btAutostart)
    {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if(adapter == null)
        {
            // When not resumed, this returns before the alert and before clearing the setting, so
            // the stored flag stays as just set.
            if(!isResumed()) return;

            WDialogAlert dialog = WDialogAlert.newInstance(null,
                                                           getString(R.string.dialogconfirm_bluetooth_title),
                                                           getString(R.string.dialogconfirm_bluetooth_not_present_message),
                                                           false);
            dialog.show(getChildFragmentManager(), null);
            // Clearing the flag here lets the posted refresh uncheck the Bluetooth option.
            setUseBTAutostart(false);
        }
        else if (!adapter.isEnabled() && isResumed() && btAutostart)
        {
            WDialogConfirm dialog = WDialogConfirm.newInstance(TAG_CONFIRMDIALOG_BLUETOOTH_SETTINGS,
                                                               getString(R.string.dialogconfirm_bluetooth_title),
                                                               getString(R.string.dialogconfirm_bluetooth_disabled_message),
                                                               getString(R.string.dialogconfirm_bluetooth_settings),
                                                               getString(R.string.dialogconfirm_bluetooth_cancel));
            dialog.show(getChildFragmentManager(), TAG_CONFIRMDIALOG_BLUETOOTH_SETTINGS);

            // Returning skips refreshAutoStart while Bluetooth is off and the user has not yet
            // answered the dialog.
            return;
        }

        AutoStartUtils.refreshAutoStart(getActivity());
    }

    /**
     * The stored friendly name is the fallback. A bonded device whose address matches the stored
     * one, ignoring case, supplies the current name instead; for example, stored "AA:BB" matches
     * bonded "aa:bb" named "Car", giving the label "Car".
     */
    public void updateDeviceName()
    {
        String deviceAddress = SettingsUtils.getBTAutostartDeviceAddress(getActivity());
        String deviceFriendlyName = SettingsUtils.getBTAutostartDeviceFriendlyName(getActivity());

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if(adapter != null)
        {
            Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();

            for(BluetoothDevice device : pairedDevices)
                deviceFriendlyName = device.getAddress().equalsIgnoreCase(deviceAddress) ? device.getName() : deviceFriendlyName;
        }

        String label;
        boolean autostartUseBluetoothDevice = getUseBTAutostart();

        // The prompt text is shown whenever Bluetooth autostart is off, even if a device name is
        // stored.
        if(!autostartUseBluetoothDevice || StringUtils.isNullOrWhiteSpace(deviceFriendlyName))
            label = getString(R.string.fragment_settings_autostart_device_selection);
        else
            label = deviceFriendlyName;

        setDeviceLabel(label);
    }

    private void setDeviceLabel(String deviceLabel)
    {
        autostartDeviceLabel.setText(deviceLabel);
    }

    /**
     * Public entry point that re-syncs the check views and enabled states; it does not update the
     * device label, which needs updateDeviceName.
     */
    public void refreshBluetooth()
    {
        scheduleRefresh();
    }
}
