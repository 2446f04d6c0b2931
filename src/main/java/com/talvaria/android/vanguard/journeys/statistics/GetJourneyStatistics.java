/*
 * Collects a driver's dashboard statistics from several REST endpoints into one
 * JourneyStatisticsDataObject without throwing to the caller. fetch builds one HTTPAuthenticator
 * from the stored credentials and calls getResponseBody for each endpoint in turn. Each call has
 * its own try, so a failure replaces only that piece with an empty list or blank DTO. Details of a
 * journey are requested only after the journeys query returns at least one entry. A missing
 * connection or missing credentials reach the outer catch, which resets every piece to empty and
 * marks the data as not online.
 */
package com.talvaria.android.vanguard.journeys.statistics;

import android.content.Context;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.dataobjects.journey.statistics.JourneyStatisticsDataObject;
import com.talvaria.android.vanguard.dataobjects.webservice.responses.ConfigClientBadgeDto;
import com.talvaria.android.vanguard.dataobjects.webservice.responses.DriverUserDetailsFullDto;
import com.talvaria.android.vanguard.dataobjects.webservice.responses.DriverUserLatestScoreResponseDto;
import com.talvaria.android.vanguard.dataobjects.webservice.responses.JourneyDetailsResponseDto;
import com.talvaria.android.vanguard.dataobjects.webservice.responses.JourneyMetadataResponseDto;
import com.talvaria.android.vanguard.dataobjects.webservice.responses.LeaderBoardResponseDto;
import com.talvaria.android.vanguard.dataobjects.webservice.responses.UserStat;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPAuthenticator;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class GetJourneyStatistics {

    private static final String logTag = GetJourneyStatistics.class.getSimpleName();

    /**
     * Nothing here sets this to true, so raw response bodies are logged only if the code is
     * changed.
     */
    private static boolean logResults = false;

    public static JourneyStatisticsDataObject fetch(Context context) {
        ExternalLogger.d(context, logTag, logTag + " started");

        List<UserStat> stats = null;
        DriverUserLatestScoreResponseDto currentScore = null;
        List<JourneyMetadataResponseDto> lastJourneys= null;
        JourneyDetailsResponseDto lastJourneyDetails = new JourneyDetailsResponseDto();
        LeaderBoardResponseDto leaderBoard = null;
        List<ConfigClientBadgeDto> badges = null;
        DriverUserDetailsFullDto userDetailsFull= null;

        // Tells consumers whether the values came from a completed online pass. It becomes true
        // even when some sections individually fell back to empties.
        boolean hasOnlineData = false;

        try //Do not throw, just return empty data
        {
            if (HTTPUtils.isHTTPConnectionPossible(context, false)) {
                Pair<String, String> usernamePassword = SettingsUtils.getServiceCredentials(context);
                // An empty username or password aborts the whole fetch through the outer catch,
                // giving all-empty data with hasOnlineData false.
                if (usernamePassword.first.isEmpty() || usernamePassword.second.isEmpty()) {
                    throw new Exception("No credentails are available to perform AsyncTaskGetJourneyStatistics request!");
                }

                HTTPAuthenticator authenticator = new HTTPAuthenticator(usernamePassword.first, usernamePassword.second);
                Gson gson = new Gson();

                String responseBody = null;

                try {
                    // The stat ids in the query string are sent as they stand; the response is
                    // parsed as a JSON array of UserStat.
                    responseBody = getResponseBody(context, authenticator, "user/me/stats?stats=1,2,5,6");
                    if (logResults)
                        ExternalLogger.d(context, logTag, "user/me/stats?stats=1,2,5,6 result :" + responseBody);

                    stats = gson.fromJson(responseBody, new TypeToken<List<UserStat>>() {
                    }.getType());
                    // A null parse result is turned into an exception so it takes the same
                    // fallback as a network failure, and stats is never left null.
                    if (stats == null) {
                        throw new Exception("user/me/stats?stats=1,2,5,6 returned null");
                    }
                } catch (Exception ex) {
                    ExternalLogger.ex(context, logTag, ex);
                    stats = new ArrayList<>();
                }

                try {
                    responseBody = getResponseBody(context, authenticator, "user/me/driverscore");
                    if (logResults)
                        ExternalLogger.d(context, logTag, "user/me/driverscore result :" + responseBody);

                    currentScore = gson.fromJson(responseBody, DriverUserLatestScoreResponseDto.class);
                    if (currentScore == null) {
                        throw new Exception("user/me/driverscore returned null");
                    }
                } catch (Exception ex) {
                    ExternalLogger.ex(context, logTag, ex);
                    currentScore = new DriverUserLatestScoreResponseDto();
                }

                // The journeys query starts one year before the current local time; the yyyy-MM-dd
                // pattern with Locale.US keeps the digits ASCII whatever the device locale.
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.YEAR, -1);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String dateFormated = simpleDateFormat.format(cal.getTime());
                try {
                    // max_results=1 limits the reply to a single journey, whose id feeds the
                    // details request below.
                    responseBody = getResponseBody(context, authenticator,
                            String.format(Locale.getDefault(),
                                    "user/me/journeys?date_type=Local&max_results=1&start_date=%s&return_polyline=false",
                                    dateFormated));
                    if (logResults)
                        ExternalLogger.d(context, logTag, "user/me/journeys?date_type=Local&max_results=1&start_date=%s&return_polyline=false result :" + responseBody);

                    // Both values are reset before parsing, so a reply with no journeys leaves an
                    // empty list and a blank details object and skips the details call.
                    lastJourneys = new ArrayList<>();
                    lastJourneyDetails = new JourneyDetailsResponseDto();

                    // Only an exact empty string or "[]" counts as no journeys; any other body,
                    // including whitespace variants, goes to Gson.
                    if (!responseBody.isEmpty() && !responseBody.equals("[]")) {
                        lastJourneys = gson.fromJson(responseBody, new TypeToken<List<JourneyMetadataResponseDto>>() {
                        }.getType());
                        if (lastJourneys == null) {
                            throw new Exception("user/me/journeys?date_type=Local&max_results=1&start_date=%s&return_polyline=false returned null");
                        }

                        // This nested try keeps the already parsed journeys list when only the
                        // details request fails; just lastJourneyDetails is reset.
                        try {
                            responseBody = getResponseBody(context, authenticator,
                                    String.format(Locale.getDefault(), "users/me/journeys/%s", lastJourneys.get(0).getJourneyId()));
                            if (logResults)
                                ExternalLogger.d(context, logTag, "users/me/journeys/%s result :" + responseBody);

                            lastJourneyDetails = gson.fromJson(responseBody, JourneyDetailsResponseDto.class);
                            if (lastJourneyDetails == null) {
                                throw new Exception("users/me/journeys/%s returned null");
                            }
                        } catch (Exception ex2) {
                            ExternalLogger.ex(context, logTag, ex2);
                            lastJourneyDetails = new JourneyDetailsResponseDto();
                        }
                    }
                } catch (Exception ex) {
                    ExternalLogger.ex(context, logTag, ex);
                    lastJourneys = new ArrayList<>();
                }

                try {
                    // Requests the overall score leaderboard with up to 5 top entries and 2
                    // neighbours around the user.
                    responseBody = getResponseBody(context, authenticator, "user/me/leaderboard/all/Score?max_top_results=5&max_neighbour_results=2");
                    if (logResults)
                        ExternalLogger.d(context, logTag, "user/me/leaderboard/all/Score?max_top_results=5&max_neighbour_results=2 result :" + responseBody);

                    leaderBoard = gson.fromJson(responseBody, LeaderBoardResponseDto.class);
                    if (leaderBoard == null) {
                        throw new Exception("user/me/leaderboard/all/Score?max_top_results=5&max_neighbour_results=2 returned null");
                    }
                } catch (Exception ex) {
                    ExternalLogger.ex(context, logTag, ex);
                    leaderBoard = new LeaderBoardResponseDto();
                }

                try {
                    responseBody = getResponseBody(context, authenticator, "user/me/badges");
                    if (logResults)
                        ExternalLogger.d(context, logTag, "user/me/badges result :" + responseBody);

                    badges = gson.fromJson(responseBody, new TypeToken<List<ConfigClientBadgeDto>>() {
                    }.getType());
                    if (badges == null) {
                        throw new Exception("user/me/badges returned null");
                    }
                } catch (Exception ex) {
                    ExternalLogger.ex(context, logTag, ex);
                    badges = new ArrayList<>();
                }

                try {
                    responseBody = getResponseBody(context, authenticator, "user/me");
                    if (logResults)
                        ExternalLogger.d(context, logTag, "user/me result :" + responseBody);

                    userDetailsFull = gson.fromJson(responseBody, DriverUserDetailsFullDto.class);
                    if (userDetailsFull == null) {
                        throw new Exception("user/me returned null");
                    }
                } catch (Exception ex) {
                    ExternalLogger.ex(context, logTag, ex);
                    userDetailsFull = new DriverUserDetailsFullDto();
                }

                // This point is reached once every section has been attempted, whether or not each
                // one succeeded.
                hasOnlineData = true;
            } else {
                throw new Exception("HttpConnection is not available to perform AsyncTaskGetJourneyStatistics request!");
            }
        } catch (Exception ex) {
            ExternalLogger.ex(context, logTag, ex);
            stats = new ArrayList<>();
            currentScore = new DriverUserLatestScoreResponseDto();
            lastJourneys = new ArrayList<>();
            lastJourneyDetails = new JourneyDetailsResponseDto();
            leaderBoard = new LeaderBoardResponseDto();
            badges = new ArrayList<>();
            userDetailsFull = new DriverUserDetailsFullDto();
            hasOnlineData = false;
        }

        // Login state is read independently of the network outcome, so offline results still
        // report whether a user is active.
        boolean userLogged = (UserUtils.getActiveUser(context) != null);

        return new JourneyStatisticsDataObject(
                stats,
                currentScore,
                lastJourneys,
                lastJourneyDetails,
                leaderBoard,
                badges,
                userDetailsFull,
                hasOnlineData,
                userLogged);
    }

    /**
     * Joins the base URL, a slash and the relative path. For example, "user/me/badges" becomes
     * base + "/user/me/badges". It returns the body as a string only for an exception-free 200
     * reply; otherwise it throws, which lets each caller's catch select its fallback.
     */
    private static String getResponseBody(
            Context context,
            HTTPAuthenticator authenticator,
            String path) throws Exception {
        String url = SettingsUtils.getServiceBaseUrl(context) + "/" + path;
        HTTPRequestResult httpResult = HTTPUtils.processGETRequest(context, url,
                false, authenticator,
                SettingsUtils.getHttpLogger(context), true);

        if (httpResult != null && httpResult.getException() == null && httpResult.getStatusCode() == 200) {

            return StringUtils.convertStreamToString(context, httpResult.getStream(),
                    StringUtils.DEFAULT_STREAM_ENCODING);
        } else {
            throw new Exception("We got bad response from the server for " + url);
        }
    }
}
