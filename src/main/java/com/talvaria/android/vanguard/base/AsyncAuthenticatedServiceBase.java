package com.talvaria.android.vanguard.base;

import android.content.Intent;
import android.util.Pair;

import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.users.AccessTokenManager;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.vanguard.users.WrongThreadException;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPAuthenticator;

/**
 * Async Service (Intent Service) base class to be used for any Intent Services requiring
 * authentication access to the webservice
 *
 *
 * @see AsyncServiceBase
 */
public abstract class AsyncAuthenticatedServiceBase extends AsyncServiceBase {

	/**
	 * Contains the authenticator that is instantiated in the onHandleIntent.
	 */
	public HTTPAuthenticator authenticator;

	/**
	 * Constructor
	 *
	 * @param name The name of the Service.
	 */
	public AsyncAuthenticatedServiceBase(String name) {
		super(name);
	}

	/**
	 * onHandleIntent callback.  Sets up the Authenticator first before calling the parent's method.
	 *
	 * @param passedIntent The passed Intent.
	 */
	@Override
	protected void onHandleIntent(Intent passedIntent) {
		// The authenticator must exist before the parent calls doServiceWork.
		setupAuthenticator();
		super.onHandleIntent(passedIntent);
	}

	/**
	 * Sets up the authenticator object with the current Access Token value.
	 */
	private void setupAuthenticator() {
		// With no active user the field is cleared, so a value from an earlier intent is not
		// reused, since the field persists across intents.
		if (UserUtils.getActiveUser(this) != null) {
			if (UserUtils.isOAuth2Enable(this)) {
				String accessToken = "";
				AccessTokenManager tokenManager = AccessTokenManager.getInstance();
				// A WrongThreadException is only logged, and the authenticator is then built with
				// an empty token.
				try {
					accessToken = tokenManager.getValidToken(this);
				} catch (WrongThreadException wte) {
					ExternalLogger.e(this, wte.getMessage());
				}
				authenticator = new HTTPAuthenticator(accessToken);
			} else {
				final Pair<String, String> credentials = SettingsUtils.getServiceCredentials(this);
				final String username = credentials.first;
				final String password = credentials.second;
				authenticator = new HTTPAuthenticator(username, password);
			}
		} else {
			authenticator = null;
		}
	}
}
