package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mukesh.OtpView;
import com.w38s.R;

import backend.BackendServer;
import config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OtpDialogTest {
    private final Activity activity = Host.activity();
    private final List<String> events = new ArrayList<>();
    private final OtpDialog otp = new OtpDialog(activity).setListener(new OtpDialog.OtpDialogListener() {
        @Override
        public void onPinEntered(OtpDialog dialogInterface, String pin) {
            events.add("pin " + pin);
        }

        @Override
        public void onCancelled(OtpDialog dialogInterface) {
            events.add("cancelled");
        }
    });

    private BottomSheetDialog show() {
        otp.show();
        return Host.latestDialog();
    }

    @Test
    public void completePinIsReported300msLaterAndDoneDoesNotRepeatIt() {
        Host.setting(activity, "pin_length", "4");
        Host.setting(activity, "pin_helper", "PIN 4 angka");
        BottomSheetDialog sheet = show();
        assertEquals("PIN 4 angka", ((TextView) sheet.findViewById(R.id.pin_helper)).getText().toString());
        OtpView pin = sheet.findViewById(R.id.pin_view);
        pin.setText("123456");
        assertEquals("1234", pin.getText().toString());
        ShadowLooper.idleMainLooper(299, TimeUnit.MILLISECONDS);
        assertTrue(events.isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(List.of("pin 1234"), events);
        pin.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(List.of("pin 1234"), events);
    }

    @Test
    public void doneSubmitsFourCharactersOrMore() {
        OtpView pin = show().findViewById(R.id.pin_view);
        pin.setText("123");
        pin.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(events.isEmpty());
        pin.setText("1234");
        pin.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(List.of("pin 1234"), events);
    }

    @Test
    public void maskButtonHidesAndShowsTheDigits() {
        BottomSheetDialog sheet = show();
        OtpView pin = sheet.findViewById(R.id.pin_view);
        TextView mask = sheet.findViewById(R.id.show_mask_button);
        pin.setText("12");
        mask.performClick();
        assertEquals("Sembunyikan", mask.getText().toString());
        assertEquals("●●", pin.getLayout().getText().toString());
        mask.performClick();
        assertEquals("Tampilkan", mask.getText().toString());
        assertNull(pin.getTransformationMethod());
    }

    @Test
    public void cancelAndBackReportCancelledButDismissDoesNot() {
        BottomSheetDialog sheet = show();
        sheet.findViewById(R.id.cancel_button).performClick();
        assertEquals(List.of("cancelled"), events);
        otp.dismissDialog();
        assertFalse(sheet.isShowing());
        assertEquals(1, events.size());
        show().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("cancelled", "cancelled"), events);
    }

    private void forgotPin() {
        show().findViewById(R.id.forgot_pin_button).performClick();
        AlertDialog confirm = Host.latestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void forgotPinSuccessToastsAndFailureCancelsThenShowsTheMessage() throws Exception {
        BackendServer backend = Host.backend(activity);
        try {
            AppConfig.getInstance(activity).setAuthToken("token");
            forgotPin();
            Host.await(() -> "Kode verifikasi telah dikirim.".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(events.isEmpty());

            AppConfig.getInstance(activity).setAuthToken("");
            forgotPin();
            Host.await(() -> !events.isEmpty());
            assertEquals(List.of("cancelled"), events);
            AlertDialog error = Host.latestDialog();
            assertTrue(error.isShowing());
            assertEquals("Sesi tidak valid, silakan masuk kembali.", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        } finally {
            backend.stop();
        }
    }
}
