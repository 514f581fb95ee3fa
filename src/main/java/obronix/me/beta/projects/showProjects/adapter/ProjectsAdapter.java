/*
 * Backs a list view of projects: each row shows a project's name, dates, image and sharing label,
 * and opens an options menu whose actions depend on the current user's role. The adapter holds two
 * lists: mProjects is what the list shows, and mStringFilterList is the full set that ValueFilter
 * searches by name. The menu leads to archive, share and delete actions that are passed to the
 * presenter. editProjectPopup opens an edit dialog whose state (projectPic, newImageUri,
 * startDateCalendar, alertModify) is kept in fields, so updateImageModifyDialog and hideDialog can
 * act on the dialog that is currently open.
 */
package obronix.me.beta.projects.showProjects.adapter;

import obronix.me.beta.R;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.projects.MyProjectsActivity;
import obronix.me.beta.projects.showProjects.showProjects.ShowProjectsContract;
import obronix.me.beta.utils.CircleView;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.util.Preconditions;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.bumptech.glide.Glide;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows come from mProjects by position, so getCount, getItem and getView all reflect the last
 * filter result or replaceData call.
 */
public class ProjectsAdapter extends BaseAdapter implements Filterable {
    /**
     * Created on the first getFilter call and reused after that, so repeated filtering goes
     * through one instance.
     */
    ValueFilter valueFilter;
    private List<Project> mStringFilterList;
    private final Activity activity;
    /**
     * Only the filter's publishResults and setLists assign this. When a search constraint is
     * non-empty it holds a new list, separate from mStringFilterList.
     */
    private ArrayList<Project> mProjects;
    /**
     * The edit dialog that is showing now. It is replaced on every editProjectPopup call and is
     * null until the first one.
     */
    private AlertDialog alertModify;
    private RelativeLayout project_menu;
    private ProjectItemListener mProjectItemListener;
    private ShareProjectItemListener mShareProjectItemListener;
    /**
     * Copy of the start date last picked in the edit dialog. The end date picker uses it as its
     * minimum, and it is reset to null each time the dialog opens.
     */
    private Calendar startDateCalendar;
    private ShowProjectsContract.Presenter mPresenter;
    private ShowProjectsContract.View mView;
    private ImageView projectPic;
    private Uri newImageUri;
    /**
     * Request code used when the edit dialog launches the system image picker.
     */
    public static final int PICK_IMAGE = 134;

    public ProjectsAdapter(Activity activity, ArrayList<Project> mProjects, ProjectItemListener mProjectItemListener,
                           ShowProjectsContract.Presenter mPresenter, ShowProjectsContract.View mView, ShareProjectItemListener mShareProjectItemListener) {
        this.activity = activity;
        this.mProjects = mProjects;
        // The filter always searches this list. The constructor and replaceData set it together
        // with mProjects.
        this.mStringFilterList = mProjects;
        this.mProjectItemListener = mProjectItemListener;
        this.mPresenter = mPresenter;
        this.mView = mView;
        this.mShareProjectItemListener=mShareProjectItemListener;
    }

    @Override
    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    @Override
    public int getCount() {
        return mProjects.size();
    }

    @Override
    public Object getItem(int i) {
        return mProjects.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id comes from the project's hashCode, so two equal projects give the same id and the
        // id can change when the project's fields change.
        return mProjects.get(i).hashCode();
    }

    /**
     * editProjectPopup must have run first, because projectPic is only assigned there. newImageUri
     * stays set until the next call or the next edit popup, and the save handler reads it.
     */
    public  void updateImageModifyDialog(Uri imageUri) {
        newImageUri = imageUri;
        Glide
                .with(activity)
                .load(imageUri)
                .centerCrop()
                .into(projectPic);
    }

    public void replaceData(ArrayList<Project> projects) {
        // Points both the displayed list and the filter's source at the new list before the
        // refresh. A null list throws from checkNotNull, and neither list is changed.
        setLists(projects);
        notifyDataSetChanged();
    }

    public void hideDialog(){
        // If no edit dialog has been opened yet, alertModify is null and the resulting exception
        // is ignored.
        try {
            alertModify.dismiss();
        } catch(Exception e) {
        }

    }

    private void setLists(ArrayList<Project> projects) {
        // Both fields then share one list object, so any filter that runs later searches these
        // projects.
        mProjects = Preconditions.checkNotNull(projects);
        mStringFilterList = mProjects;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Each call inflates a new row and binds it through a new ViewHolder. The recycled view
        // passed in is not reused.
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View v = inflater.inflate(R.layout.fragment_project_item, viewGroup, false);
        ViewHolder holder = new ViewHolder(v);
        v.setTag(holder);
        holder.setRow(v.getContext(), mProjects.get(i));
        return v;
    }

    /**
     * canIshare controls only the share entry. The archive and delete entries, where shown, work
     * the same in both cases.
     */
    private void showMenuPopup(final Project project, final boolean canIshare) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mView.getActivity());
        LayoutInflater inflater = mView.getActivity().getLayoutInflater();
        final View v = inflater.inflate(R.layout.modify_project_menu, null);
        builder.setView(v);
        final AlertDialog alertDialog = builder.create();

        final TextView modifyTV = (TextView) v.findViewById(R.id.new_menu_modify);
        final TextView archiveTV = (TextView) v.findViewById(R.id.new_menu_archive);
        // For an archived project the same entry is labelled restore. The click still calls
        // archiveProject, and the presenter decides what to do with it.
        if (project.isArchived()) {
            archiveTV.setText(activity.getText(R.string.project_menu_restore));
        }

        archiveTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.archiveProject(project);
                alertDialog.dismiss();
            }
        });
        modifyTV.setVisibility(View.GONE);
        modifyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editProjectPopup(project);
            }
        });

        final TextView shareTV = (TextView) v.findViewById(R.id.share_modify);
        shareTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without share rights the menu stays open and an access-denied message is shown
                // instead.
                if (canIshare) {
                    mShareProjectItemListener.onShareProjectClicked(project);
                    alertDialog.dismiss();
                } else {
                    mView.showMessaggeAccessDenied(mView.getActivity().getString(R.string.project_invitation_share_denied));
                }
            }
        });

        final TextView deleteModify = (TextView) v.findViewById(R.id.new_menu_delete);
        // Delete asks for confirmation first. Only the OK button closes the menu and asks the
        // presenter to delete the project.
        deleteModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new LovelyStandardDialog(mView.getActivity(), LovelyStandardDialog.ButtonLayout.VERTICAL)

                        .setTopColorRes(R.color.myOBRONIX_primary)
                        .setButtonsColorRes(R.color.myOBRONIX_primary)
                        .setTitle(R.string.delete_project_title)
                        .setMessage(R.string.delete_project_message)
                        .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                mPresenter.deleteProject(project);
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show();


            }
        });
        // Only customers see the delete entry.
        if (!mPresenter.isCustomer())
            deleteModify.setVisibility(View.GONE);
        alertDialog.show();
        // Sets a fully transparent background after show, so only the inflated layout's own shape
        // is visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

    }

    /**
     * Runs a case-insensitive substring match on project names against the full list, then swaps
     * in the result as the displayed list.
     */
    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty constraint returns the full list itself, not a copy. That makes
            // mProjects the same object as mStringFilterList again.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<Project> filterList = new ArrayList<>();

                for (int i = 0; i < mStringFilterList.size(); i++) {
                    // Both sides are lower-cased, so the constraint "casa" matches a project named
                    // "La Casa Nuova". A project whose name is null throws here.
                    if ((mStringFilterList.get(i).getName().toLowerCase())
                            .contains(constraint.toString().toLowerCase())) {

                        filterList.add(mStringFilterList.get(i));

                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = mStringFilterList.size();
                results.values = mStringFilterList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only the displayed list is replaced. mStringFilterList stays the full set, so the
            // next search still covers every project.
            mProjects = (ArrayList<Project>) results.values;
            notifyDataSetChanged();
        }

    }

    /**
     * Builds the listener for one date picker. toSet gets the formatted date and toAbilitate is
     * the other date's layout, which this listener enables.
     */
    public DatePickerDialog.OnDateSetListener dateSet(final TextView toSet, final Calendar myCalendar, final RelativeLayout toAbilitate) {
        return new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The month from the picker is zero-based and is stored as-is, so Calendar.MONTH 2
                // formats as "03".
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, month);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Writes the date as day/month/year with two-digit day and month, which matches
                // the format setRow uses for today's date.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);
                toSet.setText(dateFormat.format(myCalendar.getTime()));
                // The layout passed in is the other date's layout. Picking a start date enables
                // the end layout and stores a copy of the picked start date in startDateCalendar,
                // so later picks through myCalendar do not move it.
                if (toAbilitate.getId() == R.id.phase_3_4_endDate_layout) {
                    startDateCalendar = (Calendar) myCalendar.clone();
                }
                // Picking either date enables the other layout. The start picker's enable is what
                // first unlocks the end date when the project had no start date.
                if (!toAbilitate.isEnabled()) {
                    toAbilitate.setEnabled(true);
                }

            }
        };
    }

    /**
     * Opens a dialog that edits the given project in place. The dialog stays open after saving
     * until hideDialog or the back button closes it.
     */
    public void editProjectPopup(final Project project) {

        LayoutInflater inflater = (LayoutInflater) mView.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = inflater.inflate(R.layout.popup_project_info, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mView.getActivity());
        final EditText title = (EditText) popupView.findViewById(R.id.titleEditText);
        final EditText client = (EditText) popupView.findViewById(R.id.colorEditText);
        final EditText place = (EditText) popupView.findViewById(R.id.noteEditText);
        final EditText company = (EditText) popupView.findViewById(R.id.companyEditText);
        projectPic = (ImageView) popupView.findViewById(R.id.add_image_new_project);
        // Clears any image or start date left over from an earlier dialog, so saving without a new
        // pick keeps the stored image URL.
        newImageUri = null;
        startDateCalendar = null;

        final TextView start = (TextView) popupView.findViewById(R.id.phase_3_4_startDate_label);
        final TextView end = (TextView) popupView.findViewById(R.id.phase_3_4_endDate_label);
        final RelativeLayout startDateLayout = (RelativeLayout) popupView.findViewById(R.id.phase_3_4_startDate_layout);
        final RelativeLayout endDateLayout = (RelativeLayout) popupView.findViewById(R.id.phase_3_4_endDate_layout);

        title.setText(project.getName());
        // Place and company are written only when present. Name, customer and dates are set
        // directly.
        if (project.getPlace() != null)
            place.setText(project.getPlace());
        if (project.getCompany() != null)
            company.setText(project.getCompany());
        client.setText(project.getCustomer());
        start.setText(project.getStartDate());
        end.setText(project.getEndDate());
        builder.setView(popupView);
        // The dialog is created here, before the click listeners that dismiss it are registered.
        alertModify = builder.create();

        final Calendar myCalendar = Calendar.getInstance();
        // The start date can always be picked. The end date is locked only when the project has no
        // start date text.
        startDateLayout.setEnabled(true);
        // end date can only be picked once a start date is set
        if (start.getText().toString().isEmpty()) {
            endDateLayout.setEnabled(false);
        } else
            endDateLayout.setEnabled(true);

        // START DATE
        startDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start.setError(null);
                // The picker opens on myCalendar's date. That is today at first and afterwards the
                // last date picked in either picker, because both pickers share it.
                new DatePickerDialog(mView.getActivity(), dateSet(start, myCalendar, endDateLayout),
                        myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();

            }
        });
        // END DATE
        endDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                end.setError(null);
                // The end date's listener gets the start layout as toAbilitate, so picking an end
                // date never updates startDateCalendar.
                DatePickerDialog datePickerDialog = new DatePickerDialog(activity, dateSet(end, myCalendar, startDateLayout),
                        myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));

                DatePicker datePicker = datePickerDialog.getDatePicker();
                // If no start date was picked in this dialog, the minimum is myCalendar's current
                // value, which is today or the last date picked. A start date saved earlier on the
                // project does not count here.
                if (startDateCalendar == null) {
                    datePicker.setMinDate(myCalendar.getTimeInMillis());
                } else {
                    datePicker.setMinDate(startDateCalendar.getTimeInMillis());
                }

                datePickerDialog.show();
            }
        });
        TextView send = (TextView) popupView.findViewById(R.id.task_confirm_button_1_2);

        //load image default
        Glide
                .with(mView.getActivity())
                .load(R.drawable.my_project_mock_2)
                .centerCrop()
                .placeholder(R.drawable.my_project_mock_2)
                .into(projectPic);

        projectPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                ((MyProjectsActivity) mView.getActivity()).startActivityForResult(intent, PICK_IMAGE);

            }
        });


        RelativeLayout dismiss = (RelativeLayout) popupView.findViewById(R.id.back_new_task_1_2);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertModify.dismiss();
            }
        });
        // The background is set before show and the size after it. The window layout is applied to
        // the dialog once it is showing.
        alertModify.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertModify.show();
        // Screens at or below Costants.MIN_SCREEN_SIZE inches get the smaller popup dimensions.
        // Larger screens get the standard ones.
        if (Util.getScreenInches(mView.getActivity()) <= Costants.MIN_SCREEN_SIZE)
            alertModify.getWindow().setLayout((int) mView.getActivity().getResources().getDimension(R.dimen.popup_smart_width),
                    (int) mView.getActivity().getResources().getDimension(R.dimen.popup_smart_height));
        else {
            alertModify.getWindow().setLayout((int) mView.getActivity().getResources().getDimension(R.dimen.popup_width),
                    (int) mView.getActivity().getResources().getDimension(R.dimen.popup_height));
        }
        alertModify.getWindow().setGravity(Gravity.CENTER);

        /**
         * handle project update
         */
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String titleString = title.getText().toString();
                String clientString = client.getText().toString();
                String placeString = place.getText().toString();
                String companyString = company.getText().toString();
                String startString = start.getText().toString();
                String endString = end.getText().toString();


                // An empty title only sets an error on the field and returns. No project field is
                // changed and the presenter is not called.
                if (titleString.length() < 1) {
                    title.setError(mView.getActivity().getString(R.string.name_error));
                    return;
                } else {
                    // The project object from the list is changed directly, so the row shows the
                    // new values on the next redraw even before the presenter saves them.
                    project.setName(titleString);
                    project.setCustomer(clientString);
                    project.setPlace(placeString);
                    project.setCompany(companyString);
                    project.setStartDate(startString);
                    project.setEndDate(endString);
                    boolean setNewImage;
                    // The flag tells the presenter whether the image URL now points to a newly
                    // picked local URI that still needs handling.
                    if (null != newImageUri) {
                        setNewImage = true;
                        project.setImageUrl(newImageUri.toString());
                    } else {
                        setNewImage = false;
                    }
                    mPresenter.updateProject(project,setNewImage);
                }
            }
        });

    }
    /**
     * Holds the views of one inflated row and binds a project to them. The outer adapter supplies
     * the presenter and listeners.
     */
    public class ViewHolder{
        private View row;
        private ImageView projectImage;
        private TextView projectTitle, myRole, startDate, endDate,labelInvitee, textArchived;
        private RelativeLayout project_menu,containerDate,containerEmpty, containerTitle;
        private RoundCornerProgressBar progressBar;

        private CircleView circleView;
        private Calendar startDateCalendar;

        public ViewHolder(View row) {
            this.row = row;
            projectImage = (ImageView) row.findViewById(R.id.projectImage);
            projectTitle = (TextView) row.findViewById(R.id.projectTitle);
            myRole = (TextView) row.findViewById(R.id.myRole);
            startDate = (TextView) row.findViewById(R.id.startDate);
            endDate = (TextView) row.findViewById(R.id.endDate);
            project_menu = (RelativeLayout) row.findViewById(R.id.project_menu);

            labelInvitee = (TextView)row.findViewById(R.id.labelInvitee);

        }

        /**
         * Sets up the sharing label, image, menu and click handlers, and fills in the title and
         * dates from the given project.
         */
        public void setRow(final Context context, final Project project) {
            String date1 = project.getStartDate();
            String date2 = project.getEndDate();
            // Today's date is formatted with the default locale, in the same day/month/year
            // pattern as the stored dates.
            String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

            // The invitee label appears only when the project has a sharing type, as judged by
            // Util.isStringNull.
            if(!Util.isStringNull(project.getTypeOfSharing())){
                labelInvitee.setVisibility(View.VISIBLE);
            }else
                labelInvitee.setVisibility(View.GONE);
            if (date1 != null && !date1.equalsIgnoreCase("") && date2 != null && !date2.equalsIgnoreCase("")) {
                Util.getDaysBetweenDate(date1, date2);
                Util.getDaysBetweenDate(date1, today);
            }
            // Any exception from starting the image load is ignored, so the row still shows its
            // text.
            try {
                Glide
                        .with(context)
                        .load(project.getImageUrl())
                        .centerCrop()
                        .placeholder(R.drawable.my_project_mock_2)
                        .into(projectImage);

            }catch (Exception e){
            }
            // Archived projects get their image darkened with a grey multiply filter.
            if(project.isArchived()){
                projectImage.setColorFilter(ContextCompat.getColor(context, R.color.dark_grey_two), PorterDuff.Mode.MULTIPLY);
            }
            project_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The admin id and user are read at click time, so the decision uses the
                    // presenter's current state.
                    String adminId =  mPresenter.getIDAdmin();
                    User user =  mPresenter.getUser();
                    // The first match wins. A customer on a project with auth data always gets a
                    // menu without sharing, before the creator is checked.
                    if(mPresenter.isCustomer() && project.getProjectAuth() != null){
                        showMenuPopup(project,false);
                    }else if(project.getProjectCreatorId() != null && !project.getProjectCreatorId().equalsIgnoreCase("")){
                        if(project.getProjectCreatorId().equalsIgnoreCase(user.getId())){
                            showMenuPopup(project,true);
                        }else {
                            if(adminId == null || !adminId.equalsIgnoreCase(user.getId())){
                                mView.showMessaggeAccessDenied(mView.getActivity().getString(R.string.project_invitation_access_denied));
                            }else{
                                showMenuPopup(project,true);
                            }
                        }
                    }else{
                        // Projects with no creator id open the menu without sharing rights.
                        showMenuPopup(project,false);
                    }
                }
            });

            projectTitle.setText(project.getName());
            startDate.setText(project.getStartDate());
            endDate.setText(project.getEndDate());
            // A tap anywhere on the row, other than the menu button, passes the project to the
            // item listener.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mProjectItemListener.onProjectClick(project);
                }
            });

        }

    }
}
