package ui;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A spinner with a message, shown while a request is on its way.
 */
@SuppressWarnings("deprecation")
public class LoadingDialog extends ProgressDialog {

    LoadingDialog(Activity activity) {
        super(activity);
    }

    public static class LoadingDialogBuilder {
        private final Activity activity;
        private String message;
        private boolean cancelable = true;

        public LoadingDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public LoadingDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public LoadingDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public LoadingDialog build() {
            LoadingDialog dialog = new LoadingDialog(activity);
            dialog.setMessage(message);
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
