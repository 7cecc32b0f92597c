package app.dialog;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.w38s.LoginActivity;

import backend.BackendServer;
import config.AppConfig;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What the tests share: an Activity of the app to make the calls, and ways to wait for the UI. */
final class Host {
    private Host() {
    }

    static Activity activity() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    static void setting(Context context, String key, String value) {
        AppConfig.getInstance(context).getPreferences().edit().putString(key, value).commit();
    }

    /** Starts the backend stand-in on a free port and points the app's base_url at it. */
    static BackendServer backend(Context context) throws IOException {
        BackendServer backend = new BackendServer(0);
        backend.start();
        setting(context, "base_url", "http://localhost:" + backend.getPort() + "/");
        return backend;
    }

    @SuppressWarnings("unchecked")
    static <T extends Dialog> T latestDialog() {
        ShadowLooper.idleMainLooper();
        return (T) ShadowDialog.getLatestDialog();
    }

    /** Runs the main looper until done holds, for answers that come from another thread. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
