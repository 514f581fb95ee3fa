/*
 * Toggles the picture-attachments section when its expand icon is clicked. The presenter stores
 * whether the section is open. The click sets the add icon, caption and attachments list to the
 * opposite visibility and picks the expand or collapse drawable for the icon. It then saves the
 * inverted flag, the same flag ExpansionHandler reads to redraw the section.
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

public class PicsExpandIconListener implements View.OnClickListener
{
    private Activity activity;
    private View root;
    private ReportContract.Presenter presenter;

    public PicsExpandIconListener(Activity activity, View root, ReportContract.Presenter presenter)
    {
        this.activity = activity;
        this.root = root;
        this.presenter = presenter;
    }

    @Override
    public void onClick(View view)
    {
        // These four ids must exist under root. They are resolved afresh on every click.
        ImageView addIcon = root.findViewById(R.id.add_attachments);
        TextView picsText = root.findViewById(R.id.add_pics_text);
        ListView attachmentsList = root.findViewById(R.id.attachments_list);
        ImageView expandIcon = root.findViewById(R.id.exp_pic);

        // Example: if the flag is true, the three views become GONE and the icon shows expand, and
        // after the write below the flag is false. A second click reverses both.
        if (presenter.isAttachPicVisible())
        {
            addIcon.setVisibility(View.GONE);
            picsText.setVisibility(View.GONE);
            attachmentsList.setVisibility(View.GONE);
            expandIcon.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.expand, null));
        }
        else
        {
            addIcon.setVisibility(View.VISIBLE);
            picsText.setVisibility(View.VISIBLE);
            attachmentsList.setVisibility(View.VISIBLE);
            expandIcon.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.collapse, null));
        }

        // The inversion comes after the view changes, because the branch must test the value from
        // before the click.
        boolean visible = !presenter.isAttachPicVisible();
        presenter.setAttachPicVisible(visible);
    }
}
