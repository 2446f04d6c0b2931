package com.talvaria.android.vanguard.base;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.users.AccessTokenManager;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.vanguard.users.WrongThreadException;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPAuthenticator;

/**
 * Intent service base class that prepares an authenticator object when handling an intent.
 *
 */
public class IntentServiceAuthenticatedBase extends IntentService {

    /**
     * Protected Authentication object that can be used by any child classes.
     */
    protected HTTPAuthenticator authenticator;

    /**
     * The constructor.
     *
     * @param name The name of the service thread.
     */
    public IntentServiceAuthenticatedBase(String name) {
        super(name);
    }

    /**
     * Prepares the Authenticator by retrieving and storing the access token from the
     * access token manager, or by retrieving the username/password for Tokenless mode.
     *
     * @throws WrongThreadException
     */
    private void setupAuthenticator() throws WrongThreadException {
        // With no active user the authenticator is cleared, so a value from an earlier intent is
        // not reused.
        if (UserUtils.getActiveUser(getApplicationContext()) != null) {
            if (UserUtils.isOAuth2Enable(getApplicationContext())) {
                AccessTokenManager tokenManager = AccessTokenManager.getInstance();
                // Can throw WrongThreadException, which propagates to onHandleIntent.
                String accessToken = tokenManager.getValidToken(getApplicationContext());
                authenticator = new HTTPAuthenticator(accessToken);
            } else {
                final Pair<String, String> credentials = SettingsUtils.getServiceCredentials(getApplicationContext());
                final String username = credentials.first;
                final String password = credentials.second;
                authenticator = new HTTPAuthenticator(username, password);
            }
        } else {
            authenticator = null;
        }
    }

    /**
     * Override for base class's onHandleIntent.  This sets up the authentication object.
     *
     * @see IntentService#onHandleIntent(Intent)
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // This only prepares the authenticator, so subclasses overriding onHandleIntent must call
        // super first. A WrongThreadException is logged and the authenticator keeps its previous
        // value.
        try {
            //Set up the authenticator object
            setupAuthenticator();
        } catch (WrongThreadException wte) {
            ExternalLogger.e(this, wte.getMessage());
        }
    }
}
