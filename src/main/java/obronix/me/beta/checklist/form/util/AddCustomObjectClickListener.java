/*
 * Handles a tap on a section's add control. It first records the section as selected in the form
 * presenter, then opens one of three follow-up screens chosen from the section's fields. Registry
 * sections that are not of input type replace the form container with a search screen. Input
 * sections replace it with a search-input screen. Any other section opens a two-action bottom
 * sheet whose taps go to the supplied handler. Each search screen gets a new presenter built over
 * the data repository obtained from the form view's context.
 */
package obronix.me.beta.checklist.form.util;

import obronix.me.beta.R;
import obronix.me.beta.checklist.POJOs.models.Section;
import obronix.me.beta.checklist.form.ChecklistFormContract;
import obronix.me.beta.checklist.form.ChecklistFormView;
import obronix.me.beta.checklist.search.ChecklistSearchPresenter;
import obronix.me.beta.checklist.search.ChecklistSearchView;
import obronix.me.beta.checklist.searchInput.ChecklistSearchInputPresenter;
import obronix.me.beta.checklist.searchInput.ChecklistSearchInputView;
import obronix.me.beta.data.source.Injection;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

public class AddCustomObjectClickListener implements View.OnClickListener {
    private ChecklistFormContract.Presenter presenter;
    private Section section;
    private OnBottomSheetClickHandler handler;
    private ChecklistFormView view;

    public AddCustomObjectClickListener(ChecklistFormView view, OnBottomSheetClickHandler handler, ChecklistFormContract.Presenter presenter, Section section) {
        this.presenter = presenter;
        this.section = section;
        this.handler = handler;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // The section is stored on the presenter before any branch runs, so whichever screen opens
        // next can read it from there.
        presenter.setSelectedSection(section);
        // Branch order matters: a registry flag of "true" in any case wins unless the type is
        // input. For example, flag "TRUE" with type "list" opens the search screen, while the same
        // flag with type "Input" falls through to the input branch.
        if (section.getIsRegistrySection() != null && section.getIsRegistrySection().equalsIgnoreCase("true") && !"input".equalsIgnoreCase(section.getType())) {
            FragmentTransaction ft = view.getFragmentManager().beginTransaction();
            ChecklistSearchView checklistSearchView = new ChecklistSearchView();
            checklistSearchView.setPresenter(new ChecklistSearchPresenter(checklistSearchView, Injection.provideDataRepository(view.getContext())));
            ft.replace(R.id.frame_container, checklistSearchView);
            // Adding the replacement to the back stack lets the back key return to the form
            // instead of leaving it.
            ft.addToBackStack(null);
            ft.commit();
        } else if (section.getType() != null && section.getType().equalsIgnoreCase("input")) {
            presenter.setSelectedSection(section);
            FragmentTransaction ft = view.getFragmentManager().beginTransaction();
            ChecklistSearchInputView checklistSearchInputView = new ChecklistSearchInputView();
            checklistSearchInputView.setPresenter(new ChecklistSearchInputPresenter(checklistSearchInputView, Injection.provideDataRepository(view.getContext())));
            ft.replace(R.id.frame_container, checklistSearchInputView);
            ft.addToBackStack(null);
            ft.commit();
        } else {
            ArrayList<String> actions = new ArrayList<String>();
            // The sheet shows the first text on its first row and the second on its second,
            // reported to the handler as 0 and 1. A null or non-"signs" type gets the take and
            // note strings, while "signs" gets the two signing strings.
            actions.add(("signs".equalsIgnoreCase(section.getType())) ? view.getContext().getString(R.string.bottom_sheet_sign) : view.getContext().getString(R.string.bottom_sheet_take));
            actions.add(("signs".equalsIgnoreCase(section.getType())) ? view.getContext().getString(R.string.bottom_sheet_sign_image) : view.getContext().getString(R.string.bottom_sheet_note));
            BottomSheetFragment bottomSheetFragment = new BottomSheetFragment(actions, handler);
            bottomSheetFragment.show(view.getActivity().getSupportFragmentManager(), "add_photo_dialog_fragment");
        }
    }

    /**
     * Builds a dialog from the presence popup layout in which any focus change of the name field,
     * gained or lost, reports action 0 to the bottom-sheet handler; touching outside does not
     * close it.
     */
    private void showDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(view.getContext());
        LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.journal_dm_new_presence_popup, null);
        dialogBuilder.setView(dialogView);
        AlertDialog alertDialog = dialogBuilder.create();
        ((EditText) dialogView.findViewById(R.id.inspectorNameEditText)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                handler.onBottomSheetClicked(0);
            }
        });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
