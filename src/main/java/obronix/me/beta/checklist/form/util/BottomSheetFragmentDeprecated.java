/*
 * Builds a bottom sheet at dialog setup from an optional title and subtitle, a close button label
 * and a list of option texts. It adds one divider and one centred bold row per option and reports
 * a row tap as that row's zero-based position. Callers obtain an instance through getInstance,
 * which also stores it in a static field, then chain the setters. Each setter writes to the
 * receiver but returns that static instance. All values must be set before setupDialog runs,
 * because it reads them only then.
 */
package obronix.me.beta.checklist.form.util;

import obronix.me.beta.R;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

/**
 * Bottom Sheet Dialog will basically prompt a list of options to the user
 * and once he selects any of them it will trigger the respective action
 */
public class BottomSheetFragmentDeprecated extends BottomSheetDialogFragment {
    public OnCardIconClicked onCardIconClickedInstance;
    private OnBottomSheetClickHandler handler;
    /**
     * Starts empty, so without setActionTexts the sheet shows only its header, close button and
     * bottom spacer.
     */
    private ArrayList<String> actionTexts = new ArrayList<String>();
    private LinearLayout parent;
    private LinearLayout closeButtonLinear;
    private TextView closeButtonTextView;
    private String closeButtonText;
    private TextView titleText;
    private TextView subtitleText;
    private String title;
    private String subtitle;
    /**
     * Shared instance. getInstance creates a new one on each call with the given handler; it is
     * cleared when that instance is destroyed.
     */
    public static BottomSheetFragmentDeprecated fragment;

    public BottomSheetFragmentDeprecated() {
    }

    /**
     * Private, so the handler can only be attached through getInstance.
     */
    private BottomSheetFragmentDeprecated(OnBottomSheetClickHandler clickHandler) {
        handler = clickHandler;
    }

    /**
     * clickHandler receives the clicks of the newly created instance.
     */
    public static BottomSheetFragmentDeprecated getInstance(OnBottomSheetClickHandler clickHandler) {
        fragment = new BottomSheetFragmentDeprecated(clickHandler);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static field only when it still points at this instance, so destroying an
        // older sheet does not drop a newer one that getInstance created later.
        if (fragment == this) {
            fragment = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Stores the value on this object but returns the static instance. Chained directly on
     * getInstance, both are the same object as long as no other getInstance call came in between:
     * getInstance(h).setTitle(t).setSubtitle(s) configures one sheet.
     */
    public BottomSheetFragmentDeprecated setActionTexts(ArrayList<String> actionTexts) {
        this.actionTexts = actionTexts;
        return fragment;
    }

    public BottomSheetFragmentDeprecated setCloseButtonText(String closeButtonText) {
        this.closeButtonText = closeButtonText;
        return fragment;
    }

    public BottomSheetFragmentDeprecated setTitle(String title) {
        this.title = title;
        return fragment;
    }

    public BottomSheetFragmentDeprecated setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return fragment;
    }

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        View view = View.inflate(getContext(), R.layout.dialog_bottom_sheet, null);
        dialog.setContentView(view);
        ((View) view.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        parent = (LinearLayout) dialog.findViewById(R.id.parent);
        titleText = (TextView) dialog.findViewById(R.id.title);
        subtitleText = (TextView) dialog.findViewById(R.id.subtitle);

        // Title and subtitle are shown only when non-null and non-empty; otherwise they keep the
        // visibility set in the layout.
        if (title != null && !title.equalsIgnoreCase("")) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }

        if (subtitle != null && !subtitle.equalsIgnoreCase("")) {
            subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setText(subtitle);
        }
        closeButtonLinear = (LinearLayout) dialog.findViewById(R.id.close_button_linear);
        closeButtonTextView = (TextView) dialog.findViewById(R.id.close_button_text_view);
        // A null closeButtonText leaves the close button with an empty label.
        closeButtonTextView.setText(closeButtonText);

        closeButtonLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the fragment and its dialog are dismissed on close.
                dismiss();
                dialog.dismiss();
            }
        });

        // count becomes each row's tag. With texts ["A", "B", "C"] the rows carry 0, 1 and 2, and
        // a tap on "B" reports 1.
        int count = 0;
        for (String item : actionTexts) {
            View line = new View(getContext());
            // Divider three pixels high with five-pixel margins above and below, placed before
            // each option row.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3);
            params.setMargins(0, 5, 0, 5);
            line.setBackgroundColor(Color.parseColor("#e5e5e5"));
            line.setLayoutParams(params);

            TextView textView = new TextView(getContext());

            FrameLayout.LayoutParams textViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setTextColor(getResources().getColor(R.color.myOBRONIX_secondary));
            // The font is loaded from the app assets again for every row.
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "font/roboto_bold.ttf");
            textView.setTypeface(font);
            textView.setTextSize(16);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(30, 30, 30, 30);
            textView.setText(item);
            textView.setLayoutParams(textViewParams);
            // The tag is stored as an Integer object and cast back to int in the click listener.
            textView.setTag(count);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This sheet is dismissed before the handler receives the option's
                    // index.
                    dismiss();
                    // A null handler, as after the no-argument constructor, makes a tap only close
                    // the sheet.
                    if (handler != null) {
                        handler.onBottomSheetClicked((int) textView.getTag());
                    }
                }
            });

            parent.addView(line);
            parent.addView(textView);
            count += 1;
        }

        // A transparent fifteen-pixel spacer ends the list of rows.
        View line = new View(getContext());
        RelativeLayout.LayoutParams bottomPadding = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 15);
        line.setBackgroundColor(Color.TRANSPARENT);
        line.setLayoutParams(bottomPadding);
        parent.addView(line);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Each time the dialog is shown, the material bottom-sheet frame's background is cleared.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        return dialog;
    }
}
