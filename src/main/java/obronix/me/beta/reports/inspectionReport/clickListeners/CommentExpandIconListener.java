/*
 * Toggles the comments (feedback) section of the report when its expand icon is clicked. The
 * presenter holds whether the section is open. On each click the add icon, caption and feedback
 * list are hidden or shown to the opposite of that flag, the icon drawable is swapped to match,
 * and the inverted flag is written back. ExpansionHandler later reads that same flag to redraw the
 * section.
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

public class CommentExpandIconListener implements View.OnClickListener
{
    private Activity activity;
    private View root;
    private ReportContract.Presenter presenter;

    public CommentExpandIconListener(Activity activity, View root, ReportContract.Presenter presenter)
    {
        this.activity = activity;
        this.root = root;
        this.presenter = presenter;
    }

    @Override
    public void onClick(View view)
    {
        // These ids must exist under root. The lookup is repeated on each click rather than cached
        // in fields.
        ImageView addIcon = root.findViewById(R.id.add_feedback);
        TextView commentText = root.findViewById(R.id.text_comment);
        ListView feedbackList = root.findViewById(R.id.feedback_list);
        ImageView expandIcon = root.findViewById(R.id.exp_comments);

        // An open section (true) collapses: its three views become GONE and the icon shows expand.
        // A closed one (false) reopens with the collapse icon.
        if (presenter.isCommentVisible())
        {
            addIcon.setVisibility(View.GONE);
            commentText.setVisibility(View.GONE);
            feedbackList.setVisibility(View.GONE);
            expandIcon.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.expand, null));
        }
        else
        {
            addIcon.setVisibility(View.VISIBLE);
            commentText.setVisibility(View.VISIBLE);
            feedbackList.setVisibility(View.VISIBLE);
            expandIcon.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.collapse, null));
        }

        // This write happens last so that the branch above decides from the old value. For
        // example, true before the click leaves false stored after it.
        boolean visible = !presenter.isCommentVisible();
        presenter.setCommentVisible(visible);
    }
}
