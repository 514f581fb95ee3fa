/*
 * Opens and closes the PDF-attachment section of the inspection report each time its expand icon
 * is clicked. The open/closed flag lives in the presenter. A click reads that flag, moves the add
 * icon, caption and list to the opposite state, swaps the expand/collapse drawable, and then
 * stores the inverted flag.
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

public class AttachExpandIconListener implements View.OnClickListener
{
    private Activity activity;
    private View root;
    private ReportContract.Presenter presenter;

    public AttachExpandIconListener(Activity activity, View root, ReportContract.Presenter presenter)
    {
        this.activity = activity;
        this.root = root;
        this.presenter = presenter;
    }

    @Override
    public void onClick(View view)
    {
        // The views are looked up in root on every click. root must contain all four ids, because
        // a missing one comes back null and the setVisibility or setBackground call on it would
        // throw.
        ImageView addIcon = root.findViewById(R.id.add_pdf_attached);
        TextView addText = root.findViewById(R.id.add_attach_text);
        ListView attachedList = root.findViewById(R.id.pdf_attached_list);
        ImageView expandIcon = root.findViewById(R.id.attach_exp);

        // Example: with the flag true the section is open, so this branch hides the three views
        // with GONE, which also frees their layout space, and shows the expand drawable. The flag
        // then turns false, so the next click takes the else branch and reopens the section.
        if (presenter.isPdfVisible())
        {
            addIcon.setVisibility(View.GONE);
            addText.setVisibility(View.GONE);
            attachedList.setVisibility(View.GONE);
            expandIcon.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.expand, null));
        }
        else
        {
            addIcon.setVisibility(View.VISIBLE);
            addText.setVisibility(View.VISIBLE);
            attachedList.setVisibility(View.VISIBLE);
            expandIcon.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.collapse, null));
        }

        // The flag is inverted only after the views change, because the branch above must see the
        // state from before the click.
        boolean visible = !presenter.isPdfVisible();
        presenter.setPdfVisible(visible);
    }
}
