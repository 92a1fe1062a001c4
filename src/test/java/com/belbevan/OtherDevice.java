package com.belbevan;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Another device of a user (or another user) working at the stand-in server directly, with the
 * token its account was created or signed in with; {@link #call(String, String, String, String, String)}
 * is the one way the tests talk to the server themselves.
 */
public final class OtherDevice {

    public final String username;
    private final String mToken;

    private OtherDevice(String username, String token) {
        this.username = username;
        mToken = token;
    }

    /**
     * Registers the account at the server, as a device of that user would.
     */
    public static OtherDevice register(String name, String email) {
        return registered(AppHost.createAccount(name, email, "secret123"));
    }

    /**
     * A professional: the server makes an account with an organization a "Professional".
     */
    public static OtherDevice registerProfessional(String name, String email, String organization) {
        return registered(AppHost.createAccount(name, email, "secret123",
                "organization", organization, "function", "Doctor"));
    }

    private static OtherDevice registered(JsonObject account) {
        return new OtherDevice(account.get("username").getAsString(), account.get("auth_token").getAsString());
    }

    /**
     * A device signed in with the given token (for example the app's own, read from its settings).
     */
    public static OtherDevice withToken(String username, String token) {
        return new OtherDevice(username, token);
    }

    /**
     * The newest entry of the user's activity feed: what the server pushes about its last change.
     */
    public JsonObject lastActivity() {
        JsonArray feed = get("api/activity").getAsJsonArray();
        return feed.get(feed.size() - 1).getAsJsonObject();
    }

    /**
     * The other user's place in this user's team ("" for none), as the server tells this user.
     */
    public String statusOf(OtherDevice other) {
        return get("api/followeds/" + other.username).getAsJsonObject().get("mystatus").getAsString();
    }

    /**
     * The user's logs as the server holds them.
     */
    public JsonArray logs() {
        return get("api/logs").getAsJsonArray();
    }

    public JsonElement get(String path) {
        return call("GET", path, null);
    }

    public JsonElement put(String path) {
        return call("PUT", path, "{}");
    }

    public JsonObject post(String path, String json) {
        return call("POST", path, json).getAsJsonObject();
    }

    public JsonElement call(String method, String path, String json) {
        return call(mToken, method, path, "application/json", json);
    }

    /**
     * One request to the server (token and body optional); the parsed answer, an AssertionError
     * when it is not a 2xx.
     */
    public static JsonElement call(String token, String method, String path, String type, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppHost.server().getBaseUrl() + path)
                    .openConnection();
            connection.setRequestMethod(method);
            if (token != null) {
                connection.setRequestProperty("X-AU-TOKEN", token);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", type);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                if (status / 100 != 2) {
                    throw new AssertionError(method + " " + path + ": " + status + " " + answer);
                }
                return JsonParser.parseString(answer);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
