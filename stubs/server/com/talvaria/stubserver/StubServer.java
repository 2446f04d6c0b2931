// Replacement for the insurer's web service (accounts, OAuth2, policies, settings, uploads, journeys, scores) on a loopback port, for runs of the app.
package com.talvaria.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Routes by path suffix, so any BASE_SERVICE_URL / AUTH_URL prefix on this host works. All state is in memory.
 * Data file: system property "stubserver.data", else stubs/server/policies.json (relative to the working dir).
 */
public final class StubServer implements AutoCloseable {

    /**
     * Pattern for UTC timestamps with no zone suffix, as written by utc and read by parseUtc; gmt
     * reuses it and appends the zone itself.
     */
    private static final String UTC = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    /**
     * Access-token lifetime in seconds, used both for the session expiry and for the expires_in
     * field sent back.
     */
    private static final int TOKEN_SECONDS = 3600;
    private static final Gson GSON = new Gson();
    /**
     * Matches journey detail paths under /user/me or /users/me ending in a numeric journey id,
     * which group 1 captures.
     */
    private static final Pattern JOURNEY_DETAIL = Pattern.compile(".*/users?/me/journeys/(\\d+)$");

    private final HttpServer http;
    /**
     * Requests run on a cached thread pool, but handle routes each one inside synchronized(this),
     * so the maps below are read and changed under one lock; the public query methods take the
     * same lock.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();
    /**
     * The parsed data file with users, policies, apiKeys, settings, scoring rules and badges plus
     * their timestamps; it is read but never changed after loading.
     */
    private final JsonObject data;
    /**
     * Users by user token in creation order; the token is also the name half of Basic credentials.
     */
    private final Map<String, User> users = new LinkedHashMap<>();
    /**
     * Sessions by bearer access token; expired ones stay in the map and authenticate refuses them.
     */
    private final Map<String, Session> sessions = new HashMap<>();
    /**
     * Refresh token to user; entries have no expiry and only a bearer logout removes them.
     */
    private final Map<String, User> refreshTokens = new HashMap<>();
    /**
     * Named drivers removed by a policy holder, as "policyNumber/driverId"; driverOf and policies
     * skip them, and nothing clears the set.
     */
    private final Set<String> removedDrivers = new HashSet<>();
    /**
     * Log uploads sent with no Authorization header at all; the public query methods don't return
     * them.
     */
    private final List<Stored> anonymousLogs = new ArrayList<>();

    private static final class User {
        int id;
        String token, login, email, password, firstname, surname, dob, postcode, region, vrm, loyaltynumber, registered, pushtoken, resetToken;
        Boolean gender;
        /**
         * Access GUIDs, each valid as the password half of Basic auth and for token_migrate; login
         * and registration add one, a Basic logout removes one.
         */
        final Set<String> guids = new LinkedHashSet<>();
        /**
         * Policy number to the driver id the user is on that policy as, 0 meaning the policy
         * holder.
         */
        final Map<String, Integer> links = new LinkedHashMap<>();
        /**
         * The last device/update request body per device id.
         */
        final Map<String, JsonObject> devices = new LinkedHashMap<>();
        /**
         * Journeys by journey id; a TreeMap, so iteration runs in ascending id order, which the
         * journey lists reverse for newest first.
         */
        final Map<Long, Trip> trips = new TreeMap<>();
        /**
         * Roles sent through journey/setrole, by journey id, kept even for journeys not uploaded
         * yet so parseJourney can apply them later.
         */
        final Map<Long, Integer> roles = new HashMap<>();
        final List<JsonObject> invalidReports = new ArrayList<>();
        /**
         * Every upload and authenticated log in arrival order, read by the public query methods.
         */
        final List<Stored> files = new ArrayList<>();
    }

    private static final class Session {
        /**
         * expires is epoch ms; refresh is the refresh token the session came from, shared by every
         * session renewed from it.
         */
        final User user; final long expires; final String refresh;
        Session(User user, long expires, String refresh) { this.user = user; this.expires = expires; this.refresh = refresh; }
    }

    private static final class Stored {
        /**
         * type is the upload file type (5 for logs), name the fn query value or "log", and headers
         * the metadata kept with the bytes.
         */
        final int type; final String name; final byte[] bytes; final Map<String, String> headers;
        Stored(int type, String name, byte[] bytes, Map<String, String> headers) { this.type = type; this.name = name; this.bytes = bytes; this.headers = headers; }
    }

    private static final class Pulse {
        /**
         * time is epoch ms and offset the "+hhmm" suffix of the recorded local time; speed is
         * compared with the scoring limits in m/s and is never negative.
         */
        long time; String offset; double lat, lng, speed;
    }

    private static final class Trip {
        /**
         * start, end and received are epoch ms and distance is metres; role -1 means no role is
         * set yet.
         */
        long id, start, end, received;
        String startOffset, endOffset, startPoint, endPoint, polyline, invalidText;
        double distance, maxSpeed, startLat, startLng, endLat, endLng, nightFraction;
        /**
         * status 1 means accepted and -40 rejected; invalidReason stays 0 unless the journey is
         * rejected.
         */
        int role = -1, status = 1, invalidReason, speeding, braking, harshAccel;
        final JsonArray events = new JsonArray();
        /**
         * Sub-score type to a value in 0..1, iterated in ascending type order.
         */
        final Map<Integer, Double> subScores = new TreeMap<>();
    }

    private static final class Reply {
        /**
         * A null body means the response goes out with no body at all, as for 204.
         */
        final int status; final JsonElement body;
        Reply(int status, JsonElement body) { this.status = status; this.body = body; }
    }

    /**
     * Reads the whole data file at construction, so a missing or malformed file makes start throw
     * before anything is bound.
     */
    private StubServer(int port, File dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            // Seeded users keep the token from the file so an app configured with it can
            // authenticate; each gets the file's access GUID and at most one policy link.
            User u = newUser(str(o, "usertoken"));
            u.login = str(o, "login"); u.email = str(o, "email"); u.password = str(o, "password");
            u.firstname = str(o, "firstname"); u.surname = str(o, "surname"); u.dob = str(o, "dob");
            u.registered = str(o, "registrationDate");
            u.guids.add(str(o, "accessGuid"));
            if (str(o, "policyNumber") != null) u.links.put(str(o, "policyNumber"), o.get("driverId").getAsInt());
        }
        // Bound to the loopback address only; port 0 lets the system pick a free port, which
        // port() then reports.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // One context at the root receives every path, and route dispatches on path suffixes.
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port, new File(System.getProperty("stubserver.data", "stubs/server/policies.json")));
    }

    public static void main(String[] args) throws IOException {
        // args[0] is the port to bind, 0 for any free one.
        StubServer server = start(Integer.parseInt(args[0]));
        System.out.println("Stub web service on http://127.0.0.1:" + server.port() + " (Ctrl-C stops it)");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    @Override
    public void close() {
        // stop(0) closes at once without waiting for exchanges in progress; shutdownNow then
        // interrupts the pool's threads.
        http.stop(0);
        pool.shutdownNow();
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            // The body is read before taking the lock, so a slow upload does not hold up others;
            // routing and every state change then run one request at a time.
            byte[] body = readAll(ex.getRequestBody());
            synchronized (this) {
                reply = route(ex, ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()), body);
            }
        } catch (Exception e) {
            // Any failure, including a malformed request, becomes a 500 carrying resultcode 0 and
            // the exception text.
            reply = new Reply(500, obj("resultcode", 0, "resultmessage", "Server error: " + e));
        }
        // Serialised with Gson; the JSON content type is only set when there is a body to send.
        byte[] out = reply.body == null ? null : GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        if (out != null) ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // A length of -1 tells HttpServer that no body follows, as the 204 replies need.
        ex.sendResponseHeaders(reply.status, out == null ? -1 : out.length);
        if (out != null) try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        ex.close();
    }

    /**
     * Dispatches on path suffix, so order matters: the token, API-key, registration, login,
     * password and settings calls run without authentication, and everything after authenticate
     * needs a valid Bearer or Basic header.
     */
    private Reply route(HttpExchange ex, String p, Map<String, String> q, byte[] body) throws Exception {
        if (p.equals("/")) return new Reply(200, obj("status", "online"));
        if (p.endsWith("/token")) return token(form(ex, body));
        if (p.endsWith("/token_migrate")) return migrate(form(ex, body));
        // The API key comes from the X-Api-Key header, not from the body.
        if (p.endsWith("/driver/apikey")) return apiKey(ex.getRequestHeaders().getFirst("X-Api-Key"));
        if (p.endsWith("/user/activate/registered")) return register(json(body));
        if (p.endsWith("/user/login")) return login(json(body));
        if (p.endsWith("/user/forgotpassword")) return forgotPassword(json(body));
        if (p.endsWith("/device/getsettings")) return settings(json(body));
        User u = authenticate(ex.getRequestHeaders().getFirst("Authorization"));
        // Only a log request with no Authorization header at all is stored as anonymous; one with
        // a bad header falls through to 401.
        if (p.endsWith("/device/log") && u == null && ex.getRequestHeaders().getFirst("Authorization") == null) {
            anonymousLogs.add(new Stored(5, "log", body, Collections.singletonMap("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"))));
            return new Reply(204, null);
        }
        if (u == null) return new Reply(401, obj("resultcode", 0, "resultmessage", "Unauthorised"));
        Matcher detail = JOURNEY_DETAIL.matcher(p);
        // Journey detail paths are tested before the suffix checks, as they end in an id rather
        // than a fixed name.
        if (detail.matches()) return journeyDetails(u, Long.parseLong(detail.group(1)));
        if (p.endsWith("/device/log")) return sendLog(u, ex, body);
        if (p.endsWith("/upload")) return upload(u, ex, q, body);
        if (p.endsWith("/user/me")) return new Reply(200, userDetailsDto(u));
        if (p.endsWith("/user/me/notifications")) return new Reply(200, obj("notifications", obj("journeysPendingConfirm", pendingRoles(u))));
        // Stats keys come from a comma-separated stats query parameter here, but from a JSON array
        // in login and user/sync.
        if (p.endsWith("/user/me/stats")) return new Reply(200, stats(u, ints(q.get("stats"))));
        if (p.endsWith("/user/me/driverscore")) return driverScore(u);
        if (p.endsWith("/user/me/journeys")) return journeyList(u, q);
        if (p.contains("/user/me/leaderboard/")) return leaderboard(u, q);
        if (p.endsWith("/user/me/badges")) return badgeList(u);
        // The JSON body is parsed only for the methods below, after the upload, log and
        // query-string methods whose bodies are not JSON; an empty or non-object body gives an
        // empty object.
        JsonObject r = json(body);
        if (p.endsWith("/user/update")) return updateUser(u, r);
        if (p.endsWith("/user/logout")) return logout(u, ex.getRequestHeaders().getFirst("Authorization"));
        // user/sync returns the full profile plus the stats asked for in the body's stats array.
        if (p.endsWith("/user/sync")) return ok("", "user", userDetailsFull(u), "stats", stats(u, intList(r, "stats")));
        if (p.endsWith("/user/updatepush")) { u.pushtoken = str(r, "pushtoken"); return ok("Push token updated"); }
        if (p.endsWith("/device/update")) return updateDevice(u, r);
        if (p.endsWith("/policy/getpolicies")) return ok("", "Policies", policies(u));
        if (p.endsWith("/policy/link")) return linkPolicy(u, r);
        if (p.endsWith("/policy/delink")) return delinkPolicy(u, r);
        if (p.endsWith("/badges/get")) return badges(u, r);
        if (p.endsWith("/newsfeed/get")) return newsFeed(u, r);
        if (p.endsWith("/journey/get")) return journeys(u, r);
        if (p.endsWith("/journey/setrole")) return setRole(u, r);
        if (p.endsWith("/journey/reportinvalid")) {
            // The receive time is stamped into the stored report, and newsFeed later dates the
            // item by it.
            r.addProperty("received", System.currentTimeMillis());
            u.invalidReports.add(r);
            return ok("Invalid journey recorded");
        }
        // Unknown paths answer 404 only after authentication, so an unauthenticated caller sees
        // 401 instead.
        return new Reply(404, obj("resultcode", 0, "resultmessage", "No such method: " + p));
    }

    // ------------------------------------------------------------------ accounts and tokens

    private Reply token(Map<String, String> f) {
        // OAuth2 token endpoint over a form body: the password grant looks the username up by
        // login or e-mail, and the refresh grant keeps the given refresh token instead of issuing
        // a new one.
        String grant = f.get("grant_type");
        if ("password".equals(grant)) {
            User u = findUser(f.get("username"));
            // A user with no stored password can never pass the password grant.
            if (u == null || u.password == null || !u.password.equals(f.get("password")))
                return new Reply(400, obj("error", "invalid_grant", "error_description", "The user name or password is incorrect."));
            return new Reply(200, issueTokens(u, null));
        }
        if ("refresh_token".equals(grant)) {
            User u = refreshTokens.get(f.get("refresh_token"));
            if (u == null) return new Reply(400, obj("error", "access_denied", "error_description", "The refresh token is not valid."));
            return new Reply(200, issueTokens(u, f.get("refresh_token")));
        }
        return new Reply(400, obj("error", "unsupported_grant_type"));
    }

    private Reply migrate(Map<String, String> f) {
        // Trades a user token and one of its access GUIDs, sent as access_token, for a fresh
        // access and refresh token pair.
        User u = users.get(f.get("user_token"));
        if (u == null || !u.guids.contains(f.get("access_token")))
            return new Reply(400, obj("error", "invalid_grant", "error_description", "Unknown user token or access GUID."));
        return new Reply(200, issueTokens(u, null));
    }

    private JsonObject issueTokens(User u, String refresh) {
        // Tokens are random UUIDs without dashes, 32 hex characters. With a null refresh a new
        // refresh token is made and registered; otherwise the caller's is kept, so every session
        // renewed from it shares it. Example: issued at 1,000,000 ms, the session expires at
        // 1,000,000 + 3,600 × 1,000 = 4,600,000 ms.
        String access = UUID.randomUUID().toString().replace("-", "");
        if (refresh == null) {
            refresh = UUID.randomUUID().toString().replace("-", "");
            refreshTokens.put(refresh, u);
        }
        sessions.put(access, new Session(u, System.currentTimeMillis() + TOKEN_SECONDS * 1000L, refresh));
        return obj("access_token", access, "token_type", "bearer", "user_token", u.token, "expires_in", TOKEN_SECONDS, "refresh_token", refresh);
    }

    private User authenticate(String header) {
        if (header == null) return null;
        try {
            // The scheme is matched case-insensitively on its first letters, and whatever follows
            // them, trimmed, is the credential.
            if (header.regionMatches(true, 0, "Bearer", 0, 6)) {
                Session s = sessions.get(header.substring(6).trim());
                // An expired session is refused but left in the map.
                return s != null && s.expires > System.currentTimeMillis() ? s.user : null;
            }
            if (header.regionMatches(true, 0, "Basic", 0, 5)) {
                // Basic credentials are "usertoken:guid"; the user is looked up by token, not by
                // login, and the GUID must be one of theirs.
                String cred = new String(Base64.getDecoder().decode(header.substring(5).trim()), StandardCharsets.UTF_8);
                int colon = cred.indexOf(':');
                User u = colon < 0 ? null : users.get(cred.substring(0, colon));
                return u != null && u.guids.contains(cred.substring(colon + 1)) ? u : null;
            }
        } catch (IllegalArgumentException e) {
            // Malformed base64 makes the decoder throw IllegalArgumentException, which counts as
            // no user.
            return null;
        }
        return null;
    }

    private Reply apiKey(String key) {
        // apiKeys maps each accepted key to its client number; a missing header or unknown key
        // gives 401.
        JsonObject keys = data.getAsJsonObject("apiKeys");
        if (key == null || !keys.has(key)) return new Reply(401, obj("error", "invalid_api_key"));
        return new Reply(200, obj("clientNumber", keys.get(key)));
    }

    private Reply register(JsonObject r) {
        // Login falls back to the e-mail when blank. Checks run in order: login, password, an
        // existing account, policy and security number (read from customItems), then a driver
        // match; the first failure returns resultcode 0 with HTTP 200.
        String email = str(r, "email"), login = blank(str(r, "login")) ? email : str(r, "login");
        if (blank(login)) return fail("An e-mail address is required.");
        if (blank(str(r, "password"))) return fail("A password is required.");
        if (findUser(login) != null || findUser(email) != null) return fail("This e-mail address is already registered.");
        JsonObject custom = r.has("customItems") && r.get("customItems").isJsonObject() ? r.getAsJsonObject("customItems") : new JsonObject();
        String policyNumber = str(r, "policynumber");
        JsonObject policy = policy(policyNumber);
        if (policy == null || !str(policy, "securityNumber").equals(str(custom, "securityNumber")))
            return fail("The policy number or security number is not recognised.");
        // driverOf gives 0 for the holder, also when no surname is sent, or the matching named
        // driver's id.
        int driver = driverOf(policy, str(r, "surname"), str(r, "dob"));
        if (driver < 0) return fail("Your details do not match a driver on this policy.");
        // A driver already held by another account: the account is created, the policy left unlinked.
        boolean linkable = true;
        // Scans every account for one already linked to this policy as the same driver; e.g. a
        // second sign-up as the holder still gets an account, but no link.
        for (User other : users.values())
            if (Integer.valueOf(driver).equals(other.links.get(str(policy, "policyNumber")))) linkable = false;
        User u = newUser(null);
        u.login = login; u.email = email; u.password = str(r, "password");
        applyProfile(u, r);
        u.pushtoken = str(r, "pushtoken");
        // registered is stamped now in the UTC pattern, and newsFeed dates the welcome item from
        // it.
        u.registered = utc(System.currentTimeMillis());
        if (linkable) u.links.put(str(policy, "policyNumber"), driver);
        // The new access GUID is returned so the app can use Basic auth or trade it for tokens
        // through token_migrate.
        String guid = UUID.randomUUID().toString();
        u.guids.add(guid);
        return ok(linkable ? "Registration complete" : "Registration complete; this driver on the policy is already registered.",
                "usertoken", u.token, "accessGuid", guid);
    }

    private Reply login(JsonObject r) {
        // Looks the user up by login when one is given, else by e-mail, both ignoring case.
        User u = findUser(blank(str(r, "login")) ? str(r, "email") : str(r, "login"));
        if (u == null || u.password == null || !u.password.equals(str(r, "password"))) return fail("The login or password is incorrect.");
        // Each login adds a GUID and earlier ones stay valid.
        String guid = UUID.randomUUID().toString();
        u.guids.add(guid);
        // The push token changes only when the request carries one.
        if (str(r, "pushtoken") != null) u.pushtoken = str(r, "pushtoken");
        return ok("", "usertoken", u.token, "accessGuid", guid, "clientName", str(data, "clientName"),
                "user", userDetailsFull(u), "stats", stats(u, intList(r, "stats")));
    }

    private Reply forgotPassword(JsonObject r) {
        User u = findUser(blank(str(r, "login")) ? str(r, "email") : str(r, "login"));
        if (u == null) return fail("No account was found for that e-mail address.");
        // Stores a new reset token; the reply only names the address on file.
        u.resetToken = UUID.randomUUID().toString();
        return ok("A link to reset your password has been sent to " + u.email + ".");
    }

    private Reply updateUser(User u, JsonObject r) {
        // A new password needs currentPassword to equal the stored one, unless the user has no
        // password yet.
        if (!blank(str(r, "password")) && (u.password != null && !u.password.equals(str(r, "currentPassword"))))
            return fail("The current password is incorrect.");
        // The new e-mail and login are each checked against every account's login and e-mail; a
        // value that finds the user itself passes.
        for (String key : new String[]{"email", "login"}) {
            User other = findUser(str(r, key));
            if (other != null && other != u) return fail("This e-mail address is already registered.");
        }
        // A blank password keeps the old one; absent email or login keep theirs, while an empty
        // string is stored as sent.
        if (!blank(str(r, "password"))) u.password = str(r, "password");
        if (str(r, "email") != null) u.email = str(r, "email");
        if (str(r, "login") != null) u.login = str(r, "login");
        applyProfile(u, r);
        return ok("Your details have been updated.");
    }

    private Reply logout(User u, String header) {
        // A bearer logout removes this session, its refresh token and every other session renewed
        // from that refresh token, so the whole chain ends; a Basic logout drops only the GUID
        // used in the header.
        if (header.regionMatches(true, 0, "Bearer", 0, 6)) {
            Session s = sessions.remove(header.substring(6).trim());
            refreshTokens.remove(s.refresh);
            sessions.values().removeIf(other -> other.refresh.equals(s.refresh));
        } else {
            String cred = new String(Base64.getDecoder().decode(header.substring(5).trim()), StandardCharsets.UTF_8);
            u.guids.remove(cred.substring(cred.indexOf(':') + 1));
        }
        return ok("Logged out");
    }

    private Reply updateDevice(User u, JsonObject r) {
        if (blank(str(r, "deviceid"))) return fail("A device id is required.");
        // The whole request is stored under the device id, replacing any earlier one.
        u.devices.put(str(r, "deviceid"), r);
        if (str(r, "pushtoken") != null) u.pushtoken = str(r, "pushtoken");
        return ok("Device registered");
    }

    private Reply settings(JsonObject r) {
        // Settings are sent only when the server's settingsTimestamp is later than the client's. A
        // missing or unparseable client timestamp parses to -1, so a first request gets them;
        // otherwise the settings object is empty.
        long asked = parseUtc(str(r, "timestamp"));
        JsonObject settings = new JsonObject();
        if (parseUtc(str(data, "settingsTimestamp")) > asked) {
            // Copied so the timestamps added next don't change the loaded data.
            settings = data.getAsJsonObject("settings").deepCopy();
            settings.addProperty("timestamp", str(data, "settingsTimestamp"));
            settings.addProperty("latesthtmltimestamp", str(data, "htmlTimestamp"));
        }
        return ok("", "settings", settings);
    }

    private User newUser(String token) {
        User u = new User();
        // Ids count from 1 in creation order, since no user is ever removed from the map.
        u.id = users.size() + 1;
        // A generated token is "TLV" plus 12 upper-case hex digits taken from a random UUID.
        u.token = token != null ? token : "TLV" + UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase(Locale.US);
        users.put(u.token, u);
        return u;
    }

    private static void applyProfile(User u, JsonObject r) {
        // Only fields present and non-null in the request overwrite the profile; absent ones keep
        // their values.
        if (str(r, "firstname") != null) u.firstname = str(r, "firstname");
        if (str(r, "surname") != null) u.surname = str(r, "surname");
        if (str(r, "dob") != null) u.dob = str(r, "dob");
        if (r.has("gender") && !r.get("gender").isJsonNull()) u.gender = r.get("gender").getAsBoolean();
        if (str(r, "postcode") != null) u.postcode = str(r, "postcode");
        if (str(r, "region") != null) u.region = str(r, "region");
        if (str(r, "vrm") != null) u.vrm = str(r, "vrm");
        if (str(r, "loyaltynumber") != null) u.loyaltynumber = str(r, "loyaltynumber");
    }

    private User findUser(String name) {
        // Matches login or e-mail ignoring case; a blank name matches nobody, and when several
        // users match, the earliest created wins.
        if (blank(name)) return null;
        for (User u : users.values())
            if (name.equalsIgnoreCase(u.login) || name.equalsIgnoreCase(u.email)) return u;
        return null;
    }

    private JsonObject userDetailsFull(User u) {
        List<Trip> counted = counted(u);
        // Example: a score of 0.8234 over 3 journeys of 12,345.6 m in all reads "Your score is 82%
        // over 3 journeys and 12.3 km."
        double score = score(counted);
        String narrative = counted.isEmpty() ? "No journeys have been scored yet."
                : String.format(Locale.US, "Your score is %d%% over %d journeys and %.1f km.", Math.round(score * 100), counted.size(), total(counted) / 1000);
        return obj("login", u.login, "email", u.email, "firstname", u.firstname, "surname", u.surname, "dob", u.dob, "gender", u.gender,
                "postcode", u.postcode, "region", u.region, "vrm", u.vrm, "loyaltynumber", u.loyaltynumber,
                "registrationDate", u.registered, "scoreNarrative", narrative);
    }

    private static JsonObject userDetailsDto(User u) {
        // telematicsid carries the user token.
        return obj("region", u.region, "postcode", u.postcode, "loginId", u.login, "email", u.email,
                "firstname", u.firstname, "surname", u.surname, "telematicsid", u.token);
    }

    // ------------------------------------------------------------------ policies

    private JsonObject policy(String number) {
        // Matches the policy number ignoring case and surrounding spaces; a null number is
        // compared as empty.
        for (JsonElement e : data.getAsJsonArray("policies"))
            if (str(e.getAsJsonObject(), "policyNumber").equalsIgnoreCase(number == null ? "" : number.trim())) return e.getAsJsonObject();
        return null;
    }

    /** 0 = policy holder, a named driver id, or -1 when surname/date of birth match nobody (a missing surname means the holder). */
    private int driverOf(JsonObject policy, String surname, String dob) {
        if (blank(surname) || matches(policy.getAsJsonObject("holder"), surname, dob)) return 0;
        for (JsonElement e : policy.getAsJsonArray("namedDrivers")) {
            JsonObject d = e.getAsJsonObject();
            // Named drivers a holder has removed are no longer matched, so they can't register or
            // link to the policy again.
            if (!removedDrivers.contains(str(policy, "policyNumber") + "/" + d.get("id").getAsInt()) && matches(d, surname, dob))
                return d.get("id").getAsInt();
        }
        return -1;
    }

    private static boolean matches(JsonObject person, String surname, String dob) {
        // The surname must match ignoring case, and the date of birth only has to start with the
        // stored one, e.g. "1980-02-03T00:00:00" matches "1980-02-03"; a blank date skips that
        // check.
        return surname.trim().equalsIgnoreCase(str(person, "surname")) && (blank(dob) || dob.startsWith(str(person, "dob")));
    }

    private JsonArray policies(User u) {
        JsonArray out = new JsonArray();
        // One entry per linked policy in link order; isUserPolicyHolder is true for a link as
        // driver 0, and removed named drivers are left out.
        for (Map.Entry<String, Integer> link : u.links.entrySet()) {
            JsonObject p = policy(link.getKey());
            JsonArray drivers = new JsonArray();
            for (JsonElement e : p.getAsJsonArray("namedDrivers")) {
                JsonObject d = e.getAsJsonObject();
                if (!removedDrivers.contains(link.getKey() + "/" + d.get("id").getAsInt()))
                    drivers.add(obj("key", d.get("id").getAsInt(), "value", str(d, "firstname") + " " + str(d, "surname")));
            }
            out.add(obj("policyNumber", str(p, "policyNumber"), "expiryDate", str(p, "expiryDate"), "renewalDate", str(p, "renewalDate"),
                    "isUserPolicyHolder", link.getValue() == 0, "namedDrivers", drivers,
                    "vehicleDescriptions", p.get("vehicleDescriptions"), "underwriter", p.get("underwriter")));
        }
        return out;
    }

    private Reply linkPolicy(User u, JsonObject r) {
        JsonObject policy = policy(str(r, "policynumber"));
        // The security number is read from "custom" here, where register reads it from
        // "customItems".
        JsonObject custom = r.has("custom") && r.get("custom").isJsonObject() ? r.getAsJsonObject("custom") : new JsonObject();
        if (policy == null || !str(policy, "securityNumber").equals(str(custom, "securityNumber")))
            return fail("The policy number or security number is not recognised.");
        int driver = driverOf(policy, str(r, "surname"), str(r, "dob"));
        if (driver < 0) return fail("Your details do not match a driver on this policy.");
        // An existing link to the same policy is replaced with the new driver id.
        u.links.put(str(policy, "policyNumber"), driver);
        return ok("Policy linked", "Policies", policies(u));
    }

    private Reply delinkPolicy(User u, JsonObject r) {
        JsonObject policy = policy(str(r, "policynumber"));
        Integer mine = policy == null ? null : u.links.get(str(policy, "policyNumber"));
        if (mine == null) return fail("This policy is not linked to your account.");
        String number = str(policy, "policyNumber");
        // A missing or 0 nameddriverid, or the caller's own driver id, unlinks the caller. A
        // holder (linked as 0) naming another driver removes that driver from the policy for good
        // and unlinks any account linked as them; e.g. the holder of POL1 sending 2 adds "POL1/2"
        // to removedDrivers. Anyone else gets a failure.
        long driver = r.has("nameddriverid") ? r.get("nameddriverid").getAsLong() : 0;
        if (driver == 0 || driver == mine) {
            u.links.remove(number);
        } else if (mine == 0) {
            removedDrivers.add(number + "/" + driver);
            for (User other : users.values())
                if (Integer.valueOf((int) driver).equals(other.links.get(number))) other.links.remove(number);
        } else {
            return fail("Only the policy holder can remove a named driver.");
        }
        return ok("Policy updated", "Policies", policies(u));
    }

    // ------------------------------------------------------------------ uploads and journey parsing

    private Reply upload(User u, HttpExchange ex, Map<String, String> q, byte[] body) throws IOException {
        // The file is the multipart part named file; md5, ft and fn come from the query string.
        Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
        byte[] file = parts.get("file");
        if (file == null) return fail("No file part in the upload.");
        // An md5 query value must equal the file's MD5 in hex, compared ignoring case.
        if (q.get("md5") != null && !q.get("md5").equalsIgnoreCase(md5(file))) return fail("The file checksum does not match.");
        int type = q.get("ft") == null ? 0 : Integer.parseInt(q.get("ft"));
        Map<String, String> headers = new HashMap<>();
        for (String h : new String[]{"X-File-Format-Version", "X-File-Format"})
            if (ex.getRequestHeaders().getFirst(h) != null) headers.put(h, ex.getRequestHeaders().getFirst(h));
        // The file is stored before parsing, so a journey file that fails to parse is still kept
        // and counted by received.
        u.files.add(new Stored(type, q.get("fn"), file, headers));
        // Only file type 1 is parsed as a journey; other types are just stored.
        if (type != 1) return ok("File received");
        Trip t = parseJourney(u, file);
        if (t == null) return fail("The journey file could not be read.");
        // A re-upload with the same journey id replaces the earlier journey.
        u.trips.put(t.id, t);
        JsonArray list = new JsonArray();
        list.add(journeyJson(t, null));
        return ok("Journey received", "journeys", list);
    }

    private Reply sendLog(User u, HttpExchange ex, byte[] body) {
        // Needs a logFile part; an optional logDetails part is kept as text, and logs() keys the
        // archive by it.
        Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
        if (parts.get("logFile") == null) return new Reply(400, obj("resultcode", 0, "resultmessage", "No log file."));
        Map<String, String> details = new HashMap<>();
        if (parts.get("logDetails") != null) details.put("logDetails", new String(parts.get("logDetails"), StandardCharsets.UTF_8));
        u.files.add(new Stored(5, "log", parts.get("logFile"), details));
        return new Reply(204, null);
    }

    /** Reads a gzip V4 ("localtime|code|fields") or V3 (header block + CSV) journey file; null when unreadable. */
    private Trip parseJourney(User u, byte[] file) throws IOException {
        // The first two bytes must be the gzip magic number; anything else is unreadable.
        if (file.length < 2 || file[0] != (byte) 0x1f || file[1] != (byte) 0x8b) return null;
        String[] lines;
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(file))) {
            lines = new String(readAll(in), StandardCharsets.UTF_8).split("\r?\n");
        }
        Trip t = new Trip();
        List<Pulse> pulses = new ArrayList<>();
        String startTime = null, stopTime = null;
        Integer fileRole = null;
        try {
            // A first line shaped "text|digits|rest" marks the V4 layout; anything else is read as
            // V3.
            if (lines[0].matches("[^|]*\\|\\d+\\|.*")) {
                for (String line : lines) {
                    // Each V4 record is local time, record code and that code's comma-separated
                    // fields; short lines are skipped and codes other than 0 to 3 ignored.
                    String[] rec = line.split("\\|", 3);
                    if (rec.length < 3) continue;
                    String f = rec[2];
                    switch (Integer.parseInt(rec[1])) {
                        // Code 0: the journey id is the last field.
                        case 0: t.id = Long.parseLong(f.substring(f.lastIndexOf(',') + 1)); break;
                        // Code 1: the start; its time is the record's own and its place is
                        // everything after the first comma.
                        case 1: startTime = rec[0]; t.startPoint = place(f.substring(f.indexOf(',') + 1)); break;
                        case 2: {
                            String[] v = f.split(",");
                            // Code 2: one GPS pulse from latitude, longitude and speed.
                            pulses.add(pulse(rec[0], v[0], v[1], v[2]));
                            break;
                        }
                        case 3: {
                            stopTime = rec[0];
                            int first = f.indexOf(','), last = f.lastIndexOf(',');
                            // Code 3: the stop; the end place lies between the first and last
                            // commas and the journey role follows the last comma.
                            t.endPoint = place(f.substring(first + 1, last));
                            fileRole = Integer.valueOf(f.substring(last + 1).trim());
                            break;
                        }
                        default: break;
                    }
                }
            } else {
                t.id = Long.parseLong(lines[1].trim());
                List<String> keys = new ArrayList<>(Arrays.asList(lines[3].split(",")));
                // The -1 limit keeps empty trailing values, so values stay aligned with their
                // keys.
                List<String> values = new ArrayList<>(Arrays.asList(lines[4].split(",", -1)));
                // When a value is short, a null is put in at the appversion column so the later
                // columns line up again.
                if (values.size() < keys.size()) values.add(keys.indexOf("appversion"), null);
                startTime = values.get(keys.indexOf("startpressdtm"));
                stopTime = values.get(keys.indexOf("stoppressdtm"));
                fileRole = Integer.valueOf(values.get(keys.indexOf("journeyrole")).trim());
                t.startPoint = place(values.get(keys.indexOf("locationorigin")));
                // The destination is joined from its column to the end, so commas inside it
                // survive the split.
                t.endPoint = place(String.join(",", values.subList(keys.indexOf("locationdestination"), values.size())));
                int i = 5;
                while (i < lines.length && !lines[i].startsWith("localdtm")) i++;
                for (i++; i < lines.length; i++) {
                    String[] v = lines[i].split(",");
                    if (v.length >= 4) pulses.add(pulse(v[0], v[1], v[2], v[3]));
                }
            }
            // Pulses are sorted by time before scoring, since speeding runs, rates and distance
            // all depend on their order.
            pulses.sort(Comparator.comparingLong(p -> p.time));
            score(t, pulses, startTime, stopTime);
        } catch (RuntimeException | ParseException e) {
            // Any number, index or date error anywhere in the file makes the whole journey
            // unreadable.
            return null;
        }
        // A role already sent through journey/setrole wins over the file's role; with neither, -1
        // marks it as not set.
        t.role = u.roles.containsKey(t.id) ? u.roles.get(t.id) : fileRole == null ? -1 : fileRole;
        t.received = System.currentTimeMillis();
        // Fewer than two pulses rejects the journey with reason 12. Otherwise it is rejected with
        // reason 15 if it overlaps an accepted journey with another id; the bounds are exclusive,
        // so one ending at 10:30 and one starting at 10:30 do not overlap.
        if (pulses.size() < 2) {
            t.status = -40; t.invalidReason = 12; t.invalidText = "Not enough GPS points were recorded.";
        } else {
            for (Trip other : u.trips.values())
                if (other.id != t.id && other.status == 1 && other.start < t.end && t.start < other.end) {
                    t.status = -40; t.invalidReason = 15; t.invalidText = "This journey overlaps another journey.";
                }
        }
        return t;
    }

    /**
     * Scoring rule. Speeding: a pulse faster than scoring.speedLimitMps; one event (type 1) per run, at its top speed.
     * Braking: speed falls faster than scoring.brakeMps2 between pulses at most 5 s apart; one event (type 2) per run,
     * Limit/Actual = threshold/measured deceleration in m/s2. Harsh acceleration: the same rise over scoring.accelMps2.
     * Sub-scores (0..1, 1 = best): 1 SPEED = 1 - 5 x share of pulses speeding; 12 DECELERATION = 1 - 0.1 x braking events;
     * 14 ACCELERATION = 1 - 0.1 x harsh accelerations; 3 NIGHTTIMEDRIVING = 1 - share of pulses 23:00-05:00 local;
     * 11 JOURNEYSCORE = 0.4 SPEED + 0.3 DECELERATION + 0.2 ACCELERATION + 0.1 NIGHTTIMEDRIVING (each floored at 0).
     */
    private void score(Trip t, List<Pulse> pulses, String startTime, String stopTime) throws ParseException {
        // The three thresholds come from the data file's scoring object.
        JsonObject rule = data.getAsJsonObject("scoring");
        double limit = rule.get("speedLimitMps").getAsDouble(), brake = rule.get("brakeMps2").getAsDouble(), accel = rule.get("accelMps2").getAsDouble();
        Pulse first = pulses.isEmpty() ? null : pulses.get(0), last = pulses.isEmpty() ? null : pulses.get(pulses.size() - 1);
        // Start and end come from the press times when present, else from the first and last
        // pulse; with neither, start is 0 and end equals start.
        t.start = startTime != null ? parseLocal(startTime) : first != null ? first.time : 0;
        t.startOffset = startTime != null ? offset(startTime) : first != null ? first.offset : "+0000";
        t.end = stopTime != null ? parseLocal(stopTime) : last != null ? last.time : t.start;
        t.endOffset = stopTime != null ? offset(stopTime) : last != null ? last.offset : t.startOffset;
        // Start and end coordinates come only from the pulses and stay 0 without any.
        if (first != null) { t.startLat = first.lat; t.startLng = first.lng; t.endLat = last.lat; t.endLng = last.lng; }
        int over = 0, night = 0;
        Pulse runTop = null;
        boolean braking = false, accelerating = false;
        List<double[]> route = new ArrayList<>();
        for (int i = 0; i < pulses.size(); i++) {
            Pulse p = pulses.get(i);
            route.add(new double[]{p.lat, p.lng});
            t.maxSpeed = Math.max(t.maxSpeed, p.speed);
            // Local hour: the offset is added to the epoch ms before taking hours mod 24; e.g.
            // 22:30 UTC with +0100 is hour 23 and counts as night.
            int hour = (int) (((p.time + offsetMillis(p.offset)) / 3600000L) % 24);
            if (hour >= 23 || hour < 5) night++;
            if (p.speed > limit) {
                over++;
                // runTop holds the fastest pulse of the speeding run in progress.
                if (runTop == null || p.speed > runTop.speed) runTop = p;
            }
            // A run ends at the first pulse at or below the limit, or at the last pulse, and gets
            // one event at its top speed; e.g. speeds 30, 35, 32, 20 with limit 31 count 2 pulses
            // over and give one event at 35.
            if (runTop != null && (p.speed <= limit || i == pulses.size() - 1)) {
                t.events.add(event(runTop, 1, limit, runTop.speed));
                t.speeding++;
                runTop = null;
            }
            // The first pulse has no predecessor for distance or rates.
            if (i == 0) continue;
            Pulse prev = pulses.get(i - 1);
            t.distance += metres(prev.lat, prev.lng, p.lat, p.lng);
            // A rate is taken only when the gap is over 0 and at most 5 s; otherwise it is 0,
            // which also ends any braking or acceleration run.
            double dt = (p.time - prev.time) / 1000.0, rate = dt > 0 && dt <= 5 ? (p.speed - prev.speed) / dt : 0;
            // Only the first step of a braking run gets an event; e.g. 20 to 10 m/s in 2 s is a
            // rate of -5, which against a brakeMps2 of 3 gives Limit 3 and Actual 5. Harsh
            // acceleration is counted but gets no event.
            if (-rate > brake && !braking) { t.events.add(event(p, 2, brake, -rate)); t.braking++; }
            if (rate > accel && !accelerating) t.harshAccel++;
            braking = -rate > brake;
            accelerating = rate > accel;
        }
        t.polyline = polyline(route);
        t.nightFraction = pulses.isEmpty() ? 0 : (double) night / pulses.size();
        // Example: 2 of 40 pulses speeding gives 1 - 5 × 2 / 40 = 0.75 and 3 braking events give
        // 0.7; with no harsh acceleration or night driving the journey score is 0.4 × 0.75 + 0.3 ×
        // 0.7 + 0.2 + 0.1 = 0.81. Math.max(1, …) keeps a journey with no pulses from dividing by
        // zero.
        double speed = clamp(1 - 5.0 * over / Math.max(1, pulses.size())), decel = clamp(1 - 0.1 * t.braking),
                acc = clamp(1 - 0.1 * t.harshAccel), nightScore = clamp(1 - t.nightFraction);
        t.subScores.put(1, round3(speed));
        t.subScores.put(3, round3(nightScore));
        t.subScores.put(12, round3(decel));
        t.subScores.put(14, round3(acc));
        t.subScores.put(11, round3(0.4 * speed + 0.3 * decel + 0.2 * acc + 0.1 * nightScore));
    }

    private static JsonObject event(Pulse p, int type, double limit, double actual) {
        // LocalDTM uses the pulse's own offset in the gmt form; Limit and Actual are rounded to
        // three decimals.
        return obj("LocalDTM", gmt(p.time, p.offset), "EventType", type, "Limit", round3(limit), "Actual", round3(actual),
                "Latitude", p.lat, "Longitude", p.lng);
    }

    private static Pulse pulse(String time, String lat, String lng, String speed) throws ParseException {
        Pulse p = new Pulse();
        p.time = parseLocal(time);
        // The offset is the last five characters of the time text, e.g. "+0100".
        p.offset = offset(time);
        p.lat = Double.parseDouble(lat);
        p.lng = Double.parseDouble(lng);
        // Negative speeds are stored as 0.
        p.speed = Math.max(0, Double.parseDouble(speed));
        return p;
    }

    private static String place(String encoded) throws IOException {
        // A literal plus is escaped first so URLDecoder keeps it rather than turning it into a
        // space; an empty result or the text null becomes null.
        String s = URLDecoder.decode(encoded.replace("+", "%2B"), "UTF-8").trim();
        return s.isEmpty() || s.equals("null") ? null : s;
    }

    // ------------------------------------------------------------------ journeys

    /** Journeys that count for scores, statistics and badges: accepted, and not given a non-driver role (15 and up). */
    private static List<Trip> counted(User u) {
        List<Trip> out = new ArrayList<>();
        // Role -1 (not yet set) counts, so journeys the user has not confirmed are still scored.
        for (Trip t : u.trips.values()) if (t.status == 1 && t.role < 15) out.add(t);
        return out;
    }

    private JsonObject journeyJson(Trip t, List<Integer> subTypes) {
        JsonArray subs = new JsonArray(), feedback = new JsonArray();
        for (Map.Entry<Integer, Double> s : t.subScores.entrySet())
            if (subTypes == null || subTypes.isEmpty() || subTypes.contains(s.getKey())) subs.add(obj("key", s.getKey(), "value", s.getValue()));
        if (t.speeding > 0) feedback.add(t.speeding + " speeding event(s)");
        if (t.braking > 0) feedback.add(t.braking + " harsh braking event(s)");
        if (t.harshAccel > 0) feedback.add(t.harshAccel + " harsh acceleration(s)");
        // A role of 15 or more is reported as Status -999 whatever the stored status.
        boolean removed = t.role >= 15;
        // TotalDuration is whole seconds, never below 0, and TotalDistance is metres to two
        // decimals, e.g. 1234.5678 becomes 1234.57.
        return obj("PhoneJourneyID", t.id, "Status", removed ? -999 : t.status, "LocalStartDate", gmt(t.start, t.startOffset),
                "LocalEndDate", gmt(t.end, t.endOffset), "StartPoint", t.startPoint, "EndPoint", t.endPoint,
                "TotalDuration", Math.max(0, (t.end - t.start) / 1000), "TotalDistance", Math.round(t.distance * 100) / 100.0,
                "Polyline", t.polyline, "SubScores", subs, "Events", t.events, "InvalidReason", t.invalidText,
                "InvalidReasonEnum", t.invalidReason, "Feedback", feedback);
    }

    private Reply journeys(User u, JsonObject r) {
        List<Integer> subTypes = intList(r, "subScoreTypes");
        JsonArray out = new JsonArray();
        // Request type 1 returns the listed ids in the order asked, with Status 0 for unknown
        // ones; any other or missing type lists counted journeys in descending id order.
        if (r.has("journeysRequestType") && r.get("journeysRequestType").getAsInt() == 1) {
            for (Long id : longList(r, "requestedPhoneJourneyIds")) {
                Trip t = u.trips.get(id);
                out.add(t != null ? journeyJson(t, subTypes) : obj("PhoneJourneyID", id, "Status", 0));
            }
        } else {
            Set<Long> exclude = new HashSet<>(longList(r, "excludePhoneJourneyIds"));
            // maxAgeDays reaches back from now and is compared with each journey's start; without
            // it every start passes.
            long since = r.has("maxAgeDays") ? System.currentTimeMillis() - r.get("maxAgeDays").getAsLong() * 86400000L : Long.MIN_VALUE;
            int max = r.has("maxResults") ? r.get("maxResults").getAsInt() : Integer.MAX_VALUE;
            List<Trip> list = counted(u);
            Collections.reverse(list);
            for (Trip t : list)
                if (out.size() < max && t.start >= since && !exclude.contains(t.id)) out.add(journeyJson(t, subTypes));
        }
        return ok("", "journeys", out);
    }

    private Reply setRole(User u, JsonObject r) {
        // The role is kept by id even for a journey not uploaded yet, which a later upload picks
        // up; a known journey changes at once, which can move it into or out of the counted set.
        long id = r.get("phoneJourneyId").getAsLong();
        int role = r.get("journeyUserRole").getAsInt();
        u.roles.put(id, role);
        if (u.trips.containsKey(id)) u.trips.get(id).role = role;
        return ok("Journey role set");
    }

    private static int pendingRoles(User u) {
        // Counts accepted journeys whose role is still unset, below 0.
        int n = 0;
        for (Trip t : u.trips.values()) if (t.status == 1 && t.role < 0) n++;
        return n;
    }

    // ------------------------------------------------------------------ statistics, scores, badges, news feed

    private static double total(List<Trip> trips) {
        double d = 0;
        for (Trip t : trips) d += t.distance;
        return d;
    }

    /** User score: the distance-weighted mean JOURNEYSCORE of the counted journeys (-99 = none). */
    private static double score(List<Trip> trips) {
        return score(trips, 11);
    }

    /** The distance-weighted mean of one journey sub-score over the counted journeys (-99 = none). */
    private static double score(List<Trip> trips, int subScore) {
        double sum = 0, weight = 0;
        // Each journey weighs its distance in metres, but at least 1, so zero-length journeys
        // still count; e.g. 0.9 over 9,000 m and 0.5 over 1,000 m give (8,100 + 500) / 10,000 =
        // 0.86.
        for (Trip t : trips) { sum += t.subScores.get(subScore) * Math.max(t.distance, 1); weight += Math.max(t.distance, 1); }
        return weight == 0 ? -99 : round3(sum / weight);
    }

    /** Score stats (1 SCORE, 26 SPEEDING, 28 NIGHT_TIME_DRIVING, 33 DECELERATION, 43 ACCELERATION) by their journey sub-score. */
    private static final Map<Integer, Integer> SCORE_STATS = Map.of(1, 11, 26, 1, 28, 3, 33, 12, 43, 14);

    private JsonArray stats(User u, List<Integer> keys) {
        List<Trip> trips = counted(u);
        // All figures come from counted journeys; durations are in seconds and distances in
        // metres.
        double distance = total(trips), duration = 0, max = 0;
        Trip longest = null;
        long latest = 0;
        Set<String> days = new HashSet<>();
        for (Trip t : trips) {
            duration += (t.end - t.start) / 1000.0;
            max = Math.max(max, t.maxSpeed);
            if (longest == null || t.distance > longest.distance) longest = t;
            latest = Math.max(latest, t.end);
            // Days are distinct local start dates, the first ten characters of the gmt form.
            days.add(gmt(t.start, t.startOffset).substring(0, 10));
        }
        // The settings' threshold1 is the total distance, compared in metres, that key 3 needs.
        double threshold = data.getAsJsonObject("settings").get("threshold1").getAsDouble();
        JsonArray out = new JsonArray();
        // With no keys asked for, stats 1 to 12 are returned in that order.
        for (int key : keys.isEmpty() ? Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12) : keys) {
            double v;
            // The app's dials read a score the user does not have yet as a missing stat, not as -99.
            if (SCORE_STATS.containsKey(key) && trips.isEmpty()) continue;
            switch (key) {
                case 1: case 26: case 28: case 33: case 43: v = score(trips, SCORE_STATS.get(key)); break;
                case 2: v = distance; break;
                case 3: v = distance >= threshold ? 1 : 0; break;
                // Whole days since the latest journey ended, truncated by integer division; e.g.
                // 36 hours ago gives 1.
                case 4: v = trips.isEmpty() ? -99 : (System.currentTimeMillis() - latest) / 86400000L; break;
                case 5: v = days.size(); break;
                case 6: v = trips.size(); break;
                case 7: v = duration; break;
                case 8: v = trips.isEmpty() ? -99 : max; break;
                // Average speed in metres per second over all the driving time.
                case 9: v = duration > 0 ? distance / duration : -99; break;
                // Key 10 carries the longest journey's id as its value.
                case 10: v = longest == null ? -99 : longest.id; break;
                case 11: v = longest == null ? -99 : longest.distance; break;
                case 12: v = longest == null ? -99 : (longest.end - longest.start) / 1000.0; break;
                default: v = -99;
            }
            // Every value is rounded to three decimals.
            out.add(obj("key", key, "value", round3(v)));
        }
        return out;
    }

    private Reply driverScore(User u) {
        List<Trip> trips = counted(u);
        long latest = 0;
        // createDate is when the newest counted journey was received, not when it was driven.
        for (Trip t : trips) latest = Math.max(latest, t.received);
        // uiDriverScore is the user score times 100; with no counted journeys it and createDate
        // are null, so put leaves both keys out.
        return new Reply(200, obj("scoreType", "Score", "subScoreType", "Overall",
                "uiDriverScore", trips.isEmpty() ? null : (float) (score(trips) * 100), "createDate", trips.isEmpty() ? null : utc(latest),
                "scoreDetails", new JsonObject()));
    }

    private JsonObject journeyMeta(Trip t, boolean polyline) {
        // displayStatus is -999 for roles of 15 and up; nightTime is the share of night pulses
        // times the duration, e.g. 0.25 of 1,200 s gives 300 s; isSuppressible is true for any
        // journey not accepted.
        return obj("journeyId", String.valueOf(t.id), "sourceJourneyId", t.id, "displayStatus", t.role >= 15 ? -999 : t.status,
                "localStartDate", gmt(t.start, t.startOffset), "localEndDate", gmt(t.end, t.endOffset),
                "startPoint", t.startPoint, "endPoint", t.endPoint,
                "startCoordinate", obj("lat", t.startLat, "lng", t.startLng), "endCoordinate", obj("lat", t.endLat, "lng", t.endLng),
                "durationSeconds", (int) ((t.end - t.start) / 1000), "distanceMeters", (int) Math.round(t.distance),
                "routePolyline", polyline ? t.polyline : null, "invalidReason", t.invalidReason == 0 ? null : t.invalidReason,
                "displayInvalidReason", t.invalidText,
                "nightTime", (int) Math.round(t.nightFraction * (t.end - t.start) / 1000), "isSuppressible", t.status != 1);
    }

    private Reply journeyList(User u, Map<String, String> q) throws ParseException {
        // start_date is a plain date parsed in the JVM's default time zone and compared with
        // journey starts; without it every journey passes.
        long since = q.get("start_date") == null ? Long.MIN_VALUE : new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(q.get("start_date")).getTime();
        int max = q.get("max_results") == null ? Integer.MAX_VALUE : Integer.parseInt(q.get("max_results"));
        JsonArray out = new JsonArray();
        List<Trip> list = new ArrayList<>(u.trips.values());
        // Newest first by descending journey id, listing every journey, rejected and removed ones
        // included; only return_polyline=false leaves the polyline out.
        Collections.reverse(list);
        for (Trip t : list)
            if (out.size() < max && t.start >= since) out.add(journeyMeta(t, !"false".equals(q.get("return_polyline"))));
        return new Reply(200, out);
    }

    private Reply journeyDetails(User u, long id) {
        Trip t = u.trips.get(id);
        if (t == null) return new Reply(404, obj("resultcode", 0, "resultmessage", "No such journey."));
        JsonObject o = journeyMeta(t, true);
        JsonArray events = new JsonArray();
        for (JsonElement e : t.events) {
            JsonObject ev = e.getAsJsonObject();
            events.add(obj("eventType", ev.get("EventType"), "localDTM", ev.get("LocalDTM"), "limit", ev.get("Limit"),
                    "actual", ev.get("Actual"), "lat", ev.get("Latitude"), "lng", ev.get("Longitude")));
        }
        o.add("events", events);
        // The one speed sub-score is shown as both highway and local speeding; night time is the
        // percentage of night pulses.
        float speed = (float) (t.subScores.get(1) * 100);
        o.add("subScores", obj("uiPctAdjHardBraking", (float) (t.subScores.get(12) * 100), "uiPctAdjHighwaySpeeding", speed,
                "uiPctAdjLocalSpeeding", speed, "uiPctNightTimeDriving", (float) (t.nightFraction * 100)));
        // journeyUUID joins the user token and the journey id with a dash.
        o.addProperty("journeyUUID", u.token + "-" + t.id);
        return new Reply(200, o);
    }

    private Reply leaderboard(User u, Map<String, String> q) {
        List<User> ranked = new ArrayList<>();
        // Ranks only users with counted journeys, highest score first; List.sort is stable, so
        // ties keep creation order.
        for (User other : users.values()) if (!counted(other).isEmpty()) ranked.add(other);
        ranked.sort(Comparator.comparingDouble((User x) -> -score(counted(x))));
        // Defaults are five top entries and two neighbours on each side of the user.
        int top = q.get("max_top_results") == null ? 5 : Integer.parseInt(q.get("max_top_results"));
        int near = q.get("max_neighbour_results") == null ? 2 : Integer.parseInt(q.get("max_neighbour_results"));
        int mine = ranked.indexOf(u);
        JsonArray topRanks = new JsonArray(), userRanks = new JsonArray();
        for (int i = 0; i < ranked.size(); i++) {
            JsonObject rank = driverRank(ranked.get(i), i + 1, ranked.size(), ranked.get(i) == u);
            if (i < top) topRanks.add(rank);
            // Neighbours lie within near places of the user, the user included; e.g. the user at
            // index 4 with near 2 gets indexes 2 to 6.
            if (mine >= 0 && Math.abs(i - mine) <= near) userRanks.add(rank);
        }
        // UserRank is left out when the caller has no counted journeys.
        return new Reply(200, obj("TopRanks", topRanks, "UserRanks", userRanks,
                "UserRank", mine < 0 ? null : driverRank(u, mine + 1, ranked.size(), true), "LeaderboardSize", ranked.size()));
    }

    private static JsonObject driverRank(User u, int rank, int size, boolean isUser) {
        // The alias is the first name plus surname initial, e.g. "Sam B.", or "Driver" without a
        // first name; topPercentage is 100 × rank / size, so rank 2 of 8 gives 25.
        String alias = (u.firstname == null ? "Driver" : u.firstname) + (u.surname == null || u.surname.isEmpty() ? "" : " " + u.surname.charAt(0) + ".");
        return obj("telematicsId", u.token, "userId", u.id, "leaderboardAlias", alias, "region", u.region, "Rank", rank,
                "topPercentage", (float) (100.0 * rank / size), "Value", (float) (score(counted(u)) * 100), "Name", alias, "isUser", isUser);
    }

    /** Progress in percent towards the badge's target, the journey that reached it and when (that journey's end). */
    private Object[] badgeProgress(User u, JsonObject badge) {
        double target = badge.get("target").getAsDouble(), sum = 0;
        Trip reached = null;
        for (Trip t : counted(u)) {
            // Metric journeys adds 1 per journey, distance adds metres, and any other metric
            // counts journeys without events.
            switch (str(badge, "metric")) {
                case "journeys": sum += 1; break;
                case "distance": sum += t.distance; break;
                default: sum += t.events.size() == 0 ? 1 : 0;
            }
            // The reaching journey is the first, in ascending id order, at which the running sum
            // meets the target.
            if (reached == null && sum >= target) reached = t;
        }
        // Progress is a percentage capped at 100, e.g. 3 of a 5-journey target gives 60; the
        // journey id and date stay null until reached.
        return new Object[]{Math.min(100, round3(100 * sum / target)), reached == null ? null : reached.id, reached == null ? null : utc(reached.end)};
    }

    private Reply badges(User u, JsonObject r) {
        String since = str(r, "latestBadgeTimestamp");
        // Definitions are sent when the client has none (no timestamp or "0") or an older one;
        // progress for every badge is always sent.
        boolean sendDefinitions = since == null || "0".equals(since) || parseUtc(str(data, "badgeDefinitionsTimestamp")) > parseUtc(since);
        JsonArray definitions = new JsonArray(), progress = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("badges")) {
            JsonObject b = e.getAsJsonObject();
            JsonArray levels = new JsonArray();
            // Every badge has a single level at 100 percent.
            levels.add(100.0);
            if (sendDefinitions)
                definitions.add(obj("BadgeID", b.get("BadgeID"), "BadgeType", b.get("BadgeType"), "BadgeLevels", levels,
                        "BadgeDependencies", b.has("BadgeDependencies") ? b.get("BadgeDependencies") : new JsonArray()));
            Object[] p = badgeProgress(u, b);
            progress.add(obj("Progress", p[0], "BadgeID", b.get("BadgeID"), "LastLevelJourneyID", p[1], "LastLevelAchievedDTM", p[2]));
        }
        return ok("", "badgeDefinitions", definitions, "badgeProgress", progress, "badgeDefinitionsTimestamp", str(data, "badgeDefinitionsTimestamp"));
    }

    private Reply badgeList(User u) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("badges")) {
            JsonObject b = e.getAsJsonObject();
            Object[] p = badgeProgress(u, b);
            JsonArray levels = new JsonArray();
            levels.add(100.0);
            // PctComplete is Progress rounded to a whole number.
            out.add(obj("BadgeID", b.get("BadgeID"), "BadgeType", b.get("BadgeType"), "Progress", p[0], "PctComplete", (int) Math.round((Double) p[0]),
                    "LastLevelJourneyID", p[1], "LastLevelSourceJourneyId", p[1], "LastLevelAchievedDTM", p[2], "BadgeLevels", levels,
                    "BadgeDependencies", b.has("BadgeDependencies") ? b.get("BadgeDependencies") : new JsonArray()));
        }
        return new Reply(200, out);
    }

    /** Items: a welcome post (type 2, first), one per badge reached (type 4), one per journey not scored (type 6). */
    private Reply newsFeed(User u, JsonObject r) {
        // Bounds may be UTC text or epoch ms; a missing bound leaves that side open.
        long from = flexibleTime(str(r, "fromDate"), Long.MIN_VALUE), to = flexibleTime(str(r, "toDate"), Long.MAX_VALUE);
        // A maxRecords of 0 or below means no limit.
        int max = r.has("maxRecords") && r.get("maxRecords").getAsInt() > 0 ? r.get("maxRecords").getAsInt() : Integer.MAX_VALUE;
        List<JsonObject> items = new ArrayList<>();
        // A missing or unparseable registration date gives -1, raised to 0, so the welcome item is
        // dated at the epoch.
        long joined = Math.max(0, parseUtc(u.registered));
        items.add(newsItem(2, 1, joined, "Welcome", "Welcome to " + str(data, "clientName") + ". Your journeys and scores will appear here.", null, true));
        for (JsonElement e : data.getAsJsonArray("badges")) {
            JsonObject b = e.getAsJsonObject();
            Object[] p = badgeProgress(u, b);
            if (p[2] != null) {
                long at = parseUtc((String) p[2]);
                // Badge items use id 1000 + BadgeID and are dated at the end of the journey that
                // reached the badge.
                items.add(newsItem(4, 1000 + b.get("BadgeID").getAsLong(), at, "Badge achieved", "You earned the badge \"" + str(b, "name") + "\".", b.get("BadgeID").getAsLong(), false));
            }
        }
        for (Trip t : u.trips.values())
            if (t.status != 1) items.add(newsItem(6, t.id, t.received, "Journey not scored", t.invalidText, t.id, false));
        for (JsonObject report : u.invalidReports) {
            long at = report.get("received").getAsLong(), id = report.get("phoneJourneyId").getAsLong();
            items.add(newsItem(6, id, at, "Journey not scored", "The journey was not valid (reason " + str(report, "invalidJourneyReasonCode") + ").", id, false));
        }
        // Newest first, ordered by parsing back the DateTime text each item carries.
        items.sort(Comparator.comparingLong((JsonObject o) -> -parseUtc(str(o, "DateTime"))));
        JsonArray out = new JsonArray();
        for (JsonObject item : items) {
            long at = parseUtc(str(item, "DateTime"));
            // fromDate is exclusive and toDate inclusive; the cap applies after that filter.
            if (at > from && at <= to && out.size() < max) out.add(item);
        }
        return ok("", "newsFeedItems", out);
    }

    private static JsonObject newsItem(int type, long id, long at, String title, String article, Long contextId, boolean first) {
        // ItemLevel is 1 for badge items and left out otherwise; a null contextId is left out too.
        return obj("Article", article, "DateTime", utc(at), "ImageUrls", new JsonArray(), "InfoUrls", new JsonArray(), "ItemType", type,
                "Title", title, "Id", id, "Pinned", false, "ItemContextualId", contextId, "IsFirst", first, "ItemLevel", type == 4 ? 1 : null);
    }

    // ------------------------------------------------------------------ helpers

    private static Reply ok(String message, Object... kv) {
        // Success and failure both use HTTP 200, and resultcode 1 or 0 in the body tells them
        // apart; the extra arguments are key, value pairs added after the result fields.
        JsonObject o = obj("resultcode", 1, "resultmessage", message);
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return new Reply(200, o);
    }

    private static Reply fail(String message) {
        return new Reply(200, obj("resultcode", 0, "resultmessage", message));
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        // Arguments must alternate key and value, keys being strings.
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    private static void put(JsonObject o, String key, Object v) {
        // Null values are skipped, so the key is absent from the JSON rather than null; other
        // objects are stored as their toString text.
        if (v instanceof JsonElement) o.add(key, (JsonElement) v);
        else if (v instanceof Number) o.addProperty(key, (Number) v);
        else if (v instanceof Boolean) o.addProperty(key, (Boolean) v);
        else if (v != null) o.addProperty(key, v.toString());
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        // Gives null for a missing key or JSON null, the text of a primitive, and the JSON text of
        // an object or array.
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static List<Integer> intList(JsonObject o, String key) {
        List<Integer> out = new ArrayList<>();
        // A missing or non-array value gives an empty list.
        if (o.has(key) && o.get(key).isJsonArray()) for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsInt());
        return out;
    }

    private static List<Long> longList(JsonObject o, String key) {
        List<Long> out = new ArrayList<>();
        if (o.has(key) && o.get(key).isJsonArray()) for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsLong());
        return out;
    }

    private static List<Integer> ints(String csv) {
        List<Integer> out = new ArrayList<>();
        // Empty items are skipped, so "1,,3" gives [1, 3].
        if (csv != null) for (String s : csv.split(",")) if (!s.trim().isEmpty()) out.add(Integer.parseInt(s.trim()));
        return out;
    }

    private static JsonObject json(byte[] body) {
        String s = new String(body, StandardCharsets.UTF_8).trim();
        // An empty body or any JSON that is not an object gives an empty object; text that fails
        // to parse throws and ends as a 500.
        JsonElement e = s.isEmpty() ? null : JsonParser.parseString(s);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static Map<String, String> query(String raw) throws IOException {
        return decodePairs(raw, "UTF-8");
    }

    private static Map<String, String> form(HttpExchange ex, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        // The charset comes from the Content-Type parameter, else ISO-8859-1; the body becomes
        // text byte for byte, so percent escapes are decoded in that charset.
        String charset = type != null && type.toLowerCase(Locale.US).contains("charset=") ? type.substring(type.toLowerCase(Locale.US).indexOf("charset=") + 8).trim() : "ISO-8859-1";
        return decodePairs(new String(body, StandardCharsets.ISO_8859_1), charset);
    }

    private static Map<String, String> decodePairs(String raw, String charset) throws IOException {
        Map<String, String> out = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                // A pair without '=' or with an empty name is skipped, and a repeated name keeps
                // its last value.
                if (eq > 0) out.put(URLDecoder.decode(pair.substring(0, eq), charset), URLDecoder.decode(pair.substring(eq + 1), charset));
            }
        return out;
    }

    /** multipart/form-data parts by name (the app writes CRLF before each boundary and a closing "--"). */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) return parts;
        // The delimiter is "--" followed by the boundary parameter.
        byte[] delimiter = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> at = new ArrayList<>();
        outer:
        for (int i = 0; i + delimiter.length <= body.length; i++) {
            for (int j = 0; j < delimiter.length; j++) if (body[i + j] != delimiter[j]) continue outer;
            at.add(i);
        }
        // Each part lies between two delimiters, so what follows the last one, the closing "--",
        // never becomes a part.
        for (int k = 0; k + 1 < at.size(); k++) {
            int start = at.get(k) + delimiter.length, end = at.get(k + 1);
            String segment = new String(body, start, end - start, StandardCharsets.ISO_8859_1);
            // Part headers end at the first blank line; a part without one is skipped.
            int headerEnd = segment.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(segment.substring(0, headerEnd));
            // The CRLF before the next delimiter belongs to it, not to the content, and is
            // trimmed; e.g. a 10-byte file followed by CRLF gives 10 bytes.
            int contentEnd = segment.endsWith("\r\n") ? end - 2 : end;
            // A repeated part name keeps the last part.
            if (name.find()) parts.put(name.group(1), Arrays.copyOfRange(body, start + headerEnd + 4, Math.max(start + headerEnd + 4, contentEnd)));
        }
        return parts;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            // Lower-case hex, two digits per byte, which upload compares ignoring case.
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String utc(long epoch) {
        SimpleDateFormat f = new SimpleDateFormat(UTC, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Formats in UTC with no zone suffix; each call builds its own formatter, as
        // SimpleDateFormat is not thread-safe.
        return f.format(epoch);
    }

    /** UTC "yyyy-MM-dd'T'HH:mm:ss.SSS" to epoch ms; -1 when absent or unparseable. */
    private static long parseUtc(String s) {
        if (blank(s)) return -1;
        SimpleDateFormat f = new SimpleDateFormat(UTC, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // Text after the milliseconds is ignored by parse.
            return f.parse(s).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    /** The news feed may send a UTC date or plain epoch milliseconds. */
    private static long flexibleTime(String s, long fallback) {
        if (blank(s)) return fallback;
        // A string of digits only is taken as epoch ms; text that parses as neither falls back.
        if (s.matches("\\d+")) return Long.parseLong(s);
        long t = parseUtc(s);
        return t < 0 ? fallback : t;
    }

    /** The app's local time "yyyy-MM-dd'T'HH:mm:ss.SSSZ" (e.g. ...000+0100). */
    private static long parseLocal(String s) throws ParseException {
        // The Z pattern reads an offset such as +0100, so the result is the true epoch ms.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).parse(s.trim()).getTime();
    }

    private static String offset(String local) {
        String s = local.trim();
        // The last five characters, e.g. "+0100" from "...000+0100"; the text must end in that
        // offset form.
        return s.substring(s.length() - 5);
    }

    private static long offsetMillis(String offset) {
        int sign = offset.charAt(0) == '-' ? -1 : 1;
        // Example: "+0130" gives 3,600,000 + 30 × 60,000 = 5,400,000 ms, and "-0500" gives
        // -18,000,000.
        return sign * (Integer.parseInt(offset.substring(1, 3)) * 3600000L + Integer.parseInt(offset.substring(3, 5)) * 60000L);
    }

    /** Journey dates in the only form the app parses: "2024-05-01T08:30:00.000GMT+01:00". */
    private static String gmt(long epoch, String offset) {
        // "+0100" becomes zone GMT+01:00; the time is formatted in that zone and the zone
        // appended, so 07:30 UTC gives 08:30:00.000GMT+01:00.
        String zone = "GMT" + offset.substring(0, 3) + ":" + offset.substring(3, 5);
        SimpleDateFormat f = new SimpleDateFormat(UTC, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone(zone));
        return f.format(epoch) + zone;
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Haversine great-circle distance on a sphere of radius 6,371,000 m; 0.001 degrees of
        // latitude is about 111 m.
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Google encoded polyline (precision 5), as PolyUtil.decode reads it. */
    private static String polyline(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            // Points are rounded to 1e-5 degrees and encoded as steps from the previous kept
            // point.
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            // After the first point, a point equal to the last one is dropped, as a zero step adds
            // nothing to the line.
            if (sb.length() > 0 && lat == lastLat && lng == lastLng) continue;
            encode(lat - lastLat, sb);
            encode(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encode(long v, StringBuilder sb) {
        // Zig-zag step: the value is shifted left and negatives inverted, so -1 becomes 1 and 1
        // becomes 2.
        v = v < 0 ? ~(v << 1) : v << 1;
        // Five-bit groups, lowest first, each but the last with the 0x20 continuation bit, all
        // offset by 63; e.g. a step of 1 encodes as "A", -1 as "@" and 32 as "_A".
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    private static double clamp(double v) {
        // Keeps a sub-score within 0..1.
        return Math.max(0, Math.min(1, v));
    }

    private static double round3(double v) {
        // Rounds half up to three decimals, e.g. 0.12345 gives 0.123 and 0.1236 gives 0.124.
        return Math.round(v * 1000) / 1000.0;
    }

    /** What a user has uploaded, in order: "<file type>/<file name>" with the bytes as received. */
    public synchronized List<Map.Entry<String, byte[]>> uploads(String login) {
        List<Map.Entry<String, byte[]>> out = new ArrayList<>();
        User u = findUser(login);
        // Keys read "type/name", with null as the name for an upload sent without fn.
        if (u != null) for (Stored f : u.files) out.add(new java.util.AbstractMap.SimpleEntry<>(f.type + "/" + f.name, f.bytes));
        return out;
    }

    /** For checks: how many files of an upload type (1 journey, 5 log) a user has sent. */
    public synchronized long received(String login, int type) {
        User u = findUser(login);
        // Counts stored files, journeys that failed to parse included; anonymous logs are not
        // counted.
        return u == null ? 0 : u.files.stream().filter(f -> f.type == type).count();
    }

    /** For checks: the role a user set for a journey (null when none was set). */
    public synchronized Integer role(String login, long journeyId) {
        User u = findUser(login);
        // Reads the setRole record, not the role a journey took from its file.
        return u == null ? null : u.roles.get(journeyId);
    }

    /** The log archives the app uploaded for this user (/device/log), each under its logDetails JSON. */
    public synchronized Map<String, byte[]> logs(String login) {
        Map<String, byte[]> out = new LinkedHashMap<>();
        User u = findUser(login);
        // A log sent without logDetails is keyed null, and a later log with the same details
        // replaces the earlier one.
        if (u != null) for (Stored f : u.files) if (f.name.equals("log")) out.put(f.headers.get("logDetails"), f.bytes);
        return out;
    }

    /** Names of the files of a type (1 journey, 3 incident, 4 event alert, 5 log) that users uploaded. */
    public synchronized List<String> uploads(int type) {
        List<String> out = new ArrayList<>();
        // Covers all users in creation order but not anonymous logs; names may be null.
        for (User u : users.values()) for (Stored f : u.files) if (f.type == type) out.add(f.name);
        return out;
    }
}
