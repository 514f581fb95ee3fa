/*
 * Toggles the task section of the report, whose presenter flag is isFoundThatVisible, when its
 * expand icon is clicked. The handler looks up the section's views in root and sets them to the
 * opposite of the current flag. It updates the icon drawable to match and then stores the inverted
 * flag, which ExpansionHandler also reads when it redraws every section.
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

public class FoundThatExpandIconListener implements View.OnClickListener
{
    private Activity activity;
    private View root;
    private ReportContract.Presenter presenter;

    public FoundThatExpandIconListener(Activity activity, View root, ReportContract.Presenter presenter)
    {
        this.activity = activity;
        this.root = root;
        this.presenter = presenter;
    }

    @Override
    public void onClick(View view)
    {
        // Views are fetched from root on each click, so root must hold these four ids.
        ImageView addIcon = root.findViewById(R.id.add_task);
        TextView taskText = root.findViewById(R.id.text_task);
        ListView taskList = root.findViewById(R.id.task_list);
        ImageView expandIcon = root.findViewById(R.id.exp_task);

        // When the flag is true the section is showing, so the list, add icon and caption go GONE
        // and the icon shows expand. When it is false they come back with the collapse icon.
        if (presenter.isFoundThatVisible())
        {
            taskList.setVisibility(View.GONE);
            addIcon.setVisibility(View.GONE);
            taskText.setVisibility(View.GONE);
            expandIcon.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.expand, null));
        }
        else
        {
            taskList.setVisibility(View.VISIBLE);
            addIcon.setVisibility(View.VISIBLE);
            taskText.setVisibility(View.VISIBLE);
            expandIcon.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.collapse, null));
        }

        // The flag is inverted after drawing, so the branch used the state from before the click.
        // For example, false becomes true once the section has been opened.
        boolean visible = !presenter.isFoundThatVisible();
        presenter.setFoundThatVisible(visible);
    }
}
