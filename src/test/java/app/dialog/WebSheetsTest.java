/*
 * Robolectric tests for PolicyDialog, TermsSheet and WebSheetDialog, which show pages of the
 * configured base_url in a WebView. Robolectric's WebView loads nothing, so each test takes the
 * WebViewClient the sheet installed and calls its callbacks by hand. These are page finished, page
 * error, link clicks and HTTP auth, and the tests check the effect on buttons, visibility, the
 * sheet's showing state and started intents. Every Answers instance logs into the shared events
 * list and notes whether its sheet was still showing. This lets one list assertion check both the
 * order of answers and that each answer arrived only after the sheet closed.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.w38s.R;

import util.SessionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebSheetsTest {
    /**
     * The trailing slash matters, because pages are expected at SITE plus a bare path such as
     * "privacy-policy".
     */
    private static final String SITE = "https://toko.example.com/";
    /** The request of the page itself, as the WebView reports it when that page fails to load. */
    private static final WebResourceRequest PAGE_REQUEST = new WebResourceRequest() {
        @Override
        public Uri getUrl() {
            return Uri.parse(SITE);
        }

        @Override
        public boolean isForMainFrame() {
            // True marks the failure as one of the page itself, not of an image or script inside
            // it.
            return true;
        }

        @Override
        public boolean isRedirect() {
            return false;
        }

        @Override
        public boolean hasGesture() {
            return false;
        }

        @Override
        public String getMethod() {
            return "GET";
        }

        @Override
        public Map<String, String> getRequestHeaders() {
            return Map.of();
        }
    };
    private final Activity activity = Host.activity();
    /**
     * JUnit makes a new test-class instance for each test, so this list starts empty in every
     * test.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void pointAtTheSite() {
        // Runs before each test, so every sheet builds its URLs from SITE.
        Host.setting(activity, "base_url", SITE);
    }

    private static WebView web(Dialog sheet) {
        // Idling first lets the sheet finish its setup, including its first load, before the
        // WebView is read.
        ShadowLooper.idleMainLooper();
        return sheet.findViewById(R.id.web_view);
    }

    private static WebViewClient client(WebView web) {
        return shadowOf(web).getWebViewClient();
    }

    /** Records a sheet's answers, and whether the sheet was already closed when each came. */
    private class Answers implements PolicyDialog.PolicyListener, TermsSheet.Callback {
        /**
         * Set by the caller after the sheet is built, because the listener has to exist before the
         * sheet that receives it. It is also set before show, so an answer always has a sheet to
         * ask.
         */
        Dialog sheet;

        @Override
        public void onDecline() {
            events.add("decline" + (sheet.isShowing() ? " while shown" : " after close"));
        }

        @Override
        public void onAccept() {
            events.add("accept" + (sheet.isShowing() ? " while shown" : " after close"));
        }
    }

    private PolicyDialog policy(boolean readOnly) {
        Answers answers = new Answers();
        // setListener returns the sheet itself, which allows the chain.
        PolicyDialog sheet = new PolicyDialog(activity, readOnly).setListener(answers);
        answers.sheet = sheet;
        sheet.show();
        return sheet;
    }

    @Test
    public void readOnlyPolicyLoadsThePageAndAnswersAfterClosing() {
        PolicyDialog sheet = policy(true);
        WebView web = web(sheet);
        assertEquals(SITE + "privacy-policy", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        View decline = sheet.findViewById(R.id.btn_decline);
        // Decline stays disabled until the page reports it has finished loading.
        assertFalse(decline.isEnabled());
        // True means the WebView does not follow the link to the terms page itself.
        assertTrue(client(web).shouldOverrideUrlLoading(web, SITE + "tos"));
        client(web).onPageFinished(web, SITE + "privacy-policy");
        assertTrue(decline.isEnabled());
        // A null error is enough here, and the sheet answers it by hiding the WebView.
        client(web).onReceivedError(web, PAGE_REQUEST, null);
        assertEquals(View.GONE, web.getVisibility());
        decline.performClick();

        sheet = policy(false);
        // Without read-only mode nothing is loaded, and the agreement text is shown instead.
        assertNull(shadowOf(web(sheet)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.tv_agreement).getVisibility());
        sheet.findViewById(R.id.btn_accept).performClick();
        // Both answers came only after their sheet closed, and in click order.
        assertEquals(List.of("decline after close", "accept after close"), events);
    }

    private TermsSheet terms(boolean viewOnly) {
        Answers answers = new Answers();
        TermsSheet sheet = new TermsSheet(activity, viewOnly).setCallback(answers);
        answers.sheet = sheet;
        sheet.show();
        return sheet;
    }

    @Test
    public void viewOnlyTermsLoadTheTermsPageAndAnswerAfterClosing() {
        TermsSheet sheet = terms(true);
        WebView web = web(sheet);
        assertEquals(SITE + "tos", shadowOf(web).getLastLoadedUrl());
        // In view-only mode the header is hidden.
        assertEquals(View.GONE, sheet.findViewById(R.id.sheet_header).getVisibility());
        View accept = sheet.findViewById(R.id.sheet_confirm_button);
        // As in the policy sheet, the confirm button waits for onPageFinished.
        assertFalse(accept.isEnabled());
        client(web).onPageFinished(web, SITE + "tos");
        assertTrue(accept.isEnabled());
        accept.performClick();

        sheet = terms(false);
        assertNull(shadowOf(web(sheet)).getLastLoadedUrl());
        sheet.findViewById(R.id.sheet_cancel_button).performClick();
        assertEquals(List.of("accept after close", "decline after close"), events);
    }

    private WebSheetDialog webSheet(SessionInfo session) {
        WebSheetDialog sheet = new WebSheetDialog(activity, session);
        // The relative path is joined to the base URL, giving SITE + "bantuan".
        sheet.showUrl("bantuan");
        ShadowLooper.idleMainLooper();
        return sheet;
    }

    @Test
    public void webSheetLoadsThePageAndGrowsToItsHeight() {
        // Any SessionInfo will do, because the test only checks that this same object is exposed
        // to page JavaScript under the name Android.
        SessionInfo session = new SessionInfo() {
        };
        WebSheetDialog sheet = webSheet(session);
        WebView web = web(sheet);
        assertEquals(SITE + "bantuan", shadowOf(web).getLastLoadedUrl());
        assertSame(session, shadowOf(web).getJavascriptInterface("Android"));
        client(web).onPageFinished(web, SITE + "bantuan");
        // Robolectric's WebView neither renders nor lays out: give it the bounds of a page 640 px high.
        ReflectionHelpers.setField(web, "mBottom", 640);
        // Firing the global-layout callback lets the sheet read the WebView's height and use it as
        // the bottom sheet's peek height, 640 here.
        web.getViewTreeObserver().dispatchOnGlobalLayout();
        View bottomSheet = sheet.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        assertEquals(640, BottomSheetBehavior.from(bottomSheet).getPeekHeight());
        // After the page finishes, the progress bar is gone.
        assertEquals(View.GONE, sheet.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void webSheetKeepsItsOwnPageAndSendsOtherLinksOutside() {
        WebSheetDialog sheet = webSheet(null);
        WebView web = web(sheet);
        // False lets the WebView load the link in place. "Bantuan/" differs from "bantuan" only in
        // case and a trailing slash, and it still counts as the sheet's own page.
        assertFalse(client(web).shouldOverrideUrlLoading(web, SITE + "Bantuan/"));
        assertTrue(sheet.isShowing());
        // Any other link returns true, closes the sheet and hands the full URL, query included, to
        // an ACTION_VIEW intent.
        assertTrue(client(web).shouldOverrideUrlLoading(web, SITE + "promo?kode=A1"));
        assertFalse(sheet.isShowing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(SITE + "promo?kode=A1", intent.getDataString());

        sheet = webSheet(null);
        web = web(sheet);
        // On a fresh sheet, an error of the main page closes the sheet.
        client(web).onReceivedError(web, PAGE_REQUEST, null);
        assertFalse(sheet.isShowing());
    }

    @Test
    public void webSheetAnswersHttpAuthWithTheConfiguredAccount() {
        // The sheet is expected to read the credentials from these two settings and not from the
        // host or realm of the request.
        Host.setting(activity, "http_auth_username", "toko");
        Host.setting(activity, "http_auth_password", "rahasia");
        WebView web = web(webSheet(null));
        String[] given = new String[2];
        // The handler overrides proceed only to capture what the client passes, so the test can
        // compare it with the configured account.
        client(web).onReceivedHttpAuthRequest(web, new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                given[0] = username;
                given[1] = password;
            }
        }, "toko.example.com", "admin");
        assertEquals("toko", given[0]);
        assertEquals("rahasia", given[1]);
    }
}
