package com.talvaria.android.vanguard.base;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.users.AccessTokenManager;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.vanguard.users.WrongThreadException;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPAuthenticator;

import org.jetbrains.annotations.NotNull;

/**
 * This class is the base class for any AsyncTask that requires authentication with the webservice.
 * It handles the "doInBackground" method that will run any setup and then call "doTaskInBackground"
 *
 * @see #doInBackground(Object[])
 * @see #doTaskInBackground(Object[])
 */
public abstract class AsyncAuthenticatedTaskBase<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * The TAG string.
     */
    private final static String TAG = AsyncAuthenticatedTaskBase.class.getSimpleName();

    /**
     * The protected Context object.
     */
    protected Context mContext;

    /**
     * The Authenticator object.  Use this when setting up the HTTP request.
     */
    public HTTPAuthenticator authenticator;


    /**
     * The constructor.
     *
     * @param context The calling Context.
     */
    public AsyncAuthenticatedTaskBase(@NotNull Context context) {
        // The application context is kept so the task never holds an Activity beyond its lifetime.
        mContext = context.getApplicationContext();
    }

    /**
     * The doInBackground method.
     *
     * @param params The parameters to run the task with.  Type is the generic Params.
     * @return The result of the task is returned, given that setup was successful.
     */
    @Override
    protected Result doInBackground(Params... params) {

        // Setup runs on the background thread. A WrongThreadException skips doTaskInBackground and
        // yields a null result, which onPostExecute then receives.
        try {
            //Set up the authenticator object
            setupAuthenticator();
        } catch (WrongThreadException wte) {
            ExternalLogger.e(mContext, wte.getMessage());
            return null;
        }
        return doTaskInBackground(params);
    }

    /**
     * Prepares the Authenticator by retrieving and storing the access token from the
     * access token manager, or by retrieving the username/password for Tokenless mode.
     *
     * @throws WrongThreadException
     */
    private void setupAuthenticator() throws WrongThreadException {
        // With no active user the authenticator stays null, and doTaskInBackground still runs.
        if (UserUtils.getActiveUser(mContext) != null) {
            if (UserUtils.isOAuth2Enable(mContext)) {
                AccessTokenManager tokenManager = AccessTokenManager.getInstance();
                // Can throw WrongThreadException, which propagates to doInBackground.
                String accessToken = tokenManager.getValidToken(mContext);
                authenticator = new HTTPAuthenticator(accessToken);
            } else {
                final Pair<String, String> credentials = SettingsUtils.getServiceCredentials(mContext);
                final String username = credentials.first;
                final String password = credentials.second;
                authenticator = new HTTPAuthenticator(username, password);
            }
        }
    }

    /**
     * The abstracted task that you actually want to run.  It is safe to use
     * the authenticator from within this method.
     *
     * @param params The parameters to run the task with.  Type is the generic Params.
     * @return The result of the task.  Type is the generic Result,
     */
    protected abstract Result doTaskInBackground(Params... params);
}
