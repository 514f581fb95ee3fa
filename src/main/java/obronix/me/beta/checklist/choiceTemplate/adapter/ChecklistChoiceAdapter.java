/*
 * Feeds checklist templates to an AdapterView, building each row from one item layout and reusing
 * a recycled row when one is passed in. It keeps the caller's list by reference, so the count and
 * rows follow that list after notifyDataSetChanged. Each row shows the template name, the name's
 * first letter in upper case as a badge, a fixed square drawable and a fixed prompt string.
 */
package obronix.me.beta.checklist.choiceTemplate.adapter;

import obronix.me.beta.R;
import obronix.me.beta.checklist.POJOs.models.ChecklistTemplateCreate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ChecklistChoiceAdapter extends BaseAdapter {

    private final ArrayList<ChecklistTemplateCreate> templates;
    private final Context mContext;

    public ChecklistChoiceAdapter(Context context, ArrayList<ChecklistTemplateCreate> tChecklistTemplateCreates) {
        super();
        this.mContext = context;
        this.templates = tChecklistTemplateCreates;
    }

    @Override
    public int getCount() {
        return templates.size();
    }

    @Override
    public ChecklistTemplateCreate getItem(int position) {
        return templates.get(position);
    }

    /**
     * Every position reports id 0, so a click listener's id argument cannot tell rows apart; use
     * the position with getItem instead.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChecklistTemplateCreate choiceTemplate = getItem(position);
        View v = convertView;
        TextView text_book_name, text_book_author, text_number;
        ImageView imageview_favorite;
        LinearLayout container;

        // A recycled row is reused as is, and each field is set again below so no value from the
        // row's earlier item stays visible.
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(mContext);
            v = vi.inflate(R.layout.grid_checklist_choice_item, null);
        }

        text_book_name = v.findViewById(R.id.textview_book_name);
        text_book_author = v.findViewById(R.id.textview_book_author);
        imageview_favorite = v.findViewById(R.id.imageview_favorite);
        text_number = v.findViewById(R.id.text_number);
        imageview_favorite.setImageDrawable(mContext.getDrawable(R.drawable.checklist_square));
        // The name must be non-empty, or substring(0, 1) throws; for example, a name of "audit"
        // gives the badge "A".
        text_number.setText(choiceTemplate.getName().substring(0, 1).toUpperCase());

        container = v.findViewById(R.id.container);

        text_book_name.setText(choiceTemplate.getName());

        text_book_author.setText(mContext.getResources().getString(R.string.new_report_choice_click));

        return v;
    }

}
