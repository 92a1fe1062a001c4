// Stand-in for the app's REST server (not served here): an in-memory HTTP server on 127.0.0.1 that answers the Belbevan API, the news feed, the weather lookup and Google's user info.
package com.belbevan.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Keeps every account, log, prescription, message, team relation and activity in memory for the
 * life of the instance. JSON is snake_case with times in seconds. Logged-in calls need the
 * X-AU-TOKEN header that login or account creation handed out; the api_key parameter and the
 * X-SRC-TOKEN header are ignored.
 * <p/>
 * For the app: set the system property belbevan.endpoint to {@link #getBaseUrl()},
 * belbevan.rss.url to getBaseUrl() + "rss", belbevan.weather.url to getBaseUrl() + "weather" and
 * belbevan.google.userinfo.url to getBaseUrl() + "oauth2/v1/userinfo".
 */
public class StubServer {

    private static final Set<String> LOG_TYPES = new HashSet<>(Arrays.asList("DoseLog", "PainLog", "WeightLog",
            "ExerciseLog", "TherapyLog", "AmbientalLog", "MoodLog", "BloodPressureLog"));
    private static final Set<String> PRESCRIPTION_TYPES = new HashSet<>(Arrays.asList("DosePrescription",
            "PainPrescription", "WeightPrescription", "ExercisePrescription", "TherapyPrescription",
            "AmbientalPrescription"));
    /** Fields the server owns; a client's copy of them is dropped. */
    private static final List<String> SERVER_FIELDS = Arrays.asList("id", "platform_id", "upload_status",
            "is_deleted_locally", "username", "timestamp");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    /** The same rule as the app's sign-up form. */
    private static final Pattern PASSWORD = Pattern.compile("^((?=.*\\d)(?=.*[a-z]).{8,20})$");
    /** Google id tokens of the Play-services stand-in are this prefix and the account e-mail. */
    private static final String GOOGLE_TOKEN_PREFIX = "google:";
    private static final String ACCEPTED = "accepted";
    private static final String OFFERED = "offered";
    private static final String REQUESTED = "requested";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final class UserRecord {
        String username;
        String email;
        String password;
        String name;
        String type;
        String timezone;
        String locale;
        String avatar;
        String thumb;
        String function;
        String organization;
        long createdAt;
        long timestamp;
        int avatarVersion;
    }

    private static final class Upload {
        final String contentType;
        final byte[] data;

        Upload(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    private static final class Request {
        String method;
        String[] path;
        Map<String, String> query = new HashMap<>();
        String contentType;
        String authToken;
        String host;
        byte[] body;
    }

    private static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, JsonElement json) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final class HttpError extends RuntimeException {
        final int status;
        final JsonElement body;

        HttpError(int status, JsonElement body) {
            super(String.valueOf(status));
            this.status = status;
            this.body = body;
        }

        HttpError(int status, String message) {
            this(status, message(false, message));
        }
    }

    private HttpServer mServer;
    private ExecutorService mExecutor;

    private final Map<String, UserRecord> mUsers = new LinkedHashMap<>();
    private final Map<String, String> mTokens = new HashMap<>();
    private final Map<Long, JsonObject> mLogs = new LinkedHashMap<>();
    private final Map<Long, JsonObject> mPrescriptions = new LinkedHashMap<>();
    private final Map<Long, JsonObject> mMessages = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> mActivities = new HashMap<>();
    /** Team relations: owner + "\n" + member → offered, requested or accepted. */
    private final Map<String, String> mTeams = new HashMap<>();
    /** Last team change between two users, keyed by the sorted pair. */
    private final Map<String, Long> mTeamChanges = new HashMap<>();
    /** Push token → subscription id. */
    private final Map<String, String> mSubscriptions = new HashMap<>();
    private final Map<String, Upload> mUploads = new HashMap<>();
    private long mNextId = 1;

    /**
     * Listens on 127.0.0.1; port 0 takes any free port.
     */
    public synchronized void start(int port) throws IOException {
        if (mServer != null) {
            throw new IllegalStateException("Already started");
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mExecutor = Executors.newCachedThreadPool(runnable -> {
            final Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public synchronized int getPort() {
        return mServer.getAddress().getPort();
    }

    /**
     * "http://127.0.0.1:PORT/": the app joins relative avatar paths to it without a separator.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mExecutor.shutdownNow();
            mServer = null;
            mExecutor = null;
        }
    }

    //<editor-fold desc="HTTP">

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            final Request request = read(exchange);
            synchronized (this) {
                reply = route(request);
            }
        } catch (HttpError e) {
            reply = Reply.json(e.status, e.body);
        } catch (RuntimeException e) {
            reply = Reply.json(500, message(false, e.toString()));
        }
        if (reply.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        }
        final boolean empty = reply.body == null || reply.body.length == 0 || reply.status == 304
                || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    private static Request read(HttpExchange exchange) throws IOException {
        final Request request = new Request();
        request.method = exchange.getRequestMethod().toUpperCase(Locale.US);
        final String path = exchange.getRequestURI().getPath();
        final List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        request.path = segments.toArray(new String[0]);
        final String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                final int eq = pair.indexOf('=');
                final String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                if (!key.isEmpty()) {
                    request.query.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }
        request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        request.authToken = exchange.getRequestHeaders().getFirst("X-AU-TOKEN");
        request.host = exchange.getRequestHeaders().getFirst("Host");
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            final byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
        request.body = out.toByteArray();
        return request;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    private Reply route(Request r) {
        final String[] p = r.path;
        if (p.length == 0) {
            throw new HttpError(404, "Not found");
        }
        switch (p[0]) {
            case "uploads":
                method(r, "GET");
                final Upload upload = mUploads.get(String.join("/", p));
                if (upload == null) {
                    throw new HttpError(404, "Not found");
                }
                return new Reply(200, upload.contentType, upload.data);
            case "rss":
                method(r, "GET");
                return new Reply(200, "application/rss+xml; charset=utf-8",
                        DataFiles.text("rss.xml").replace("{base}", baseUrl(r)).getBytes(StandardCharsets.UTF_8));
            case "media":
                method(r, "GET");
                // {base}media/therapies/NAME.jpg and {base}media/news/NAME.jpg, named by therapies.json
                // and rss.xml: plain placeholder images beside the other data files.
                if (p.length == 3 && p[2].endsWith(".jpg")) {
                    try (InputStream in = StubServer.class.getResourceAsStream("data/" + p[2])) {
                        if (in != null) {
                            return new Reply(200, "image/jpeg", in.readAllBytes());
                        }
                    } catch (IOException e) {
                        throw new IllegalStateException(e);
                    }
                }
                break;
            case "weather":
                method(r, "GET");
                return weather(r);
            case "oauth2":
                method(r, "GET");
                if (p.length == 3 && "userinfo".equals(p[2])) {
                    return googleUserInfo(r);
                }
                break;
            case "api":
                if (p.length > 1) {
                    return routeApi(r, p);
                }
                break;
        }
        throw new HttpError(404, "Not found");
    }

    private Reply routeApi(Request r, String[] p) {
        switch (p[1]) {
            case "login":
                method(r, "POST");
                return login(r);
            case "logout":
                method(r, "DELETE");
                return logout(r);
            case "account":
                if ("POST".equals(r.method)) {
                    return createAccount(r);
                }
                if ("GET".equals(r.method)) {
                    return Reply.json(200, accountJson(mUsers.get(auth(r))));
                }
                method(r, "PUT");
                return updateAccount(r, auth(r));
            case "logs":
            case "prescriptions":
                return routeOwned(r, p, auth(r));
            case "planned":
                method(r, "GET");
                return planned(r, auth(r));
            case "messages":
                return routeMessages(r, p, auth(r));
            case "activity":
                method(r, "GET");
                return activity(r, auth(r));
            case "followers":
            case "followeds":
                return routeTeams(r, p, auth(r));
            case "catalogs":
                method(r, "GET");
                if (p.length == 3) {
                    return catalog(r, p[2]);
                }
                break;
            case "subscriptions":
                method(r, "POST");
                return subscribe(r);
            case "people":
                method(r, "GET");
                if (p.length == 3 && "search".equals(p[2])) {
                    return search(r, auth(r));
                }
                break;
        }
        throw new HttpError(404, "Not found");
    }

    private static void method(Request r, String method) {
        if (!method.equals(r.method)) {
            throw new HttpError(405, "Method not allowed");
        }
    }

    /**
     * The user of the X-AU-TOKEN header; 401 when it is missing or unknown.
     */
    private String auth(Request r) {
        final String username = r.authToken == null ? null : mTokens.get(r.authToken);
        if (username == null || !mUsers.containsKey(username)) {
            throw new HttpError(401, "Unauthorized");
        }
        return username;
    }

    private static String baseUrl(Request r) {
        return "http://" + (r.host != null ? r.host : "127.0.0.1") + "/";
    }

    private static JsonObject body(Request r) {
        try {
            final JsonElement json = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8));
            if (json.isJsonObject()) {
                return json.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            // answered below
        }
        throw new HttpError(422, "A JSON object is expected");
    }

    private static JsonObject message(boolean success, String message) {
        final JsonObject json = new JsonObject();
        json.addProperty("success", success);
        json.addProperty("message", message);
        return json;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String string(JsonObject json, String name) {
        final JsonElement element = json.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static Long longParam(Request r, String name) {
        final String value = r.query.get(name);
        if (isEmpty(value)) {
            return null;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new HttpError(422, "Invalid " + name);
        }
    }

    //</editor-fold>

    //<editor-fold desc="Accounts and sessions">

    private Reply login(Request r) {
        final JsonObject body = body(r);
        final UserRecord user;
        if (body.has("id_token") || "google".equals(string(body, "provider"))) {
            final String email = emailOfGoogleToken(string(body, "id_token"));
            if (email == null) {
                throw new HttpError(422, "Invalid Google id token");
            }
            user = findByEmail(email);
            if (user == null) {
                throw new HttpError(404, "No account for this Google user");
            }
        } else {
            final String login = string(body, "login");
            final String password = string(body, "password");
            UserRecord found = login == null ? null : findByEmail(login);
            if (found == null && login != null) {
                found = mUsers.get(login);
            }
            if (found == null || found.password == null || !found.password.equals(password)) {
                throw new HttpError(401, "Invalid login or password");
            }
            user = found;
        }
        final JsonObject json = message(true, "Signed in");
        json.addProperty("auth_token", newToken(user.username));
        json.addProperty("login", user.email);
        return Reply.json(200, json);
    }

    private Reply logout(Request r) {
        final String token = !isEmpty(r.query.get("auth_token")) ? r.query.get("auth_token") : r.authToken;
        if (token == null || mTokens.remove(token) == null) {
            throw new HttpError(401, "Unauthorized");
        }
        if (!isEmpty(r.query.get("src_token"))) {
            mSubscriptions.remove(r.query.get("src_token"));
        }
        return Reply.json(200, message(true, "Signed out"));
    }

    /**
     * Multipart: name, email, password, timezone, locale [, avatar file, organization, function],
     * or for Google id_token, provider, name, avatar (a URL), timezone, locale. 422 for invalid
     * data, 403 when the e-mail already has an account (RegisterFragment reads 403 as "already
     * exists").
     */
    private Reply createAccount(Request r) {
        final Map<String, Multipart.Part> parts = parts(r);
        final UserRecord user = new UserRecord();
        final String idToken = text(parts, "id_token");
        if (!isEmpty(idToken) || "google".equals(text(parts, "provider"))) {
            user.email = emailOfGoogleToken(idToken);
            if (user.email == null) {
                throw new HttpError(422, "Invalid Google id token");
            }
            user.name = !isEmpty(text(parts, "name")) ? text(parts, "name").trim() : user.email.substring(0, user.email.indexOf('@'));
            final String avatar = text(parts, "avatar");
            if (avatar != null && (avatar.startsWith("http://") || avatar.startsWith("https://"))) {
                user.avatar = avatar;
                user.thumb = avatar;
            }
        } else {
            user.name = text(parts, "name");
            user.email = text(parts, "email");
            user.password = text(parts, "password");
            if (isEmpty(user.name)) {
                throw new HttpError(422, "Name can't be blank");
            }
            if (user.email == null || !EMAIL.matcher(user.email.trim()).matches()) {
                throw new HttpError(422, "Invalid e-mail");
            }
            if (user.password == null || !PASSWORD.matcher(user.password).matches()) {
                throw new HttpError(422, "Invalid password");
            }
            user.name = user.name.trim();
            user.email = user.email.trim();
        }
        if (findByEmail(user.email) != null) {
            throw new HttpError(403, "Account already exists");
        }
        user.username = newUsername(user.email);
        user.timezone = text(parts, "timezone");
        user.locale = text(parts, "locale");
        user.organization = emptyToNull(text(parts, "organization"));
        user.function = emptyToNull(text(parts, "function"));
        user.type = user.organization != null || user.function != null ? "Professional" : "Individual";
        user.createdAt = now();
        user.timestamp = user.createdAt;
        storeAvatar(user, parts.get("avatar"));
        mUsers.put(user.username, user);
        record(user.username, user.username, null, "Account", "Account", null, "create", "/api/account",
                user.name + " created an account");
        final JsonObject json = accountJson(user);
        json.addProperty("auth_token", newToken(user.username));
        return Reply.json(201, json);
    }

    /**
     * Multipart: name, email [, password] [, avatar file]. The app deletes its account row on 404
     * and 422, so a rejected edit answers 409 with the stored account, which the app merges back.
     */
    private Reply updateAccount(Request r, String username) {
        final UserRecord user = mUsers.get(username);
        final Map<String, Multipart.Part> parts = parts(r);
        final String name = text(parts, "name");
        final String email = text(parts, "email");
        final String password = text(parts, "password");
        final UserRecord owner = email == null ? null : findByEmail(email.trim());
        if ((name != null && isEmpty(name))
                || (email != null && (!EMAIL.matcher(email.trim()).matches() || (owner != null && owner != user)))
                || (password != null && !PASSWORD.matcher(password).matches())) {
            throw new HttpError(409, accountJson(user));
        }
        if (name != null) {
            user.name = name.trim();
        }
        if (email != null) {
            user.email = email.trim();
        }
        if (password != null) {
            user.password = password;
        }
        storeAvatar(user, parts.get("avatar"));
        user.timestamp = now();
        record(username, username, null, "Account", "Account", null, "update", "/api/account",
                user.name + " updated the account");
        return Reply.json(200, accountJson(user));
    }

    private static Map<String, Multipart.Part> parts(Request r) {
        final Map<String, Multipart.Part> parts = Multipart.parse(r.contentType, r.body);
        if (parts == null) {
            throw new HttpError(422, "A multipart/form-data body is expected");
        }
        return parts;
    }

    private static String text(Map<String, Multipart.Part> parts, String name) {
        final Multipart.Part part = parts.get(name);
        return part == null || part.filename != null ? null : part.text();
    }

    private static String emptyToNull(String text) {
        return isEmpty(text) ? null : text.trim();
    }

    /**
     * An uploaded avatar file is served at uploads/avatars/...: a path without a leading slash, as
     * the app appends it to its endpoint. The thumb is the same image.
     */
    private void storeAvatar(UserRecord user, Multipart.Part part) {
        if (part == null || part.filename == null || part.data.length == 0) {
            return;
        }
        user.avatarVersion++;
        final String path = "uploads/avatars/" + user.username + "-" + user.avatarVersion + ".jpg";
        final String thumb = "uploads/avatars/" + user.username + "-" + user.avatarVersion + "-thumb.jpg";
        final String type = part.contentType == null || "image/jpg".equals(part.contentType) ? "image/jpeg" : part.contentType;
        mUploads.put(path, new Upload(type, part.data));
        mUploads.put(thumb, new Upload(type, part.data));
        user.avatar = path;
        user.thumb = thumb;
    }

    /**
     * Google's user info (oauth2/v1/userinfo) for an access token of the Play-services stand-in.
     * No Google profiles are kept, so the name is made from the e-mail's local part ("ann.lee"
     * gives "Ann Lee") and there is no picture. 401 for any other token, as Google answers.
     */
    private static Reply googleUserInfo(Request r) {
        // Google also accepts the access token as a Bearer Authorization header. Here only the
        // access_token query parameter is read, so a token sent in the header alone gets 401.
        final String email = emailOfGoogleToken(r.query.get("access_token"));
        if (email == null) {
            // Google's 401 body is an error object holding code, message and an errors list. Here
            // it has the success/message shape that message() builds, with only the text matching.
            throw new HttpError(401, "Invalid Credentials");
        }
        final StringBuilder name = new StringBuilder();
        for (String word : email.substring(0, email.indexOf('@')).split("[._-]+")) {
            if (!word.isEmpty()) {
                name.append(name.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0)))
                        .append(word.substring(1));
            }
        }
        // Google's answer also carries id, verified_email, given_name and family_name. This one
        // has only email and name, so a client reading the others gets nothing.
        final JsonObject json = new JsonObject();
        json.addProperty("email", email);
        json.addProperty("name", name.toString());
        return Reply.json(200, json);
    }

    private static String emailOfGoogleToken(String idToken) {
        if (idToken == null || !idToken.startsWith(GOOGLE_TOKEN_PREFIX)) {
            return null;
        }
        final String email = idToken.substring(GOOGLE_TOKEN_PREFIX.length()).trim();
        return EMAIL.matcher(email).matches() ? email : null;
    }

    private UserRecord findByEmail(String email) {
        for (UserRecord user : mUsers.values()) {
            if (user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    /**
     * The e-mail's local part reduced to letters, digits, "." and "_", numbered when taken.
     */
    private String newUsername(String email) {
        String base = email.substring(0, email.indexOf('@')).toLowerCase(Locale.US).replaceAll("[^a-z0-9._]", "");
        if (base.isEmpty()) {
            base = "user";
        }
        String username = base;
        for (int i = 2; mUsers.containsKey(username); i++) {
            username = base + i;
        }
        return username;
    }

    private String newToken(String username) {
        final String token = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(token, username);
        return token;
    }

    private JsonObject accountJson(UserRecord user) {
        final JsonObject json = userJson(user);
        json.addProperty("email", user.email);
        json.addProperty("timezone", user.timezone);
        json.addProperty("locale", user.locale);
        json.addProperty("visible", true);
        json.addProperty("combo_alarm", false);
        json.addProperty("created_at", user.createdAt);
        return json;
    }

    private static JsonObject userJson(UserRecord user) {
        final JsonObject json = new JsonObject();
        json.addProperty("username", user.username);
        json.addProperty("name", user.name);
        json.addProperty("type", user.type);
        json.addProperty("avatar", user.avatar);
        json.addProperty("thumb", user.thumb);
        json.addProperty("function", user.function);
        json.addProperty("organization", user.organization);
        json.addProperty("timestamp", user.timestamp);
        return json;
    }

    private Reply search(Request r, String username) {
        final String q = r.query.get("q") == null ? "" : r.query.get("q").trim().toLowerCase(Locale.ROOT);
        final JsonArray result = new JsonArray();
        if (!q.isEmpty()) {
            for (UserRecord user : mUsers.values()) {
                if (!user.username.equals(username)
                        && (user.name.toLowerCase(Locale.ROOT).contains(q) || user.username.contains(q)
                        || user.email.equalsIgnoreCase(q))) {
                    result.add(userJson(user));
                }
            }
        }
        return Reply.json(200, result);
    }

    private Reply subscribe(Request r) {
        final String token = string(body(r), "token");
        if (isEmpty(token)) {
            throw new HttpError(422, "A token is expected");
        }
        String id = mSubscriptions.get(token);
        if (id == null) {
            id = String.valueOf(mNextId++);
            mSubscriptions.put(token, id);
        }
        final JsonObject json = new JsonObject();
        json.addProperty("id", id);
        return Reply.json(201, json);
    }

    //</editor-fold>

    //<editor-fold desc="Logs and prescriptions">

    private Reply routeOwned(Request r, String[] p, String username) {
        final boolean logs = "logs".equals(p[1]);
        final Map<Long, JsonObject> store = logs ? mLogs : mPrescriptions;
        if (p.length == 2) {
            if ("GET".equals(r.method)) {
                final Long from = logs ? longParam(r, "tstart") : null;
                final Long to = logs ? longParam(r, "tend") : null;
                final JsonArray result = new JsonArray();
                for (JsonObject item : store.values()) {
                    if (username.equals(string(item, "username"))) {
                        final long at = item.has("happened_at") ? item.get("happened_at").getAsLong() : 0;
                        if ((from == null || at >= from) && (to == null || at <= to)) {
                            result.add(item);
                        }
                    }
                }
                return Reply.json(200, result);
            }
            method(r, "POST");
            final JsonObject item = clean(body(r), logs);
            item.addProperty("id", mNextId++);
            item.addProperty("username", username);
            if (!item.has("created_at") || item.get("created_at").getAsLong() <= 0) {
                item.addProperty("created_at", now());
            }
            item.addProperty("timestamp", now());
            store.put(item.get("id").getAsLong(), item);
            recordChange(username, item, logs, "create");
            return Reply.json(201, item);
        }
        if (p.length != 3) {
            throw new HttpError(404, "Not found");
        }
        final JsonObject stored = owned(store, p[2], username);
        if ("DELETE".equals(r.method)) {
            store.remove(stored.get("id").getAsLong());
            recordChange(username, stored, logs, "destroy");
            return Reply.json(200, stored);
        }
        method(r, "PUT");
        final JsonObject item = clean(body(r), logs);
        item.add("id", stored.get("id"));
        item.addProperty("username", username);
        item.add("created_at", stored.get("created_at"));
        item.addProperty("timestamp", now());
        store.put(item.get("id").getAsLong(), item);
        recordChange(username, item, logs, "update");
        return Reply.json(200, item);
    }

    private static JsonObject owned(Map<Long, JsonObject> store, String id, String username) {
        JsonObject item;
        try {
            item = store.get(Long.parseLong(id));
        } catch (NumberFormatException e) {
            item = null;
        }
        if (item == null || !username.equals(string(item, "username"))) {
            throw new HttpError(404, "Not found");
        }
        return item;
    }

    /**
     * Drops the server's fields and checks the type (422). An ambient log sent with only a location
     * gets its pressure from the weather data.
     */
    private static JsonObject clean(JsonObject body, boolean log) {
        final JsonObject item = body.deepCopy();
        for (String field : SERVER_FIELDS) {
            item.remove(field);
        }
        final String type = string(item, "type");
        if (type == null || !(log ? LOG_TYPES : PRESCRIPTION_TYPES).contains(type)) {
            throw new HttpError(422, "Invalid type");
        }
        if (type.startsWith("Dose") && isEmpty(string(item, "medication"))) {
            throw new HttpError(422, "Medication can't be blank");
        }
        if (log) {
            if (!item.has("happened_at") || item.get("happened_at").isJsonNull() || item.get("happened_at").getAsLong() <= 0) {
                item.addProperty("happened_at", now());
            }
            if ("AmbientalLog".equals(type) && isEmpty(string(item, "amount"))
                    && item.has("latitude") && item.has("longitude")) {
                final JsonObject main = nearestStation(item.get("latitude").getAsDouble(),
                        item.get("longitude").getAsDouble()).getAsJsonObject("main");
                item.addProperty("amount", (main.has("grnd_level") ? main.get("grnd_level") : main.get("pressure")).getAsString());
                item.addProperty("units", "millibar");
            }
        }
        return item;
    }

    private void recordChange(String username, JsonObject item, boolean log, String verb) {
        final String type = string(item, "type");
        final String medication = string(item, "medication");
        final String past = "create".equals(verb) ? "added" : "update".equals(verb) ? "changed" : "removed";
        record(username, username, null, log ? "HealthLog" : "Prescription", type, item.get("id").getAsLong(), verb,
                (log ? "/api/logs/" : "/api/prescriptions/") + item.get("id").getAsLong(),
                mUsers.get(username).name + " " + past + " " + humanType(type)
                        + (isEmpty(medication) ? "" : " (" + medication + ")"));
    }

    /** "BloodPressureLog" → "a blood pressure log". */
    private static String humanType(String type) {
        final String words = type.replaceAll("([a-z])([A-Z])", "$1 $2").toLowerCase(Locale.US);
        return ("aeiou".indexOf(words.charAt(0)) >= 0 ? "an " : "a ") + words;
    }

    private Reply planned(Request r, String username) {
        Long from = longParam(r, "tstart");
        Long to = longParam(r, "tend");
        if (from == null) {
            from = now();
        }
        if (to == null) {
            to = from + 30L * 24 * 3600;
        }
        final List<JsonObject> prescriptions = new ArrayList<>();
        for (JsonObject prescription : mPrescriptions.values()) {
            if (username.equals(string(prescription, "username"))) {
                prescriptions.add(prescription);
            }
        }
        final List<JsonObject> logs = new ArrayList<>();
        for (JsonObject log : mLogs.values()) {
            if (username.equals(string(log, "username"))) {
                logs.add(log);
            }
        }
        return Reply.json(200, PlannedDoses.compute(prescriptions, logs, from, to, r.query.get("medication")));
    }

    //</editor-fold>

    //<editor-fold desc="Messages">

    private Reply routeMessages(Request r, String[] p, String username) {
        if (p.length == 2) {
            if ("GET".equals(r.method)) {
                return listMessages(r, username);
            }
            method(r, "POST");
            final JsonObject body = body(r);
            final String to = string(body, "to");
            final String text = string(body, "text");
            if (to == null || !mUsers.containsKey(to) || to.equals(username)) {
                throw new HttpError(422, "Unknown recipient");
            }
            if (isEmpty(text)) {
                throw new HttpError(422, "Text can't be blank");
            }
            final JsonObject message = new JsonObject();
            message.addProperty("id", mNextId++);
            message.addProperty("type", "Message");
            message.addProperty("from", username);
            message.addProperty("to", to);
            message.addProperty("text", text);
            message.addProperty("read", false);
            final long happenedAt = body.has("happened_at") && !body.get("happened_at").isJsonNull()
                    && body.get("happened_at").getAsLong() > 0 ? body.get("happened_at").getAsLong() : now();
            message.addProperty("happened_at", happenedAt);
            message.addProperty("created_at", now());
            message.addProperty("timestamp", now());
            mMessages.put(message.get("id").getAsLong(), message);
            recordMessage(username, to, message, "create", mUsers.get(username).name + " sent a message to " + mUsers.get(to).name);
            return Reply.json(201, messageJson(message, true));
        }
        JsonObject message;
        try {
            message = mMessages.get(Long.parseLong(p[2]));
        } catch (NumberFormatException e) {
            message = null;
        }
        if (message == null || !(username.equals(string(message, "from")) || username.equals(string(message, "to")))) {
            throw new HttpError(404, "Not found");
        }
        if (p.length == 3) {
            // Either side may delete a message; it is gone for both.
            method(r, "DELETE");
            mMessages.remove(message.get("id").getAsLong());
            final String other = username.equals(string(message, "from")) ? string(message, "to") : string(message, "from");
            recordMessage(username, other, message, "destroy", mUsers.get(username).name + " deleted a message");
            return Reply.json(200, messageJson(message, true));
        }
        if (p.length == 4 && "read".equals(p[3])) {
            method(r, "PUT");
            if (!username.equals(string(message, "to"))) {
                throw new HttpError(403, "Only the recipient can flag a message as read");
            }
            if (!message.get("read").getAsBoolean()) {
                message.addProperty("read", true);
                message.addProperty("timestamp", now());
            }
            return Reply.json(200, messageJson(message, true));
        }
        throw new HttpError(404, "Not found");
    }

    /**
     * Filters: read=true|false, only=received|sent, timestamp (seconds: sent at or after it),
     * verbose=true adds user_from and user_to.
     */
    private Reply listMessages(Request r, String username) {
        final String read = r.query.get("read");
        final String only = r.query.get("only");
        final Long since = longParam(r, "timestamp");
        final boolean verbose = "true".equals(r.query.get("verbose"));
        final JsonArray result = new JsonArray();
        for (JsonObject message : mMessages.values()) {
            final boolean received = username.equals(string(message, "to"));
            final boolean sent = username.equals(string(message, "from"));
            if ((received || sent)
                    && (!"received".equals(only) || received)
                    && (!"sent".equals(only) || sent)
                    && (isEmpty(read) || Boolean.parseBoolean(read) == message.get("read").getAsBoolean())
                    && (since == null || message.get("happened_at").getAsLong() >= since)) {
                result.add(messageJson(message, verbose));
            }
        }
        return Reply.json(200, result);
    }

    private JsonObject messageJson(JsonObject message, boolean verbose) {
        final JsonObject json = message.deepCopy();
        json.addProperty("username", string(message, "from"));
        if (verbose) {
            json.add("user_from", userJson(mUsers.get(string(message, "from"))));
            json.add("user_to", userJson(mUsers.get(string(message, "to"))));
        }
        return json;
    }

    private void recordMessage(String actor, String other, JsonObject message, String verb, String human) {
        final long id = message.get("id").getAsLong();
        for (String owner : new String[]{actor, other}) {
            record(owner, actor, other, "Message", "Message", id, verb, "/api/messages/" + id, human);
        }
    }

    //</editor-fold>

    //<editor-fold desc="Teams">

    /**
     * followers: the viewer's team (PUT offers a place or accepts a request, DELETE removes).
     * followeds: the teams the viewer is in (PUT accepts an offer or asks to join, DELETE leaves).
     */
    private Reply routeTeams(Request r, String[] p, String username) {
        final boolean followers = "followers".equals(p[1]);
        if (p.length == 2) {
            method(r, "GET");
            final String status = r.query.get("status");
            final JsonArray result = new JsonArray();
            for (UserRecord other : mUsers.values()) {
                final String state = followers ? mTeams.get(username + "\n" + other.username)
                        : mTeams.get(other.username + "\n" + username);
                if (state != null && (isEmpty(status) || status.equalsIgnoreCase(state))) {
                    result.add(contactJson(username, other));
                }
            }
            return Reply.json(200, result);
        }
        if (p.length != 3) {
            throw new HttpError(404, "Not found");
        }
        final UserRecord other = mUsers.get(p[2]);
        if (other == null) {
            throw new HttpError(404, "Unknown user");
        }
        if ("GET".equals(r.method) && !followers) {
            return Reply.json(200, contactJson(username, other));
        }
        if (other.username.equals(username)) {
            throw new HttpError(422, "A team relation needs two users");
        }
        final String owner = followers ? username : other.username;
        final String member = followers ? other.username : username;
        final String key = owner + "\n" + member;
        final String state = mTeams.get(key);
        final String me = mUsers.get(username).name;
        if ("DELETE".equals(r.method)) {
            if (state != null) {
                mTeams.remove(key);
                teamChanged(username, other.username, "destroy", "destroy", followers
                        ? me + " removed " + other.name + " from the team" : me + " left the team of " + other.name);
            }
        } else {
            method(r, "PUT");
            // The side that did not ask is the one that accepts.
            final String pending = followers ? REQUESTED : OFFERED;
            if (state == null) {
                mTeams.put(key, followers ? OFFERED : REQUESTED);
                teamChanged(username, other.username, followers ? OFFERED : REQUESTED, followers ? OFFERED : REQUESTED,
                        followers ? me + " invited " + other.name + " to the team" : me + " asked to join the team of " + other.name);
            } else if (pending.equals(state)) {
                mTeams.put(key, ACCEPTED);
                // Each side reads the change from its place: the owner gained a follower, the
                // member follows.
                teamChanged(username, other.username, followers ? "follower" : "followed", followers ? "followed" : "follower",
                        mUsers.get(member).name + " is now in the team of " + mUsers.get(owner).name);
            }
        }
        return Reply.json(200, contactJson(username, other));
    }

    private void teamChanged(String actor, String other, String actorVerb, String otherVerb, String human) {
        mTeamChanges.put(pair(actor, other), now());
        record(actor, actor, other, "Relationship", "Relationship", null, actorVerb, "/api/followeds/" + other, human);
        record(other, actor, other, "Relationship", "Relationship", null, otherVerb, "/api/followeds/" + actor, human);
    }

    private static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "\n" + b : b + "\n" + a;
    }

    /**
     * The other user seen by the viewer: mystatus is the other's place in the viewer's team,
     * theirstatus the viewer's place in the other's team ("" for none).
     */
    private JsonObject contactJson(String viewer, UserRecord other) {
        final JsonObject json = userJson(other);
        final String mine = mTeams.get(viewer + "\n" + other.username);
        final String theirs = mTeams.get(other.username + "\n" + viewer);
        json.addProperty("mystatus", mine == null ? "" : mine);
        json.addProperty("theirstatus", theirs == null ? "" : theirs);
        final Long changed = mTeamChanges.get(pair(viewer, other.username));
        json.addProperty("timestamp", Math.max(other.timestamp, changed == null ? 0 : changed));
        return json;
    }

    //</editor-fold>

    //<editor-fold desc="Activity">

    /**
     * Appends to the owner's feed. Each feed's timestamps rise by at least a second, so the app's
     * "newest + 1 s" incremental fetch never skips an entry.
     */
    private void record(String owner, String actor, String recipient, String category, String targetType,
                        Long targetId, String verb, String url, String human) {
        final List<JsonObject> feed = mActivities.computeIfAbsent(owner, k -> new ArrayList<>());
        final long last = feed.isEmpty() ? 0 : feed.get(feed.size() - 1).get("timestamp").getAsLong();
        final JsonObject json = new JsonObject();
        json.addProperty("id", mNextId++);
        json.addProperty("type", "Activity");
        json.addProperty("target_type", targetType);
        json.addProperty("target_id", targetId);
        json.addProperty("human", human);
        json.addProperty("category", category);
        json.addProperty("verb", verb);
        json.addProperty("url", url);
        json.addProperty("timestamp", Math.max(now(), last + 1));
        json.addProperty("read", false);
        final UserRecord actorUser = mUsers.get(actor);
        json.addProperty("actor", actor);
        json.addProperty("actor_name", actorUser.name);
        json.addProperty("actor_thumb", actorUser.thumb);
        if (recipient != null) {
            final UserRecord recipientUser = mUsers.get(recipient);
            json.addProperty("recipient", recipient);
            json.addProperty("recipient_name", recipientUser.name);
            json.addProperty("recipient_thumb", recipientUser.thumb);
        }
        feed.add(json);
    }

    private Reply activity(Request r, String username) {
        final Long from = longParam(r, "tstart");
        final boolean verbose = "true".equals(r.query.get("verbose"));
        final JsonArray result = new JsonArray();
        final List<JsonObject> feed = mActivities.get(username);
        if (feed != null) {
            for (JsonObject activity : feed) {
                if (from == null || activity.get("timestamp").getAsLong() >= from) {
                    final JsonObject json = activity.deepCopy();
                    if (verbose) {
                        json.add("user_actor", userJson(mUsers.get(string(activity, "actor"))));
                        if (json.has("recipient")) {
                            json.add("user_recipient", userJson(mUsers.get(string(activity, "recipient"))));
                        }
                    }
                    result.add(json);
                }
            }
        }
        return Reply.json(200, result);
    }

    //</editor-fold>

    //<editor-fold desc="Catalogs and other data">

    /**
     * medications?country=&if_modified_since=, therapies?if_modified_since=, body. 304 when
     * nothing is newer than if_modified_since (seconds).
     */
    private Reply catalog(Request r, String name) {
        final Long since = longParam(r, "if_modified_since");
        switch (name) {
            case "medications": {
                final JsonObject data = DataFiles.json("medications.json").getAsJsonObject();
                if (since != null && since > 0 && data.get("updated_at").getAsLong() <= since) {
                    return new Reply(304, null, null);
                }
                final String country = r.query.get("country");
                JsonArray result = medicationsOf(data, country);
                if (result.size() == 0) {
                    result = medicationsOf(data, data.get("default_country").getAsString());
                }
                return Reply.json(200, result);
            }
            case "therapies": {
                final JsonArray therapies = DataFiles.json("therapies.json").getAsJsonArray();
                boolean modified = since == null || since <= 0;
                for (JsonElement therapy : therapies) {
                    if (!modified && therapy.getAsJsonObject().get("timestamp").getAsLong() > since) {
                        modified = true;
                    }
                }
                if (!modified) {
                    return new Reply(304, null, null);
                }
                final String base = baseUrl(r);
                return new Reply(200, "application/json; charset=utf-8",
                        GSON.toJson(therapies).replace("{base}", base).getBytes(StandardCharsets.UTF_8));
            }
            case "body":
                return Reply.json(200, DataFiles.json("body_parts.json"));
        }
        throw new HttpError(404, "Not found");
    }

    private static JsonArray medicationsOf(JsonObject data, String country) {
        final JsonArray result = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("medications")) {
            final JsonObject medication = element.getAsJsonObject();
            if (country != null && country.equalsIgnoreCase(string(medication, "country"))) {
                result.add(medication);
            }
        }
        return result;
    }

    /**
     * OpenWeatherMap-like answer for lat/lon: the readings of the nearest station in weather.json.
     */
    private Reply weather(Request r) {
        final double lat;
        final double lon;
        try {
            // OpenWeatherMap answers 401 when the appid key is missing or invalid, but here no key
            // is checked. Only lat and lon are read. A units or lang parameter is also ignored, so
            // the stored readings come back as they are, while OpenWeatherMap converts
            // temperatures according to units.
            lat = Double.parseDouble(r.query.get("lat"));
            lon = Double.parseDouble(r.query.get("lon"));
        } catch (NullPointerException | NumberFormatException e) {
            final JsonObject error = new JsonObject();
            error.addProperty("cod", "400");
            error.addProperty("message", "Nothing to geocode");
            return Reply.json(400, error);
        }
        final JsonObject station = nearestStation(lat, lon);
        // Only coord, main, dt, name and cod are set. OpenWeatherMap's current-weather answer also
        // carries weather, wind, clouds, sys, id and more, so a client reading those fields finds
        // nothing here.
        final JsonObject json = new JsonObject();
        final JsonObject coord = new JsonObject();
        coord.addProperty("lon", lon);
        coord.addProperty("lat", lat);
        json.add("coord", coord);
        json.add("main", station.get("main"));
        // dt is the time of this request, whereas OpenWeatherMap gives the time its data was
        // calculated.
        json.addProperty("dt", now());
        json.add("name", station.get("name"));
        json.addProperty("cod", 200);
        return Reply.json(200, json);
    }

    private static JsonObject nearestStation(double lat, double lon) {
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement element : DataFiles.json("weather.json").getAsJsonArray()) {
            final JsonObject station = element.getAsJsonObject();
            final double dLat = station.get("lat").getAsDouble() - lat;
            double dLon = Math.abs(station.get("lon").getAsDouble() - lon);
            dLon = Math.min(dLon, 360 - dLon) * Math.cos(Math.toRadians(lat));
            final double distance = dLat * dLat + dLon * dLon;
            if (distance < best) {
                best = distance;
                nearest = station;
            }
        }
        return nearest;
    }

    //</editor-fold>
}
