/*
 * Shows a non-cancelable bottom sheet that presents a share message with its title and optional
 * note. It offers a send button, a copy button, and a close button that stays locked until a
 * countdown of expiryMinutes runs out. The caller fills a ShareData. show() builds the view on
 * each call, routes the send button to a WhatsApp link or an SMS intent depending on the channel,
 * and starts the countdown. The countdown's finish is the only point at which the sheet can be
 * closed.
 */
package app.dialog;

import config.AppConfig;

import util.ToastUtil;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.w38s.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ShareSheet extends BottomSheetDialog {
    Activity activity;
    ShareData data;

    public ShareSheet(Activity activity, ShareData data) {
        super(activity);
        this.activity = activity;
        this.data = data;
        // Turning off cancel means back presses and outside taps do not dismiss the sheet. Only
        // the close button can, once the countdown has finished.
        super.setCancelable(false);
    }

    /**
     * Only type 0 sends anything, and other types make this tap do nothing. The "+" is stripped
     * from the phone number, and the message is URL-encoded as UTF-8 for the link's text
     * parameter.
     */
    private void onWhatsAppClick(View v) {
        if(data.type == 0) {
            try {
                String url = "https://wa.me/" + data.phone.replace("+", "") + "?text=" + URLEncoder.encode(data.message, "UTF-8");
                AppConfig.getInstance(activity).openUrl(url);
            } catch (UnsupportedEncodingException e) {
                ToastUtil.makeText(
                        activity,
                        "Tidak dapat mengirim pesan!",
                        Toast.LENGTH_SHORT,
                        ToastUtil.DEFAULT).show();
            }
        }
    }

    /**
     * Opens the SMS app through its MIME type, prefilled with the recipient address and body from
     * the share data.
     */
    private void onSmsClick(View v) {
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.setType("vnd.android-dir/mms-sms");
        smsIntent.putExtra("address", data.phone);
        smsIntent.putExtra("sms_body", data.message);
        smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(smsIntent);
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    /**
     * Copies the plain message, labelled with the share title string, and confirms with a toast.
     * Nothing happens if the clipboard service is unavailable.
     */
    private void onCopyClick(View v) {
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if(clipboardManager != null) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText(activity.getString(R.string.text_share_transaction), data.message));
            Toast.makeText(
                    activity,
                    activity.getString(R.string.message_copy_text).replace("{STR}", activity.getString(R.string.text_chat)),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void show() {
        View contentView = View.inflate(activity, R.layout.layout_share_sheet, null);
        TextView textView = contentView.findViewById(R.id.title);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textView.setText(R.string.text_share_transaction);
        TextView titleTV = contentView.findViewById(R.id.share_title);
        titleTV.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(data.title, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(data.title));
        TextView shareTV = contentView.findViewById(R.id.message);
        shareTV.setText(data.message);
        // An empty note, which is the default, hides the note view. Otherwise the note is rendered
        // as HTML.
        if(!data.note.isEmpty()) {
            TextView noteTV = contentView.findViewById(R.id.share_note);
            noteTV.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(data.note, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(data.note));
        }
        else {
            contentView.findViewById(R.id.share_note).setVisibility(View.GONE);
        }

        // The channel is compared without regard to case, and any value other than "whatsapp" uses
        // SMS.
        if(data.channel.equalsIgnoreCase("whatsapp")) {
            contentView.findViewById(R.id.send_share_button).setOnClickListener(this::onWhatsAppClick);
        }
        else {
            contentView.findViewById(R.id.send_share_button).setOnClickListener(this::onSmsClick);
        }
        MaterialButton closeBtn = contentView.findViewById(R.id.close_button);
        closeBtn.setOnClickListener(this::onCloseClick);
        closeBtn.setEnabled(false);
        // The duration is the expiry time minus a fresh clock reading, so it is about
        // expiryMinutes × 60 seconds. The default of 2 gives 120 s, passed as 120000 ms with a
        // tick every second.
        long now = System.currentTimeMillis() / 1000L;
        long expiryTime = now + (data.expiryMinutes * 60L);
        CountDownTimer waitTimer = new CountDownTimer((expiryTime - (System.currentTimeMillis() / 1000L)) * 1000L, 1000L) {
            @Override
            public void onFinish() {
                closeBtn.setText(R.string.all_close_button);
                closeBtn.setEnabled(true);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Shows the minutes within the hour and the seconds within the minute, so 95000 ms
                // becomes "01:35". Hours are dropped, which means 3700000 ms shows as "01:40".
                String hms = String.format(Locale.getDefault(), "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                closeBtn.setText(String.format("%s (%s)",
                        activity.getString(R.string.all_close_button),
                        hms));
            }
        };
        waitTimer.start();
        contentView.findViewById(R.id.copy_button).setOnClickListener(this::onCopyClick);
        super.setContentView(contentView);
        super.show();
    }

    /**
     * Plain fields filled by the caller before show(). type 0 enables WhatsApp sending, title and
     * note default to empty, and the countdown defaults to 2 minutes.
     */
    public static class ShareData {
        public int type;
        public String phone;
        public String title = "";
        public String message;
        public String note = "";
        public String channel;
        public int expiryMinutes = 2;
    }
}
