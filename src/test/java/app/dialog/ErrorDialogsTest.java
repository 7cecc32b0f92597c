package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.w38s.LoginActivity;
import com.w38s.VerificationsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ErrorDialogsTest {
    private final Activity activity = Host.activity();

    private AlertDialog show(String message, boolean forVerification) {
        ErrorDialogs.showError(activity, message, forVerification);
        AlertDialog dialog = Host.latestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        return dialog;
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private String clickPositive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void verifyPhraseOpensVerificationEvenWhenNotAskedFor() {
        AlertDialog dialog = show("Silakan verifikasi akun kamu terlebih dahulu.", false);
        assertEquals("Kesalahan", text(dialog, androidx.appcompat.R.id.alertTitle));
        assertEquals("Verifikasi", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(VerificationsActivity.class.getName(), clickPositive(dialog));
    }

    @Test
    public void forVerificationOpensLogin() {
        AlertDialog dialog = show("Sesi berakhir", true);
        assertEquals("Masuk", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(LoginActivity.class.getName(), clickPositive(dialog));
    }

    @Test
    public void plainErrorOnlyIgnores() {
        AlertDialog dialog = show("Saldo tidak cukup", false);
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void blockedAccountIsTitledAndUsesTheSettingWhenSet() {
        AlertDialog dialog = show("Akun anda diblokir", false);
        assertEquals("Pemblokiran", text(dialog, androidx.appcompat.R.id.alertTitle));
        assertEquals("Akun anda diblokir", text(dialog, android.R.id.message));

        Host.setting(activity, "account_blocked_message", "Hubungi CS untuk membuka blokir.");
        dialog = show("Akun anda diblokir", false);
        assertEquals("Hubungi CS untuk membuka blokir.", text(dialog, android.R.id.message));
    }
}
