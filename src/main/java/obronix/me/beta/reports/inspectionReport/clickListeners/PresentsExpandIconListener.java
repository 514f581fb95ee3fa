/*
 * Toggles the section tied to isPresentsVisible, a companies list with its add icon and caption,
 * when its expand icon is clicked. The presenter holds the section's open flag. A click moves the
 * three views to the opposite visibility, sets the icon to expand or collapse to match, and stores
 * the inverted flag, which ExpansionHandler also uses when it redraws every section.
 */
package obronix.me.beta.reports.inspectionReport.clickListeners;

import obronix.me.beta.R;
import obronix.me.beta.reports.inspectionReport.ReportContract;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

public class PresentsExpandIconListener implements View.OnClickListener
{
    private Activity activity;
    private View root;
    private ReportContract.Presenter presenter;

    public PresentsExpandIconListener(Activity activity, View root, ReportContract.Presenter presenter)
    {
        this.activity = activity;
        this.root = root;
        this.presenter = presenter;
    }

    @Override
    public void onClick(View view)
    {
        // The views are looked up in root on each click, so root must include all four ids.
        ImageView addIcon = root.findViewById(R.id.add_companies);
        TextView presentsText = root.findViewById(R.id.add_presents_text);
        ListView companiesList = root.findViewById(R.id.companies_list);
        ImageView expandIcon = root.findViewById(R.id.presents_exp);

        // A true flag means the section is shown, so it is collapsed with GONE and the icon offers
        // expand. A false flag reopens it and shows collapse.
        if (presenter.isPresentsVisible())
        {
            addIcon.setVisibility(View.GONE);
            presentsText.setVisibility(View.GONE);
            companiesList.setVisibility(View.GONE);
            expandIcon.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.expand, null));
        }
        else
        {
            addIcon.setVisibility(View.VISIBLE);
            presentsText.setVisibility(View.VISIBLE);
            companiesList.setVisibility(View.VISIBLE);
            expandIcon.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.collapse, null));
        }

        // The flag is updated only after drawing. For example, true before the click becomes false
        // after it, matching the hidden views.
        boolean visible = !presenter.isPresentsVisible();
        presenter.setPresentsVisible(visible);
    }
}
