/*
 * Builds Material alert dialogs with the theme fixed to the Material3 alert style. Each setter
 * calls the matching superclass method and returns this as an AlertBuilder, so callers can chain
 * setters without casting back from the superclass type. The neutral-button and dismiss-listener
 * setters are added under their own names instead of overriding. create hands back the dialog the
 * superclass builds from whatever was set before it.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.w38s.R;

public class AlertBuilder extends MaterialAlertDialogBuilder {

    public AlertBuilder(Context context) {
        // The style resource is passed as the override theme, so every dialog built here uses it
        // regardless of the context's own theme.
        super(context, R.style.MaterialAlertDialog_Material3);
    }

    /**
     * The adapter supplies the rows, and the listener receives the tapped position. The calling
     * code chooses the adapter.
     */
    @Override
    public AlertBuilder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        super.setAdapter(adapter, listener);
        return this;
    }

    @Override
    public AlertBuilder setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    /**
     * Sets a ready-made view as the dialog body. The overload further down inflates a layout
     * resource instead.
     */
    @Override
    public AlertBuilder setView(View view) {
        super.setView(view);
        return this;
    }

    @Override
    public AlertBuilder setIcon(Drawable icon) {
        super.setIcon(icon);
        return this;
    }

    @Override
    public AlertBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        super.setItems(items, listener);
        return this;
    }

    @Override
    public AlertBuilder setMessage(CharSequence message) {
        super.setMessage(message);
        return this;
    }

    /**
     * Overridden without change. The return type stays the superclass AlertDialog, and it reflects
     * every setter called on this builder before it.
     */
    @Override
    public AlertDialog create() {
        return super.create();
    }

    /**
     * Each checkedItems entry gives the starting check state of the item at the same index, so the
     * two arrays are expected to line up.
     */
    @Override
    public AlertBuilder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        super.setMultiChoiceItems(items, checkedItems, listener);
        return this;
    }

    /**
     * Takes a string resource id for the label. The overload below takes literal text.
     */
    @Override
    public AlertBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(textId, listener);
        return this;
    }

    @Override
    public AlertBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(text, listener);
        return this;
    }

    /**
     * Delegates to super.setNeutralButton and returns this, keeping the chain typed as AlertBuilder.
     */
    public AlertBuilder setNeutralButtonRes(int textId, DialogInterface.OnClickListener listener) {
        super.setNeutralButton(textId, listener);
        return this;
    }

    /**
     * Delegates to super.setNeutralButton and returns this for chaining.
     */
    public AlertBuilder setNeutralButtonText(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setNeutralButton(text, listener);
        return this;
    }

    /**
     * Delegates to super.setOnDismissListener and returns this for chaining.
     */
    public AlertBuilder setOnDismissCallback(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        return this;
    }

    /**
     * The key listener is handed to the dialog, which lets a caller intercept keys such as back.
     */
    @Override
    public AlertBuilder setOnKeyListener(DialogInterface.OnKeyListener listener) {
        super.setOnKeyListener(listener);
        return this;
    }

    @Override
    public AlertBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(textId, listener);
        return this;
    }

    @Override
    public AlertBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(text, listener);
        return this;
    }

    /**
     * Following the AlertDialog convention, checkedItem is the index shown as chosen at start, or
     * -1 when none is.
     */
    @Override
    public AlertBuilder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
        super.setSingleChoiceItems(adapter, checkedItem, listener);
        return this;
    }

    @Override
    public AlertBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        super.setSingleChoiceItems(items, checkedItem, listener);
        return this;
    }

    @Override
    public AlertBuilder setView(int layoutResId) {
        super.setView(layoutResId);
        return this;
    }

    @Override
    public AlertBuilder setTitle(CharSequence title) {
        super.setTitle(title);
        return this;
    }

    /**
     * A custom title view takes the place of the plain title set through setTitle.
     */
    @Override
    public AlertBuilder setCustomTitle(View customTitleView) {
        super.setCustomTitle(customTitleView);
        return this;
    }
}
