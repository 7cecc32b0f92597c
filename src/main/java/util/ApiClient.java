package util;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts form-encoded params to the app's server off the main thread, and hands the answer back on
 * the main thread.
 */
public class ApiClient {
    private final Handler mainHandler;

    public ApiClient(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    public void post(String url, Map<String, String> params, ApiCallback callback) {
        new Thread(() -> {
            try {
                String body = send(url, params);
                mainHandler.post(() -> callback.onSuccess(body));
            } catch (IOException e) {
                mainHandler.post(() -> callback.onFailure(e.getMessage() != null ? e.getMessage() : e.toString()));
            }
        }).start();
    }

    private static String send(String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0)
                form.append('&');
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code >= 400)
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; )
                    body.write(buffer, 0, n);
                return body.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    public interface ApiCallback {
        void onSuccess(String response);

        void onFailure(String message);
    }
}
