package com.rallevio.risk.telematics.vanguard.sdk.interfaces;

import com.talvaria.android.vanguard.dataobjects.UserDataObject;

public interface IVGDUserManager {
    UserDataObject getCurrentUser();

    // Returns true if the access token is valid
    boolean isAccessTokenValid();

    // Call when a user logs in to your application.
    void userLogin(UserDataObject user, ICompleteListener completeListener);

    /**
     * Starts a session from a token instead of a UserDataObject. The outcome arrives through
     * completeListener.
     */
    void startUserSessionWithToken(String token, ICompleteListener completeListener);

    // Handles logging the user out
    void logout(ICompleteListener completeListener);
}
