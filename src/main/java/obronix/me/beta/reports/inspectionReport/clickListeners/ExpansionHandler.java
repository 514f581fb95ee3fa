/*
 * Redraws all seven collapsible sections of the inspection report in one pass from the presenter's
 * visibility flags, without changing any flag. Each section has an add icon, a caption, a content
 * view and an expand icon. setButtons shows or hides the first three together and gives the fourth
 * the expand or collapse drawable. The single-section click listeners in this package invert these
 * same flags, so a section drawn here and one drawn by a click look the same for the same flag
 * value.
 */
package obronix.me.beta.reports.inspectionReport.clickListeners;

import obronix.me.beta.R;
import obronix.me.beta.reports.inspectionReport.ReportContract;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

public class ExpansionHandler
{
    private Activity activity;
    private View root;
    private ReportContract.Presenter presenter;

    public ExpansionHandler(Activity activity, View root, ReportContract.Presenter presenter)
    {
        this.activity = activity;
        this.root = root;
        this.presenter = presenter;
    }

    /**
     * Each flag is read once and applied only to its own section. Because the sections do not
     * depend on each other, the order of the blocks does not change the result. Every id looked up
     * below must be present in root, since a missing view returns null and the following call on
     * it would throw.
     */
    public void setButtons()
    {
        ImageView addTask = root.findViewById(R.id.add_task);
        TextView textTask = root.findViewById(R.id.text_task);
        ListView listTask = root.findViewById(R.id.task_list);
        ImageView expTask = root.findViewById(R.id.exp_task);

        ImageView addFeedback = root.findViewById(R.id.add_feedback);
        TextView textFeedback = root.findViewById(R.id.text_comment);
        ListView listFeedback = root.findViewById(R.id.feedback_list);
        ImageView expFeedback = root.findViewById(R.id.exp_comments);

        ImageView addPic = root.findViewById(R.id.add_attachments);
        TextView textPic = root.findViewById(R.id.add_pics_text);
        ListView listPic = root.findViewById(R.id.attachments_list);
        ImageView expPic = root.findViewById(R.id.exp_pic);

        ImageView addAttach = root.findViewById(R.id.add_pdf_attached);
        TextView textAttach = root.findViewById(R.id.add_attach_text);
        ListView listAttach = root.findViewById(R.id.pdf_attached_list);
        ImageView expAttach = root.findViewById(R.id.attach_exp);

        ImageView addPresents = root.findViewById(R.id.add_companies);
        TextView presentsText = root.findViewById(R.id.add_presents_text);
        ListView listPresents = root.findViewById(R.id.companies_list);
        ImageView expPresents = root.findViewById(R.id.presents_exp);

        ImageView addSign = root.findViewById(R.id.add_signatures);
        TextView signText = root.findViewById(R.id.add_sign_text);
        ListView signList = root.findViewById(R.id.signatures_list);
        ImageView expSign = root.findViewById(R.id.exp_sign);

        ImageView addInfo = root.findViewById(R.id.add_info);
        TextView infoText = root.findViewById(R.id.add_info_text);
        // The info section's content is a card layout rather than a list, but it is hidden and
        // shown the same way as the lists.
        RelativeLayout infoLayout = root.findViewById(R.id.inspection_info_card_final);
        ImageView expInfo = root.findViewById(R.id.exp_info);

        // The test is negated here: a false flag means the section is closed now, so its views get
        // GONE and the icon offers expand. The click listeners hide on true instead, because they
        // invert the flag right after drawing.
        if (!presenter.isFoundThatVisible())
        {
            listTask.setVisibility(View.GONE);
            addTask.setVisibility(View.GONE);
            textTask.setVisibility(View.GONE);
            expTask.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.expand, null));
        }
        else
        {
            // For an open section, the list, add icon and caption return to VISIBLE and the icon
            // switches to collapse.
            listTask.setVisibility(View.VISIBLE);
            addTask.setVisibility(View.VISIBLE);
            textTask.setVisibility(View.VISIBLE);
            expTask.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.collapse, null));
        }


        // Comments section, driven by the flag that CommentExpandIconListener inverts on click.
        if (!presenter.isCommentVisible())
        {
            addFeedback.setVisibility(View.GONE);
            textFeedback.setVisibility(View.GONE);
            listFeedback.setVisibility(View.GONE);
            expFeedback.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.expand, null));
        }
        else
        {
            addFeedback.setVisibility(View.VISIBLE);
            textFeedback.setVisibility(View.VISIBLE);
            listFeedback.setVisibility(View.VISIBLE);
            expFeedback.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.collapse, null));
        }

        // Pictures section, sharing its flag with PicsExpandIconListener.
        if (!presenter.isAttachPicVisible())
        {
            addPic.setVisibility(View.GONE);
            textPic.setVisibility(View.GONE);
            listPic.setVisibility(View.GONE);
            expPic.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.expand, null));
        }
        else
        {
            addPic.setVisibility(View.VISIBLE);
            textPic.setVisibility(View.VISIBLE);
            listPic.setVisibility(View.VISIBLE);
            expPic.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.collapse, null));
        }

        // PDF attachment section, sharing its flag with AttachExpandIconListener.
        if (!presenter.isPdfVisible())
        {
            addAttach.setVisibility(View.GONE);
            textAttach.setVisibility(View.GONE);
            listAttach.setVisibility(View.GONE);
            expAttach.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.expand, null));
        }
        else
        {
            addAttach.setVisibility(View.VISIBLE);
            textAttach.setVisibility(View.VISIBLE);
            listAttach.setVisibility(View.VISIBLE);
            expAttach.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.collapse, null));
        }

        // Section keyed on isPresentsVisible, the flag PresentsExpandIconListener inverts.
        if (!presenter.isPresentsVisible())
        {
            addPresents.setVisibility(View.GONE);
            presentsText.setVisibility(View.GONE);
            listPresents.setVisibility(View.GONE);
            expPresents.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.expand, null));
        }
        else
        {
            addPresents.setVisibility(View.VISIBLE);
            presentsText.setVisibility(View.VISIBLE);
            listPresents.setVisibility(View.VISIBLE);
            expPresents.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.collapse, null));
        }

        // Signatures section, sharing its flag with SignExpandIconListener.
        if (!presenter.isSignVisible())
        {
            addSign.setVisibility(View.GONE);
            signText.setVisibility(View.GONE);
            signList.setVisibility(View.GONE);
            expSign.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.expand, null));
        }
        else
        {
            addSign.setVisibility(View.VISIBLE);
            signText.setVisibility(View.VISIBLE);
            signList.setVisibility(View.VISIBLE);
            expSign.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.collapse, null));
        }

        // Example: with isInfoVisibleInsp false, the card, its add icon and its caption disappear
        // and exp_info shows the expand drawable. With it true, all three appear and exp_info
        // shows collapse.
        if (!presenter.isInfoVisibleInsp())
        {
            addInfo.setVisibility(View.GONE);
            infoText.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
            expInfo.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.expand, null));
        }
        else
        {
            addInfo.setVisibility(View.VISIBLE);
            infoText.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.VISIBLE);
            expInfo.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.collapse, null));
        }
    }
}
