/*
 * Shows one list row per category, with its name and a color swatch filled from the category's
 * color string. A row's add control puts that category on the presenter's selected task and pops
 * the fragment back stack. A row's delete control opens a confirmation dialog with this adapter as
 * the handler. The delete click records the row's category in selectedCategory, and
 * onDeleteImageClicked reads that field after confirmation to ask the presenter to delete it.
 * replaceData swaps in a new list and redraws the rows.
 */
package obronix.me.beta.task.registry.adapters;

import obronix.me.beta.R;
import obronix.me.beta.checklist.form.util.OnDeleteImageClickHandler;
import obronix.me.beta.task.model.CalendarTask;
import obronix.me.beta.task.model.Category;
import obronix.me.beta.task.registry.CalendarRegistryDMContract;
import obronix.me.beta.task.registry.CalendarRegistyDMView;
import obronix.me.beta.task.registry.util.DeleteDialogUtil;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class RegistryCategoryAdapter extends BaseAdapter implements OnDeleteImageClickHandler {

    private CalendarRegistyDMView registyDMView;
    private CalendarRegistryDMContract.Presenter presenter;
    private ArrayList<Category> categories;
    /**
     * The category whose delete control was tapped last. Row listeners write it and the confirm
     * callback reads it, and it stays null until a delete is tapped.
     */
    private Category selectedCategory;
    /**
     * Holds the adapter itself, so listeners inside ViewHolder can pass the outer adapter to the
     * dialog utility as its callback.
     */
    private OnDeleteImageClickHandler onDeleteImageClickHandler;

    public RegistryCategoryAdapter(CalendarRegistyDMView registyDMView, CalendarRegistryDMContract.Presenter presenter, ArrayList<Category> categories) {
        setList(categories);
        this.registyDMView = registyDMView;
        this.presenter = presenter;
        onDeleteImageClickHandler = this;
    }

    /**
     * Keeps the given list by reference rather than copying it. notifyDataSetChanged makes the
     * list widget ask getCount and getView again.
     */
    public void replaceData(ArrayList<Category> categories) {
        setList(categories);
        notifyDataSetChanged();
    }

    private void setList(ArrayList<Category> categories) {
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Category getItem(int i) {
        return categories.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids come from Category.hashCode, so categories that hash alike share an id.
        return categories.get(i).hashCode();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        ViewHolder viewHolder;
        // Inflates only when there is no view to recycle and stores the holder in the tag. A
        // recycled row gets its holder back from the tag, and setRow runs either way because the
        // row may now show a different position.
        if (view == null) {
            view = inflater.inflate(R.layout.journal_dm_registry_item_input, viewGroup, false);
            viewHolder = new ViewHolder(view);

            view.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) view.getTag();

        viewHolder.setRow(registyDMView, categories.get(i), i);
        return view;
    }

    @Override
    public void onDeleteImageClicked(AlertDialog dialog) {
        dialog.dismiss();
        // selectedCategory was set by the delete listener of the row the user tapped, so this
        // deletes that row's category.
        presenter.deleteItemRegistry(selectedCategory);
        presenter.start();
    }

    public class ViewHolder {

        private View row;
        private TextView emailText;
        private TextView add;
        private RelativeLayout delete;
        private CheckBox checkBox;
        private ImageView modIcon;
        private RelativeLayout colorRelative;

        public ViewHolder(View row) {
            this.row = row;
            add = row.findViewById(R.id.add);
            emailText = row.findViewById(R.id.text_email);
            delete = row.findViewById(R.id.delete);
            colorRelative = row.findViewById(R.id.color_relative);
        }

        public void setRow(CalendarRegistyDMView view, Category category, int i) {

            emailText.setText(category.getName());
            // The row background must be a GradientDrawable or the cast fails. parseColor throws
            // IllegalArgumentException for a string that is not #RRGGBB, #AARRGGBB or a known
            // color name.
            GradientDrawable gradientDrawable = (GradientDrawable) colorRelative.getBackground();
            gradientDrawable.setColor(Color.parseColor(category.getColor()));

            // Listeners are set again on every bind, so a recycled row acts on the category it
            // shows now rather than an earlier one.
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    // Reads the presenter's selected task, changes it and writes it back. A null
                    // task would throw here.
                    CalendarTask calendarTask = presenter.getSelectedTask();
                    calendarTask.setCategory(category);
                    presenter.setSelectedTask(calendarTask);
                    view.getActivity().getSupportFragmentManager().popBackStack();
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    // show returns without waiting, so selectedCategory is set before the user can
                    // press delete. Passing 0 makes the dialog use the general delete wording.
                    DeleteDialogUtil.showDeletePicturePopup(onDeleteImageClickHandler, view.getContext(), 0);
                    selectedCategory = category;
                }
            });
        }
    }
}
