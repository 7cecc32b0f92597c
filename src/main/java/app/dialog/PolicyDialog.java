/*
 * Shows the privacy policy in a WebView on a bottom sheet and reports accept or decline to a
 * PolicyListener. The constructor builds the content at once. The decline button stays disabled
 * until a page finishes loading, and both buttons get their handlers only in the show listener.
 * The sheet is not cancelable, so Back and outside taps do not close it. Each button calls the
 * listener, which must be set before either is pressed.
 */
package app.dialog;

import config.AppConfig;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.w38s.R;

public class PolicyDialog extends BottomSheetDialog {
    PolicyListener listener;
    Activity activity;
    /**
     * When false, the WebView loads nothing here and the agreement text stays visible.
     */
    boolean readOnly;
    /**
     * The inflated content, used by the page-load callback, the button binding and the peek
     * height.
     */
    View view;
    WebView webView;

    public PolicyDialog(Activity context, boolean readOnly) {
        super(context);
        this.activity = context;
        this.readOnly = readOnly;
        setupContent();
    }

    private void setupContent() {
        view = View.inflate(activity, R.layout.bottom_sheet_policy, null);
        ((TextView) view.findViewById(R.id.header_text)).setText(R.string.policy_header);
        // Decline starts disabled, and onPageFinished enables it, so it cannot be chosen before a
        // page has loaded. Accept is not gated this way.
        view.findViewById(R.id.btn_decline).setEnabled(false);
        webView = view.findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                PolicyDialog.this.view.findViewById(R.id.btn_decline).setEnabled(true);
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A load error of the page itself hides the WebView but leaves the sheet and its
                // buttons in place.
                if (request.isForMainFrame())
                    webView.setVisibility(View.GONE);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps every link from navigating inside the policy view.
                return true;
            }
        });
        // Configured with a null third argument, where WebSheetDialog passes its SessionInfo.
        AppConfig.getInstance(activity).configureWebView(activity, webView, null);
        if (readOnly) {
            view.findViewById(R.id.tv_agreement).setVisibility(View.GONE);
            // Read-only mode also drops the WebView's padding along with the agreement text, and
            // the page comes from getUrl("privacy-policy").
            webView.setPadding(0, 0, 0, 0);
            String url = AppConfig.getInstance(activity).getUrl("privacy-policy");
            webView.loadUrl(url);
        }
        super.setContentView(view);
        super.setCancelable(false);
        // Handlers are bound on show, and the DialogInterface is passed in so each handler can
        // dismiss the sheet.
        super.setOnShowListener(this::bindActions);
    }
    @SuppressWarnings("unused")
    private void onAccepted(DialogInterface dialogInterface, View view) {
        // The sheet is dismissed before the listener runs.
        dialogInterface.dismiss();
        listener.onAccept();
    }

    @SuppressWarnings("unused")
    private void onDeclined(DialogInterface dialogInterface, View view) {
        dialogInterface.dismiss();
        listener.onDecline();
    }

    /**
     * Besides binding both buttons, it removes the dim and sets the peek height to the content
     * view's height when the sheet is shown.
     */
    private void bindActions(DialogInterface dialogInterface) {
        view.findViewById(R.id.btn_accept).setOnClickListener(button -> onAccepted(dialogInterface, button));
        view.findViewById(R.id.btn_decline).setOnClickListener(button -> onDeclined(dialogInterface, button));
        BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
        Window window = dialog.getWindow();
        if (window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        FrameLayout bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setPeekHeight(view.getHeight());
        }
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public PolicyDialog setListener(PolicyListener listener) {
        this.listener = listener;
        return this;
    }

    public interface PolicyListener {
        void onDecline();

        void onAccept();
    }

}
