package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import com.w38s.R;

/**
 * AlertDialog builder fixed to the MaterialAlertDialog_Material3 style. Each override only calls
 * super and returns this typed as AlertBuilder, so chained calls need no casts.
 */
public class AlertBuilder extends M1.b_2 {

    public AlertBuilder(Context context) {
        super(context, R.style.MaterialAlertDialog_Material3);
    }

    @Override
    public AlertBuilder c(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        super.c(adapter, listener);
        return this;
    }

    @Override
    public AlertBuilder d(boolean b) {
        super.d(b);
        return this;
    }

    @Override
    public AlertBuilder e(View view) {
        super.e(view);
        return this;
    }

    @Override
    public AlertBuilder f(Drawable icon) {
        super.f(icon);
        return this;
    }

    @Override
    public AlertBuilder g(CharSequence[] items, DialogInterface.OnClickListener listener) {
        super.g(items, listener);
        return this;
    }

    @Override
    public AlertBuilder h(CharSequence message) {
        super.h(message);
        return this;
    }

    @Override
    public AlertDialog a() {
        return super.a();
    }

    @Override
    public AlertBuilder i(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        super.i(items, checkedItems, listener);
        return this;
    }

    @Override
    public AlertBuilder H(int textId, DialogInterface.OnClickListener listener) {
        super.H(textId, listener);
        return this;
    }

    @Override
    public AlertBuilder k(CharSequence text, DialogInterface.OnClickListener listener) {
        super.k(text, listener);
        return this;
    }

    /**
     * Delegates to super.J and returns this, keeping the chain typed as AlertBuilder.
     */
    public AlertBuilder setNeutralButtonRes(int textId, DialogInterface.OnClickListener listener) {
        super.J(textId, listener);
        return this;
    }

    /**
     * Delegates to super.K and returns this for chaining.
     */
    public AlertBuilder setNeutralButtonText(CharSequence text, DialogInterface.OnClickListener listener) {
        super.K(text, listener);
        return this;
    }

    /**
     * Delegates to super.L and returns this for chaining.
     */
    public AlertBuilder setOnDismissCallback(DialogInterface.OnDismissListener listener) {
        super.L(listener);
        return this;
    }

    @Override
    public AlertBuilder o(DialogInterface.OnKeyListener listener) {
        super.o(listener);
        return this;
    }

    @Override
    public AlertBuilder N(int textId, DialogInterface.OnClickListener listener) {
        super.N(textId, listener);
        return this;
    }

    @Override
    public AlertBuilder q(CharSequence text, DialogInterface.OnClickListener listener) {
        super.q(text, listener);
        return this;
    }

    @Override
    public AlertBuilder r(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
        super.r(adapter, checkedItem, listener);
        return this;
    }

    @Override
    public AlertBuilder s(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        super.s(items, checkedItem, listener);
        return this;
    }

    @Override
    public AlertBuilder t(int layoutResId) {
        super.t(layoutResId);
        return this;
    }

    @Override
    public AlertBuilder u(CharSequence title) {
        super.u(title);
        return this;
    }

    @Override
    public AlertBuilder v(View customTitleView) {
        super.v(customTitleView);
        return this;
    }
}
