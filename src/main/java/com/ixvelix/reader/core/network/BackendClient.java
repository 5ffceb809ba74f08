/*
 * Sends one blocking HTTP request per call and parses the reply body as a JSON object. post sends
 * form fields with no token, and get sends a token with no body. Both go through request, which
 * also reads error replies so that callers can show the backend's message.
 */
package com.ixvelix.reader.core.network;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Calls the app's backend: form fields in, a JSON object {"success", "message", "data"} out. The
 * token goes in the Authorization header. Blocking: call it off the main thread.
 */
public class BackendClient {
    /**
     * Builds the three form fields that post takes.
     */
    public Map<String, String> authPayload(String username, String password, String device) {
        Map<String, String> map = new HashMap<>();
        map.put("username", username);
        map.put("password", password);
        map.put("device", device);
        return map;
    }

    public JsonObject post(String url, Map<String, String> payload) throws IOException {
        return request("POST", url, payload, null);
    }

    public JsonObject get(String url, String token) throws IOException {
        return request("GET", url, null, token);
    }

    public JsonObject request(String method, String url, Map<String, String> map, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(method);
            // A null or empty token sends no Authorization header.
            if (token != null && !token.isEmpty()) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (map != null) {
                StringBuilder form = new StringBuilder();
                // Keys and values are URL-encoded as UTF-8 and joined with '&'. The order follows
                // the map's iteration, so {username=a b, device=x} could be sent as
                // "device=x&username=a+b".
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    if (form.length() > 0) form.append('&');
                    form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
                // The body must be written before getResponseCode, which sends the request.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // A failure status still carries the backend's JSON reply, with its message.
            InputStream body = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            // getErrorStream is null when an error reply has no body, so then only the status code
            // is reported.
            if (body == null) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // A body that is not a JSON object throws Gson's unchecked exceptions, not
            // IOException.
            return JsonParser.parseString(readAll(body)).getAsJsonObject();
        } finally {
            connection.disconnect();
        }
    }

    /** Reads a whole response body as UTF-8 and closes it. */
    public static String readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Loops until read returns -1; the buffer is never empty, so read never returns 0
            // before the end.
            for (int n; (n = stream.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }
}
