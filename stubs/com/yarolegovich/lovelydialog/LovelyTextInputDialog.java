// Stand-in for LovelyDialog's LovelyTextInputDialog (com.yarolegovich.lovelydialog), which no registry here
// serves: a text field with a filter; confirm hands the text on when the filter accepts it, else shows the error.
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class LovelyTextInputDialog extends AbsLovelyDialog<LovelyTextInputDialog> {

    public interface TextFilter {
        boolean check(String text);
    }

    public interface OnTextInputConfirmListener {
        void onTextInputConfirmed(String text);
    }

    private final EditText input;
    private final TextView error;
    private final Button confirm;
    private TextFilter filter;
    private OnTextInputConfirmListener listener;

    public LovelyTextInputDialog(Context context) {
        this(context, 0);
    }

    public LovelyTextInputDialog(Context context, int theme) {
        super(context, theme);
        input = new EditText(context);
        error = new TextView(context);
        error.setTextColor(0xFFD32F2F);
        error.setVisibility(View.GONE);
        confirm = new Button(context, null, android.R.attr.borderlessButtonStyle);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (filter != null && !filter.check(text)) {
                    // Once shown, the error stays visible while the user edits the text; the
                    // library's dialog hides it again as soon as the input changes.
                    error.setVisibility(View.VISIBLE);
                    return;
                }
                if (listener != null) listener.onTextInputConfirmed(text);
                dismiss();
            }
        });
        input.setPadding(dp(16), dp(8), dp(16), dp(8));
        error.setPadding(dp(16), 0, dp(16), 0);
        content.addView(input);
        content.addView(error);
        content.addView(confirm);
    }

    public LovelyTextInputDialog setInputFilter(int errorRes, TextFilter filter) {
        return setInputFilter(context.getString(errorRes), filter);
    }

    public LovelyTextInputDialog setInputFilter(String errorText, TextFilter filter) {
        this.filter = filter;
        error.setText(errorText);
        return this;
    }

    public LovelyTextInputDialog setConfirmButton(int textRes, OnTextInputConfirmListener listener) {
        return setConfirmButton(context.getString(textRes), listener);
    }

    public LovelyTextInputDialog setConfirmButton(String text, OnTextInputConfirmListener listener) {
        confirm.setText(text);
        this.listener = listener;
        return this;
    }
}
