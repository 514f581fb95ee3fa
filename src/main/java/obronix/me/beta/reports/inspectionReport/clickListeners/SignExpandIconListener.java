/*
 * Toggles the signatures section when its expand icon is clicked. The section's visibility flag
 * lives in the presenter. Each click hides or shows the add icon, caption and signatures list to
 * the opposite of that flag, swaps the icon between the expand and collapse drawables, and then
 * records the inverted flag for the next click and for ExpansionHandler.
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

public class SignExpandIconListener implements View.OnClickListener
{
    private Activity activity;
    private View root;
    private ReportContract.Presenter presenter;

    public SignExpandIconListener(Activity activity, View root, ReportContract.Presenter presenter)
    {
        this.activity = activity;
        this.root = root;
        this.presenter = presenter;
    }

    @Override
    public void onClick(View view)
    {
        // root must contain these four ids, since each is looked up fresh on every click.
        ImageView addIcon = root.findViewById(R.id.add_signatures);
        TextView signText = root.findViewById(R.id.add_sign_text);
        ListView signaturesList = root.findViewById(R.id.signatures_list);
        ImageView expandIcon = root.findViewById(R.id.exp_sign);

        // Open (true) collapses: the three views become GONE and the icon shows expand. Closed
        // (false) expands: they become VISIBLE and the icon shows collapse.
        if (presenter.isSignVisible())
        {
            addIcon.setVisibility(View.GONE);
            signText.setVisibility(View.GONE);
            signaturesList.setVisibility(View.GONE);
            expandIcon.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.expand, null));
        }
        else
        {
            addIcon.setVisibility(View.VISIBLE);
            signText.setVisibility(View.VISIBLE);
            signaturesList.setVisibility(View.VISIBLE);
            expandIcon.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.collapse, null));
        }

        // The write comes last so the branch above sees the state from before this click. For
        // example, false turns to true once the signatures are shown.
        boolean visible = !presenter.isSignVisible();
        presenter.setSignVisible(visible);
    }
}
