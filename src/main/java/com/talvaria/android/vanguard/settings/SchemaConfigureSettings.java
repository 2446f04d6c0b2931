/*
 * Applies server and environment settings carried in a signed JWT that arrives as the data URI of
 * an activity's intent. check builds a throwaway instance whose constructor accepts the URI only
 * when its host equals the app_schema_param_change string and its first path segment is jwt. It
 * then verifies the token in segment 1 against the X.509 certificate bundled in assets.
 * applySettings saves each recognised claim from the verified map through SettingsUtils and toasts
 * every change. It then calls UserUtils.deactivateOtherUsers, sets the first-run flag, relaunches
 * the current activity in a cleared task and ends the process; any exception along the way is
 * toasted and logged instead.
 */
package com.talvaria.android.vanguard.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.ThreadSafeToast;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.Jwts;

import java.io.InputStream;
import java.net.URLDecoder;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.List;

public class SchemaConfigureSettings {

    public static final String CUSTOM_URL_ENABLE = "CUSTOM_URL_ENABLE";

    /**
     * Log tag shared by toastAndLog and the error log in the constructor.
     */
    String tag = SchemaConfigureSettings.class.getSimpleName();

    private SchemaConfigureSettings(Activity activity) {

        Uri data = activity.getIntent().getData();

        if (data != null) {
            // Segment 0 must be the literal jwt and segment 1 the token. A URI with only one
            // segment makes the get(1) below throw inside the try, and it is then reported like an
            // invalid token.
            List<String> pathParts = data.getPathSegments();
            if (activity.getString(R.string.app_schema_param_change).equals(data.getHost()) &&
                    !pathParts.isEmpty() && pathParts.get(0).equals("jwt")) {
                try {
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    Certificate ca;
                    // try-with-resources closes the asset stream once the certificate is built,
                    // even if parsing it fails.
                    try (InputStream certStream = activity.getAssets().open("jwt_public_certificate.der")) {
                        ca = cf.generateCertificate(certStream);
                    }

                    // Uri has already decoded the segment once, so this is a second decoding pass
                    // on top of it.
                    String compactJws = URLDecoder.decode(pathParts.get(1), "UTF-8");

                    // parseClaimsJws checks the signature against the certificate's public key and
                    // throws on a bad signature, malformed token or expired claim. applySettings
                    // is therefore reached only for tokens that pass verification.
                    Jws<Claims> claims = Jwts.parser()
                            .setSigningKey(ca.getPublicKey())
                            .parseClaimsJws(compactJws);

                    // Extract the configuration values from the body of the jwt and persist them
                    HashMap<String, Object> body = new HashMap<>(claims.getBody());
                    applySettings(activity, body);

                } catch (Exception ex)
                {
                    // Every failure ends here, including a claim of the wrong type thrown from
                    // applySettings. It is shown as a long toast, logged at debug level by
                    // toastAndLog, and logged again as an error.
                    String message = "Could not switch Urls. JWT was invalid! " + ex.getMessage();
                    toastAndLog(activity, message);
                    ExternalLogger.e(activity, tag, message);

                }
            }
        }
    }

    /**
     * The instance exists only to run the constructor and is then discarded. An intent with no
     * data URI, or one that does not match, does nothing.
     */
    public static void check(Activity activity)
    {
        new SchemaConfigureSettings(activity);
    }

    private void toastAndLog(Context context, String message)
    {
        int toastLength = Toast.LENGTH_LONG;
        ThreadSafeToast.toast(context, message, toastLength);
        ExternalLogger.d(context, tag, message);
    }

    private void applySettings(Activity activity, HashMap<String, Object> body) {

        // Mark custom urls as enabled
        SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(CUSTOM_URL_ENABLE, true);
        // commit writes synchronously. This matters because the process is ended at the bottom of
        // this method, before an asynchronous apply could be relied on to finish.
        editor.commit();

        // Each claim is optional and applied on its own, so a missing key leaves the stored value
        // untouched. A value of the wrong type makes its cast throw, after the flag above and any
        // earlier claims were already saved.
        if (body.containsKey("openDashboardURL")) {
            SettingsUtils.setOpenDashboardURL(activity, (String) body.get("openDashboardURL"));
            toastAndLog(activity, String.format("Applied %s:%s.", "openDashboardURL", body.get("openDashboardURL")));
        }
        if (body.containsKey("webserviceUrl")) {
            SettingsUtils.setServiceBaseUrl(activity, (String) body.get("webserviceUrl"));
            toastAndLog(activity, String.format("Applied %s:%s.", "webserviceUrl", body.get("webserviceUrl")));
        }
        if (body.containsKey("authServiceUrl")) {
            SettingsUtils.setAuthenticationURL(activity, (String) body.get("authServiceUrl"));
            toastAndLog(activity, String.format("Applied %s:%s.", "authServiceUrl", body.get("authServiceUrl")));
        }
        if (body.containsKey("authenticateDashboardURL")) {
            SettingsUtils.setDashboardAuthenticationURL(activity, (String) body.get("authenticateDashboardURL"));
            toastAndLog(activity, String.format("Applied %s:%s.", "authenticateDashboardURL", body.get("authenticateDashboardURL")));
        }
        if (body.containsKey("envName")){
            SettingsUtils.setEnvironmentName(activity, (String) body.get("envName"));
            toastAndLog(activity, String.format("Applied %s:%s.", "envName", body.get("envName")));
        }
        if (body.containsKey("canSideLoad")) {
            // The claim is inverted: canSideLoad true turns app verification off, and false turns
            // it on.
            SettingsUtils.setAppVerificationEnabled(activity, !(Boolean) body.get("canSideLoad"));
            toastAndLog(activity, String.format("Applied %s:%s.", "canSideLoad", body.get("canSideLoad")));
        }
        if (body.containsKey("canLogHttp")) {
            SettingsUtils.setLogHttpConversationEnabled(activity, (Boolean) body.get("canLogHttp"));
            toastAndLog(activity, String.format("Applied %s:%s.", "canLogHttp", body.get("canLogHttp")));
        }

        UserUtils.deactivateOtherUsers(activity, 999L);

        SettingsUtils.setIsFirstRun(activity, true);

        // Restart the current activity in a fresh task and end the process
        Intent restartApp = new Intent(activity, activity.getClass());
        // CLEAR_TASK combined with NEW_TASK clears the existing task, leaving only the new
        // instance of this activity in it.
        restartApp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.finish();
        activity.startActivity(restartApp);
        // Ends the process right after the restart intent is sent. No caller code after check
        // runs, and in-memory state from before the change is dropped.
        Runtime.getRuntime().exit(0);

    }

}
