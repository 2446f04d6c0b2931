/*
 * Stores and reads the device's user records and per-user statistics through content providers,
 * with the row whose column "i" is 1 acting as the active user. The read helpers query the
 * active-user URI and read the first row. The write helpers build ContentValues from only the
 * non-null fields of a UserDataObject, so an update leaves unset columns unchanged. The statistic
 * helpers first resolve the active user id and then filter stat rows by key column "a" and user
 * column "c". setAuthTokens ties these together: it parses a token response, then updates the
 * active user or inserts a new one that becomes active, while userLogoutLocal clears the active
 * flag of every user, resets the local device flags and stops the autostart service.
 */
package com.talvaria.android.vanguard.users;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.autostart.ServiceAutostart;
import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.vanguard.journeys.pending.BadgeNotificationUtils;
import com.talvaria.android.vanguard.journeys.statistics.ServiceGetJourneyStatistics;
import com.talvaria.android.vanguard.lite.services.GetAccessTokenResponse;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ProviderDevices;
import com.talvaria.android.vanguard.sqlite.ProviderStats;
import com.talvaria.android.vanguard.sqlite.ProviderUser;
import com.talvaria.android.vanguard.sqlite.TableHelperStats;
import com.talvaria.android.vanguard.sqlite.TableHelperUser;
import com.talvaria.android.vanguard.webservicepojo.StatKeyValuePair;
import com.talvaria.android.wunelliutilities.StringMap;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class UserUtils {
	/**
	 * Statistic kinds, each carrying the integer stored in the stat table's key column "a" and
	 * used in selections such as "a = 16"; no constant carries 22, and the numbers are independent
	 * of ordinal(), so new constants must keep their explicit values.
	 */
	public enum eStatType {
		SCORE(1),
		DISTANCE(2),
		THRESHOLD_COMPLETE(3),
		FRESHNESS(4),
		UNIQUE_DAYS_COUNT(5),
		JOURNEY_COUNT(6), 
		DURATION(7),
		MAX_SPEED(8), 
		AVG_SPEED(9), 
		LONGEST_JOURNEY_ID(10), 
		LONGEST_JOURNEY_DISTANCE(11), 
		LONGEST_JOURNEY_DURATION(12),
		DISTANCE_THRESHOLD(13),
		JOURNEY_COUNT_THRESHOLD(14),
		UNIQUE_DAYS_COUNT_THRESHOLD(15),
		LEADERBOARD_POS_SCORE(16),
		LEADERBOARD_SIZE_SCORE(17),
		LEADERBOARD_POS_DISTANCE(18),
		LEADERBOARD_SIZE_DISTANCE(19),
		LEADERBOARD_POS_UNIQUEDAYCOUNT(20),
		LEADERBOARD_SIZE_UNIQUEDAYCOUNT(21),
		DAYS_SINCE_LAST_JOURNEY(23),
        DAYS_SINCE_LAST_JOURNEY_THRESHOLD(24),
		SMOOTHNESS_SCORE(25),
		SPEEDING_SCORE(26),
		FAMILIARITY_SCORE(27),
		NIGHT_TIME_DRIVING_SCORE(28),
		ROAD_USAGE_SCORE(29),
		RECKLESS_EVENTS_SCORE(30),
		CONFIDENCE_SCORE(31),
        CALL_STATE_SCORE(32),
        DECELERATION_SCORE(33),
		TOTAL_POINTS(34),
		MONTHLY_POINTS(35),
		MONTHLY_POINTS_GAINED(36),
		MONTHLY_POINTS_LOST(37),

		LEADERBOARD_POS_POINTS(38),
		LEADERBOARD_SIZE_POINTS(39),
		LEADERBOARD_POS_POINTS_CURRENT_MONTH(40),
		LEADERBOARD_SIZE_POINTS_CURRENT_MONTH(41),

		FATIGUE_SCORE(42),
		ACCELERATION_SCORE(43),
		CORNERING_SCORE(44),

		BEST_SCORE(45),
		WORST_SCORE(46),
		;
		/**
		 * Stat key written to and matched against column "a"; read it through getValue(), never
		 * ordinal().
		 */
		private int value;

		private eStatType(int Value) {
			this.value = Value;
		}

		  public int getValue() {
			  return value;
		  }
	 }
	
	/**
	 * Returns null when the context is null, the provider gives no cursor, or no row is active;
	 * otherwise it maps every user column, including tokens and expiry, into a new UserDataObject.
	 */
	public static UserDataObject getActiveUser(Context context) { 
		UserDataObject user = null;
		
		if (context != null) {
			Cursor cursor = context.getContentResolver()
					.query(
							ProviderUser.getUriGetActiveUser(context), 
							TableHelperUser.AVAILABLE_COLUMNS, 
							null, 
							null, 
							null);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					user = new UserDataObject(null);
					
					// Boolean flags are stored as integers and only the value 1 reads as true, so
					// 0, -1 or any other number gives false.
					user.setIsAnonUser(
							cursor.getInt(cursor.getColumnIndex("j")) == 1 ? true : false);
					user.setIsPolicyRegistered(
							cursor.getInt(cursor.getColumnIndex("o")) == 1 ? true : false);
					user.setDob(cursor.getLong(cursor.getColumnIndex("e")));
					user.setEmail(cursor.getString(cursor.getColumnIndex("f")));
					user.setFirstName(cursor.getString(cursor.getColumnIndex("c")));
					user.setGender(cursor.getInt(cursor.getColumnIndex("k")) == 1 ? true : false);
					user.setLogin(cursor.getString(cursor.getColumnIndex("n")));
					user.setPassword(cursor.getString(cursor.getColumnIndex("h")));
					user.setPostCode(cursor.getString(cursor.getColumnIndex("l")));
					user.setRegion(cursor.getString(cursor.getColumnIndex("m")));
					user.setSurName(cursor.getString(cursor.getColumnIndex("d")));
					user.setUserId(cursor.getInt(cursor.getColumnIndex("_id")));
					user.setUserToken(cursor.getString(cursor.getColumnIndex("b")));
					user.setVrm(cursor.getString(cursor.getColumnIndex("g")));
					user.setAccessGuid(cursor.getString(cursor.getColumnIndex("p")));
					user.setAdnaPostThreshold(cursor.getInt(cursor.getColumnIndex("q")) == 1 ? true : false);
					user.setLoyaltyNumber(cursor.getString(cursor.getColumnIndex("w")));
					user.setQuoteUrl(cursor.getString(cursor.getColumnIndex("v")));
					user.setPromoCode(cursor.getString(cursor.getColumnIndex("u")));
					user.setAccessToken(cursor.getString(cursor.getColumnIndex("z")));
					user.setRefreshToken(cursor.getString(cursor.getColumnIndex("aa")));
					user.setTokenExpireDate(cursor.getLong(cursor.getColumnIndex("ab")));

					// Column "x" is read as text and parsed, so a stored "1700000000000" becomes
					// that long, while null or non-numeric text leaves the registration date unset
					// instead of failing the whole read.
					String regDate = cursor.getString(cursor.getColumnIndex("x"));

					if(regDate != null) {
						try {
							user.setRegistrationDate(Long.parseLong(regDate));
						} catch (NumberFormatException ex) {
							// do nothing
						}
					}

					user.setScoreNarrative(cursor.getString(cursor.getColumnIndex("y")));

					String discountAmount = cursor.getString(cursor.getColumnIndex("t"));

					// A null column keeps the discount null rather than 0; stored text is parsed
					// with Integer.valueOf, so "15" becomes 15.
					user.setDiscountAmount(discountAmount != null ? Integer.valueOf(discountAmount) : null);
					
					user.setQuoteFetchCount(cursor.getInt(cursor.getColumnIndex("s")));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		return user;
	}
	
	/**
	 * Loads one user by primary key and returns null when no row matches; unlike getActiveUser it
	 * does not read the access token, refresh token, expiry, registration date or score narrative
	 * columns, so those stay at the object's defaults.
	 */
	public static UserDataObject getUserById(Context context, int userId) { 
		UserDataObject user = null;
		
		// The id is written into the selection in quotes, so user 7 produces _id = "7".
		Cursor cursor = context.getContentResolver()
				.query(
						ProviderUser.getUriGetUser(context), 
						TableHelperUser.AVAILABLE_COLUMNS, 
						"_id" + " = \"" + userId  + "\"",
						null, 
						null);
		try {
			if (cursor.moveToFirst()) {
				user = new UserDataObject(null);

				user.setIsAnonUser(
						cursor.getInt(cursor.getColumnIndex("j")) == 1 ? true : false);
				user.setIsPolicyRegistered(
						cursor.getInt(cursor.getColumnIndex("o")) == 1 ? true : false);
				user.setDob(cursor.getLong(cursor.getColumnIndex("e")));
				user.setEmail(cursor.getString(cursor.getColumnIndex("f")));
				user.setFirstName(cursor.getString(cursor.getColumnIndex("c")));
				user.setGender(cursor.getInt(cursor.getColumnIndex("k")) == 1 ? true : false);
				user.setLogin(cursor.getString(cursor.getColumnIndex("n")));
				user.setPassword(cursor.getString(cursor.getColumnIndex("h")));
				user.setPostCode(cursor.getString(cursor.getColumnIndex("l")));
				user.setRegion(cursor.getString(cursor.getColumnIndex("m")));
				user.setSurName(cursor.getString(cursor.getColumnIndex("d")));
				user.setUserId(cursor.getInt(cursor.getColumnIndex("_id")));
				user.setUserToken(cursor.getString(cursor.getColumnIndex("b")));
				user.setVrm(cursor.getString(cursor.getColumnIndex("g")));
				user.setAccessGuid(cursor.getString(cursor.getColumnIndex("p")));
				user.setAdnaPostThreshold(cursor.getInt(cursor.getColumnIndex("q")) == 1 ? true : false);
				user.setLoyaltyNumber(cursor.getString(cursor.getColumnIndex("w")));
				user.setQuoteUrl(cursor.getString(cursor.getColumnIndex("v")));
				user.setPromoCode(cursor.getString(cursor.getColumnIndex("u")));

				String discountAmount = cursor.getString(cursor.getColumnIndex("t"));

				user.setDiscountAmount(discountAmount != null ? Integer.valueOf(discountAmount) : null);
				user.setQuoteFetchCount(cursor.getInt(cursor.getColumnIndex("s")));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return user;
	}
	
	/**
	 * Gives -1 when there is no active user, because getIntColumn keeps its default when the
	 * cursor has no row.
	 */
	public static int getActiveUserId(Context context) { 
		return getIntColumn(context, ProviderUser.getUriGetActiveUser(context), "_id");
	}
	
	/**
	 * Returns null when the context is null or no user is active; only column "b" is fetched.
	 */
	public static String getActiveUserToken(Context context) {
		String userToken = null;
		
		if (context != null) {
			Cursor cursor = context.getContentResolver()
					.query(
							ProviderUser.getUriGetActiveUser(context), 
							new String[] { "b" }, 
							null, 
							null, 
							null);
			try {
				if (cursor.moveToFirst()) {
					userToken = cursor.getString(cursor.getColumnIndex("b"));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		return userToken;
	}
	
	/**
	 * Returns null, not an empty array, when the user table has no rows, so callers must check for
	 * null before looping.
	 */
	public static int[] getUserIds(Context context) {
		int[] userIds = null;
		Cursor cursor = context.getContentResolver()
				.query(
						ProviderUser.getUriGetAll(context), 
						TableHelperUser.AVAILABLE_COLUMNS, 
						null, 
						null, 
						null);
		try {
			if (cursor.moveToFirst()) {
				if (userIds == null) {
					// The array is sized from the row count, so it holds exactly one id per row,
					// in cursor order.
					userIds = new int[cursor.getCount()];
				}
				
				int index = 0;
				
				while (!cursor.isAfterLast()) {
					userIds[index] = cursor.getInt(cursor.getColumnIndex("_id"));
					
					index++;
					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return userIds;
	}
	
	/**
	 * Looks up the row whose column "b" equals the token and returns its id, or -1 when no row
	 * matches; the token is placed inside double quotes in the selection.
	 */
	public static int getUserIdFromUserToken(Context context, String token) {
		Cursor cursor = context.getContentResolver()
				.query(
						ProviderUser.getUriGetUser(context), 
						new String[] { "_id" }, 
						"b" + " = \"" + token + "\"", 
						null, 
						null);
		try {
			return cursor.moveToFirst()
					? cursor.getInt(cursor.getColumnIndex("_id"))
					: -1;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Inserts a new user row already flagged active with column "i" set to 1, then clears the flag
	 * on all other users so that only the new row stays active; fields that are null on the object
	 * are simply not written.
	 */
	public static void addUserToDevice(Context context, UserDataObject user) {
		ContentValues contentValues = new ContentValues();
		//Add to active user
		contentValues.put("i", 1);
		
		if (user.getIsAnonUser() != null) {
			// Booleans are stored as 1 or 0 to match the reads above, which treat only 1 as true.
			contentValues.put("j", user.getIsAnonUser() == true ? 1 : 0);
		}
		
		if (user.getDob() != null) {
			contentValues.put("e", user.getDob());
		}
			
		if (user.getEmail() != null) {
			contentValues.put("f", user.getEmail());
		}

		if (user.getGender() != null) {
			contentValues.put("k", user.getGender() == true ? 1 : 0);
		}
		
		if (user.getFirstName() != null) {
			contentValues.put("c", user.getFirstName());
		}	
			
		if (user.getLogin() != null) {
			contentValues.put("n", user.getLogin());
		}
		
		if (user.getPassword() != null) {
			contentValues.put("h", user.getPassword());
		}
		
		if (user.getPostCode() != null) {
			contentValues.put("l", user.getPostCode());
		}
		
		if (user.getRegion() != null) {
			contentValues.put("m", user.getRegion());
		}
		
		if (user.getSurName() != null) {
			contentValues.put("d", user.getSurName());
		}
		
		if (user.getUserToken() != null) {
			contentValues.put("b", user.getUserToken());
		}
		
		if (user.getVrm() != null) {
			contentValues.put("g", user.getVrm());
		}
		
		if (user.getAccessGuid() != null) {
			contentValues.put("p", user.getAccessGuid());
		}
		
		if (user.isAdnaPostThreshold() != null) {
			contentValues.put("q", user.isAdnaPostThreshold() == true ? 1 : 0);
		}
		
		if (user.getLoyaltyNumber() != null) {
			contentValues.put("w", user.getLoyaltyNumber());
		}

		if (user.getRegistrationDate() != null) {
			contentValues.put("x", user.getRegistrationDate());
		}

		if (user.getScoreNarrative() != null) {
			contentValues.put("y", user.getScoreNarrative());
		}

		if (user.getAccessToken() != null) {
			contentValues.put("z", user.getAccessToken());
		}

		if (user.getRefreshToken() != null) {
			contentValues.put("aa", user.getRefreshToken());
		}

		if (user.getTokenExpireDate() != null) {
			contentValues.put("ab", user.getTokenExpireDate());
		}

		// parseId takes the trailing number of the URI the provider returns, so a result ending in
		// "/12" yields 12; the insert must happen before deactivation because that id is what
		// keeps the new row active.
		long insertedUserId = ContentUris
				.parseId(context.getContentResolver().insert(ProviderUser.getUriInsertUser(context),
						contentValues));

		deactivateOtherUsers(context, insertedUserId);
	}
	
	/**
	 * The id is appended to the text of the URI from getUriUpdateUserNot, so id 12 yields that URI
	 * followed by 12; the selection is null, so the rows that change are chosen by the provider
	 * for that URI, and each gets "i" set to 0.
	 */
	public static void deactivateOtherUsers(Context context, long activeUserId) {
		ContentValues selectUser = new ContentValues();
		selectUser.put("i", 0);
		
		//Set all other users to not-active
		context.getContentResolver().update(
				Uri.parse(new StringBuilder(ProviderUser.getUriUpdateUserNot(context).toString())
						.append(activeUserId).toString()), 
				selectUser, 
				null, 
				null);
	}
	
	/**
	 * Steps run in order: optional statistics clearing, clearing the active flag on every user,
	 * resetting the local device flags, clearing the badge and stopping ServiceAutostart; user
	 * rows are kept, only their active flag is cleared.
	 */
	public static void userLogoutLocal(Context context) {
		if (SdkSettingUtil.getBooleanSetting(context, SdkSetting.FETCH_AUTO_STATISTICS)) {
			//Clear Journey Statistics
			ServiceGetJourneyStatistics.clearData(context);
		}

		//Reset user
		int[] userIds = getUserIds(context);
		// getUserIds gives null when there are no users, and then the per-user reset is skipped.
		if (userIds != null) {
			ContentValues resetUser = new ContentValues();
			resetUser.put("i", 0);
			// Each user is updated through its own URI with the id appended, so three users mean
			// three provider updates.
			for (int userId : userIds) {
				context.getContentResolver().update(
						Uri.parse(new StringBuilder(ProviderUser.getUriUpdateUser(context).toString())
								.append(userId).toString()),
						resetUser,
						null,
						null);
			}
		}
		
		//Reset the local device flags
		ContentValues contentValues = new ContentValues();
		// Columns "i" and "h" of the local device row are both set to 0 through the device
		// provider's local-update URI.
		contentValues.put("i", 0);
		contentValues.put("h", 0);
		
		context.getContentResolver().update(
				ProviderDevices.getDevicesUpdateLocal(context),
				contentValues,
				null,
				null);
		
		//clear badge notification
		BadgeNotificationUtils.clearBadgeNotification(context);
		
		//Stop auto-start
		context.stopService(new Intent(context, ServiceAutostart.class));
	}
	
	/**
	 * Sets "i" to 1 only on the given row; unlike addUserToDevice it does not call
	 * deactivateOtherUsers, so any other active row stays active unless the caller clears it.
	 */
	public static void setUserAsActive(Context context, long userId) {
		ContentValues selectUser = new ContentValues();
		selectUser.put("i", 1);
		
		context.getContentResolver().update(
				Uri.parse(new StringBuilder(ProviderUser.getUriUpdateUser(context).toString())
						.append(userId).toString()), 
				selectUser, 
				null, 
				null);
	}
	
	/**
	 * Writes the non-null fields of the given object onto the row of the currently active user,
	 * whatever id the object itself carries; an active user must exist, since getActiveUser
	 * returns null otherwise and getUserId is called on the result.
	 */
	public static void updateUserOnDevice(Context context, UserDataObject user) {
		int activeUserId = getActiveUser(context).getUserId();
		ContentValues values = new ContentValues();
		

		if (user.getDob() != null) {
			values.put("e", user.getDob());
		}
			
		if (user.getEmail() != null) {
			values.put("f", user.getEmail());
		}

		if (user.getGender() != null) {
			values.put("k", user.getGender() == true ? 1 : 0);
		}
		
		if (user.getFirstName() != null) {
			values.put("c", user.getFirstName());
		}	
			
		if (user.getLogin() != null) {
			values.put("n", user.getLogin());
		}
		
		if (user.getPassword() != null) {
			values.put("h", user.getPassword());
		}
		
		if (user.getPostCode() != null) {
			values.put("l", user.getPostCode());
		}
		
		if (user.getRegion() != null) {
			values.put("m", user.getRegion());
		}
		
		if (user.getSurName() != null) {
			values.put("d", user.getSurName());
		}
		
		if (user.getUserToken() != null) {
			values.put("b", user.getUserToken());
		}
		
		if (user.getVrm() != null) {
			values.put("g", user.getVrm());
		}
		
		if (user.getAccessGuid() != null) {			
			values.put("p", user.getAccessGuid());
		}
		
		if (user.isAdnaPostThreshold() != null) {
			values.put("q", user.isAdnaPostThreshold() == true ? 1 : 0);
		}
		
		// Column "r" is written only here, not by addUserToDevice, while the anon flag "j" is
		// written only on insert.
		if (user.getClientName() != null) {
			values.put("r", user.getClientName());
		}
		
		if (user.getLoyaltyNumber() != null) {
			values.put("w", user.getLoyaltyNumber());
		}

		if (user.getRegistrationDate() != null) {
			values.put("x", user.getRegistrationDate());
		}

		if (user.getScoreNarrative() != null) {
			values.put("y", user.getScoreNarrative());
		}

		if (user.getAccessToken() != null) {
			values.put("z", user.getAccessToken());
		}

		if (user.getRefreshToken() != null) {
			values.put("aa", user.getRefreshToken());
		}

		if (user.getTokenExpireDate() != null) {
			values.put("ab", user.getTokenExpireDate());
		}


		context.getContentResolver().update(
				Uri.parse(new StringBuilder(ProviderUser.getUriUpdateUser(context).toString())
						.append(activeUserId).toString()), 
				values, 
				null, 
				null);
	}
	
	/**
	 * Upserts each statistic for the active user: hasStat decides between updating the matching
	 * row and inserting a new one, so a key is never inserted twice for the same user; a null list
	 * does nothing.
	 */
	public static void insertUpdateStats(Context context, List<StatKeyValuePair> stats) {
		// With no active user this is -1, and the stats are then stored and matched under c = -1.
		long activeUserId = getActiveUserId(context);
		
		if (stats != null) {
			for (StatKeyValuePair stat : stats) {
				ContentValues values = new ContentValues();
				values.put("a", stat.getKey());
				values.put("b", stat.getValue());
				values.put("c", activeUserId);
				
				if (hasStat(context, activeUserId, stat.getKey())) {
					// For key 1 and user 3 the selection is "a = 1 AND c = 3"; both values are
					// numbers, so no quoting is needed.
					StringBuilder selection = new StringBuilder()
							.append("a")
							.append(" = ")
							.append(stat.getKey())
							.append(" AND ")
							.append("c")
							.append(" = ")
							.append(activeUserId);
					
					context.getContentResolver().update(
							ProviderStats.getUriUpdateStat(context),
							values,
							selection.toString(),
							null);
				} else {
					context.getContentResolver().insert(
							ProviderStats.getUriInsertStat(context), 
							values);
				}
			}
		}
	}
	
	/**
	 * Returns true when at least one stat row matches the key and user; any exception while
	 * counting, including a null cursor, is treated as no row.
	 */
	private static boolean hasStat(Context context, long activeUserId, int statKey) {
		StringBuilder selection = new StringBuilder()
				.append("a")
				.append(" = ")
				.append(statKey)
				.append(" AND ")
				.append("c")
				.append(" = ")
				.append(activeUserId);
		
		Cursor cursor = context.getContentResolver().query(
				ProviderStats.getUriGetStat(context),
				TableHelperStats.AVAILABLE_COLUMNS, 
				selection.toString(), 
				null, 
				null);
		try {
			return cursor.getCount() > 0 ? true : false;
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns every stat row of the active user as key/value pairs, or an empty list, never null,
	 * when there are none.
	 */
	public static List<StatKeyValuePair> getStats(Context context) {
		List<StatKeyValuePair> stats = new ArrayList<>();
		
		// The selection is built like "c = 5".
		String selection = "c" + " = " + getActiveUserId(context);
		
		Cursor cursor = context.getContentResolver().query(
				ProviderStats.getUriGetStats(context),
				TableHelperStats.AVAILABLE_COLUMNS, 
				selection, 
				null, 
				null);
		try {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					StatKeyValuePair stat = new StatKeyValuePair();
					stat.setKey(cursor.getInt(cursor.getColumnIndex("a")));
					stat.setValue(cursor.getDouble(cursor.getColumnIndex("b")));
					
					stats.add(stat);
					
					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return stats;
	}
	
	/**
	 * Returns the stored value for one statistic of the active user, or 0.0 when the row is
	 * absent, so a missing stat and a stored zero look the same and the result is never null.
	 */
	public static Double getStat(Context context, eStatType statType) {
		Double stat = null;
		
		long activeUserId = getActiveUserId(context);
		
		StringBuilder selection = new StringBuilder()
				.append("a")
				.append(" = ")
				.append(statType.getValue())
				.append(" AND ")
				.append("c")
				.append(" = ")
				.append(activeUserId);
		
		Cursor cursor = context.getContentResolver().query(
				ProviderStats.getUriGetStat(context),
				TableHelperStats.AVAILABLE_COLUMNS, 
				selection.toString(), 
				null, 
				null);
		try {
			if (cursor.moveToFirst()) {
				// Only the first matching row is read; insertUpdateStats keeps at most one row per
				// key and user.
				stat = cursor.getDouble(cursor.getColumnIndex("b"));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return stat != null ? stat : 0.0;
	}
	
	/**
	 * Wraps the stat_types_array resource in a read-only list view that boxes each int on access;
	 * since only get and size are overridden, add, set and remove throw
	 * UnsupportedOperationException.
	 */
	public static List<Integer> getRequiredStatTypes(Context context) {
		final int[] statTypes = context.getResources().getIntArray(R.array.stat_types_array);
		return new AbstractList<Integer>() {
			@Override
			public Integer get(int index) {
				return getStatType(index);
			}	
			
			public Integer getStatType(int index) {
				return statTypes[index];
			}
			
			@Override
			public int size() {
				return statTypes.length;
			}		
		};
	}
	
	
	public static boolean getShowJourneyReadyNotification(Context context) {
		return true;
	}
	
	/**
	 * Reads column "f" of the active user and returns null when no user is active.
	 */
	public static String getUserEmail(Context context) {
		String email = null;
		
		Cursor cursor = context.getContentResolver()
				.query(
						ProviderUser.getUriGetActiveUser(context), 
						new String[] { "f" }, 
						null, 
						null, 
						null);
		try {
			if (cursor.moveToFirst()) {
				email = cursor.getString(cursor.getColumnIndex("f"));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return email;
	}
	
	/**
	 * Reads column "g" of the active user and returns null when no user is active.
	 */
	public static String getUserVrm(Context context) {
		String vrm = null;
		
		Cursor cursor = context.getContentResolver()
				.query(
						ProviderUser.getUriGetActiveUser(context), 
						new String[] { "g" }, 
						null, 
						null, 
						null);
		try {
			if (cursor.moveToFirst()) {
				vrm = cursor.getString(cursor.getColumnIndex("g"));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return vrm;
	}
	
	/**
	 * Reads column "r" of the active user and returns null when no user is active.
	 */
	public static String getClientName(Context context) {
		String clientName = null;
		
		Cursor cursor = context.getContentResolver()
				.query(
						ProviderUser.getUriGetActiveUser(context), 
						new String[] { "r" }, 
						null, 
						null, 
						null);
		try {
			if (cursor.moveToFirst()) {
				clientName = cursor.getString(cursor.getColumnIndex("r"));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return clientName;
	}
	
	/**
	 * No active user gives -1 from getIntColumn, which is not 1, so this returns false.
	 */
	public static boolean isUserAnon(Context context) {
		return getBooleanColumn(context, ProviderUser.getUriGetActiveUser(context), "j");
	}
	
	/**
	 * Reads flag column "o" of the active user; false when no user is active.
	 */
	public static boolean isUserPolicyRegistered(Context context) {
		return getBooleanColumn(context, ProviderUser.getUriGetActiveUser(context), "o");
	}
	
	/**
	 * Updates only the row whose id is passed in, which need not be the active user.
	 */
	public static void setUserPostADNAThreshold(Context context, boolean isPostThreshold, int userId) {
		ContentValues contentValues = new ContentValues();
		
		contentValues.put("q", isPostThreshold ? 1 : 0);
		
		context.getContentResolver().update(
				Uri.parse(new StringBuilder(ProviderUser.getUriUpdateUser(context).toString())
						.append(userId).toString()), 
				contentValues, 
				null, 
				null);
	}
	
	/**
	 * Reads flag column "q" of the active user; false when no user is active.
	 */
	public static boolean isUserPostADNAThreshold(Context context) {
		return getBooleanColumn(context, ProviderUser.getUriGetActiveUser(context), "q");
	}
	
	/**
	 * Returns -1 when no user is active, so callers cannot tell that apart from a stored count
	 * unless counts are never negative.
	 */
	public static int getPolicyQuoteFetchCount(Context context) {
		return getIntColumn(context, ProviderUser.getUriGetActiveUser(context), "s");
	}
	
	/**
	 * True only when the stored integer is exactly 1; both a missing row (-1) and 0 give false.
	 */
	private static boolean getBooleanColumn(Context context, Uri uri, String columnName) {
		return getIntColumn(context, uri, columnName) == 1 ? true : false;
	}
	
	/**
	 * Queries every column of the given URI with a null projection and reads the named one from
	 * the first row; a null cursor or an empty result leaves the default of -1.
	 */
	private static int getIntColumn(Context context, Uri uri, String columnName) {
		int columnValue = -1;
		
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
		
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					columnValue = cursor.getInt(cursor.getColumnIndex(columnName));
				}
			}
			finally {
				cursor.close();
			}
		}

		return columnValue;
	}
	
	/**
	 * Copies the given selection arguments, or starts empty when they are null, and appends one
	 * element of the form "Col = id"; for instance {"x"} with column "c" and active user 4 yields
	 * {"x", "c = 4"}.
	 */
	public static String[] addUserIdToSelectionArgs(Context context, String[] selectionArgs, String Col) {
		ArrayList<String> selectionArgsList = new ArrayList<>();
		
		if (selectionArgs != null) {
			selectionArgsList = new ArrayList<>(Arrays.asList(selectionArgs));
		}
		
		selectionArgsList.add(String.format("%1$s = %2$s", Col, getActiveUserId(context)));

		return selectionArgsList.toArray(new String[selectionArgsList.size()]);
	}

	/**
	 * Flattens every stored user and the active user's stats into string pairs keyed like "User(3)
	 * Email"; each user is reloaded with getUserById, and the boxed date, flag and count getters
	 * are unboxed, so each of those fields must be set.
	 */
	public static Map<String, String> toMap(Context context) {
		StringMap stringMap = new StringMap();
		
		int[] userIds = UserUtils.getUserIds(context);
		
		if (userIds != null) {
			for (int userId : userIds) {
				UserDataObject user = UserUtils.getUserById(context, userId);
				stringMap.add("User(" + user.getUserId() + ") First Name", user.getFirstName());
				stringMap.add("User(" + user.getUserId() + ") Sur Name", user.getSurName());
				stringMap.add("User(" + user.getUserId() + ") Dob", user.getDob().longValue());
				stringMap.add("User(" + user.getUserId() + ") Email", user.getEmail());
				stringMap.add("User(" + user.getUserId() + ") Vrm", user.getVrm());
				stringMap.add("User(" + user.getUserId() + ") Is Policy Registered", user.getIsPolicyRegistered().booleanValue());
				stringMap.add("User(" + user.getUserId() + ") Is Anon User", user.getIsAnonUser().booleanValue());
				stringMap.add("User(" + user.getUserId() + ") Gender", user.getGender().booleanValue());
				stringMap.add("User(" + user.getUserId() + ") Post Code", user.getPostCode());
				stringMap.add("User(" + user.getUserId() + ") Region", user.getRegion());
				stringMap.add("User(" + user.getUserId() + ") Login", user.getLogin());
				stringMap.add("User(" + user.getUserId() + ") is Adna Post Threshold", user.isAdnaPostThreshold().booleanValue());
				stringMap.add("User(" + user.getUserId() + ") Client Name", user.getClientName());
				stringMap.add("User(" + user.getUserId() + ") Loyalty Number", user.getLoyaltyNumber());
				stringMap.add("User(" + user.getUserId() + ") Quote Url", user.getQuoteUrl());
				stringMap.add("User(" + user.getUserId() + ") Promo Code", user.getPromoCode());
				stringMap.add("User(" + user.getUserId() + ") Quote Fetch Count", user.getQuoteFetchCount().intValue());
			}
		}
		
		// Stats come from getStats, so only the active user's statistics are listed, each under
		// its display name.
		for (StatKeyValuePair stat : getStats(context)) {
			String statName = stat.getStatName();
			
			// A stat with an empty name is listed under its numeric key instead, for example "Key
			// 7".
			if (statName.isEmpty()) {
				statName = "Key " + stat.getKey();
			}
			
			stringMap.add(statName, stat.getStatDisplayValue(context));
		}
		
		return stringMap;
	}

	/**
	 * Parses a token response with Gson and stores the new tokens on the active user, or creates
	 * and inserts a user when none is active; returns null when the context is null or the content
	 * parses to null, such as an empty string.
	 */
	public static UserDataObject setAuthTokens(Context ctx, String content) {
		UserDataObject user = null;

		if (ctx != null) {
			GetAccessTokenResponse accessTokenResponse = new Gson().fromJson(content, GetAccessTokenResponse.class);
			if (accessTokenResponse == null) {
				return null;
			}

			user = getActiveUser(ctx);

			boolean hasActiveUser = false;

			// Without an active user, a fresh object is built from the response's user token and
			// marked non-anonymous, and addUserToDevice later inserts it as the new active user.
			if (user == null) {
				user = new UserDataObject(accessTokenResponse.getUserToken());
				user.setIsAnonUser(false);
			} else {
				hasActiveUser = true;
			}

			user.setAccessToken(accessTokenResponse.getAccessToken());
			user.setRefreshToken(accessTokenResponse.getRefresh_token());
			// The expiry is now plus the lifetime converted from seconds to milliseconds, so
			// expires_in of 3600 at time T stores T + 3,600,000.
			user.setTokenExpireDate(System.currentTimeMillis() + accessTokenResponse.getExpires_in() * 1000);

			// The existing active row is updated in place; the insert path also deactivates every
			// other user.
			if (hasActiveUser) {
				updateUserOnDevice(ctx, user);
			} else {
				addUserToDevice(ctx, user);
			}
		}

		return user;
	}

	/**
	 * A token is valid only while the current time is strictly before the stored expiry; a null
	 * object or null expiry gives false, as does the exact expiry millisecond.
	 */
	public static boolean isValidToken(UserDataObject userDataObject) {
		boolean isValid = false;

		if (userDataObject != null) {
			Long exp = userDataObject.getTokenExpireDate();
			if (exp != null && System.currentTimeMillis() < exp) {
					isValid = true;
			}
		}
		return isValid;
	}

	/**
	 * Requires both the migrated OAuth state from SettingsUtils and the ENABLE_OAUTH2 SDK setting;
	 * a null context gives false without reading either.
	 */
	public static boolean isOAuth2Enable(Context ctx) {
		if (ctx != null) {
			boolean isOAuthMigrationNA = SettingsUtils.getOAuthMigrationState(ctx) == ServiceTokenMigrate.OAUTH2_MIGRATION_STATUS_MIGRATED;
			return isOAuthMigrationNA && SdkSettingUtil.getBooleanSetting(ctx, SdkSetting.ENABLE_OAUTH2);
		}
		return false;
	}
}
