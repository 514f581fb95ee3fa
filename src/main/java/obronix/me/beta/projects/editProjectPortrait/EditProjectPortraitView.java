/*
 * Shows an existing project in an editable form, lets the user pick start and end dates and a new
 * gallery picture, and on save hands a rebuilt Project to the presenter. onCreateView reads the
 * project through mPresenter, so setPresenter must run before the view is created, because
 * onResume runs after onCreateView in the fragment lifecycle. The chosen image comes back through
 * updateImage, which sets path and hasImageBeenUploaded; the save handler reads both to choose the
 * image URL. Both date pickers share one Calendar, and start picks are also stored in
 * startDateCalendar, which bounds the end picker.
 */
package obronix.me.beta.projects.editProjectPortrait;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.NewImageCompression;
import obronix.me.beta.utils.Util;
import obronix.me.beta.utils.permissions.StoragePermissionManager;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class EditProjectPortraitView extends Fragment implements EditProjectPortraitContract.View {

    /**
     * Read from the presenter when the view is created; the save handler copies its id, role,
     * creator id and, for saved projects, its file manager flag into the rebuilt project.
     */
    private Project currentProject;
    /**
     * Stays null until setActivity is called; it is the activity passed to updateProject on save.
     */
    private Activity mActivity;

    private EditText title, customer, place, company;
    private ImageView projectPic;
    private RelativeLayout back_layout, startDateLayout, endDateLayout;
    private TextView startDate, endDate;
    /**
     * Becomes true only in updateImage. Save then sends path instead of the stored image URL, and
     * passes the flag on to the presenter.
     */
    private boolean hasImageBeenUploaded = false;
    private EditText gc, sub, desc;
    private TextView save_button;

    private EditProjectPortraitContract.Presenter mPresenter;
    /**
     * Null until the user picks a start date in this fragment. After that it is the minimum date
     * of the end picker.
     */
    private Calendar startDateCalendar;

    /**
     * Request code for the gallery pick. It is started on the host activity, so the result goes to
     * the activity's onActivityResult rather than to this fragment.
     */
    public static int PICK_IMAGE = 264;
    /**
     * Output of the image compression. It stays empty until updateImage runs.
     */
    private String path = "";

    public static EditProjectPortraitView newInstance() {
        return new EditProjectPortraitView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If setPresenter was not called on this instance, the presenter stored earlier in
        // DataRepository is reused. start() runs on every resume, not only the first.
        if (mPresenter == null) {
            mPresenter = DataRepository.getInstance().getEditProjectPortraitPresenter();
        }
        mPresenter.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_new_project_1, container, false);

        title = root.findViewById(R.id.projectNameEditText);
        customer = root.findViewById(R.id.customerEditText);
        place = root.findViewById(R.id.noteEditText);
        company = root.findViewById(R.id.companyEditText);
        projectPic = root.findViewById(R.id.add_image_new_project);
        startDate = root.findViewById(R.id.phase_3_4_startDate_label);
        endDate = root.findViewById(R.id.phase_3_4_endDate_label);

        startDateLayout = root.findViewById(R.id.phase_3_4_startDate_layout);
        endDateLayout = root.findViewById(R.id.phase_3_4_endDate_layout);

        // Kept as locals, not fields; the save listener captures them and reads their text when
        // clicked.
        EditText dlEditText = root.findViewById(R.id.dlEditText);
        EditText cse = root.findViewById(R.id.cseEditText);
        EditText contractor = root.findViewById(R.id.contractorEditText);
        EditText rup = root.findViewById(R.id.rupEditText);

        // Throws if mPresenter is still null or if it returns no project, because fields are read
        // from it right away.
        currentProject = mPresenter.getCurrentProject();
        title.setText(currentProject.getName());
        customer.setText(currentProject.getCustomer());
        // Name and customer are set as they are, but these optional fields are written only when
        // present, so a missing value leaves the layout's own text.
        if (currentProject.getDl() != null) dlEditText.setText(currentProject.getDl());
        if (currentProject.getCse() != null) cse.setText(currentProject.getCse());
        if (currentProject.getContractor() != null) contractor.setText(currentProject.getContractor());
        if (currentProject.getRup() != null) rup.setText(currentProject.getRup());
        if (currentProject.getPlace() != null) {
            place.setText(currentProject.getPlace());
        }
        if (currentProject.getCompany() != null) {
            company.setText(currentProject.getCompany());
        }
        if (startDate != null && endDate != null) {
            startDate.setText(currentProject.getStartDate());
            endDate.setText(currentProject.getEndDate());
        }


        save_button = root.findViewById(R.id.new_project_1_next);
        back_layout = root.findViewById(R.id.back_new_task_1_2);

        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // One calendar is shared by both pickers and by dateSet. It starts at the current moment,
        // and each pick moves it, so the next picker opens on the last chosen day.
        final Calendar myCalendar = Calendar.getInstance();
        startDateLayout.setEnabled(true);
        // The end picker is reachable only when a start date is shown. With an empty label, the
        // first start pick enables it through dateSet.
        if (startDate.getText().toString().isEmpty()) endDateLayout.setEnabled(false);
        else endDateLayout.setEnabled(true);

        startDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDate.setError(null);
                // Passing endDateLayout as the layout to enable is how dateSet recognises a start
                // pick and records startDateCalendar.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), dateSet(startDate, myCalendar, endDateLayout), myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DATE));
                datePickerDialog.show();

            }
        });

        endDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endDate.setError(null);

                // Passing startDateLayout marks this as an end pick. That layout is already
                // enabled, so the enable step in dateSet has no effect here.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), dateSet(endDate, myCalendar, startDateLayout), myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DATE));
                DatePicker datePicker = datePickerDialog.getDatePicker();
                // Without a picked start date, the minimum is the start date shown in its label.
                // If that text cannot be read, the minimum is myCalendar's moment.
                if (startDateCalendar == null) {
                    try {
                        // The label is parsed as day/month/year with four digits, giving midnight
                        // of that day in the default time zone.
                        datePicker.setMinDate(new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN).parse(startDate.getText().toString()).getTime());
                    } catch (ParseException e) {
                        datePicker.setMinDate(myCalendar.getTimeInMillis());
                    }
                }
                else datePicker.setMinDate(startDateCalendar.getTimeInMillis());
                datePickerDialog.show();
            }
        });

        projectPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gallery opens only after the storage permission callback fires. If it is
                // never granted, nothing happens on tap.
                StoragePermissionManager.validatePermission(getActivity(), new StoragePermissionManager.OnPermissionGrantedListener() {
                    @Override
                    public void onPermissionGranted() {
                        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        getActivity().startActivityForResult(pickIntent, PICK_IMAGE);
                    }
                });
            }
        });

        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String titleValue = title.getText().toString();
                String customerValue = customer.getText().toString();
                String startDateValue = startDate.getText().toString();
                String endDateValue = endDate.getText().toString();
                String placeValue = place.getText().toString();
                String companyValue = company.getText().toString();

                // A project without an id keeps the default of true; only projects with an id
                // carry their own flag over.
                boolean isNewFileManager = true;
                if (currentProject != null && currentProject.getId() != null) {
                    isNewFileManager = currentProject.isNewFileManager();
                }

                // A freshly picked image wins over the stored URL. Without a pick, the existing
                // URL is kept, so saving does not clear the picture.
                String image_url = "";
                if (hasImageBeenUploaded) image_url = path;
                else if (currentProject != null) image_url = currentProject.getImageUrl();

                // This is the character count of the title field. An empty title blocks the
                // update, shows an error on the field and logs a failed event.
                if (title.length() > 0) {

                    // A new Project is built from the form instead of editing currentProject in
                    // place. Reusing the id keeps it the same record, and the three empty strings
                    // are passed as they stand.
                    Project updatedProject = new Project(currentProject.getId(),
                            titleValue,
                            placeValue,
                            companyValue,
                            image_url,
                            "",
                            customerValue,
                            startDateValue,
                            endDateValue,
                            "",
                            "",
                            currentProject.getMyRole(),
                            dlEditText.getText().toString(),
                            cse.getText().toString(),
                            contractor.getText().toString(),
                            rup.getText().toString(),
                            isNewFileManager);
                    // The creator id is not a constructor argument, so it is copied separately to
                    // keep it from being lost on update.
                    updatedProject.setProjectCreatorId(currentProject.getProjectCreatorId());
                    // image_url holds the compressed local path exactly when this flag is true.
                    mPresenter.updateProject(mActivity, updatedProject, hasImageBeenUploaded);
                } else {
                    title.setError(getResources().getString(R.string.name_error));
                    writeProjectsEvent(BigQueryManager.Events.Projects.SAVE_NEW, BigQueryManager.Events.Statuses.FAILED, "");
                }
            }
        });

        // The background is cleared so only the circular bitmap, or the placeholder while loading,
        // shows in the picture slot.
        projectPic.setBackgroundResource(android.R.color.transparent);
        try {
            // Loads the stored picture, crops it to the centre and shows it as a circle. Any
            // exception while setting up the load is caught, so view creation still finishes.
            Glide.with(getFragment())
                    .asBitmap()
                    .load(currentProject.getImageUrl())
                    .centerCrop()
                    .placeholder(R.drawable.ph_image)
                    .into(new BitmapImageViewTarget(projectPic) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getFragment().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            projectPic.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        } catch (Exception ignored) {
        }

        // Returning true consumes the touch on the outer layout after hiding the keyboard from
        // whichever view has focus.
        root.findViewById(R.id.new_project_1_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    if (getActivity().getCurrentFocus() != null) {
                        inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                }
                return true;
            }
        });
        // Clicks on the scroll view also hide the keyboard, using the scroll view's own window
        // token.
        root.findViewById(R.id.scrollViewNewProject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });

        // Logged on every view creation, including when the fragment's view is rebuilt.
        writeProjectsEvent(BigQueryManager.Events.Projects.OPEN_NEW, BigQueryManager.Events.Statuses.START, "");

        return root;
    }

    @Override
    public void updateImage(Uri data) {
        // Compression runs first, and its result is what save uploads. The preview loads the
        // original Uri, not the compressed file.
        path = new NewImageCompression(getActivity()).compressImage(data);
        hasImageBeenUploaded = true;
        try {

            // Uses the same circular rendering as the initial load, so a new pick replaces the old
            // picture in the same style.
            Glide.with(getFragment())
                    .asBitmap()
                    .load(data)
                    .centerCrop()
                    .placeholder(R.drawable.ph_image)
                    .into(new BitmapImageViewTarget(projectPic) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getFragment().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            projectPic.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        } catch (Exception ignored) {
        }
    }

    @Override
    public void setPresenter(EditProjectPortraitContract.Presenter presenter) {
        // Also stored in DataRepository, so onResume can recover the presenter when this field is
        // null.
        mPresenter = presenter;
        DataRepository.getInstance().setEditProjectPortraitPresenter(presenter);
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void showLoader() {
        Util.showLoader(getActivity());
    }

    @Override
    public void hideLoader() {
        Util.hideLoader();
    }

    @Override
    public void showMessage(String title, String message) {
        // Pressing OK on any message finishes the host activity, so every message shown here ends
        // the edit screen.
        new LovelyStandardDialog(getContext(), LovelyStandardDialog.ButtonLayout.VERTICAL)
                .setTopColorRes(R.color.myOBRONIX_primary)
                .setButtonsColorRes(R.color.myOBRONIX_secondary)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                })
                .show();
    }

    @Override
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Builds a listener that writes the picked day into the shared calendar and shows it in toSet
     * as dd/MM/yyyy. The DatePicker month is zero-based like Calendar.MONTH, so day 7 with month
     * index 2 shows as 07/03 followed by the four-digit year.
     */
    private DatePickerDialog.OnDateSetListener dateSet(final TextView toSet, final Calendar myCalendar, final RelativeLayout toAbilitate) {
        return new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, month);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "dd/MM/yyyy";
                // Built with the same pattern and locale the end picker uses to parse the start
                // label, so text written here can be read back there.
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ITALIAN);
                toSet.setText(sdf.format(myCalendar.getTime()));
                // Every start pick stores a copy of the shared myCalendar, so later picks,
                // including an end date, do not move this value. The first one enables the end
                // layout; end picks never enable anything, because the start layout is enabled at
                // creation.
                if (toAbilitate == endDateLayout) {
                    startDateCalendar = (Calendar) myCalendar.clone();
                }
                if (!toAbilitate.isEnabled()) {
                    toAbilitate.setEnabled(true);
                }
            }
        };
    }

    /**
     * Any failure while sending the event, including requireContext throwing when the fragment is
     * not attached, is logged and not rethrown, so analytics never interrupts the screen.
     */
    private void writeProjectsEvent(BigQueryManager.Events.Projects event, BigQueryManager.Events.Statuses status, String message) {
        try {
            BigQueryManager.writeProjectsEvent(requireContext(), event, status, message);
        } catch (Exception e) {
            Log.e("EditProjectPortraitView", "Error in sending projects event", e);
        }
    }
}
