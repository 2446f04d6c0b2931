/*
 * Checks a version service for a newer build of this app and lets the caller either open the
 * distribution page or download the APK and hand it to the system installer. The constructor works
 * out where the APK will be stored in the external cache, deletes any copy left there, and then
 * runs the version check on the caller's thread. The getters only report the state that check
 * leaves behind. downloadNewVersionAndInstall starts ApkDownloadTask, which holds a wake lock,
 * streams the file to apkFilePath while updating a progress dialog, and launches the install view
 * when it finishes. A user cancel or an exception during the download is announced by a local
 * broadcast.
 */
package com.talvaria.android.vanguard.appupdate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.Utils.Util;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.system.Detect;
import com.talvaria.android.vanguard.webservicepojo.VersionCheckResponse;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.MathUtils;
import com.talvaria.android.wunelliutilities.StringUtils;
import com.talvaria.android.wunelliutilities.SystemUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class AppUpdateManager {
    /**
     * Local broadcast action sent when a download stops early. It has no extras on a user cancel
     * and carries KEY_ERROR set to true when an exception aborts the download; a non-200 response
     * sends nothing.
     */
    public static final String BROADCAST_DOWNLOAD_CANCELLED = "com.talvaria.android.vanguard.BROADCAST_DOWNLOAD_CANCELLED";
    public static final String KEY_ERROR = "key_error";

    private Context context;
    /**
     * Stays null when there is no external cache directory, and selfInstallAvailable then stays
     * false, so downloadNewVersionAndInstall does nothing.
     */
    private String apkFilePath;
    /**
     * Set to true whenever the service returns a parsed response; no version comparison is done
     * here, because the current version is only sent as a query parameter.
     */
    private boolean updateAvailable = false;
    private boolean uninstallRequired = false;
    private boolean selfInstallAvailable = false;
    private String directDownloadUrl;
    private String distributionPageUrl;
    private String newVersionNumber;
    private String updateWarningMessage;

    /**
     * The APK path joins the cache directory and the DISTRO_APPNAME setting, so a cache dir /c and
     * a name Foo give /c/Foo.apk. Construction blocks until checkForUpdate returns.
     */
    public AppUpdateManager(Context context) {
        this.context = context;

        if (context.getExternalCacheDir() != null) {
            selfInstallAvailable = true;
            this.apkFilePath = context.getExternalCacheDir().getAbsolutePath() + "/" + SdkSettingUtil.getStringSetting(context, SdkSetting.DISTRO_APPNAME) + ".apk";
            // Removes a file left by an earlier or cancelled download before a new one can be
            // written to the same path.
            deleteApkFile();
        }

        checkForUpdate();
    }

    public String getDistributionPageURL() {
        return distributionPageUrl;
    }

    public String getNewVersionNumber() {
        return newVersionNumber;
    }

    public String getUpdateWarningMessage() {
        return updateWarningMessage;
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public boolean isUninstallRequired() {
        return uninstallRequired;
    }

    public boolean isSelfInstallAvailable() {
        return selfInstallAvailable;
    }

    /**
     * Meaningful only once an update was found, since distributionPageUrl is assigned only in that
     * case.
     */
    public void launchAppUpdateURL() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(distributionPageUrl));
        context.startActivity(browserIntent);
    }

    /**
     * Does nothing when self-install is unavailable. The activity hosts the progress dialog, and
     * each call needs a fresh task, because an AsyncTask can be executed only once.
     */
    public void downloadNewVersionAndInstall(Activity activity) {
        if (selfInstallAvailable) {
            final ApkDownloadTask downloadTask = new ApkDownloadTask(activity);
            downloadTask.execute(new Void[0]);
        }
    }

    /**
     * Returns an empty string when the package lookup fails.
     */
    public static String getCurrentAppVersion(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ExternalLogger.ex(context, "AppUpdateManager", "Unable to get version name", e);
            version = "";
        }

        return version;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getCurrentAppVersionCode(Context context) {
        int version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            ExternalLogger.ex(context, "AppUpdateManager", "Unable to get version code", e);
            version = 0;
        }

        return version;
    }

    /**
     * Does nothing when there is no path or no file; a failed delete is only logged, so the later
     * download overwrites the file through FileOutputStream.
     */
    private void deleteApkFile() {
        if (apkFilePath != null) {
            File tripUploadFile = new File(apkFilePath);
            if (tripUploadFile.exists()) {
                if (tripUploadFile.delete()) {
                    ExternalLogger.v(context, "AppUpdateManager", "Log file deleted from " + tripUploadFile.getAbsolutePath());
                } else {
                    ExternalLogger.w(context, "AppUpdateManager", "Unable to delete log file at " + tripUploadFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Each early return leaves every flag false and every URL null, so callers see no update.
     */
    private void checkForUpdate() {
        // Do not do updates if using a debug release.
        if (SystemUtils.isUsingDebugKey(context)) {
            return;
        }

        if (!Detect.checkApp(context))
            return;

        String distributionAppName = SdkSettingUtil.getStringSetting(context, SdkSetting.DISTRO_APPNAME);
        if (StringUtils.isNullOrWhiteSpace(distributionAppName))
            return;

        VersionCheckResponse versionInfo = requestVersionInfo(context, distributionAppName, getCurrentAppVersion(context));
        if (versionInfo == null)
            return;

        // Reset to empty so the getter returns an empty string rather than null when the server
        // sends no warning.
        updateWarningMessage = "";
        distributionPageUrl = versionInfo.getLink();
        directDownloadUrl = versionInfo.getDirectLink();
        newVersionNumber = versionInfo.getVersion();
        if (!StringUtils.isNullOrWhiteSpace(versionInfo.getWarning())) {
            updateWarningMessage = versionInfo.getWarning();
            // The match ignores case, so a warning such as "Please UNINSTALL first" lowercases to
            // contain "uninstall" and sets uninstallRequired. The fixed Locale.UK keeps the
            // lowercasing independent of the device locale.
            if (versionInfo.getWarning().toLowerCase(Locale.UK).contains("uninstall"))
                uninstallRequired = true;
        }

        updateAvailable = true;
        ExternalLogger.i(context, "AppUpdateManager", String.format("App update to %s available at %s. Uninstall %s required.", newVersionNumber, distributionPageUrl, uninstallRequired ? "is" : "not"));
    }

    /**
     * Returns null when no connection is possible, when the body is empty, or when anything
     * throws, since the outer catch logs and falls through. The request path is picked by
     * substring checks on the service base URL: two known hosts map to apps/<name>/android/current
     * and any other base maps to builds/alpha/<name>/android/current. For name Foo and version 1.2
     * the query ends in current?version=1.2.
     */
    private VersionCheckResponse requestVersionInfo(Context context, String appname, String currentversion) {
        try {
            if (HTTPUtils.isHTTPConnectionPossible(context, false)) {
                String serviceBaseUrl = StringUtils.removeTrailingSlash(SettingsUtils.getServiceBaseUrl(context));
                String sendURL;
                if (serviceBaseUrl.contains("mobile.service.example")) {
                    sendURL = String.format("https://mobile.service.example/apps/%1$s/android/current?version=%2$s", appname, currentversion);
                } else if (serviceBaseUrl.contains("aus.service.example")) {
                    sendURL = String.format("https://mobile.service.example/apps/%1$s/android/current?version=%2$s", appname, currentversion);
                } else {
                    sendURL = String.format("https://mobile.service.example/builds/alpha/%1$s/android/current?version=%2$s", appname, currentversion);
                }

                String response = null;
                try {
                    response = HTTPUtils.convertStreamToString(HTTPUtils.processGETRequest(context, sendURL, false, SettingsUtils.getHttpLogger(context)).getStream());
                    HTTPLogger.logResult(context, SettingsUtils.getHttpLogger(context), response);
                } catch (UnsupportedEncodingException e) {
                    ExternalLogger.ex(context, "AppUpdateManager", "Error while checking version(UnsupportedEncodingException)", e);
                }

                // Gson maps the JSON body onto VersionCheckResponse. Malformed JSON throws a
                // runtime exception, which the outer catch turns into a null return.
                if (!response.isEmpty()) {
                    Gson gson = new Gson();
                    return gson.fromJson(response, VersionCheckResponse.class);
                }
            }
        } catch (Exception e) {
            ExternalLogger.ex(context, "AppUpdateManager", "Error while checking version", e);
        }

        return null;
    }

    /**
     * A raw AsyncTask whose untyped callbacks cast their arguments and forward to the typed
     * methods below. The wake lock is acquired in onPreExecute and released in either onCancelled
     * or onDownloadFinished.
     */
    private class ApkDownloadTask extends AsyncTask {
        private PowerManager.WakeLock wakeLock;
        private ProgressDialog progressDialog;
        private Activity activity;

        // raw AsyncTask callbacks forward to the typed implementations below
        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because downloadNewVersionAndInstall passes a Void[0] array as the
            // whole varargs array.
            return doInBackground((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The result is the Boolean returned by the typed doInBackground.
            onDownloadFinished((Boolean) result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            // Each publishProgress call passes a String[] as the varargs array, so values is that
            // String[].
            updateProgress((String[]) values);
        }

        /**
         * AsyncTask calls this instead of onPostExecute after a cancel, so the wake lock must be
         * released here; the isHeld check avoids releasing a lock that was never taken.
         */
        @Override
        protected void onCancelled() {
            if (wakeLock != null && wakeLock.isHeld())
                wakeLock.release();
        }

        /**
         * The dialog starts indeterminate until the first percentage arrives. On API 11 and above,
         * a null number format hides the count text beside the bar. Cancelling the dialog calls
         * cancel(true), which the read loop notices through isCancelled.
         */
        @SuppressLint("NewApi")
        public ApkDownloadTask(Activity activity) {
            this.activity = activity;

            progressDialog = new ProgressDialog(this.activity);
            progressDialog.setMessage("Downloading new version");
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                progressDialog.setProgressNumberFormat(null);
            }
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // cancel AsyncTask
                    cancel(true);
                }
            });
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ExternalLogger.i(context, "AppUpdateManager", "Starting download of new APK file from " + directDownloadUrl);
            // take CPU lock to prevent CPU from going off if the user presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The partial wake lock keeps the CPU running while the screen is off, so the download
            // continues; its tag is the class name.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();
            // Showing a dialog on an activity that is finishing can fail, so the dialog is skipped
            // in that case.
            if (!this.activity.isFinishing())
                progressDialog.show();
        }

        protected Boolean doInBackground(Void... voids) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            // Starts true and becomes false only on a non-200 response or an exception; the
            // user-cancel path returns false directly.
            Boolean downloadSuccess = true;
            Util.installSecurityProvider(this.activity.getApplicationContext());
            try {
                URL url = new URL(directDownloadUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    downloadSuccess = false;
                    ExternalLogger.w(context, "AppUpdateManager", "APK download failure - Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
                } else {

                    // getContentLength returns -1 when the length is unknown. The size text
                    // divides bytes by 1,000,000, so 12,345,678 bytes gives 12.345678 before
                    // RoundDouble is applied with 1 as its second argument.
                    int fileLength = connection.getContentLength();
                    // Progress uses two strings: a non-empty first element replaces the dialog
                    // message, while an empty first element means the second element holds a
                    // percentage. updateProgress depends on this layout.
                    publishProgress(new String[]{"Downloading new version (" + String.valueOf(MathUtils.RoundDouble((double) fileLength / 1000000, 1)) + "MB)", ""});

                    // download the file
                    input = connection.getInputStream();
                    output = new FileOutputStream(apkFilePath);

                    byte data[] = new byte[4096];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        // allow cancelling with back button
                        if (isCancelled()) {
                            input.close();
                            Intent localIntent = new Intent(BROADCAST_DOWNLOAD_CANCELLED);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
                            return false;
                        }
                        total += count;
                        // publishing the progress....
                        if (fileLength > 0)
                            publishProgress(new String[]{"", String.valueOf((int) (total * 100 / fileLength))});
                        output.write(data, 0, count);
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a malformed URL or an I/O error, marks the download failed
                // and broadcasts the cancel action with KEY_ERROR set.
                downloadSuccess = false;
                ExternalLogger.ex(context, "AppUpdateManager", "Exception while downloading new app APK", e);
                Intent localIntent = new Intent(BROADCAST_DOWNLOAD_CANCELLED);
                localIntent.putExtra(KEY_ERROR, true);
                LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
            } finally {
                // Close failures are ignored so that disconnect still runs.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return downloadSuccess;
        }

        protected void updateProgress(String... progress) {
            super.onProgressUpdate(progress);
            // The first percentage switches the dialog to a determinate bar with a maximum of 100.
            if (!progress[0].equals("")) {
                progressDialog.setMessage(progress[0]);
            } else {
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgress(Integer.parseInt(progress[1]));
            }
        }

        /**
         * Runs on the UI thread only for a download that was not cancelled. On failure it just
         * tears down the lock and the dialog, and any error broadcast has already been sent from
         * doInBackground.
         */
        protected void onDownloadFinished(Boolean success) {
            wakeLock.release();
            progressDialog.dismiss();
            if (success) {
                ExternalLogger.i(context, "AppUpdateManager", "Successfully downloaded update APK - triggering install intent");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // An ACTION_VIEW on a file Uri with the APK MIME type asks the system to open its
                // package installer for the downloaded file.
                intent.setDataAndType(Uri.fromFile(new File(apkFilePath)), "application/vnd.android.package-archive");
                context.startActivity(intent);
            }
        }
    }
}
