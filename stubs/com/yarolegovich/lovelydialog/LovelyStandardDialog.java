// Stand-in for LovelyDialog's LovelyStandardDialog (com.yarolegovich.lovelydialog), which no registry here
// serves: title, message and up to three buttons (positive, negative, neutral), each closing the dialog.
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

public class LovelyStandardDialog extends AbsLovelyDialog<LovelyStandardDialog> {

    public enum ButtonLayout { HORIZONTAL, VERTICAL }

    private final Button positive, negative, neutral;

    public LovelyStandardDialog(Context context) {
        this(context, ButtonLayout.HORIZONTAL);
    }

    public LovelyStandardDialog(Context context, ButtonLayout buttonLayout) {
        super(context);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(buttonLayout == ButtonLayout.VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        buttons.setPadding(dp(8), dp(8), dp(8), dp(8));
        positive = addButton(buttons);
        negative = addButton(buttons);
        neutral = addButton(buttons);
        content.addView(buttons);
    }

    private Button addButton(LinearLayout parent) {
        Button b = new Button(context, null, android.R.attr.borderlessButtonStyle);
        b.setVisibility(View.GONE);
        parent.addView(b);
        return b;
    }

    private LovelyStandardDialog bind(Button b, CharSequence text, final View.OnClickListener listener) {
        b.setText(text);
        b.setVisibility(View.VISIBLE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(v);
                dismiss();
            }
        });
        return this;
    }

    public LovelyStandardDialog setPositiveButton(int textRes, View.OnClickListener listener) {
        return setPositiveButton(context.getString(textRes), listener);
    }

    public LovelyStandardDialog setPositiveButton(String text, View.OnClickListener listener) {
        return bind(positive, text, listener);
    }

    public LovelyStandardDialog setNegativeButton(int textRes, View.OnClickListener listener) {
        return setNegativeButton(context.getString(textRes), listener);
    }

    public LovelyStandardDialog setNegativeButton(String text, View.OnClickListener listener) {
        return bind(negative, text, listener);
    }

    public LovelyStandardDialog setNeutralButton(int textRes, View.OnClickListener listener) {
        return setNeutralButton(context.getString(textRes), listener);
    }

    public LovelyStandardDialog setNeutralButton(String text, View.OnClickListener listener) {
        return bind(neutral, text, listener);
    }

    public LovelyStandardDialog setButtonsColor(int color) {
        positive.setTextColor(color);
        negative.setTextColor(color);
        neutral.setTextColor(color);
        return this;
    }

    public LovelyStandardDialog setButtonsColorRes(int colorRes) {
        return setButtonsColor(ContextCompat.getColor(context, colorRes));
    }
}
