package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.app.AlertDialog;

import com.w38s.LoginActivity;

import config.AppConfig;
import util.DatabaseHelper;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LogoutHelperTest {
    private static final String[] TABLES = {"favorites", "shipping_address", "favorite_contacts"};
    private final Activity activity = Host.activity();
    private final AppConfig config = AppConfig.getInstance(activity);

    @Before
    public void signIn() {
        config.setAuthToken("token");
        config.setSessionKey("key");
        config.setUserData("{\"name\":\"Budi\"}");
        config.setCachedList(new JSONArray().put("081234"));
        config.getPreferences().edit().putString("balance_str", "Rp 10.000").putString("user_name", "Budi")
                .putString("user_email", "budi@example.com").putString("last_numbers", "081234").commit();
        SQLiteDatabase db = new DatabaseHelper(activity).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("name", "Budi");
        for (String table : TABLES)
            db.insert(table, null, row);
        db.close();
    }

    private void answer(int button) {
        LogoutHelper.confirmLogout(activity);
        AlertDialog dialog = Host.latestDialog();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void yesClearsTheSessionAndRestartsAtLogin() {
        answer(DialogInterface.BUTTON_POSITIVE);
        SharedPreferences prefs = config.getPreferences();
        assertEquals("", prefs.getString("auth_token", null));
        assertEquals("", prefs.getString("session_key", null));
        assertEquals("", prefs.getString("user_data", null));
        assertEquals("[]", prefs.getString("cached_list", null));
        for (String key : new String[]{"balance_str", "user_name", "user_email", "last_numbers"})
            assertFalse(key, prefs.contains(key));
        SQLiteDatabase db = new DatabaseHelper(activity).getReadableDatabase();
        for (String table : TABLES)
            assertEquals(table, 0, DatabaseUtils.queryNumEntries(db, table));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    }

    @Test
    public void noOnlyCloses() {
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("token", config.getPreferences().getString("auth_token", null));
        assertEquals(1, DatabaseUtils.queryNumEntries(new DatabaseHelper(activity).getReadableDatabase(), "favorites"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
