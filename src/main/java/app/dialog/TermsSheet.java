/*
 * Shows terms in a WebView inside a non-cancelable bottom sheet. Its decline and accept buttons
 * dismiss the sheet and report the choice to a Callback. The constructor builds the whole view,
 * and accept stays disabled until a page has finished loading. In view-only mode the header is
 * hidden and the terms URL is loaded right away; otherwise the class loads nothing itself.
 * setCallback must be called before either button is pressed.
 */
package app.dialog;

import config.AppConfig;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.w38s.R;

public class TermsSheet extends BottomSheetDialog {

    Activity activity;
    View contentView;
    WebView webView;
    Callback callback;
    boolean viewOnly;

    /**
     * Builds the views at construction, so getContentView returns a ready view before show().
     */
    public TermsSheet(Activity activity, boolean viewOnly) {
        super(activity);
        this.activity = activity;
        this.viewOnly = viewOnly;
        setupViews();
    }

    private void setupViews() {
        contentView = View.inflate(activity, R.layout.layout_reference_sheet, null);
        // Accept starts disabled, so it cannot be pressed before any page has loaded.
        // onPageFinished turns it on.
        contentView.findViewById(R.id.sheet_confirm_button).setEnabled(false);
        webView = contentView.findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                contentView.findViewById(R.id.sheet_confirm_button).setEnabled(true);
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A load error of the page itself only hides the WebView; accept is still enabled
                // when onPageFinished fires.
                if (request.isForMainFrame())
                    webView.setVisibility(View.GONE);
            }
            // Returning true cancels every navigation the page starts, so the WebView stays on the
            // loaded terms page.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });
        AppConfig.getInstance(activity).configureWebView(activity, webView, null);
        // View-only mode drops the header and padding and loads the "tos" URL from AppConfig.
        if (viewOnly) {
            contentView.findViewById(R.id.sheet_header).setVisibility(View.GONE);
            webView.setPadding(0, 0, 0, 0);
            webView.loadUrl(AppConfig.getInstance(activity).getUrl("tos"));
        }
        super.setContentView(contentView);
        super.setCancelable(false);
        // The handlers and peek height are set in the show listener because the sheet container
        // and the content's measured height exist only once the dialog is shown.
        super.setOnShowListener(this::onSheetShown);
    }

    /**
     * Dismisses before reporting. callback must already be set, or the call fails.
     */
    private void onDeclineClick(DialogInterface dialog, View v) {
        dialog.dismiss();
        callback.onDecline();
    }

    private void onAcceptClick(DialogInterface dialog, View v) {
        dialog.dismiss();
        callback.onAccept();
    }

    private void onSheetShown(DialogInterface dialog) {
        contentView.findViewById(R.id.sheet_cancel_button).setOnClickListener(v -> onDeclineClick(dialog, v));
        contentView.findViewById(R.id.sheet_confirm_button).setOnClickListener(v -> onAcceptClick(dialog, v));
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
        if(bottomSheetDialog.getWindow() != null) {
            // Removing the dim flag leaves the screen behind the sheet undimmed.
            bottomSheetDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        if(bottomSheet != null) {
            // The peek height equals the content height, so the whole sheet is visible without
            // dragging.
            BottomSheetBehavior.from(bottomSheet).setPeekHeight(contentView.getHeight());
        }
    }

    /**
     * Returns this so the callback can be set in a chain right after construction.
     */
    public TermsSheet setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public View getContentView() {
        return contentView;
    }

    public interface Callback {
        void onDecline();
        void onAccept();
    }
}
