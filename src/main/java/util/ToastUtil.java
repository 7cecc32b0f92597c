package util;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts whose type picks their look: SUCCESS is green, ERROR is red, and DEFAULT or any
 * other type is Android's plain toast.
 */
public abstract class ToastUtil {
    public static final int DEFAULT = 0;
    public static final int SUCCESS = 1;
    public static final int ERROR = 2;

    public static Toast makeText(Context context, String message, int length, int type) {
        Toast toast = Toast.makeText(context, message, length);
        if (type == SUCCESS || type == ERROR) {
            TextView view = new TextView(context);
            view.setText(message);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(type == SUCCESS ? 0xFF2E7D32 : 0xFFC62828);
            int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            toast.setView(view);
        }
        return toast;
    }
}
