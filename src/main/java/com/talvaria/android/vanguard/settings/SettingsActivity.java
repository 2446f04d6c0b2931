/*
 * Shows the app's settings screen from an XML preference layout and keeps its checkboxes,
 * Bluetooth autostart device list and summaries in step with values stored through SettingsUtils.
 * onCreate builds the screen, removes entries whose SDK setting is off, and fills in the version,
 * user and device summaries. onResume registers a shared-preference change listener and the click
 * listeners, and onPause removes both again. Most click handlers pass the new checkbox state to
 * SettingsUtils writes queued on a single background executor. Bluetooth changes run on the UI
 * thread instead: they may prompt the user or open the system Bluetooth settings, and that detour
 * is finished in onActivityResult.
 */
package com.talvaria.android.vanguard.settings;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.StringRes;
import android.view.MenuItem;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.autostart.AutoStartUtils;
import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.vanguard.logging.LogSenderActivity;
import com.talvaria.android.vanguard.users.IUserSessionManager;
import com.talvaria.android.vanguard.users.UserSessionManager;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SettingsActivity extends PreferenceActivity {
	/**
	 * Preference writes run on one background thread, off the UI thread, in the order made.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Created fresh in each onResume and unregistered in onPause, so it is only registered while
	 * the screen is in the foreground.
	 */
	private PreferenceChangeListener prefsChangeListener;
	/**
	 * Preference keys, created lazily by getKeys; use that getter rather than this field, which is
	 * null until the first call.
	 */
	private Keys keys;
	private UserSessionManager userSessionManager;
	/**
	 * Lazily created by getSharedPreferences and returned for every private-mode request, so
	 * repeated lookups share one instance.
	 */
	private SettingsSharedPreferences settingsPreferences;

	public SettingsActivity() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and before the preference layout is
		// inflated. Above ICE_CREAM_SANDWICH the device default theme is used, from HONEYCOMB_MR1
		// through ICE_CREAM_SANDWICH Holo is used, and older versions get the base theme.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setTheme(android.R.style.Theme_DeviceDefault);
		} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			setTheme(android.R.style.Theme_Holo);
		} else {
			setTheme(android.R.style.Theme);
		}
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		// Enables the autostart device list only if Bluetooth autostart is already stored as on.
		// When it is on, the list is filled with the enabled check, so Bluetooth being off at this
		// point brings up the prompt dialog.
		setAutostartDeviceEnabled(getPreferenceManager().getSharedPreferences().getBoolean(getKeys().useBluetoothAutostart, false));

		// version info
		updateVersionSummary();

		// user
		updateCurrentUserSummary();

		// Unavailable entries are removed before the device name is written, so the summary update
		// simply finds nothing when the device entry has been removed.
		removeUnavailablePreferences();
		updateBluetoothDeviceName();
	}

	/**
	 * Creates the session manager on first use and reuses it afterwards. Only the two logout
	 * callbacks do anything: after either outcome they refresh the current-user summary, unless
	 * the activity is already finishing.
	 */
	private UserSessionManager getUserSessionManager() {
		if (userSessionManager == null) {
			userSessionManager = new UserSessionManager(this, new IUserSessionManager() {

				@Override
				public void onRegistrationAnonSuccess(Bundle resultInfo) {
				}

				@Override
				public void onRegistrationAnonFail(Bundle resultInfo) {
				}

				@Override
				public void onRegistrationFullSuccess(Bundle resultInfo) {
				}

				@Override
				public void onRegistrationFullFail(Bundle optionalErrorInfo) {
				}

				@Override
				public void onUserUpdateSuccess(Bundle optionalErrorInfo) {
				}

				@Override
				public void onUserUpdateFail(Bundle optionalErrorInfo) {
				}

				@Override
				public void onLoginSuccess(Bundle resultInfo) {
				}

				@Override
				public void onLoginFail(Bundle optionalErrorInfo) {
				}

				@Override
				public void onLoggedOutSuccess(Bundle optionalErrorInfo) {
					if (!isFinishing()) {
						updateCurrentUserSummary();
					}
				}

				@Override
				public void onLoggedOutFail(Bundle optionalErrorInfo) {
					if (!isFinishing()) {
						updateCurrentUserSummary();
					}
				}

				@Override
				public void onForgotPasswordSuccess(Bundle optionalErrorInfo) {
				}

				@Override
				public void onForgotPasswordFail(Bundle optionalErrorInfo) {
				}

				@Override
				public void onDeActivateSuccess(Bundle optionalErrorInfo) {
				}

				@Override
				public void onDeActivateFail(Bundle optionalErrorInfo) {
				}
			});
		}
		return userSessionManager;
	}

	/**
	 * Lazily builds the key set from this context. getSharedPreferences also goes through it, so
	 * it is safe to call before onCreate finishes.
	 */
	protected Keys getKeys() {
		if (keys == null) {
			keys = new Keys(this);
		}
		return keys;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	@SuppressLint("WorldReadableFiles")
	public SharedPreferences getSharedPreferences(String name, int mode) {
		// For MODE_PRIVATE the requested name is ignored and one SettingsSharedPreferences is
		// returned, so the preference framework's default private-mode reads and writes on this
		// screen go through it. Any other mode falls through to the normal platform files.
		if (mode == MODE_PRIVATE) {
			if (settingsPreferences == null) {
				settingsPreferences = new SettingsSharedPreferences(this, getKeys());
			}
			return settingsPreferences;
		} else {
			return super.getSharedPreferences(name, mode);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		prefsChangeListener = new PreferenceChangeListener();
		// Listens on the same shared-preferences object the screen uses, so a checkbox change
		// written by the framework reaches PreferenceChangeListener.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(prefsChangeListener);

		bindPreferenceListeners();

		// Passing false skips ensureBluetoothEnabled, so resuming never shows a Bluetooth dialog.
		// With no adapter, the list is simply filled with no devices.
		populateBluetoothDevices(false);
	}

	@Override
	protected void onPause() {
		super.onPause();

		SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
		if (prefsChangeListener != null) {
			prefs.unregisterOnSharedPreferenceChangeListener(prefsChangeListener);
		}

		unbindPreferenceListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown lets preference writes already queued finish but refuses new ones; any handler
		// that queues work after this point would be rejected.
		executor.shutdown();
	}

	private void updateVersionSummary() {
		Preference versionPref = getPreferenceScreen().getPreferenceManager().findPreference(getKeys().version);
		if (versionPref != null) {
			// Fills the format with the app label, the version code from SettingsUtils and an
			// environment suffix, which is empty for production URLs.
			versionPref.setSummary(getString(R.string.settings_version_format, getApplication().getApplicationInfo().loadLabel(getPackageManager()),
					SettingsUtils.getVersionCode(this),
					getEnvironmentSuffix()));
		}
	}

	/**
	 * Returns " Dev" or " UAT" when the service base URL starts with one of the two matching
	 * prefixes. A null URL, or any other URL, gives an empty string, so no suffix is shown.
	 */
	private String getEnvironmentSuffix() {
		String env = "";
		String serviceURL = SettingsUtils.getServiceBaseUrl(this);

		if (serviceURL != null && serviceURL.startsWith("https://dev.telematics.example")) {
			env = " Dev";
		} else if (serviceURL != null && serviceURL.startsWith("https://uat.telematics.example")) {
			env = " UAT";
		}

		return env;
	}

	/**
	 * Both a missing active user and a user with a null login show "n/a" in the summary.
	 */
	private void updateCurrentUserSummary() {
		UserDataObject currentUser = UserUtils.getActiveUser(this);

		String user = null;
		if (currentUser != null) {
			user = currentUser.getLogin();
		}

		if (user == null) {
			user = "n/a";
		}
		Preference currentUserPref = getPreferenceScreen().getPreferenceManager().findPreference(getKeys().currentUser);
		if (currentUserPref != null) {
			currentUserPref.setSummary(getString(R.string.settings_current_user_summary, user));
		}
	}

	private void updateAutostartState(boolean state) {
		// The flag is written before the checkboxes are refreshed, so the refresh reads the new value.
		SettingsUtils.setUseBTAutostart(this, state);
		syncCheckboxPreferences();
	}

	/**
	 * Called from PreferenceChangeListener whenever the stored Bluetooth autostart flag changes.
	 * Turning it on has three outcomes: with no adapter, the user is told and the flag is
	 * reverted; with the adapter off, the user is asked to open the system settings; with it on,
	 * the device list is enabled and filled.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void handleBluetoothToggle(boolean isChecked) {
		if (isChecked) {
			BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
			if (btAdapter == null) {
				// no bluetooth adapter present
				new AlertDialog.Builder(SettingsActivity.this).setTitle(R.string.settings_dialog_bluetooth_title).setMessage(R.string.settings_dialog_bluetooth_not_present_message)
						.show();
				disableBluetoothAutostart();
			} else if (!btAdapter.isEnabled()) {
				// prompt to start bluetooth
				new AlertDialog.Builder(SettingsActivity.this).setTitle(R.string.settings_dialog_bluetooth_title).setMessage(R.string.settings_dialog_bluetooth_disabled_message)
						.setPositiveButton(R.string.settings_dialog_bluetooth_settings, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent startBluetoothIntent = new Intent();
								startBluetoothIntent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
								// The result comes back through onActivityResult under this same
								// request code, and it decides there whether autostart stays on.
								startActivityForResult(startBluetoothIntent, 19867478);
							}
						}).setNegativeButton(R.string.settings_dialog_bluetooth_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancelling the prompt reverts the stored flag and the checkbox,
								// so they do not stay checked while Bluetooth is off.
								disableBluetoothAutostart();
							}
						}).show();
			} else if (btAdapter.isEnabled()) {
				setAutostartDeviceEnabled(true);
			}
		} else {
			disableBluetoothAutostart();
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void disableBluetoothAutostart() {
		SettingsUtils.setUseBTAutostart(this, false);
		Preference pref = getPreferenceScreen().findPreference(getKeys().useBluetoothAutostart);
		if (pref != null) {
			if (pref instanceof CheckBoxPreference) {
				CheckBoxPreference cpref = (CheckBoxPreference) pref;
				cpref.setChecked(false);
			}
		}

		setAutostartDeviceEnabled(false);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is ignored. The adapter is checked again because the user may leave the
		// system settings without turning Bluetooth on, and in that case autostart is turned off.
		if (requestCode == 19867478) {
			BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
			if (btAdapter == null || !btAdapter.isEnabled()) {
				disableBluetoothAutostart();
			} else {
				// Writes the flag as on, asks AutoStartUtils to refresh with it, then enables the
				// device list, which refills it now that the adapter passes the enabled check.
				SettingsUtils.setUseBTAutostart(this, true);
				AutoStartUtils.refreshAutoStart(this);
				setAutostartDeviceEnabled(true);
			}
		} else {
			// propagate to the parent
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setAutostartDeviceEnabled(boolean enabled) {
		// Disabling only greys out the entry. Enabling also refills it first, with the enabled
		// check that may show a Bluetooth dialog.
		Preference pref = getPreferenceScreen().getPreferenceManager().findPreference(getKeys().autostartDevice);
		if (pref != null) {
			if (enabled) {
				populateBluetoothDevices(true);
			}
			pref.setEnabled(enabled);
		}
	}

	/**
	 * Populates the list of bluetooth devices, and sets the initially selected device as per {@link SettingsUtils#getBTAutostartDeviceAddress(android.content.Context)}
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void populateBluetoothDevices(boolean checkEnabled) {
		// With checkEnabled false the list is filled without any dialog. With true it is filled
		// only when ensureBluetoothEnabled reports an adapter that is on.
		if (!checkEnabled || ensureBluetoothEnabled()) {
			Preference autostartPref = getPreferenceScreen().findPreference(getKeys().autostartDevice);
			if (autostartPref != null && autostartPref instanceof ListPreference) {
				ListPreference lp = (ListPreference) autostartPref;

				// populate the bonded devices
				List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
				BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
				if (btAdapter != null) {
					devices.addAll(btAdapter.getBondedDevices());
				}
				List<String> names = new ArrayList<String>();
				List<String> addrs = new ArrayList<String>();
				for (BluetoothDevice dvc : devices) {
					names.add(dvc.getName());
					addrs.add(dvc.getAddress());
				}
				// Entries and values are built in the same loop, so index i pairs a device name
				// with its address. For example, with bonded devices A and B at addresses a1 and
				// b1, the entries are [A, B] and the values are [a1, b1].
				lp.setEntries(names.toArray(new String[names.size()]));
				lp.setEntryValues(addrs.toArray(new String[addrs.size()]));

				// find the value
				int selectedIndex = addrs.indexOf(SettingsUtils.getBTAutostartDeviceAddress(this));
				if (selectedIndex >= 0) {
					lp.setValue(addrs.get(selectedIndex));
				}

				// Replaced on every refill. Only a VGDListPreference is handled: for any other
				// type nothing is stored, and the false return leaves the value unchanged.
				lp.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(final Preference preference, final Object newValue) {

						// Runs on a pool thread, so this work is not on the UI thread.
						// onPreferenceChange returns false below, which keeps the framework from
						// storing newValue itself. The address and name are stored here, and only
						// the setValue call and the summary update are posted back to the UI thread.
						executor.execute(new Runnable() {
							@Override
							public void run() {
								try {
									if (preference instanceof VGDListPreference) {

										// The index is looked up in the preference's own arrays,
										// so the address and the friendly name written next come
										// from the same entry.
										final int index = ((VGDListPreference) preference).findIndexOfValue(newValue.toString());
										if (index >= 0) {
											SettingsUtils.setBTAutostartDeviceAddress(
													SettingsActivity.this, ((VGDListPreference) preference).getEntryValues()[index].toString());
											SettingsUtils.setBTAutostartDeviceFriendlyName(SettingsActivity.this, ((VGDListPreference) preference).getEntries()[index].toString());

											// Queued on the same single thread from inside the
											// running task, so the flag is written only after this
											// address and name have been stored.
											setBluetoothAutostart(true);

											runOnUiThread(new Runnable() {
												@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
												@Override
												public void run() {
													((VGDListPreference) preference).setValue(((VGDListPreference) preference).getEntryValues()[index].toString());
													updateBluetoothDeviceName();
												}
											});
										}
									}
								} catch (Exception e) {
									// Any failure while storing is logged through ExternalLogger
									// and not rethrown, so the executor thread keeps serving later
									// writes.
									ExternalLogger.ex(SettingsActivity.this, "SettingsActivity", "Storing the autostart device failed", e);
								}
							}
						});
						return false;
					}
				});

			}
		}
	}

	/**
	 * Starts from the stored friendly name and replaces it with the name of a bonded device whose
	 * address matches the stored one, ignoring letter case; if several match, the last one wins. A
	 * blank address or name shows the selection prompt string instead.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void updateBluetoothDeviceName() {
		// use the stored friendly name, refreshed from the bonded devices if available
		String addr = SettingsUtils.getBTAutostartDeviceAddress(this);
		String name = SettingsUtils.getBTAutostartDeviceFriendlyName(this);
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (btAdapter != null) {
			Set<BluetoothDevice> set = btAdapter.getBondedDevices();
			for (BluetoothDevice bd : set) {
				name = (bd.getAddress().equalsIgnoreCase(addr) ? bd.getName() : name);
			}
		}
		if (StringUtils.isNullOrWhiteSpace(addr) || StringUtils.isNullOrWhiteSpace(name)) {
			name = getString(R.string.settings_autostart_device_selection);
		}

		Preference autostartPref = getPreferenceScreen().findPreference(getKeys().autostartDevice);
		if (autostartPref != null) {
			autostartPref.setSummary(name);
		}
	}

	private void bindPreferenceListeners() {
		PreferenceManager prefMgr = getPreferenceScreen().getPreferenceManager();

		Preference devicePref = prefMgr.findPreference(getKeys().autostartDevice);

		if (devicePref != null) {
			devicePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// By the time click listeners run, a DialogPreference has already opened its
					// dialog. With no bonded devices, that empty dialog is closed and an
					// explanation is shown instead.
					boolean handled = false;
					ListPreference lp = (ListPreference) preference;
					CharSequence[] cdata = lp.getEntries();
					if (cdata == null || cdata.length == 0) {

						// dismiss the dialog
						Dialog dlg = lp.getDialog();
						if (dlg != null) {
							dlg.dismiss();
						}

						// display the empty data dialog
						showEmptyDeviceChangeDialog();
						handled = true;
					}
					return handled;
				}
			});

		}

		Preference logPref = prefMgr.findPreference(getKeys().deleteLogs);
		if (logPref != null) {
			logPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					deleteLogs();
					return true;
				}
			});
		}

		Preference sendLogsPref = prefMgr.findPreference(getKeys().sendLogs);
		if (sendLogsPref != null) {
			sendLogsPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					openLogSender();
					return true;
				}
			});
		}

		// data
		setPreferenceListener(getPreferenceScreen().findPreference(getKeys().useMobileData), new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// By the time this runs, the CheckBoxPreference has already toggled, so isChecked
				// is the new state. A preference that is not a checkbox counts as false.
				onToggleDataUseMobileData(preference instanceof CheckBoxPreference && ((CheckBoxPreference) preference).isChecked());
				return true;
			}
		});
		setPreferenceListener(getPreferenceScreen().findPreference(getKeys().wifiOnlyUpload), new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				onToggleDataWifiOnlyUpload(preference instanceof CheckBoxPreference && ((CheckBoxPreference) preference).isChecked());
				return true;
			}
		});

		// autostart
		setPreferenceListener(getPreferenceScreen().findPreference(getKeys().useAutostart), new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				onToggleAutoStartUseAutoStart(preference instanceof CheckBoxPreference && ((CheckBoxPreference) preference).isChecked());
				return true;
			}
		});
		setPreferenceListener(getPreferenceScreen().findPreference(getKeys().dontAutostartOnWifi), new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				onToggleAutoStartDontStartOnWifi(preference instanceof CheckBoxPreference && ((CheckBoxPreference) preference).isChecked());
				return false;
			}
		});
		setPreferenceListener(getPreferenceScreen().findPreference(getKeys().useBluetoothAutostart), new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Checking is handled by the change listener, which prompts for Bluetooth if needed.
				if (!(preference instanceof CheckBoxPreference && ((CheckBoxPreference) preference).isChecked())) {
					// Only unchecking is handled here; it clears the flag synchronously and
					// refreshes the checkboxes.
					onToggleAutoStartUseBluetooth(false);
				}
				return true;
			}
		});
		// autostart done

		// prefs general
		setPreferenceListener(getPreferenceScreen().findPreference(getKeys().units), new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				onTogglePrefsGeneralUnits(preference instanceof CheckBoxPreference && ((CheckBoxPreference) preference).isChecked());
				return true;
			}
		});
		// prefs general done

		// general
		setPreferenceListener(getPreferenceScreen().findPreference(getKeys().logout), new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				onClickLogoutUser();
				return true;
			}
		});
		// general done

		// telematics device
		setPreferenceListener(getPreferenceScreen().findPreference(getKeys().PREF_TELEMATICS_DEVICE_CONNECT), new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(final Preference preference) {
				// Returning false leaves the click to the framework's default handling, such as an
				// intent defined for the entry in the preference XML. The same holds for the other
				// entries below that return false.
				return false;
			}
		});

		setPreferenceListener(getPreferenceScreen().findPreference(getKeys().PREF_TELEMATICS_DEVICE_DETAILS), new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(final Preference preference) {
				return false;
			}
		});

		// licensing prefs
		setPreferenceListener(getPreferenceScreen().findPreference(getKeys().PREF_EULA), new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(final Preference preference) {
				return false;
			}
		});

		setPreferenceListener(getPreferenceScreen().findPreference(getKeys().PREF_PRIVACY), new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(final Preference preference) {
				return false;
			}
		});

		setPreferenceListener(getPreferenceScreen().findPreference(getKeys().PREF_ACKNOWLEDGMENTS), new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(final Preference preference) {
				return false;
			}
		});

		// license prefs done

	}

	private void syncCheckboxPreferences() {
		// Posted to the UI thread, so this can be called from any thread. Each value is read from
		// SettingsUtils at the moment the task runs.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// check the checkboxes as needed
				setCheckboxPreferenceValue(getPreferenceScreen().findPreference(getKeys().autostartDevice),
						SettingsUtils.getUseAutostart(SettingsActivity.this));
				setCheckboxPreferenceValue(getPreferenceScreen().findPreference(getKeys().useMobileData),
						SettingsUtils.getMapsUseMobileData(SettingsActivity.this));
				setCheckboxPreferenceValue(getPreferenceScreen().findPreference(getKeys().wifiOnlyUpload),
						SettingsUtils.getJourneyUploadUseWifiOnly(SettingsActivity.this));
				setCheckboxPreferenceValue(getPreferenceScreen().findPreference(getKeys().useAutostart),
						SettingsUtils.getUseAutostart(SettingsActivity.this));
				setCheckboxPreferenceValue(getPreferenceScreen().findPreference(getKeys().dontAutostartOnWifi),
						SettingsUtils.getDisableAutoStartOnWifi(SettingsActivity.this));
				setCheckboxPreferenceValue(getPreferenceScreen().findPreference(getKeys().useBluetoothAutostart),
						SettingsUtils.getUseBTAutostart(SettingsActivity.this));
				setCheckboxPreferenceValue(getPreferenceScreen().findPreference(getKeys().units), SettingsUtils.getShowImperial(SettingsActivity.this));
			}
		});
	}

	/**
	 * Does nothing for null or for any preference that is not a CheckBoxPreference, so callers can
	 * pass the lookup result directly.
	 */
	protected void setCheckboxPreferenceValue(Preference pref, boolean value) {
		if (pref instanceof CheckBoxPreference) {
			((CheckBoxPreference) pref).setChecked(value);
		}
	}

	/**
	 * Registered only while the screen is resumed. It reacts to three keys and ignores null keys
	 * and all other keys.
	 */
	private class PreferenceChangeListener implements OnSharedPreferenceChangeListener {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			Context context = SettingsActivity.this;
			if (key != null && key.equals(getKeys().useAutostart)) {
				// Only the switch to off cascades: the autostart flag, the Bluetooth flag and the
				// no-autostart-on-Wi-Fi flag are all written false. Turning autostart on writes
				// nothing more.
				if (!sharedPreferences.getBoolean(key, false)) {
					// we turned it off..  turn off the related options
					SettingsUtils.setUseAutostart(context, false);
					SettingsUtils.setUseBTAutostart(context, false);
					SettingsUtils.setDisableAutoStartOnWifi(context, false);
				}
			} else if (key != null && key.equals(getKeys().useBluetoothAutostart)) {
				boolean isChecked = sharedPreferences.getBoolean(key, false);
				handleBluetoothToggle(isChecked);
			} else if (key != null && key.equals(getKeys().autostartDevice)) {
				updateBluetoothDeviceName();
			}
		}
	}

	/**
	 * Shown when the device list is opened with no bonded devices to choose from.
	 */
	private void showEmptyDeviceChangeDialog() {
		new AlertDialog.Builder(SettingsActivity.this).setTitle(R.string.settings_autostart_device_change).setMessage(R.string.settings_autostart_device_change_empty).show();
	}

	private void openLogSender() {
		Intent logSenderIntent = new Intent(this, LogSenderActivity.class);
		startActivity(logSenderIntent);
	}

	private void deleteLogs() {
		ExternalLogger.deleteLog(this);
	}

	/**
	 * Each entry is removed when its SDK boolean setting is off, and the "data", "autostart" and
	 * "general" categories are processed the same way. The later removeUnavailablePreferences
	 * calls rely on the same rule.
	 */
	private void removeUnavailablePreferences() {
		removePreferenceIfDisabled("general", SdkSetting.SETTING_GENERAL_LOGOUT, R.string.setting_general_logout);
		removePreferenceIfDisabled("telematics_device", SdkSetting.SETTING_TELEMATICS_DEVICE_CONNECT, R.string.setting_telematics_device_connect);
		removePreferenceIfDisabled("telematics_device", SdkSetting.SETTING_TELEMATICS_DEVICE_DETAILS, R.string.setting_telematics_device_details);
		removePreferenceIfDisabled("about", SdkSetting.SETTING_EULA, R.string.setting_about_eula);
		removePreferenceIfDisabled("about", SdkSetting.SETTING_PRIVACY, R.string.setting_about_privacy);
		removePreferenceIfDisabled("about", SdkSetting.SETTING_ACKNOWLEDGEMENTS, R.string.setting_about_acknowledgments);

		removePreferenceIfDisabled("data", SdkSetting.VGDSettingsMapsDisabledOnRoaming, R.string.setting_data_use_mobile_data);
		removePreferenceIfDisabled("data", SdkSetting.VGDSettingsUploadDisabledOnRoaming, R.string.setting_data_wifi_only_upload);

		removePreferenceIfDisabled("autostart", SdkSetting.SETTING_AUTOSTART_USE_AUTOSTART, R.string.setting_autostart_use_autostart);
		removePreferenceIfDisabled("autostart", SdkSetting.SETTING_AUTOSTART_DONT_START_ON_WIFI, R.string.setting_autostart_dont_start_on_wifi);
		removePreferenceIfDisabled("autostart", SdkSetting.SETTING_AUTOSTART_USE_BLUETOOTH, R.string.setting_autostart_use_bluetooth);
		removePreferenceIfDisabled("autostart", SdkSetting.SETTING_AUTOSTART_DEVICE, R.string.setting_autostart_device);

		removePreferenceIfDisabled("general", SdkSetting.SETTING_GENERAL_UNITS, R.string.setting_general_units);
		removePreferenceIfDisabled("general", SdkSetting.SETTING_GENERAL_SEND_LOGS, R.string.setting_general_send_logs);
		removePreferenceIfDisabled("general", SdkSetting.SETTING_GENERAL_DELETE_LOGS, R.string.setting_general_delete_logs);

		removePreferenceIfDisabled("about", SdkSetting.SETTING_VERSION, R.string.setting_version);
	}

	/**
	 * The category key must name a PreferenceCategory, or the cast throws. Within it, the entry is
	 * found by the key held in the nameId string resource. When removing an entry leaves the
	 * category with no entries, the category is dropped from the screen too.
	 */
	private void removePreferenceIfDisabled(String categoryName, SdkSetting setting, @StringRes int nameId) {
		PreferenceCategory category = (PreferenceCategory) findPreference(categoryName);
		if (category == null) return;

		if (!SdkSettingUtil.getBooleanSetting(this, setting)) {
			Preference preference = category.findPreference(getString(nameId));
			if (preference != null) {
				category.removePreference(preference);
				if (category.getPreferenceCount() == 0) {
					getPreferenceScreen().removePreference(category);
				}
			}
		}
	}

	private void unbindPreferenceListeners() {
		// Clears the click listener of every preference whose key is returned by getAllKeys and is
		// still on the screen. Keys that are missing from the screen are skipped by
		// setPreferenceListener.
		for (String key : getKeys().getAllKeys()) {
			setPreferenceListener(getPreferenceScreen().findPreference(key), null);
		}
	}

	protected void setPreferenceListener(Preference pref, OnPreferenceClickListener onPreferenceClickListener) {
		if (pref != null) {
			pref.setOnPreferenceClickListener(onPreferenceClickListener);
		}
	}

	public void onClickLogoutUser() {
		new AlertDialog.Builder(SettingsActivity.this).setMessage(R.string.dialogconfirm_userlogout_message).setTitle(R.string.dialogconfirm_userlogout_title)
				.setPositiveButton(R.string.dialogconfirm_userlogout_positive, new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int setting) {
						// The result arrives through the session manager's logout callbacks, which
						// refresh the user summary.
						getUserSessionManager().userLogout();
					}
				}).setNegativeButton(R.string.dialogconfirm_userlogout_negative, new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int setting) {
					}
				}).create().show();
	}

	/**
	 * This and the other toggle methods below only queue a write on the single executor, so writes
	 * land in click order, and the checkboxes themselves are not refreshed.
	 */
	public void onToggleDataUseMobileData(final boolean state) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				SettingsUtils.setMapsUseMobileData(SettingsActivity.this, state);
			}
		});
	}

	public void onToggleDataWifiOnlyUpload(final boolean state) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				SettingsUtils.setJourneyUploadUseWifiOnly(SettingsActivity.this, state);
			}
		});
	}

	public void onToggleAutoStartUseAutoStart(final boolean state) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				SettingsUtils.setUseAutostart(SettingsActivity.this, state);
			}
		});
	}

	public void onToggleAutoStartDontStartOnWifi(final boolean state) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				SettingsUtils.setDisableAutoStartOnWifi(SettingsActivity.this, state);
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void onToggleAutoStartUseBluetooth(final boolean state) {
		if (!state) {
			updateAutostartState(false);
		} else {
			if (ensureBluetoothEnabled()) {
				// enable the autostart device now
				String addr = SettingsUtils.getBTAutostartDeviceAddress(this);
				// With Bluetooth on but no device chosen yet, the flag stays off and the list is
				// refilled so the user can pick one; picking a device then sets the flag through
				// setBluetoothAutostart.
				if (StringUtils.isNullOrWhiteSpace(addr)) {
					updateAutostartState(false);
					populateBluetoothDevices(true);
				} else {
					updateAutostartState(true);
				}
			} else {
				// When ensureBluetoothEnabled fails, it has already shown its dialog. If the user
				// then enables Bluetooth through the settings button, onActivityResult turns the
				// flag on.
				updateAutostartState(false);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private boolean ensureBluetoothEnabled() {
		boolean result = false;
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (btAdapter == null) {
			// no bluetooth adapter present
			new AlertDialog.Builder(SettingsActivity.this).setTitle(R.string.settings_dialog_bluetooth_title).setMessage(R.string.settings_dialog_bluetooth_not_present_message)
					.show();
		} else if (!btAdapter.isEnabled()) {
			// prompt to start bluetooth
			new AlertDialog.Builder(SettingsActivity.this).setTitle(R.string.settings_dialog_bluetooth_title).setMessage(R.string.settings_dialog_bluetooth_disabled_message)
					.setPositiveButton(R.string.settings_dialog_bluetooth_settings, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent startBluetoothIntent = new Intent();
							startBluetoothIntent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
							startActivityForResult(startBluetoothIntent, 19867478);
						}
					}).setNegativeButton(R.string.settings_dialog_bluetooth_cancel, null).setCancelable(false).show();

		} else {
			result = true;
		}
		return result;
	}

	public void onTogglePrefsGeneralUnits(final boolean state) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				SettingsUtils.setShowImperial(SettingsActivity.this, state);
			}
		});
	}

	/**
	 * Queued write, used after a device has been picked so the flag is written in order after that
	 * device's address and name.
	 */
	private void setBluetoothAutostart(final boolean state) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				SettingsUtils.setUseBTAutostart(SettingsActivity.this, state);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The action bar home item is treated exactly like the back key.
			onBackPressed();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

}
