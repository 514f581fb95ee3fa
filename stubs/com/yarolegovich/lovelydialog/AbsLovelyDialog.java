// Stand-in for LovelyDialog (com.yarolegovich.lovelydialog), which no registry here serves: the shared part
// of its dialogs, built on the platform's Dialog: a coloured top bar with the title, the message, then the
// dialog's own content and buttons.
package com.yarolegovich.lovelydialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

@SuppressWarnings("unchecked")
public abstract class AbsLovelyDialog<T extends AbsLovelyDialog<T>> {

    protected final Context context;
    protected final Dialog dialog;
    protected final LinearLayout content;
    protected final TextView titleView;
    protected final TextView messageView;

    public AbsLovelyDialog(Context context) {
        this(context, 0);
    }

    public AbsLovelyDialog(Context context, int theme) {
        this.context = context;
        // This stub builds on a plain platform Dialog, where LovelyDialog puts its inflated layout
        // in an AlertDialog; a theme of 0 keeps the context's default dialog theme.
        dialog = theme == 0 ? new Dialog(context) : new Dialog(context, theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(16);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(18);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setBackgroundColor(0xFF607D8B);
        titleView.setPadding(pad, pad, pad, pad);
        titleView.setVisibility(View.GONE);
        messageView = new TextView(context);
        messageView.setPadding(pad, pad, pad, 0);
        messageView.setVisibility(View.GONE);
        content.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(messageView);
        dialog.setContentView(content);
    }

    protected int dp(int v) {
        return Math.round(v * context.getResources().getDisplayMetrics().density);
    }

    public T setTopColor(int color) {
        titleView.setBackgroundColor(color);
        return (T) this;
    }

    public T setTopColorRes(int colorRes) {
        return setTopColor(ContextCompat.getColor(context, colorRes));
    }

    public T setTitle(int titleRes) {
        return setTitle(context.getString(titleRes));
    }

    public T setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        return (T) this;
    }

    public T setMessage(int messageRes) {
        return setMessage(context.getString(messageRes));
    }

    public T setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
        return (T) this;
    }

    public T setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return (T) this;
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
