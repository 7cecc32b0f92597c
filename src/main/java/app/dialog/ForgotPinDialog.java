/*
 * Asks the user to confirm a forgotten PIN, then asks the server for a verification code and
 * reports the answer to a ForgotPinListener. show2 shows the prompt only when a listener is set,
 * and its positive button calls requestVerificationCode. RequestCallback closes the loading dialog
 * and forwards the server's result. The listener field is shared with RequestCallback, which calls
 * it without a null check, so it must be set before show2.
 */
package app.dialog;

import config.AppConfig;

import util.ApiClient;
import util.ToastUtil;

import ui.LoadingDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.w38s.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPinDialog {
    /**
     * Package-visible so RequestCallback can reach it through the dialog it holds.
     */
    ForgotPinListener listener;
    private final Activity activity;

    public ForgotPinDialog(Activity activity) {
        this.activity = activity;
    }

    private void requestVerificationCode(DialogInterface dialogInterface, int id) {
        // The loading dialog cannot be cancelled and stays up until RequestCallback dismisses it
        // on either outcome.
        LoadingDialog loadingDialog = new LoadingDialog.LoadingDialogBuilder(activity).setMessage(activity.getString(R.string.requesting_verification_code)).setCancelable(false).build();
        loadingDialog.show();

        AppConfig settings = AppConfig.getInstance(activity);
        // The base parameters gain a settings request that sets request_pin_verification_code to
        // an empty value with refresh "0", posted to the "get" API URL.
        Map<String,String> params = settings.getBaseParams();
        params.put("requests[settings][action]", "set");
        params.put("requests[settings][key]", "request_pin_verification_code");
        params.put("requests[settings][value]", "");
        params.put("requests[settings][refresh]", "0");
        ApiClient client = new ApiClient(activity);
        client.post(settings.getApiUrl("get"), params, new RequestCallback(this, loadingDialog));
    }

    private static void ignoreClick(DialogInterface dialogInterface, int id) {
    }

    /**
     * Returns this so the call can be chained before show2.
     */
    public ForgotPinDialog setListener(ForgotPinListener listener) {
        this.listener = listener;
        return this;
    }


    public void show2() {
        // Without a listener only an error toast appears, so RequestCallback never runs with a
        // null listener.
        if (listener != null) {
            AppConfig settings = AppConfig.getInstance(activity);
            // The message comes from the forgot_pin_message setting and falls back to the bundled
            // string.
            new AlertBuilder(activity)
                    .setTitle(R.string.forgot_pin_title)
                    .setMessage((String) settings.getSetting("forgot_pin_message", activity.getString(R.string.forgot_pin_message)))
                    .setPositiveButton(R.string.proceed, (dialogInterface, id) -> requestVerificationCode(dialogInterface, id))
                    .setNegativeButton(R.string.cancel, (dialogInterface, id) -> ignoreClick(dialogInterface, id))
                    .show();
        } else {
            ToastUtil.makeText(activity, "Event listener is required!", Toast.LENGTH_SHORT, ToastUtil.ERROR).show();
        }
    }

    public interface ForgotPinListener {
        void onSuccess(String message);
        void onFailure(String errorMessage);
    }

    /**
     * Answer to the verification-code request. It closes the loading dialog, then hands the
     * server's message to onSuccess when "success" is true, else to onFailure. An unreadable answer
     * or a network failure also reaches onFailure.
     */
    static class RequestCallback implements ApiClient.ApiCallback {
        final ForgotPinDialog dialog;
        final LoadingDialog loadingDialog;

        RequestCallback(ForgotPinDialog dialog, LoadingDialog loadingDialog) {
            this.dialog = dialog;
            this.loadingDialog = loadingDialog;
        }

        @Override
        public void onSuccess(String response) {
            // Dismissed before either listener call, whatever the response holds.
            loadingDialog.dismiss();
            try {
                JSONObject json = new JSONObject(response);
                if (json.getBoolean("success"))
                    dialog.listener.onSuccess(json.getString("message"));
                else
                    dialog.listener.onFailure(json.getString("message"));
            } catch (JSONException e) {
                // A response that is not JSON, or lacks the "success" or "message" key, also ends
                // here, with the parser's text as the failure message.
                dialog.listener.onFailure(e.getMessage());
            }
        }

        @Override
        public void onFailure(String message) {
            loadingDialog.dismiss();
            dialog.listener.onFailure(message);
        }
    }

}
