/*
 * Backs a grid of report-type tiles, one per label string in the supplied list. getView reuses or
 * inflates a cell and picks an icon and a "new" badge by matching the label against localized
 * string resources. It then decides whether to show a share button, using the presenter's selected
 * project and auth permission, both read at each bind. Clicking the share button records the click
 * through Util and opens ShareReportActivity with the label as the "type" extra.
 */
package obronix.me.beta.reports.reportChoice;

import obronix.me.beta.R;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.reports.shareReport.ShareReportActivity;
import obronix.me.beta.utils.Util;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ReportChoiceAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Held by reference; getCount and each getView position index straight into this list, so it
     * must not shrink while the grid is shown.
     */
    private final ArrayList<String> reports;
    private ReportChoicePresenter presenter;


    public ReportChoiceAdapter(Context context, ArrayList<String> reports, ReportChoicePresenter presenter) {

        this.mContext = context;
        this.reports = reports;
        this.presenter = presenter;
    }

    @Override
    public int getCount() {
        return reports.size();
    }

    /**
     * Every position yields null here and 0 from getItemId; tiles never go through these, since
     * getView reads the label from reports itself.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View convertView;
        final String type = reports.get(position);
        // A non-null view is a recycled cell still carrying its previous tile's icon, badges and
        // listener, so every property set below must be set again on each bind.
        if (view == null) {
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            convertView = mInflater.inflate(R.layout.grid_report_choice_item, null);
        } else {
            convertView = view;
        }
        TextView name = convertView.findViewById(R.id.textview_book_name);
        TextView author = convertView.findViewById(R.id.textview_book_author);
        ImageView image = convertView.findViewById(R.id.imageview_favorite);
        TextView badgeNew = convertView.findViewById(R.id.badgeNew);
        TextView badgeWifi = convertView.findViewById(R.id.share_button);
        // Reset first, because a recycled cell may still show the badge that only the
        // journal-folder and employees branches turn on.
        badgeNew.setVisibility(View.GONE);
        // Labels are compared case-insensitively with resource strings, and the first match wins.
        // A label matching none of them keeps whatever icon the recycled cell or layout already
        // had. The legacy-journal and diary labels share one icon.
        if (type.equalsIgnoreCase(mContext.getString(R.string.report_choice_accounting_module))){
            image.setImageDrawable(mContext.getDrawable( R.drawable.accounting_choice_report));
        }
        else if (type.equalsIgnoreCase(mContext.getString(R.string.report_choice_inspection))){
            image.setImageDrawable(mContext.getDrawable( R.drawable.report));
        }
        else if (type.equalsIgnoreCase(mContext.getString(R.string.report_choice_cse))){
            image.setImageDrawable(mContext.getDrawable( R.drawable.cse));
        }
        else if (type.equalsIgnoreCase(mContext.getString(R.string.journal_folder_title))){
            badgeNew.setVisibility(View.VISIBLE);
            image.setImageDrawable(mContext.getDrawable( R.drawable.journal));
        }
        else if (type.equalsIgnoreCase(mContext.getString(R.string.report_choice_journal))){
            image.setImageDrawable(mContext.getDrawable( R.drawable.old_journal));
        }
        else if (type.equalsIgnoreCase(mContext.getString(R.string.report_choice_diary))){
            image.setImageDrawable(mContext.getDrawable( R.drawable.old_journal));
        }
        else if (type.equalsIgnoreCase(mContext.getString(R.string.report_choice_accountingJournal))){
            image.setImageDrawable(mContext.getDrawable( R.drawable.journal));
        }
        else if (type.equalsIgnoreCase(mContext.getString(R.string.attendance_title))){
            image.setImageDrawable(mContext.getDrawable( R.drawable.attendance_icon));
        }
        else if (type.equalsIgnoreCase(mContext.getString(R.string.report_choice_covid))){
            image.setImageDrawable(mContext.getDrawable( R.drawable.cov19));
        }
        else if (type.equalsIgnoreCase(mContext.getString(R.string.report_choice_employees))){
            badgeNew.setVisibility(View.VISIBLE);
            image.setImageDrawable(mContext.getDrawable( R.drawable.report_choice_schedule_2));
        }

        name.setText(type);

        author.setText(mContext.getResources().getString(R.string.new_report_choice_click));
        // Read on every bind from the presenter's repository-selected project, so a project must
        // be selected before the grid is drawn; a null project or auth permission would throw
        // below.
        Project project = presenter.getProject();

        String sharing = project.getTypeOfSharing();
        String admin = presenter.getAuthPermission().getId_admin();
        boolean control1 = Util.isStringNull(sharing);
        boolean control2 = Util.isStringNull(admin);
        // Compares the language code from Util with "it", ignoring case.
        boolean control3 = Util.getLocalLanguage().equalsIgnoreCase("it");

        // Sharing is offered only for unshared projects of non-admin users with Italian locale
        if (control1 && control2 && control3){
            badgeWifi.setVisibility(View.VISIBLE);
        }else {
            badgeWifi.setVisibility(View.GONE);
        }

        // A new listener is attached on every bind so the captured type always matches this cell's
        // current label, even after recycling.
        badgeWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.writeShareButtonClick(presenter.getUser(), type, presenter.getProject());
                Intent intent = new Intent(mContext, ShareReportActivity.class);
                intent.putExtra("type", type);
                mContext.startActivity(intent);
            }
        });

        // Applied after the sharing check, so the employees tile always hides the button.
        // INVISIBLE keeps its layout space, whereas GONE would remove it.
        if (type.equalsIgnoreCase(mContext.getString(R.string.report_choice_employees))){
            badgeWifi.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
