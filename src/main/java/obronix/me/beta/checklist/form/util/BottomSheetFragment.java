/*
 * Shows a bottom sheet with two tappable rows labelled from the first two entries of the text list
 * given at construction. A tap on the first row is reported to the handler as 0 and on the second
 * as 1, and the sheet then closes. The list must hold at least two entries by the time the view is
 * built.
 */
package obronix.me.beta.checklist.form.util;

import obronix.me.beta.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

public class BottomSheetFragment extends BottomSheetDialogFragment {
    private RelativeLayout addTaskLayout;
    private RelativeLayout addFilterLayout;
    private OnBottomSheetClickHandler handler;
    private BottomSheetFragment fragment;
    private ArrayList<String> actionTexts;

    /**
     * The no-argument constructor leaves texts and handler null, and onCreate then dismisses such
     * an instance before any view is built.
     */
    public BottomSheetFragment() {
    }

    public BottomSheetFragment(ArrayList<String> actionTexts, OnBottomSheetClickHandler clickHandler) {
        this.actionTexts = actionTexts;
        handler = clickHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, the sheet has neither its texts nor its handler, so it closes.
        if (handler == null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_custom_checklist_calendar, container, false);
        addTaskLayout = view.findViewById(R.id.add_task);
        addFilterLayout = view.findViewById(R.id.filter);
        TextView firstText = view.findViewById(R.id.first_text);
        TextView secondText = view.findViewById(R.id.second_text);
        // get(0) and get(1) throw if the list has fewer than two entries.
        firstText.setText(actionTexts.get(0));
        secondText.setText(actionTexts.get(1));

        // Keeps this instance in a field so the anonymous row listeners can dismiss it.
        fragment = this;
        // Each action closes the sheet after the handler runs.
        addTaskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onBottomSheetClicked(0);
                fragment.dismiss();
            }
        });

        addFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onBottomSheetClicked(1);
                fragment.dismiss();
            }
        });
        return view;
    }
}
