package com.belbevan.ui.people;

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
 * Another user's device: registers at the stand-in server (as a professional when an organization
 * is given) and calls the API with its own token.
 */
public final class OtherDevice {

    public final String username;
    private final String mToken;

    private OtherDevice(String username, String token) {
        this.username = username;
        mToken = token;
    }

    /**
     * The app's own user: registered by the host, the token only used to look at the server.
     */
    public static OtherDevice register(String name, String email) {
        JsonObject json = JsonParser.parseString(AppHost.createAccount(name, email, "secret123")).getAsJsonObject();
        return new OtherDevice(json.get("username").getAsString(), json.get("auth_token").getAsString());
    }

    /**
     * A professional: the server makes an account with an organization a "Professional".
     */
    public static OtherDevice registerProfessional(String name, String email, String organization) {
        String boundary = "device-boundary";
        StringBuilder body = new StringBuilder();
        String[][] parts = {{"name", name}, {"email", email}, {"password", "secret123"},
                {"timezone", "UTC"}, {"locale", "en"}, {"organization", organization}, {"function", "Doctor"}};
        for (String[] part : parts) {
            body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                    .append(part[0]).append("\"\r\n\r\n").append(part[1]).append("\r\n");
        }
        body.append("--").append(boundary).append("--\r\n");
        JsonObject json = call(null, "POST", "api/account", "multipart/form-data; boundary=" + boundary,
                body.toString()).getAsJsonObject();
        return new OtherDevice(json.get("username").getAsString(), json.get("auth_token").getAsString());
    }

    public JsonElement get(String path) {
        return call(mToken, "GET", path, null, null);
    }

    public JsonElement put(String path) {
        return call(mToken, "PUT", path, "application/json", "{}");
    }

    public JsonElement post(String path, String json) {
        return call(mToken, "POST", path, "application/json", json);
    }

    /**
     * The other user's place in this user's team ("" for none), as the server tells this user.
     */
    public String statusOf(OtherDevice other) {
        return get("api/followeds/" + other.username).getAsJsonObject().get("mystatus").getAsString();
    }

    private static JsonElement call(String token, String method, String path, String type, String body) {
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
            if (connection.getResponseCode() / 100 != 2) {
                throw new AssertionError(method + " " + path + ": " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
