/*
 * Supplies rows of projects to an AdapterView in a portrait layout, with filtering by name.
 * mProjects is the list on screen and mStringFilterList is the full source: getCount, getItem,
 * getItemId and getView read mProjects, ValueFilter searches mStringFilterList and swaps its
 * result into mProjects, and replaceData resets both. getView inflates a row and binds it through
 * a ViewHolder, whose setRow fills in the text, loads the image with Glide and sends row and menu
 * clicks to the listeners given to the constructor. updateImageModifyDialog and hideDialog act
 * only when their view or dialog field has been set.
 */
package obronix.me.beta.projects.showProjects.adapter;

import obronix.me.beta.R;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.projects.showProjects.showProjects.ShowProjectsContract;
import obronix.me.beta.utils.CircleView;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.util.Preconditions;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProjectsPortraitAdapter extends BaseAdapter implements Filterable
{
    private final Activity activity;
    /**
     * Full, unfiltered list that ValueFilter searches; it is set only by the constructor and
     * setLists.
     */
    private List<Project> mStringFilterList;
    /**
     * Rows on screen, either a filtered copy built by ValueFilter or the same object as
     * mStringFilterList.
     */
    private ArrayList<Project> mProjects;

    private ProjectItemListener mProjectItemListener;
    private ShareProjectItemListener mShareProjectItemListener;
    public static final int PICK_IMAGE = 134;
    private Uri newImageUri;

    private RelativeLayout project_menu;
    private ImageView projectPic;
    private AlertDialog alertModify;
    private ShowProjectsContract.Presenter mPresenter;
    private ShowProjectsContract.View mView;
    private ProjectMenuListener projectMenuListener;

    /**
     * Created on the first getFilter call, so later calls share one Filter instance.
     */
    ValueFilter valueFilter;

    public ProjectsPortraitAdapter(Activity activity,
                                   ArrayList<Project> mProjects,
                                   ProjectItemListener mProjectItemListener,
                                   ShowProjectsContract.Presenter mPresenter,
                                   ShowProjectsContract.View mView,
                                   ProjectMenuListener projectMenuListener)

    {
        this.activity = activity;
        this.mProjects = mProjects;
        // Both fields start as the same list. replaceData resets both, while filtering changes only
        // mProjects.
        this.mStringFilterList = mProjects;
        this.mProjectItemListener = mProjectItemListener;

        this.mPresenter = mPresenter;
        this.mView = mView;
        this.projectMenuListener = projectMenuListener;
    }

    @Override
    public Filter getFilter()
    {
        if (valueFilter == null) {

            valueFilter=new ValueFilter();
        }

        return valueFilter;
    }

    @Override
    public int getCount() {
        return mProjects.size();
    }

    @Override
    public long getItemId(int position) {
        // The row id is the project's int hashCode widened to long, not its position in the list.
        return mProjects.get(position).hashCode();
    }

    @Override
    public Object getItem(int position) {
        return mProjects.get(position);
    }

    public void updateImageModifyDialog(Uri uri)
    {
        // The URI is stored even when there is no view to show it in.
        newImageUri = uri;
        // This adapter builds no modify dialog, so projectPic is unset and there is no view to load into.
        if (projectPic == null) return;
        Glide.with(activity)
                .load(uri)
                .centerCrop()
                .into(projectPic);
    }


    /**
     * Replaces both the shown list and the filter source. A null list throws NullPointerException
     * through checkNotNull.
     */
    public void replaceData(ArrayList<Project> mList)
    {
        setLists(mList);
        // Tells the AdapterView to call getCount and getView again against the new list.
        notifyDataSetChanged();
    }
    private void setLists(ArrayList<Project> tasks) {
        // checkNotNull rejects null and returns its argument, so checking and assigning happen in
        // one step.
        mProjects = Preconditions.checkNotNull(tasks);
        // Pointing the filter source at the new list makes later searches run over the replaced
        // data, and it drops any earlier filter result.
        mStringFilterList = mProjects;
    }

    /**
     * Holds one row's views, found once per row, and binds a single Project to them in setRow.
     */
    public class ViewHolder{
        private View row;
        private ImageView projectImage;
        private TextView projectTitle;
        private TextView myRole;
        private TextView startDate;
        private TextView endDate;
        private RelativeLayout project_menu;
        private CircleView circleView;
        private FrameLayout projectImageFrameLayout;

        private RelativeLayout dateContainer;
        private TextView labelShare;
        private TextView labelStartDate;
        private TextView labelEndDate;

        private BitmapImageViewTarget projectImageViewTarget;
        public ViewHolder(View v, Context context)
        {
            row = v;
            projectImage =  v.findViewById(R.id.projectImage);
            projectTitle =  v.findViewById(R.id.projectTitle);
            myRole =  v.findViewById(R.id.myRole);
            startDate =  v.findViewById(R.id.startDate);
            endDate =  v.findViewById(R.id.endDate);
            project_menu =  v.findViewById(R.id.project_menu);
            circleView =  v.findViewById(R.id.circleView);
            projectImageFrameLayout = v.findViewById(R.id.projectImageFrameLayout);

            dateContainer = v.findViewById(R.id.belowContainer);
            labelShare = v.findViewById(R.id.labelInvitee);
            labelStartDate = v.findViewById(R.id.labelStart);
            labelEndDate = v.findViewById(R.id.labelEnd);

            // Wraps projectImage so that a bitmap delivered through this target is shown as a
            // RoundedBitmapDrawable with an 80 pixel corner radius.
            projectImageViewTarget = new BitmapImageViewTarget(projectImage) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                    circularBitmapDrawable.setCornerRadius(80);
                    projectImage.setImageDrawable(circularBitmapDrawable);
                }
            };
        }

        public void setRow(Context context, Project project)
        {
            String start_date = project.getStartDate();
            String end_date = project.getEndDate();
            // Today's date is built as day/month/year text, so Util.getDaysBetweenDate gets it in
            // the same string form as the project's stored dates.
            String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());


            // The sharing label is shown only when Util.isStringNull reports that the project has
            // a sharing type.
            if(!Util.isStringNull(project.getTypeOfSharing())){
                labelShare.setVisibility(View.VISIBLE);

            }else{
                labelShare.setVisibility(View.GONE);
            }

            float totaldays = 0f;
            float remainingdays = 0f;
            // Day counts are computed only when both dates are non-null and non-empty; otherwise
            // both stay 0.
            if(start_date != null && !start_date.equalsIgnoreCase("") && end_date != null && !end_date.equalsIgnoreCase(""))
            {
                totaldays = Util.getDaysBetweenDate(start_date, end_date);
                remainingdays = Util.getDaysBetweenDate(start_date, today);

            }

            String rolem = project.getMyRole();
            try {
                if(project.getImageUrl() != null && !project.getImageUrl().equalsIgnoreCase("")){

                    // Projects with an image get the filled-image overlay drawn over the picture.
                    projectImageFrameLayout.setForeground(ContextCompat.getDrawable(context,R.drawable.project_filled_image_overlay));

                    // Transforms run in order: the image is first cropped to fill the view, then
                    // its corners are rounded by Util.dpToPx(30) pixels, so the rounding follows
                    // the cropped edges.
                    RequestOptions requestOptions = new RequestOptions().transforms(
                            new CenterCrop(),
                            new RoundedCorners(Util.dpToPx(30))
                    );


                    Glide.with(context).load(project.getImageUrl())
                            .apply(requestOptions)
                            .placeholder(R.drawable.place_construction_site)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(projectImage);

                }else{

                    // Without an image URL, the construction-site drawable is loaded as a bitmap
                    // instead, with the same crop and caching settings.
                    Glide.with(context)
                            .asBitmap()
                            .load(R.drawable.place_construction_site)
                            .centerCrop()
                            .placeholder(R.drawable.place_construction_site)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(projectImage);
                }

                // Set after the image branch, so for archived projects this overlay replaces the
                // filled-image one.
                if(project.isArchived()){
                    projectImageFrameLayout.setForeground(ContextCompat.getDrawable(context,R.drawable.project_archived_image_overlay));
                }

            }catch (Exception e) {

            }

            // The listener captures this row's project, so a tap on the menu icon reports the
            // project bound here.
            project_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    projectMenuListener.onProjectMenuIconClicked(project);
                }
            });


            projectTitle.setText(project.getName());
            startDate.setText(project.getStartDate());
            endDate.setText(project.getEndDate());
            // As with the menu, a tap on the row reports the project captured at bind time.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mProjectItemListener.onProjectClick(project);
                }
            });
        }
    }

    public void hideDialog()
    {
        if(alertModify!= null)
        {
            alertModify.dismiss();
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
            ViewHolder holder = null;
            // Each call inflates a new row and a new holder; passing false lets the AdapterView
            // attach the row to its parent itself.
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_project_item, parent, false);
            holder = new ViewHolder(row, row.getContext());
            row.setTag(holder);

            // The position indexes mProjects, so while a filter is active it refers to the
            // filtered list.
            holder.setRow(row.getContext(),mProjects.get(position));

        return row;
    }


    /**
     * Matches project names against the typed text and publishes the result as the list to show.
     */
    private class ValueFilter extends Filter {

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint){
            FilterResults results=new FilterResults();

            // A null or empty constraint yields the source list itself, which clears any earlier
            // filter.
            if(constraint != null && constraint.length()>0){

                ArrayList<Project> filterList=new ArrayList<>();

                for(int i=0;i<mStringFilterList.size();i++){

                    // The match ignores case and looks for a substring; for example, the
                    // constraint "HO" keeps "Hotel" and "Shop" but drops "Bridge".
                    if( (mStringFilterList.get(i).getName().toLowerCase()).contains(constraint.toString().toLowerCase().toString()))
                    {
                        filterList.add(mStringFilterList.get(i));
                    }
                }
                // Matches are gathered into a new list, so the source list itself is never changed
                // by filtering.
                results.count=filterList.size();
                results.values=filterList;
            }else{
                results.count=mStringFilterList.size();
                results.values=mStringFilterList;
            }
            return results;
        }



        //Invoked in the UI thread to publish the filtering results in the user interface.
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // The cast holds because both branches return ArrayList instances: the new filterList,
            // or the source list, which is always given as an ArrayList.
            mProjects = (ArrayList<Project>) results.values;
            // Refreshes the rows so getCount and getView read the newly published list.
            notifyDataSetChanged();
        }
    }

}
