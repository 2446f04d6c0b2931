/*
 * Decides whether the network is reachable. It first runs a single system ping to a host read from
 * SDK settings. Only if that fails does it open an HTTP connection to a configured address, and
 * only while an active connected network exists. Both probes swallow every exception and report
 * false, so callers see only a boolean.
 */
package com.talvaria.android.wunelliutilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;

import java.io.Closeable;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Utility method for checking if the device is online
 * We must check the device connectivity as well as the connection status
 */
public class OnlineChecker {

    private static final String TAG = "OnlineChecker";

    /**
     * Determine if device is connected to the internet
     * @return True if the device is connected to the internet, false otherwise
     */
    public boolean isOnline (Context context) {
        boolean isOnline = isReachableByPing(context);
        if (!isOnline) {
            isOnline = isReachableByHttp(context);
        }

        return isOnline;
    }

    private boolean isReachableByPing (Context context) {

        boolean reachable = false;
        Runtime runtime = Runtime.getRuntime();
        Process process = null;
        try{
            String host = SdkSettingUtil.getStringSetting(context, SdkSetting.ONLINE_CHECK_PING_ADDRESS);
            String cmd = String.format("/system/bin/ping -c 1 %s", host);
            process = runtime.exec(cmd);
            // A zero exit code from ping means a reply came back. waitFor blocks until the process
            // ends and has no timeout of its own.
            return process.waitFor() == 0;
        } catch (Exception e) {
            // Intentional
        } finally {
            // The finally block closes all three process streams and destroys the process whether
            // ping succeeded, failed or threw, so the child process and its pipes are released.
            if (process != null) {
                closeQuietly(process.getOutputStream());
                closeQuietly(process.getInputStream());
                closeQuietly(process.getErrorStream());
                process.destroy();
            }
        }

        // Reached only when exec or waitFor threw, since a completed ping returns from inside the
        // try.
        return reachable;
    }

    private static void closeQuietly (Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            // Intentional
        }
    }

    private boolean isReachableByHttp (Context context) {

        boolean reachable = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        // Without an active, connected network the HTTP probe is skipped and false is returned.
        if (netInfo != null && netInfo.isConnected()) {

            HttpURLConnection connection = null;
            try {
                String host = SdkSettingUtil.getStringSetting(context, SdkSetting.ONLINE_CHECK_HTTP_ADDRESS);
                connection = (HttpURLConnection) (new URL(host).openConnection());
                connection.setConnectTimeout(3000);
                connection.connect();
                // Success means connect() finished within the 3000 ms connect timeout; the
                // response code is never read.
                reachable = true;
            } catch (Exception e) {
                // Intentional
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

        }

        return reachable;
    }
}
