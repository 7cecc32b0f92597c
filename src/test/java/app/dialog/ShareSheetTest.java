/*
 * Robolectric tests that drive ShareSheet only through its views and the intents it starts. show
 * fills a ShareData, opens the sheet and idles the main looper so the sheet's posted setup runs
 * before any view is read. send clicks the send button and returns the intent the activity was
 * asked to start. The first test covers the WhatsApp channel, the copy button and the timed close
 * button, and the second covers the SMS channel.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.w38s.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareSheetTest {
    private final Activity activity = Host.activity();

    private ShareSheet show(String channel, int type) {
        ShareSheet.ShareData data = new ShareSheet.ShareData();
        data.type = type;
        data.channel = channel;
        data.phone = "+6281234";
        data.title = "Transaksi <b>berhasil</b>";
        data.message = "Pulsa 10.000 & sukses";
        ShareSheet sheet = new ShareSheet(activity, data);
        sheet.show();
        ShadowLooper.idleMainLooper();
        return sheet;
    }

    private Intent send(ShareSheet sheet) {
        sheet.findViewById(R.id.send_share_button).performClick();
        // getNextStartedActivity removes the intent it returns, so each call yields the intent of
        // this click alone, or null if the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheShareAndClosesOnlyAfterTheCountdown() {
        ShareSheet sheet = show("whatsapp", 0);
        // The title was given with a <b> tag, so the sheet shows its text without the markup.
        assertEquals("Transaksi berhasil", ((TextView) sheet.findViewById(R.id.share_title)).getText().toString());
        assertEquals("Pulsa 10.000 & sukses", ((TextView) sheet.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, sheet.findViewById(R.id.share_note).getVisibility());
        // Worked example: the phone +6281234 loses its plus sign in the wa.me path, and the
        // message is form-encoded, so its spaces become + and its & becomes %26.
        assertEquals("https://wa.me/6281234?text=Pulsa+10.000+%26+sukses", send(sheet).getDataString());

        sheet.findViewById(R.id.copy_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
        assertEquals("Pulsa 10.000 & sukses", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Pesan berhasil disalin", ShadowToast.getTextOfLatestToast());

        TextView close = sheet.findViewById(R.id.close_button);
        // After five seconds the label reads like "Tutup (01:55)". The pattern accepts any last
        // digit, so the check does not depend on the exact start value or on when each tick lands.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(close.isEnabled());
        assertTrue(close.getText().toString(), close.getText().toString().matches("Tutup \\(01:5\\d\\)"));
        // Two more minutes is more than any countdown still shown, so the button must now be
        // enabled and carry the bare label.
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertTrue(close.isEnabled());
        assertEquals("Tutup", close.getText().toString());
        close.performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void otherChannelsSendBySms() {
        Intent sms = send(show("sms", 0));
        // The SMS channel uses the compose intent and passes the number and the text as the
        // address and sms_body extras.
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("+6281234", sms.getStringExtra("address"));
        assertEquals("Pulsa 10.000 & sukses", sms.getStringExtra("sms_body"));
    }
}
