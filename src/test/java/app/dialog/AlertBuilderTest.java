package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.w38s.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AlertBuilderTest {

    @Test
    public void chainedCallsStayTypedAndReachTheDialog() {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        boolean[] dismissed = {false};
        String[] clicked = {null};
        AlertDialog dialog = new AlertBuilder(activity)
                .setTitle("Judul")
                .setMessage("Pesan")
                .setCancelable(false)
                .setNeutralButtonRes(com.w38s.R.string.ignore, (d, id) -> clicked[0] = "neutral")
                .setOnDismissCallback(d -> dismissed[0] = true)
                .setPositiveButton("OK", (d, id) -> clicked[0] = "positive")
                .create();
        dialog.show();

        Button neutral = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Abaikan", neutral.getText().toString());
        neutral.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("neutral", clicked[0]);
        assertTrue(dismissed[0]);
        assertFalse(dialog.isShowing());

        AlertDialog text = new AlertBuilder(activity).setNeutralButtonText("Nanti", null).create();
        text.show();
        assertEquals("Nanti", text.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
    }
}
