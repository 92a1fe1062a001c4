package com.belbevan.async;

import com.belbevan.AppHost;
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
 * token its account was created or signed in with.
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
        JsonObject account = JsonParser.parseString(AppHost.createAccount(name, email, "secret123")).getAsJsonObject();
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
        com.google.gson.JsonArray feed = get("api/activity").getAsJsonArray();
        return feed.get(feed.size() - 1).getAsJsonObject();
    }

    public JsonElement get(String path) {
        return call("GET", path, null);
    }

    public JsonObject post(String path, String json) {
        return call("POST", path, json).getAsJsonObject();
    }

    public JsonElement call(String method, String path, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppHost.server().getBaseUrl() + path)
                    .openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("X-AU-TOKEN", mToken);
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                if (status / 100 != 2) {
                    throw new AssertionError(method + " " + path + ": " + status + " " + body);
                }
                return JsonParser.parseString(body);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
