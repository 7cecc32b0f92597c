package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import backend.BackendServer;
import config.AppConfig;
import ui.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgotPinDialogTest {
    private final Activity activity = Host.activity();
    private final List<String> answers = new ArrayList<>();
    private final ForgotPinDialog.ForgotPinListener listener = new ForgotPinDialog.ForgotPinListener() {
        @Override
        public void onSuccess(String message) {
            answers.add("success: " + message);
        }

        @Override
        public void onFailure(String errorMessage) {
            answers.add("failure: " + errorMessage);
        }
    };
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = Host.backend(activity);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private AlertDialog proceed() throws InterruptedException {
        new ForgotPinDialog(activity).setListener(listener).show2();
        AlertDialog confirm = Host.latestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.await(() -> !answers.isEmpty());
        LoadingDialog loading = Host.latestDialog();
        assertFalse(loading.isShowing());
        return confirm;
    }

    @Test
    public void signedInSessionGetsACode() throws Exception {
        AppConfig.getInstance(activity).setAuthToken("token");
        Host.setting(activity, "forgot_pin_message", "Kirim kode ke email kamu?");
        AlertDialog confirm = proceed();
        assertEquals("Kirim kode ke email kamu?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        assertEquals(List.of("success: Kode verifikasi telah dikirim."), answers);
    }

    @Test
    public void refusalAndNetworkErrorReachOnFailure() throws Exception {
        proceed();
        assertEquals(List.of("failure: Sesi tidak valid, silakan masuk kembali."), answers);

        backend.stop();
        answers.clear();
        proceed();
        assertTrue(answers.get(0), answers.get(0).startsWith("failure: "));
    }

    @Test
    public void withoutListenerOnlyToasts() {
        new ForgotPinDialog(activity).show2();
        assertEquals("Event listener is required!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
