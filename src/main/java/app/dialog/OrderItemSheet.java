/*
 * Shows a bottom sheet listing items read from a JSON payload and lets the user pick one. The
 * choice and the transaction id are then posted to the URL named in the payload. show() fills the
 * list, texts and button labels, then opens the sheet; its show listener sets the peek height and
 * attaches the button handlers. submitTransaction keeps one shared loading dialog up while it
 * posts. It then opens transaction details, opens a redirect, re-posts after five seconds, or
 * shows the server's message. The nested ItemAdapter holds the items and their selection, and the
 * confirm handler reads the chosen item back from it. hideLoading nulls the loading dialog, so
 * request callbacks that arrive afterwards return without acting.
 */
package app.dialog;

import config.AppConfig;

import util.ApiClient;
import util.ToastUtil;

import ui.LoadingDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.w38s.R;
import com.w38s.TransactionDetailsActivity;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderItemSheet {

    private final Activity activity;
    private final int transactionId;
    /**
     * Parsed lazily: show() reads items, title, message and button labels from it, and the show
     * listener later reads "url".
     */
    private final JSONObject payload;
    /**
     * Assigned only in show(), which must run before any button handler or request callback calls
     * dismiss on it.
     */
    private BottomSheetDialog sheet;
    /**
     * Created on the first submit and reused by later submits and delayed retries. It is null
     * before that and after hideLoading.
     */
    private LoadingDialog loadingDialog;

    public OrderItemSheet(Activity activity, int transactionId, JSONObject payload) {
        this.activity = activity;
        this.transactionId = transactionId;
        this.payload = payload;
    }

    private void dismissSheet(View v) {
        sheet.dismiss();
    }

    /**
     * When nothing is selected, a warning toast appears and the sheet stays open. Otherwise the
     * selected item is submitted to the URL captured when the sheet was shown.
     */
    private void onConfirmClick(OrderItemSheet.ItemAdapter adapter, String url, View v) {
        ItemAdapter.Item selectedItem = adapter.getSelectedItem();
        if (selectedItem == null) {
            ToastUtil.makeText(
                    activity,
                    "Silakan pilih item terlebih dahulu!",
                    Toast.LENGTH_SHORT,
                    ToastUtil.DEFAULT).show();
        } else {
            submitTransaction(url, selectedItem);
        }
    }

    /**
     * Runs once the sheet is on screen, so contentView has been measured and its height can serve
     * as the peek height, showing the whole content at once. If the payload has no "url", the
     * positive button gets no listener and only an error toast appears.
     */
    private void onSheetShown(View contentView, MaterialButton negativeBtn, MaterialButton positiveBtn, ItemAdapter adapter, DialogInterface dialog) {
        FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
        if(bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).setPeekHeight(contentView.getHeight());
        }
        negativeBtn.setOnClickListener(this::dismissSheet);
        try {
            String url = payload.getString("url");
            positiveBtn.setOnClickListener(v -> onConfirmClick(adapter, url, v));
        } catch (JSONException e) {
            ToastUtil.makeText(
                    activity,
                    e.getMessage(),
                    Toast.LENGTH_SHORT,
                    ToastUtil.DEFAULT).show();
        }
    }

    private void submitTransaction(String url, ItemAdapter.Item item) {
        // Building it once lets the five-second retries reuse the same dialog instead of stacking
        // new ones.
        if(loadingDialog == null) {
            loadingDialog = new LoadingDialog
                    .LoadingDialogBuilder(activity)
                    .setMessage(activity.getString(R.string.all_progress_dialog))
                    .setCancelable(false)
                    .build();
        }
        // A retry calls this method again while the dialog is still up, so the check skips showing
        // it a second time.
        if(!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        final AppConfig appConfig = AppConfig.getInstance(activity);
        // The request carries the base parameters from AppConfig, with transaction_id and the
        // selected item's id added.
        Map<String, String> params = appConfig.getBaseParams();
        params.put("transaction_id", String.valueOf(transactionId));
        params.put("id", item.getId());

        ApiClient requester = new ApiClient(activity);
        requester.post(url, params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    Toast toast;
                    if (json.getBoolean("success")) {
                        String redirectUrl = "";
                        JSONArray message = null;
                        // This local shadows the field of the same name. It stays 0 when the
                        // response has no transaction_id, and 0 counts as absent below.
                        int transactionId = 0;
                        if (json.has("redirect_url")) {
                            redirectUrl = json.getString("redirect_url");
                        }
                        if (json.has("message")) {
                            message = json.getJSONArray("message");
                        }
                        if (json.has("transaction_id")) {
                            transactionId = json.getInt("transaction_id");
                        }
                        // A null dialog means hideLoading ran while the request was in flight, so
                        // the response is ignored and the sheet is left as it is.
                        if(loadingDialog == null){
                            return;
                        }
                        // Outcomes are checked in a fixed order: a transaction id, then a redirect
                        // URL, then a missing message (poll again), then the message toast. For
                        // example, a response with both a transaction id and a redirect URL only
                        // opens the details screen.
                        if(transactionId != 0){
                            loadingDialog.dismiss();
                            sheet.dismiss();
                            Intent intent = new Intent(activity, TransactionDetailsActivity.class);
                            intent.putExtra("id", transactionId);
                            activity.startActivity(intent);
                            return;
                        }
                        if (!redirectUrl.isEmpty()) {
                            loadingDialog.dismiss();
                            sheet.dismiss();
                            appConfig.openUrl(redirectUrl);
                            return;
                        }
                        // The loading dialog stays up while polling. The shown code sets no limit,
                        // so the same URL and item are posted every five seconds until a response
                        // carries an id, a redirect or a message, or the request fails.
                        if (message == null) {
                            // Delay call server to check status
                            new Handler(Looper.getMainLooper()).postDelayed(() -> activity.runOnUiThread(() -> retrySubmit(url, item)), 5000);
                            return;
                        }
                        loadingDialog.dismiss();
                        sheet.dismiss();
                        // In the success body "message" is an array of [text, toast type]. A
                        // missing or non-int second element lands in the JSONException branch.
                        toast = ToastUtil.makeText(
                                activity,
                                message.getString(0),
                                Toast.LENGTH_SHORT,
                                message.getInt(1));
                    } else {
                        // On a server-side refusal the sheet stays open so another item can be
                        // picked, and "message" is read here as a plain string rather than an
                        // array.
                        if(loadingDialog == null){
                            return;
                        }
                        loadingDialog.dismiss();
                        toast = ToastUtil.makeText(
                                activity,
                                json.getString("message"),
                                Toast.LENGTH_SHORT,
                                ToastUtil.DEFAULT);
                    }
                    toast.show();
                } catch (JSONException e) {
                    // A malformed response shows the parse error text, leaving the sheet open for
                    // another try.
                    if(loadingDialog == null){
                        return;
                    }
                    loadingDialog.dismiss();
                    ToastUtil.makeText(
                            activity,
                            e.getMessage(),
                            Toast.LENGTH_SHORT,
                            ToastUtil.DEFAULT).show();
                }
            }

            @Override
            public void onFailure(String message) {
                // Network or request failures only close the loading dialog and show the message.
                // The sheet and the selection stay as they are.
                if(loadingDialog == null){
                    return;
                }
                loadingDialog.dismiss();
                ToastUtil.makeText(
                        activity,
                        message,
                        Toast.LENGTH_SHORT,
                        ToastUtil.DEFAULT).show();
            }

            // Re-enters submitTransaction with the same URL and item, so the loading dialog and
            // parameters are rebuilt the same way.
            private void retrySubmit(String url, ItemAdapter.Item item) {
                submitTransaction(url, item);
            }
        });
    }

    /**
     * Uses the fixed fallback label whenever the payload lacks a "button" object or its
     * "show_list" key.
     */
    public String getListButtonText() {
        try {
            return payload.getJSONObject("button").getString("show_list");
        } catch (JSONException e) {
            return "TAMPILKAN DAFTAR";
        }
    }

    /**
     * This is true whenever a loading dialog object exists. The success paths only dismiss it, so
     * only hideLoading makes this false again.
     */
    public boolean isLoading() {
        return loadingDialog != null;
    }

    /**
     * Throws JSONException when the payload lacks "items", "title" or the button labels, or when
     * any item lacks id, name, description or price. Each call builds a new sheet and adapter.
     */
    public OrderItemSheet show() throws JSONException {
        View contentView = View.inflate(activity, R.layout.layout_order_item_list, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.item_list);
        ItemAdapter itemAdapter = new ItemAdapter();

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(itemAdapter);
        // A row tap goes straight to selectItem, which toggles the highlight. Nothing is submitted
        // until the positive button is pressed.
        itemAdapter.setOnItemClickListener(itemAdapter::selectItem);

        JSONArray items = payload.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject jsonObject = items.getJSONObject(i);
            ItemAdapter.Item item = new ItemAdapter.Item();
            item.setId(jsonObject.getString("id"));
            item.setName(jsonObject.getString("name"));
            item.setDescription(jsonObject.getString("description"));
            item.setPrice(jsonObject.getString("price"));
            itemAdapter.addItem(item);
        }

        TextView titleTV = contentView.findViewById(R.id.title);
        titleTV.setText(payload.getString("title"));
        // The message is optional. When present and not empty, it is rendered as HTML, with the
        // legacy fromHtml call on versions before N, and its view is made visible.
        if (payload.has("message") && !payload.getString("message").isEmpty()) {
            TextView messageTV = contentView.findViewById(R.id.message);
            messageTV.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(payload.getString("message"), Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(payload.getString("message")));
            messageTV.setVisibility(View.VISIBLE);
        }
        MaterialButton negativeBtn = contentView.findViewById(R.id.negative);
        negativeBtn.setText(payload.getJSONObject("button").getString("order_negative"));
        MaterialButton positiveBtn = contentView.findViewById(R.id.positive);
        positiveBtn.setText(payload.getJSONObject("button").getString("order_positive"));
        sheet = new BottomSheetDialog(activity);
        sheet.setContentView(contentView);
        sheet.setOnShowListener(dialog -> onSheetShown(contentView, negativeBtn, positiveBtn, itemAdapter, dialog));
        sheet.show();
        return this;
    }

    /**
     * Besides closing the dialog, clearing the field makes in-flight callbacks return early and
     * makes isLoading report false.
     */
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Holds Item objects; selectItem keeps at most one of them selected.
     */
    static class ItemAdapter extends RecyclerView.Adapter {
        /**
         * The list order is the payload order, and each row's adapter position is its index here.
         */
        ArrayList<ItemAdapter.Item> items = new ArrayList<>();
        ItemAdapter.OnItemClickListener listener;

        private void onItemClick(int position, View v) {
            listener.onItemClick(position);
        }

        public void addItem(ItemAdapter.Item item) {
            items.add(item);
            notifyItemInserted(items.size());
        }

        /**
         * Linear scan returning the first selected item, or null when none is. selectItem keeps
         * the count at zero or one.
         */
        public ItemAdapter.Item getSelectedItem() {
            for (int i = 0; i < items.size(); i++) {
                ItemAdapter.Item item = items.get(i);
                if (item.isSelected()) {
                    return item;
                }
            }
            return null;
        }

        /**
         * Every branch sets the stroke colour and the description visibility because row views are
         * recycled, and a row that held a selected item would otherwise keep its highlight. The
         * chosen colour also tints the icon and divider. The click handler captures the position
         * at bind time.
         */
        public void bindItem(ItemAdapter.ItemViewHolder holder, int position) {
            ItemAdapter.Item item = this.items.get(position);
            holder.titleView.setText(item.getName());
            holder.priceView.setText(item.getPrice());
            MaterialCardView item_card = (MaterialCardView) holder.itemView;
            int color;
            if (item.isSelected()) {
                color = holder.itemView.getContext().getResources().getColor(R.color.item_select_color);
                item_card.setStrokeColor(color);
                // A selected item shows its description as HTML only when it is not null or empty.
                // Otherwise the container is hidden.
                if (item.getDescription() != null && !item.getDescription().isEmpty()) {
                    holder.descriptionView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(item.getDescription(), Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(item.getDescription()));
                    holder.descriptionContainer.setVisibility(View.VISIBLE);
                } else {
                    holder.descriptionView.setText("");
                    holder.descriptionContainer.setVisibility(View.GONE);
                }
            } else {
                color = holder.itemView.getContext().getResources().getColor(R.color.item_default_stroke_color);
                item_card.setStrokeColor(color);
                holder.descriptionView.setText("");
                holder.descriptionContainer.setVisibility(View.GONE);
            }
            holder.iconView.setImageTintList(ColorStateList.valueOf(color));
            holder.divider.setBackgroundColor(color);
            if (listener != null) {
                holder.itemView.setOnClickListener(v -> onItemClick(position, v));
            }
        }

        @Override
        public ItemAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.layout_transaction_item, parent, false);
            return new ItemAdapter.ItemViewHolder(itemView);
        }

        public void setOnItemClickListener(ItemAdapter.OnItemClickListener listener) {
            this.listener = listener;
        }

        /**
         * Clears every selected item and remembers its index, then selects the tapped row unless
         * it was the one just cleared, so tapping the selected row deselects it. Example: with row
         * 2 selected, tapping 2 leaves nothing selected, and tapping 4 clears 2 and selects 4.
         * MAX_VALUE never matches a real position, so with nothing selected the tapped row is
         * always selected.
         */
        public void selectItem(int position) {
            int old = Integer.MAX_VALUE;
            for (int i = 0; i < items.size(); i++) {
                ItemAdapter.Item item = items.get(i);
                if (item.isSelected()) {
                    item.setSelected(false);
                    items.set(i, item);
                    notifyItemChanged(i);
                    old = i;
                }
            }
            if (old != position) {
                ItemAdapter.Item item = this.items.get(position);
                item.setSelected(true);
                this.items.set(position, item);
                notifyItemChanged(position);
            }
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemAdapter.ItemViewHolder) holder, position);
        }

        interface OnItemClickListener {
            void onItemClick(int position);
        }

        /**
         * Holds one payload entry as strings, with price kept as the display text. selected starts
         * false and changes only through selectItem.
         */
        static class Item {
            private String id;
            private String name;
            private String description;
            private String price;
            private boolean selected = false;

            public String getDescription() {
                return description;
            }

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getPrice() {
                return price;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }
        }

        /**
         * Looks up each row's views once when the row layout is inflated, so bindItem can set them
         * without further searches.
         */
        static class ItemViewHolder extends RecyclerView.ViewHolder {
            private final TextView titleView;
            private final TextView priceView;
            private final ImageView iconView;
            private final LinearLayout descriptionContainer;
            private final View divider;
            private final TextView descriptionView;

            ItemViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.item_title);
                priceView = itemView.findViewById(R.id.item_price);
                iconView = itemView.findViewById(R.id.icon);
                descriptionContainer = itemView.findViewById(R.id.description_container);
                divider = itemView.findViewById(R.id.divider);
                descriptionView = itemView.findViewById(R.id.item_description);
            }
        }
    }
}
