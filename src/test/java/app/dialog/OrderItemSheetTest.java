package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sun.net.httpserver.HttpServer;
import com.w38s.R;
import com.w38s.TransactionDetailsActivity;

import backend.BackendServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderItemSheetTest {
    private final Activity activity = Host.activity();
    private final AtomicInteger requests = new AtomicInteger();
    private BackendServer backend;
    private HttpServer answers;
    private OrderItemSheet order;
    private BottomSheetDialog sheet;

    @After
    public void stopServers() {
        if (backend != null)
            backend.stop();
        if (answers != null)
            answers.stop(0);
    }

    private static JSONObject item(String id, String name) throws JSONException {
        return new JSONObject().put("id", id).put("name", name).put("description", "<b>" + name + "</b>").put("price", "Rp 10.500");
    }

    private RecyclerView show(String url) throws JSONException {
        JSONObject payload = new JSONObject().put("title", "Pilih produk").put("url", url)
                .put("button", new JSONObject().put("order_negative", "Batal").put("order_positive", "Pesan"))
                .put("items", new JSONArray().put(item("1", "Pulsa 10.000")).put(item("9", "Pulsa 1.000.000")));
        order = new OrderItemSheet(activity, 77, payload).show();
        sheet = Host.latestDialog();
        return sheet.findViewById(R.id.item_list);
    }

    private static String selected(RecyclerView list) {
        OrderItemSheet.ItemAdapter.Item item = ((OrderItemSheet.ItemAdapter) list.getAdapter()).getSelectedItem();
        return item == null ? null : item.getId();
    }

    private RecyclerView tap(RecyclerView list, int position) {
        list.getChildAt(position).performClick();
        ShadowLooper.idleMainLooper();
        return list;
    }

    private void confirm() {
        sheet.findViewById(R.id.positive).performClick();
    }

    /** Serves the given bodies, one a request, at the returned order url. */
    private String serve(String... bodies) throws Exception {
        Deque<String> queue = new ArrayDeque<>(Arrays.asList(bodies));
        answers = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        answers.createContext("/order", exchange -> {
            byte[] body = queue.poll().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            requests.incrementAndGet();
        });
        answers.start();
        return "http://localhost:" + answers.getAddress().getPort() + "/order";
    }

    private void orderWithAnswers(String... bodies) throws Exception {
        tap(show(serve(bodies)), 0);
        confirm();
    }

    @Test
    public void orderingAnItemOpensItsNewTransaction() throws Exception {
        backend = Host.backend(activity);
        RecyclerView list = show("http://localhost:" + backend.getPort() + "/order");
        assertEquals(2, list.getChildCount());
        assertFalse(order.isLoading());
        tap(list, 0);
        confirm();
        assertTrue(order.isLoading());
        Host.await(() -> !sheet.isShowing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransactionDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1001, intent.getIntExtra("id", 0));
    }

    @Test
    public void secondTapDeselectsAndConfirmingNothingOnlyToasts() throws Exception {
        RecyclerView list = show("http://localhost:1/order");
        assertEquals("1", selected(tap(list, 0)));
        assertEquals("9", selected(tap(list, 1)));
        assertNull(selected(tap(list, 1)));
        confirm();
        assertEquals("Silakan pilih item terlebih dahulu!", ShadowToast.getTextOfLatestToast());
        assertFalse(order.isLoading());
    }

    @Test
    public void failureAnswerAndNetworkErrorToastAndKeepTheSheetOpen() throws Exception {
        backend = Host.backend(activity);
        tap(show("http://localhost:" + backend.getPort() + "/order"), 1);
        confirm();
        Host.await(() -> "Item tidak ditemukan.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sheet.isShowing());

        backend.stop();
        backend = null;
        confirm();
        Host.await(() -> ShadowToast.shownToastCount() == 2);
        assertTrue(sheet.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void redirectIsOpenedOutside() throws Exception {
        orderWithAnswers("{\"success\":true,\"redirect_url\":\"https://pay.example.com/inv/5\"}");
        Host.await(() -> !sheet.isShowing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://pay.example.com/inv/5", intent.getDataString());
    }

    @Test
    public void noMessageAsksAgain5sLaterThenTheMessageIsToasted() throws Exception {
        long start = SystemClock.uptimeMillis();
        orderWithAnswers("{\"success\":true}", "{\"success\":true,\"message\":[\"Pesanan diproses\",1]}");
        Host.await(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return !sheet.isShowing();
        });
        assertTrue(SystemClock.uptimeMillis() - start >= 5000);
        assertEquals(2, requests.get());
        assertEquals("Pesanan diproses", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answerAfterHideLoadingIsIgnored() throws Exception {
        orderWithAnswers("{\"success\":true,\"message\":[\"Selesai\",0]}");
        assertTrue(order.isLoading());
        order.hideLoading();
        assertFalse(order.isLoading());
        Host.await(() -> requests.get() == 1);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isShowing());
    }

    @Test
    public void listButtonTextFallsBack() throws Exception {
        show("http://localhost:1/order");
        assertEquals("TAMPILKAN DAFTAR", order.getListButtonText());
    }
}
