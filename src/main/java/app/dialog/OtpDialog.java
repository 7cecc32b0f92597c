/*
 * Builds a bottom sheet for entering a PIN of the configured length and reports the entered PIN or
 * a cancellation to an OtpDialogListener. build inflates the layout and wires the input handlers
 * only when a listener is already set, so setListener must come before build or show. show builds
 * lazily on its first call. A complete PIN, or a short one confirmed with DONE, reaches
 * onPinEntered after a 300 ms delay. The forgot-PIN button opens ForgotPinDialog, and
 * OtpDialogCallback turns its failure into a cancellation plus an error dialog.
 */
package app.dialog;

import config.AppConfig;

import util.ToastUtil;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.mukesh.OtpView;
import com.w38s.R;

public class OtpDialog {
    /**
     * Package-visible so OtpDialogCallback can reach it. When null, build wires no handlers.
     */
    OtpDialogListener listener;
    private final AppConfig settings;
    /**
     * Created by build and null until then, which show and dismissDialog both check.
     */
    private BottomSheetDialog dialog;
    final Activity activity;

    public OtpDialog(Activity activity) {
        this.activity = activity;
        this.settings = AppConfig.getInstance(activity);
    }

    private void toggleMask(MaterialButton button, OtpView otpView, View view) {
        // The button's current label is the state: "hide" means the input is masked now, so
        // masking is cleared and the label becomes show. Any other label turns masking on with a
        // dot.
        if (button.getText().toString().equalsIgnoreCase(activity.getString(R.string.hide))) {
            otpView.setMaskingChar(null);
            button.setText(R.string.show);
        } else {
            otpView.setMaskingChar("●");
            button.setText(R.string.hide);
        }
    }

    private void submitPin(String pin) {
        listener.onPinEntered(this, pin);
    }

    private void submitPinDelayed(String pin) {
        // new Handler() binds to the calling thread's looper, so the delayed submit runs on that
        // thread.
        new Handler().postDelayed(() -> submitPin(pin), 300);
    }

    /**
     * Reads the view's text when the delayed post runs, not when DONE was pressed.
     */
    private void submitFromView(OtpView otpView) {
        listener.onPinEntered(this, otpView.getText().toString());
    }
    private boolean onEditorAction(OtpView otpView, TextView v, int actionId, KeyEvent event) {
        // DONE submits once at least 4 characters are entered, short of the configured PIN length:
        // a complete PIN was already reported by the completion listener. Other input is left to
        // the default IME handling.
        if (actionId == EditorInfo.IME_ACTION_DONE && otpView.getText() != null && otpView.getText().length() >= 4
                && otpView.getText().length() < settings.getPinLength()) {
            new Handler().postDelayed(() -> submitFromView(otpView), 300);
            return true;
        }
        // With a PIN length of 6, DONE after 3 or 6 digits falls through to here, while 4 or 5
        // digits submit above.
        return false;
    }

    private void onCancelClicked(View view) {
        listener.onCancelled(this);
    }

    private void onForgotPinClicked(View view) {
        // A new ForgotPinDialog is made on each click, and its listener is always set here, so
        // show2 shows its prompt.
        new ForgotPinDialog(activity).setListener(new OtpDialogCallback(this)).show2();
    }

    /**
     * A Back press or an outside tap cancels the sheet, because it is cancelable, and reports the
     * same event as the cancel button.
     */
    private void onSheetCancelled(DialogInterface dialogInterface) {
        listener.onCancelled(this);

    }

    /**
     * Removes the dim behind the sheet and keeps the keyboard shown in resize mode. It sets the
     * peek height to the content view's height as measured when the show listener runs.
     */
    private static void adjustSheet(View contentView, DialogInterface dialog) {
        BottomSheetDialog d = (BottomSheetDialog) dialog;
        Window window = d.getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        FrameLayout bottomSheet = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setPeekHeight(contentView.getHeight());
        }
    }

    public OtpDialog build() {
        dialog = new BottomSheetDialog(activity);
        View contentView = View.inflate(activity, R.layout.bottom_sheet_otp, null);
        View warnMsg = contentView.findViewById(R.id.pin_warning_view);
        warnMsg.setVisibility(View.GONE);
        View pinHelperContainer = contentView.findViewById(R.id.pin_helper_container);
        pinHelperContainer.setVisibility(View.VISIBLE);
        TextView headerTextView = contentView.findViewById(R.id.header_text);
        headerTextView.setText(R.string.change_pin);
        TextView pinHelper = contentView.findViewById(R.id.pin_helper);
        // The helper text comes from the pin_helper setting and falls back to the bundled string.
        pinHelper.setText((String) settings.getSetting("pin_helper", activity.getString(R.string.pin_helper)));
        pinHelper.setVisibility(View.VISIBLE);
        OtpView otpView = contentView.findViewById(R.id.pin_view);
        // Autofill is turned off only on API 26 and later, where the call exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            otpView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        // The number of boxes follows getPinLength, the same value onEditorAction compares
        // against.
        otpView.setItemCount(settings.getPinLength());
        otpView.requestFocus();
        MaterialButton showMaskButton = contentView.findViewById(R.id.show_mask_button);
        showMaskButton.setOnClickListener(v -> toggleMask(showMaskButton, otpView, v));
        MaterialButton cancelButton = contentView.findViewById(R.id.cancel_button);
        cancelButton.setText(R.string.cancel);
        MaterialButton forgotPinButton = contentView.findViewById(R.id.forgot_pin_button);
        // Without a listener the sheet still shows, but input, cancel and forgot-PIN do nothing. A
        // listener set after build does not rewire them.
        if (this.listener != null) {
            otpView.setOtpCompletionListener(this::submitPinDelayed);
            otpView.setOnEditorActionListener((v, actionId, event) -> onEditorAction(otpView, v, actionId, event));
            cancelButton.setOnClickListener(this::onCancelClicked);
            forgotPinButton.setOnClickListener(this::onForgotPinClicked);
            dialog.setOnCancelListener(this::onSheetCancelled);
        }
        dialog.setCancelable(true);
        dialog.setContentView(contentView);
        dialog.setOnShowListener(dialogInterface -> adjustSheet(contentView, dialogInterface));
        return this;
    }

    /**
     * Dismissing the dialog
     * (do nothing when the dialog is not showing)
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Add an event listener, such as when the dialog is closed or the PIN is entered
     */
    public OtpDialog setListener(OtpDialogListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Displaying the dialog
     */
    public void show() {
        // Later calls reuse the sheet already built, including whatever handlers it was wired
        // with.
        if (dialog == null)
            build();
        dialog.show();
    }

    public interface OtpDialogListener {
        void onPinEntered(OtpDialog dialog, String pin);

        void onCancelled(OtpDialog dialog);
    }

    static class OtpDialogCallback implements ForgotPinDialog.ForgotPinListener {
        final OtpDialog dialog;

        OtpDialogCallback(OtpDialog dialog) {
            this.dialog = dialog;
        }
        @Override
        public void onSuccess(String message) {
            // Success only shows the server's message, and the PIN sheet stays open.
            ToastUtil.makeText(dialog.activity, message, Toast.LENGTH_SHORT, ToastUtil.SUCCESS).show();
        }

        @Override
        public void onFailure(String message) {
            // Reports a cancellation first, then shows the message through ErrorDialogs. That
            // dialog has no login or verify button unless the message holds the verification
            // phrase.
            dialog.listener.onCancelled(dialog);
            ErrorDialogs.showError(dialog.activity, message, false);
        }
    }

}
