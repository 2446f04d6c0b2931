/*
 * Static queries about the app's package and the device: whether the app is signed with one of a
 * listed set of debug signatures, whether its signature matches bytes from a bundled asset or a
 * given stream, and where it was installed from. It also covers other apps' presence and versions,
 * display unit conversion, an SDK version from manifest meta-data, airplane mode and a locale
 * country check. The signature checks read this package's signatures through PackageManager with
 * GET_SIGNATURES. makeAppSignature writes the first of them to external storage as a file named
 * random3, the same name as the asset that getSignatureInputStream opens. Most methods log or
 * swallow failures and return false, null or -1.
 */
package com.talvaria.android.wunelliutilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

/**
 * A static util class that contains useful methods which relate to the system.
 */
public class SystemUtils {

    public static boolean isUsingDebugKey (Context context) {
        boolean usesDebugKey = false;

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);

            boolean isDebugBuild = (context.getApplicationInfo().flags &
                    ApplicationInfo.FLAG_DEBUGGABLE) != 0;

            // Each entry is compared with the hex text that Signature.toCharsString() produces.
            String[] debugSigs = context.getResources()
                    .getStringArray(R.array.debug_signatures);

            for (String signature : debugSigs) {
                for (Signature sig : packageInfo.signatures) {
                    // A match counts only in a debuggable build, so a release build signed with a
                    // listed key still returns false. The break leaves only the inner loop, but
                    // nothing resets the flag afterwards.
                    if (sig.toCharsString().equals(signature) && isDebugBuild) {
                        usesDebugKey = true;
                        break;
                    }
                }
            }

        } catch (Exception e) {
            ExternalLogger.ex(context, "SystemUtils", "Exception thrown when determining whether debug keystore used.", e);
        }

        return usesDebugKey;
    }


    public static boolean checkAppSignature(Context context) {

        boolean validSignature = false;

        try {

            InputStream inputStream = getSignatureInputStream(context);
            // If the asset cannot be opened, the IOException is swallowed and the result is false.
            // This method does not close the stream itself.
            validSignature = checkAppSignature(context, inputStream);

        } catch (IOException e) {
            //Intentional
        }

        return validSignature;
    }

    public static boolean checkAppSignature(Context context, InputStream enterpriseInputStream) {

        boolean validSignature = false;

        try {

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // The whole stream is read as raw signature bytes. Signature equality below compares
            // those bytes with each installed signature.
            Signature sig = new Signature(CompressEncryptUtils.getBytesFromInputStream(context, enterpriseInputStream));

            for (Signature signature : packageInfo.signatures) {

                if (signature.equals(sig)) {
                    validSignature = true;
                    break;
                }
            }

        } catch (Exception e) {
            ExternalLogger.ex(context, "SystemUtils", "Exception thrown when determining app signatures.", e);
        }

        return validSignature;
    }

    public static InputStream getSignatureInputStream(Context context) throws IOException {

        InputStream is;

        is = context.getAssets().open("random3");
        return is;
    }

    public static void makeAppSignature(Context context) {

        // Without the write permission nothing is written and only an error is logged.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            ExternalLogger.e(context, "SystemUtils", "Permission error.");
        } else {

            try {

                PackageManager pkgmanager = context.getPackageManager();

                PackageInfo info = pkgmanager.getPackageInfo (context.getPackageName(),
                        PackageManager.GET_SIGNATURES);

                // Only the first signature is written, as raw bytes, to random3 at the root of
                // external storage, replacing any existing file.
                org.apache.commons.io.FileUtils.writeByteArrayToFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/random3"),
                        info.signatures[0].toByteArray());

            } catch (Exception e) {
                ExternalLogger.ex(context, "SystemUtils", "Exception thrown when buidling signature.", e);
            }
        }

    }

    //trust apps installed from the google play store, or signed with a debug key in a debuggable build.
    public static boolean verifyInstallationSource(Context context) {

        String installPackage = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // The installer name is matched by prefix. A null installer name falls through to the
        // debug-key check.
        return (installPackage != null && installPackage.startsWith("com.android.vending")) || isUsingDebugKey(context);
    }

    public static String getCurrentKeystoreString(Context context) {

        String currentKeystore = null;

        try {

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Only the first signature is returned, as hex text; the result is null if the package
            // is not found.
            currentKeystore = packageInfo.signatures[0].toCharsString();

        } catch (PackageManager.NameNotFoundException e) {
            ExternalLogger.ex(context, "SystemUtils", "Package name not found exception", e);
        }

        return currentKeystore;
    }

    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        // True when at least one activity handles the action under MATCH_DEFAULT_ONLY, meaning it
        // also accepts CATEGORY_DEFAULT.
        return list.size() > 0;
    }

    public static int pixelsToDip(Context context,int pixels){
        // Divides by density, so 200 at density 2.0 gives 100. The cast truncates toward zero.
        return (int) (pixels / context.getResources().getDisplayMetrics().density);
    }

    public static int dipToPixels(Context context, int dips) {
        // applyDimension multiplies by density, so 100 dips at density 2.0 give 200. The cast
        // truncates any fraction: 3 dips at 1.5 give 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Utility method for checking if a package (app) is present on a device, using the package name.
     * @param context Context
     * @param appPackageName The package name
     * @return true if app installed, otherwise false
     */
    public static boolean isAppPresent(Context context, String appPackageName) {
        boolean appFound = false;
        final List<ApplicationInfo> packages = context.getPackageManager()
                .getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo app : packages) {
            // Every installed application is scanned with no early exit; once a match sets the
            // flag, the OR keeps it true.
            appFound = (app.packageName.equals(appPackageName)) || appFound;
        }
        return appFound;
    }

    /**
     * Utility method for getting the version of a package (app) present on a device, using the package name.
     * @param context Context
     * @param appPackageName The package name
     * @return -1 if not installed, otherwise the app version number, as in manifest file of that app.
     */
    public static int getAppVersion(Context context, String appPackageName) {
        int appVersion = -1;
        final PackageManager packageManager = context.getPackageManager();
        final List<ApplicationInfo> packages = packageManager
                .getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo app : packages) {
            // A name match triggers a second lookup for versionCode; if that lookup fails, the
            // result stays -1.
            if (app.packageName.equals(appPackageName)) {
                try {
                    PackageInfo packageInfo =
                            packageManager.getPackageInfo(appPackageName, 0);
                    appVersion = packageInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    // Intentional
                }
            }
        }
        return appVersion;
    }

    /**
     * Returns the SDK version as defined in the metadata of the AndroidManifest.xml file.
     * e.g. vanguard_version
     */
    public static String getSdkVersion(Context context) {
        String version = null;
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            // Missing meta-data makes bundle null, so this line throws and the exception is caught
            // and logged, giving null. A missing key also yields null.
            version = bundle.getString("vanguard_version");
        } catch (Exception e) {
            ExternalLogger.e(context, "SystemUtils", "Failed to load meta-data: " + e.getMessage());
        }
        return version;
    }


    /**
     * Utility method for checking if the device is in Airplane Mode
     * @param context Context
     * @return true if the device is in airplane mode, false otherwise
     */
    @SuppressLint("NewApi")
    public static boolean isAirplaneModeOn(Context context) {
        int airplaneModeStatus;
        // Before API 17 the flag is read from Settings.System, and from API 17 on from
        // Settings.Global. Either way a missing value defaults to 0, and any nonzero value means
        // on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            airplaneModeStatus = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
        } else {
            airplaneModeStatus = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        }
        return airplaneModeStatus != 0;
    }

    public static boolean canObtainGooglePlayServices() {
        // False only when the default locale's country code is exactly "CN"; any other locale,
        // including one with no country, gives true.
        return !Locale.getDefault().getCountry().equals("CN");
    }
}
