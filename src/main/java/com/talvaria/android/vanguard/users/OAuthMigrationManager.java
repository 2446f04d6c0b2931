/*
 * Drives a one-off move of the signed-in user to OAuth2 and tracks the outcome in a stored
 * migration state. When OAuth2 is enabled and the state is not yet migrated, checkMigration starts
 * ServiceTokenMigrate with a result receiver pointing back at this object. With no active user, it
 * simply marks the state migrated. onReceiveResult either records success or counts a failure. At
 * the attempt limit it logs the user out through UserSessionManager, whose onLoggedOutSuccess
 * callback then marks the state migrated. An optional listener hears of each success or failure.
 */
package com.talvaria.android.vanguard.users;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

public class OAuthMigrationManager implements IUserSessionManager, TalvariaResultReceiver.ITalvariaResultReceiver
{
	/**
	 * Created on the first getInstance call and kept from then on. The context passed at that
	 * first call is the one used afterwards; contexts passed to later calls are ignored.
	 */
	public static OAuthMigrationManager mOAuthMigrationManager = null;
	private Context context;
	private String tag = OAuthMigrationManager.class.getSimpleName();
	private IMigrationListener migrationListener;

	protected OAuthMigrationManager(Context context)
	{
		this.context = context;
	}

	public static OAuthMigrationManager getInstance(Context context)
	{
		if (mOAuthMigrationManager == null)
		{
			mOAuthMigrationManager = new OAuthMigrationManager(context);
		}
		return mOAuthMigrationManager;
	}

	public void checkMigration()
	{
		if (context != null)
		{
			boolean isMigrated = SettingsUtils.getOAuthMigrationState(context) == ServiceTokenMigrate.OAUTH2_MIGRATION_STATUS_MIGRATED ? true : false;
			if (!isMigrated)
			{
				if (SdkSettingUtil.getBooleanSetting(context, SdkSetting.ENABLE_OAUTH2))
				{
					UserDataObject userDataObject = UserUtils.getActiveUser(context);
					if (userDataObject == null)
					{
						resetMigrationState();
					}
					else
					{
						// new Handler() binds to the calling thread's Looper, so checkMigration
						// must run on a thread that has one, and results are delivered on that
						// thread.
						TalvariaResultReceiver receiver = new TalvariaResultReceiver(new Handler());
						receiver.setReceiver(this);
						Intent intentMigrate = new Intent(context, ServiceTokenMigrate.class);
						intentMigrate.putExtra(ServiceTokenMigrate.TAG_SERVICE_RECEIVER, receiver);
						context.startService(intentMigrate);
					}
				}
			}
		}
	}

	private void recordMigrationFailure()
	{
		// The stored state doubles as the failure counter. For example, if the limit were 3 and
		// two failures were stored, this third failure reaches the limit and triggers a logout
		// instead of storing 3.
		int failureCount = SettingsUtils.getOAuthMigrationState(context) + 1;
		if (failureCount == ServiceTokenMigrate.OAUTH2_MIGRATION_ATTEMPT_MAX)
		{
			UserSessionManager userSessionManager = new UserSessionManager(context, OAuthMigrationManager.this);
			userSessionManager.userLogout();
		}
		else
		{
			SettingsUtils.setOAuthMigrationState(context, failureCount);
		}
	}

	private void resetMigrationState()
	{
		SettingsUtils.setOAuthMigrationState(context, ServiceTokenMigrate.OAUTH2_MIGRATION_STATUS_MIGRATED);
	}

	@Override
	public void onRegistrationAnonSuccess(Bundle bundle)
	{
		//Not used
	}

	@Override
	public void onRegistrationAnonFail(Bundle bundle)
	{
		//Not used
	}

	@Override
	public void onRegistrationFullSuccess(Bundle bundle)
	{
		//Not used
	}

	@Override
	public void onRegistrationFullFail(Bundle bundle)
	{
		//Not used
	}

	@Override
	public void onUserUpdateSuccess(Bundle bundle)
	{
		//Not used
	}

	@Override
	public void onUserUpdateFail(Bundle bundle)
	{
		//Not used
	}

	@Override
	public void onLoginSuccess(Bundle bundle)
	{
		//Not used
	}

	@Override
	public void onLoginFail(Bundle bundle)
	{
		//Not used
	}

	@Override
	public void onLoggedOutSuccess(Bundle bundle)
	{
		resetMigrationState();
	}

	@Override
	public void onLoggedOutFail(Bundle bundle)
	{
		//Not used
	}

	@Override
	public void onForgotPasswordSuccess(Bundle bundle)
	{
		//Not used
	}

	@Override
	public void onForgotPasswordFail(Bundle bundle)
	{
		//Not used
	}

	@Override
	public void onDeActivateSuccess(Bundle bundle)
	{
		//Not used
	}

	@Override
	public void onDeActivateFail(Bundle bundle)
	{
		//Not used
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData)
	{
		// A missing bundle leaves resultType at -1, which is handled as a failure below.
		int resultType = -1;
		if (resultData != null)
		{
			resultType = resultData.getInt(TalvariaResultReceiver.RESULT_TYPE_KEY);
		}

		if (resultCode == ServiceTokenMigrate.SERVICE_OATUH_MIGRATE_CODE)
		{
			if (resultType == 1)
			{
				resetMigrationState();
				if (migrationListener != null)
				{
					migrationListener.onMigrationSuccess();
				}
			}
			else
			{
				recordMigrationFailure();
				if (migrationListener != null)
				{
					migrationListener.onMigrationFail();
				}
			}
		}
	}

	/**
	 * Only one listener is kept, and a later call replaces it. Null is allowed, since every use
	 * checks for it.
	 */
	public void registerExtenalListener(IMigrationListener externalReceiver)
	{
		this.migrationListener = externalReceiver;
	}

}
