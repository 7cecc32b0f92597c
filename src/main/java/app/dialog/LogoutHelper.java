/*
 * Asks the user to confirm logout and, on yes, clears the stored session and user data, empties
 * three local tables and restarts at the login screen. The dialog lambdas capture the caller's
 * context, which both the settings and the database helper use.
 */
package app.dialog;

import config.AppConfig;

import util.DatabaseHelper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.w38s.LoginActivity;
import com.w38s.R;

import org.json.JSONArray;

public abstract class LogoutHelper {
    private static void logout(Context context, DialogInterface dialog, int id) {
        dialog.dismiss();
        AppConfig settings = AppConfig.getInstance(context);
        settings.setAuthToken("");
        settings.setSessionKey("");
        settings.setUserData("");
        // Cached profile values not covered by the AppConfig setters are removed in one apply.
        settings.getPreferences().edit().remove("balance_str").remove("user_name").remove("user_email").remove("last_numbers").apply();
        settings.setCachedList(new JSONArray());
        // Each delete passes null clauses, so every row of each table goes, and the handle is
        // closed before navigating.
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        db.delete("favorites", null, null);
        db.delete("shipping_address", null, null);
        db.delete("favorite_contacts", null, null);
        db.close();

        Intent intent = new Intent(context, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK drops the current back stack, so Back cannot return to
        // the logged-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void cancelLogout(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    public static void confirmLogout(Context context) {
        new AlertBuilder(context)
                .setTitle(context.getResources().getString(R.string.logout))
                .setMessage(context.getResources().getString(R.string.logout_prompt))
                .setPositiveButton(android.R.string.yes, (dialog, id) -> logout(context, dialog, id))
                .setNegativeButton(android.R.string.no, (dialog, id) -> cancelLogout(dialog, id))
                .show();
    }

}
