/*
 * Loads one app page into a WebView on a bottom sheet and keeps only that page inside it. showUrl
 * inflates the layout and shows the sheet. The show listener then sets the peek height, installs
 * WebSheetClient and loads config.getUrl(url). WebSheetClient reveals the page when loaded and
 * sizes the sheet to the WebView through a one-shot ResizeListener. It also dismisses the sheet on
 * main-frame load or HTTP errors, answers HTTP auth from config, and sends any other URL outside
 * the sheet.
 */
package app.dialog;

import config.AppConfig;

import util.SessionInfo;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.w38s.R;

public class WebSheetDialog extends BottomSheetDialog {
    Activity activity;
    /**
     * Passed on to configureWebView; this class never calls it itself.
     */
    SessionInfo listener;

    public WebSheetDialog(Activity context, SessionInfo listener) {
        super(context);
        this.activity = context;
        this.listener = listener;
    }

    /**
     * Runs from the show listener. url is still the path given to showUrl, which getUrl resolves
     * only at load time, and WebSheetClient keeps it for link comparison.
     */
    private void setupWebView(View view, WebView webView, AppConfig settings, String url, ProgressBar progressBar, DialogInterface dialog) {
        Window window = getWindow();
        if (window != null)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //noinspection ConstantConditions
        FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setPeekHeight(view.getHeight());
        }
        // bottomSheet may be null here. The client then shows the page but never resizes the sheet
        // or hides the progress bar.
        webView.setWebViewClient(new WebSheetClient(this, settings, url, webView, bottomSheet, view, progressBar));
        settings.configureWebView(activity, webView, listener);
        webView.loadUrl(settings.getUrl(url));
    }

    public void showUrl(String url) {
        final AppConfig settings = AppConfig.getInstance(activity);
        // A fresh layout is inflated on each call, so calling showUrl again replaces the content
        // of the same sheet.
        View contentView = View.inflate(activity, R.layout.bottom_sheet_webview, null);
        ProgressBar progressBar = contentView.findViewById(R.id.progress_bar);
        WebView webView = contentView.findViewById(R.id.web_view);
        setContentView(contentView);
        setOnShowListener(dialog -> setupWebView(contentView, webView, settings, url, progressBar, dialog));
        show();
    }

    static class WebSheetClient extends WebViewClient {
        final WebSheetDialog sheet;
        final AppConfig config;
        /**
         * The path given to showUrl, not the resolved URL.
         */
        final String url;
        final WebView webView;
        final FrameLayout layout;
        final View content;
        final ProgressBar progressBar;

        WebSheetClient(WebSheetDialog webSheet, AppConfig config, String url, WebView webView, FrameLayout layout, View content, ProgressBar progressBar) {
            super();
            this.sheet = webSheet;
            this.config = config;
            this.url = url;
            this.webView = webView;
            this.layout = layout;
            this.content = content;
            this.progressBar = progressBar;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every finished page, and each run adds its own ResizeListener.
            webView.setVisibility(View.VISIBLE);
            if (layout != null) {
                final ResizeListener listener = new ResizeListener(this);
                webView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
                // Requests a layout pass so onGlobalLayout fires with the loaded page's height.
                webView.requestLayout();
            }
        }

        static class ResizeListener implements ViewTreeObserver.OnGlobalLayoutListener {
            final WebSheetClient client;

            ResizeListener(WebSheetClient client) {
                this.client = client;
            }

            @Override
            public void onGlobalLayout() {
                // A zero height means the WebView is not sized yet. The listener stays registered
                // and checks again on the next layout pass.
                if (client.webView.getHeight() != 0) {
                    client.content.startAnimation(AnimationUtils.loadAnimation(client.sheet.activity, R.anim.modal_in));
                    BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(client.layout);
                    behavior.setPeekHeight(client.webView.getHeight());
                    // Removes itself, so the animation and resize happen once for each listener
                    // added.
                    client.webView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    client.progressBar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // A failed load of the page itself dismisses the sheet; failed sub-resources do not.
            if (request.isForMainFrame())
                sheet.dismiss();
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // Every HTTP auth challenge, whatever its host or realm, gets the configured
            // credentials.
            handler.proceed(config.getHttpAuthUsername(), config.getHttpAuthPassword());
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // As in onReceivedError, only main-frame HTTP errors close the sheet.
            if (request.isForMainFrame())
                sheet.dismiss();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Both URLs get a trailing slash and are compared without regard to case. For example,
            // "…/Help" and expected "…/help/" both become "…/help/" and load in place. Any other
            // URL is opened outside the sheet as it was given.
            String expected = config.getUrl(this.url).toLowerCase();
            if (!expected.endsWith("/"))
                expected += "/";
            // Here url is the clicked link and shadows the field. Only the expected side is
            // lowercased before its slash is added, and compared is lowercased in the test below.
            String compared = url.endsWith("/") ? url : url + "/";
            if (compared.toLowerCase().equals(expected))
                return false;
            // The sheet is dismissed before openUrl, so it is closed while the link opens
            // elsewhere.
            sheet.dismiss();
            config.openUrl(url);
            return true;
        }
    }
}
