/*
 * Registers a user as a full, non-anonymous account. It builds a UserDetailsFullRequest from the
 * device and the supplied UserDataObject, posts it as JSON to the service's activation endpoint
 * and parses the reply. On success it stores the returned token and access GUID on the user object
 * and saves that user to the device. Every outcome is returned as a Bundle built by the inherited
 * toResultBundle, holding a result code and a string.
 */
package com.talvaria.android.vanguard.users;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.google.gson.Gson;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.vanguard.devices.DeviceUtils;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.webservicepojo.ActivateUserResponse;
import com.talvaria.android.vanguard.webservicepojo.UserDetailsFullRequest;
import com.talvaria.android.wunelliutilities.ConversionUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPAuthenticator;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;

/**
 * Package-private task that is given its collaborators once in the constructor and then run
 * through registerFullUser.
 */
class RegisterFullUserTask extends UserTaskBase {

    private final Context context;
    /**
     * Mutated in place on success, so the caller's object ends up holding the new token and access
     * GUID.
     */
    private final UserDataObject userData;
    private final HTTPAuthenticator authenticator;

    RegisterFullUserTask(Context context, UserDataObject userData, HTTPAuthenticator authenticator){
        this.context = context;
        this.userData = userData;
        this.authenticator = authenticator;
    }

    /**
     * Returns one of four bundles. A reply with resultcode 1 gives code 1 with the user token as
     * the message. Any other parsed resultcode gives that code with the server's message.
     * Transport failure, a non-200 status or an unparseable body gives 0 with "GeneralError
     * error". An empty JSON body or no connection gives HTTPUtils.NO_INTERNET_CONNECTION.
     */
    public Bundle registerFullUser() {

        UserDetailsFullRequest request = new UserDetailsFullRequest();

        // The client id is set only when the setting exists; otherwise the request keeps whatever
        // default UserDetailsFullRequest gives it.
        if (SdkSettingUtil.getIntegerSetting(context, SdkSetting.CLIENT_ID) != null) {
            request.setClientid(SdkSettingUtil.getIntegerSetting(context, SdkSetting.CLIENT_ID));
        }

        // Device id and push token are sent on every registration, whatever the user data holds.
        request.setDeviceid(DeviceUtils.getDeviceID(context));
        request.setPushtoken(DeviceUtils.getGCMToken(context));

        // Custom items and policy number are copied as they are, even when null; the fields below
        // are copied only when non-null.
        request.setCustomItems(userData.getCustomItems());
        request.setPolicynumber(userData.getPolicyNumber());

        if (userData.getDob() != null)
            request.setDob(ConversionUtils.EpochToUtc(userData.getDob()));
        if (userData.getEmail() != null)
            request.setEmail(userData.getEmail());
        if (userData.getFirstName() != null)
            request.setFirstname(userData.getFirstName());
        if (userData.getGender() != null)
            request.setGender(userData.getGender());
        if (userData.getLogin() != null)
            request.setLogin(userData.getLogin());
        if (userData.getPassword() != null)
            request.setPassword(userData.getPassword());
        if (userData.getPostCode() != null)
            request.setPostcode(userData.getPostCode());
        if (userData.getRegion() != null)
            request.setRegion(userData.getRegion());
        if (userData.getSurName() != null)
            request.setSurname(userData.getSurName());
        if (userData.getVrm() != null)
            request.setVrm(userData.getVrm());
        if (userData.getLoyaltyNumber() != null)
            request.setLoyaltynumber(userData.getLoyaltyNumber());

        // A plain Gson instance ignores @Expose and omits null fields by default, so any setter
        // skipped above simply leaves its key out of the JSON.
        Gson gson = new Gson();
        String jsonReq = gson.toJson(request);
        // Both an empty JSON body and a lack of connectivity lead to the same no-internet result
        // in the else branch.
        if (!StringUtils.isNullOrWhiteSpace(jsonReq) && HTTPUtils.isHTTPConnectionPossible(context, false)) {

            String urlAsString = SettingsUtils.getServiceBaseUrl(context) + "/user/activate/registered";
            HTTPRequestResult res = HTTPUtils.processJSONRequest(context, urlAsString, false, false, authenticator, jsonReq, SettingsUtils.getHttpLogger(context));
            // A null result or one carrying an exception skips straight to the general error
            // return below.
            if(res!= null && res.getException() == null) {
                ExternalLogger.v(context, "AsyncTaskRegisterFullUser", "status code:" + String.valueOf(res.getStatusCode()));
                if (res.getStatusCode() == 200) {
                    // The body is read from the response stream once, then logged and parsed from
                    // that string.
                    String stringResponse = StringUtils.convertStreamToString(context, res.getStream(), StringUtils.DEFAULT_STREAM_ENCODING);
                    HTTPLogger.logResult(context, SettingsUtils.getHttpLogger(context), stringResponse);
                    ActivateUserResponse registerUserResponse = gson.fromJson(stringResponse, ActivateUserResponse.class);
                    // Only resultcode 1 counts as success. For example, a reply with resultcode 1
                    // and usertoken "abc" yields a bundle with type 1 and message "abc".
                    if (registerUserResponse != null && registerUserResponse.getResultcode() == 1) {
                        userData.setUserToken(registerUserResponse.getUsertoken());
                        userData.setAccessGuid(registerUserResponse.getAccessGuid());
                        userData.setIsAnonUser(false);
                        // A blank login falls back to the email before saving, so the stored user
                        // always has a login when an email was given.
                        if (StringUtils.isNullOrWhiteSpace(userData.getLogin()))
                            userData.setLogin(userData.getEmail());
                        // Saved after the token, GUID and anonymous flag are set, so the device
                        // copy holds the registered state.
                        UserUtils.addUserToDevice(context, userData);
                        return toResultBundle(new Pair<Integer, String>(registerUserResponse.getResultcode(),registerUserResponse.getUsertoken()));
                    }
                    else if (registerUserResponse != null)
                        return toResultBundle(new Pair<Integer, String>(registerUserResponse.getResultcode(),registerUserResponse.getResultmessage()));
                }
            }

            // Reached on a null result, an exception, a status other than 200, or a body that Gson
            // parsed to null.
            return toResultBundle(new Pair<Integer, String>(0, "GeneralError error"));

        } else {
            return toResultBundle(new Pair<Integer, String>(HTTPUtils.NO_INTERNET_CONNECTION, "No internet connection"));
        }
    }
}
