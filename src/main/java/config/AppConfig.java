package config;

import util.SessionInfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.w38s.R;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's stored session and settings, one per app. Settings live in the app's preferences under
 * their own keys; each getter falls back to a default when a setting is not stored.
 */
public class AppConfig {
    private static AppConfig instance;
    private final Context context;
    private final SharedPreferences preferences;

    private AppConfig(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static synchronized AppConfig getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app)
            instance = new AppConfig(app);
        return instance;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public void setAuthToken(String authToken) {
        preferences.edit().putString("auth_token", authToken).apply();
    }

    public void setSessionKey(String sessionKey) {
        preferences.edit().putString("session_key", sessionKey).apply();
    }

    public void setUserData(String userData) {
        preferences.edit().putString("user_data", userData).apply();
    }

    public void setCachedList(JSONArray list) {
        preferences.edit().putString("cached_list", list.toString()).apply();
    }

    /**
     * The setting stored under key, or fallback when there is none.
     */
    public Object getSetting(String key, Object fallback) {
        Object value = preferences.getAll().get(key);
        return value != null ? value : fallback;
    }

    public int getPinLength() {
        return Integer.parseInt(String.valueOf(getSetting("pin_length", 6)));
    }

    /**
     * A new map of the params that identify the signed-in session; callers add their own to it.
     */
    public Map<String, String> getBaseParams() {
        Map<String, String> params = new HashMap<>();
        params.put("auth_token", preferences.getString("auth_token", ""));
        params.put("session_key", preferences.getString("session_key", ""));
        return params;
    }

    public String getUrl(String path) {
        return getSetting("base_url", context.getString(R.string.base_url)) + path;
    }

    public String getApiUrl(String action) {
        return getUrl("api/" + action);
    }

    /**
     * The site's pages need JavaScript and DOM storage; a session is handed to them as "Android".
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void configureWebView(Activity activity, WebView webView, SessionInfo session) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (session != null)
            webView.addJavascriptInterface(session, "Android");
    }

    /**
     * Opens the address outside the app, in a new task since sheets call it.
     */
    public void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public String getHttpAuthUsername() {
        return (String) getSetting("http_auth_username", "");
    }

    public String getHttpAuthPassword() {
        return (String) getSetting("http_auth_password", "");
    }
}
