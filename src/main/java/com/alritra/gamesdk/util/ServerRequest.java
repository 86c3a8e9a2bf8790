/*
 * Builds a URL from the ty_server_url string resource plus a path, sends the fields as a JSON body
 * from a new background thread, and hands the parsed JSON answer or the failure back through a
 * main-thread Handler. send does the blocking HTTP exchange; post owns the threading and the
 * choice between answer and error.
 */
package com.alritra.gamesdk.util;

import android.os.Handler;
import android.os.Looper;

import com.alritra.gamesdk.api.SDKWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts JSON to the game's login and order server, found at the ty_server_url setting, off the
 * main thread.
 */
public class ServerRequest {

    /**
     * Called on the main thread with the server's JSON answer, or with the error that stopped it.
     */
    public interface Answer {
        void onAnswer(JSONObject answer, Exception error);
    }

    public static void post(String path, Map<String, ?> fields, Answer answer) {
        final String url = SDKWrapper.getInstance().getStringData("ty_server_url") + path;
        // The body is serialized here, on the caller's thread, so changing the map after post
        // returns does not alter what is sent.
        final String body = new JSONObject(fields).toString();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            JSONObject result = null;
            Exception error = null;
            try {
                // Exactly one of result and error ends up set: result is assigned only once the
                // reply parses, and a reply that isn't JSON becomes a JSONException.
                result = new JSONObject(send(url, body));
            } catch (IOException | JSONException e) {
                error = e;
            }
            if (answer != null) {
                final JSONObject finalResult = result;
                final Exception finalError = error;
                main.post(() -> answer.onAnswer(finalResult, finalError));
            }
        }).start();
    }

    private static String send(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Asking for output makes HttpURLConnection send a POST; connecting and reading each
            // wait up to 10 s.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // A non-2xx status makes getInputStream throw an IOException, so the caller sees it as
            // a failure, not as an answer.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
