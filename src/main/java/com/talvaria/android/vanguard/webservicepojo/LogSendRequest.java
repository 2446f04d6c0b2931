/*
 * Builds the body of a log-send request from the running device. The constructor fills the device
 * id, the user's email and the given comments through helper classes, then creates nested metadata
 * describing the versions of the app and the shared library, the OS release and the hardware. Gson
 * writes only the fields marked with Expose.
 */
package com.talvaria.android.vanguard.webservicepojo;

import android.content.Context;
import android.os.Build;

import com.google.gson.annotations.Expose;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.devices.DeviceUtils;
import com.talvaria.android.vanguard.users.UserUtils;

public class LogSendRequest {
    @Expose private String deviceId = "";
    @Expose private String contactEmail = "";
    @Expose private String comments = "";
    @Expose private String contactPhone = "";
    @Expose private LogSendRequestMetadata metadata = null;

    public LogSendRequest(Context context, String comments) {
        this.deviceId = DeviceUtils.getDeviceID(context);
        this.contactEmail = UserUtils.getUserEmail(context);
        this.comments = comments;
        this.metadata = new LogSendRequestMetadata(context);
    }

    /**
     * This is a non-static inner class, so it can only be created through an enclosing
     * LogSendRequest, as the outer constructor does.
     */
    public class LogSendRequestMetadata {
        @Expose private String telematicsVersion = "";
        @Expose private String vanguardVersion = "";
        @Expose private String osVersion = "";
        @Expose private String device = "";

        public LogSendRequestMetadata(Context context) {
            // Joins the SDK's APP_NAME setting with the app's version and hash string resources;
            // for example, a name X, version 2.3 and hash ab12 give X:2.3 - GitHash:ab12.
            this.telematicsVersion = String.format("%s:%s - GitHash:%s", SdkSettingUtil.getStringSetting(context, SdkSetting.APP_NAME), context.getString(R.string.app_version_name), context.getString(R.string.app_hash));
            // Unlike the line above, these two values are string literals rather than resources,
            // so a build never changes them.
            this.vanguardVersion = String.format("Vanguard:%s - GitHash:%s", "25.1.13.0.1945", "cf33b65");
            this.osVersion = "Android " + android.os.Build.VERSION.RELEASE;
            this.device = String.format("%s %s", Build.MANUFACTURER, Build.MODEL);
        }
    }
}
