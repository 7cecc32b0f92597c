/*
 * Shows a non-cancelable error alert whose title, text and buttons depend on the server message.
 * showError picks the title, message and button label, and openLoginOrVerify later reads the same
 * message to decide which activity to open, so both test the same phrase.
 */
package app.dialog;

import config.AppConfig;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.w38s.LoginActivity;
import com.w38s.R;
import com.w38s.VerificationsActivity;

public abstract class ErrorDialogs {
    /**
     * Opens the verification screen when the message holds the phrase also tested in showError,
     * and the login screen otherwise, so the two tests must change together.
     */
    private static void openLoginOrVerify(String message, Context context, DialogInterface dialog, int id) {
        Intent intent;
        if (message.contains("verifikasi akun kamu terlebih dahulu"))
            intent = new Intent(context, VerificationsActivity.class);
        else
            intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }
    private static void ignoreClick(DialogInterface dialog, int id) {
    }

    public static void showError(Context context, String message, boolean forVerification) {
        String actionButton = context.getString(R.string.login), title = context.getString(R.string.error);
        if (message.contains("verifikasi akun kamu terlebih dahulu")) {
            actionButton = context.getString(R.string.verify);
            // A message with this phrase forces the positive button even when the caller passed
            // false.
            forVerification = true;
        }
        if (message.equals("Akun anda diblokir")) {
            // An empty configured text keeps the server's message, and only the title changes.
            String blockedMessage = (String) AppConfig.getInstance(context).getSetting("account_blocked_message", "");
            if (!blockedMessage.isEmpty())
                message = blockedMessage;
            title = "Pemblokiran";
        }
        AlertBuilder builder = new AlertBuilder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        if (forVerification) {
            // The lambda needs an effectively final copy because message may have been reassigned
            // above.
            String finalMessage = message;
            builder.setPositiveButton(actionButton, (dialog, id) -> openLoginOrVerify(finalMessage, context, dialog, id));
        }
        builder.setNegativeButton(R.string.ignore, (dialog, id) -> ignoreClick(dialog, id));
        builder.create().show();
    }

}
