/*
 * Toggles the inspection-info section when its expand icon is clicked. Unlike the other sections,
 * its content is a card layout rather than a list. The presenter keeps the open flag. Each click
 * hides or shows the add icon, caption and card to the opposite of that flag, swaps the icon
 * drawable, and writes the inverted flag back for later clicks and for ExpansionHandler.
 */
package obronix.me.beta.reports.inspectionReport.clickListeners;

import obronix.me.beta.R;
import obronix.me.beta.reports.inspectionReport.ReportContract;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

public class InfoExpandIconListener implements View.OnClickListener
{
    private Activity activity;
    private View root;
    private ReportContract.Presenter presenter;

    public InfoExpandIconListener(Activity activity, View root, ReportContract.Presenter presenter)
    {
        this.activity = activity;
        this.root = root;
        this.presenter = presenter;
    }

    @Override
    public void onClick(View view)
    {
        // All four views come from root on each click. A missing id would leave null and make the
        // calls below throw.
        ImageView addIcon = root.findViewById(R.id.add_info);
        TextView infoText = root.findViewById(R.id.add_info_text);
        RelativeLayout infoLayout = root.findViewById(R.id.inspection_info_card_final);
        ImageView expandIcon = root.findViewById(R.id.exp_info);

        // With the flag true, the card, its add icon and its caption collapse to GONE and the icon
        // shows expand. With it false, they reopen and the icon shows collapse.
        if (presenter.isInfoVisibleInsp())
        {
            addIcon.setVisibility(View.GONE);
            infoText.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
            expandIcon.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.expand, null));
        }
        else
        {
            addIcon.setVisibility(View.VISIBLE);
            infoText.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.VISIBLE);
            expandIcon.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.collapse, null));
        }

        // Writing the inverted value last keeps the branch above working from the pre-click state.
        // This setter's name differs from the getter's pattern (setIsInfoVisibleInsp).
        boolean visible = !presenter.isInfoVisibleInsp();
        presenter.setIsInfoVisibleInsp(visible);
    }
}
