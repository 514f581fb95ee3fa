/*
 * Edits one calendar task that the presenter holds: each widget writes its change into the
 * presenter's selected task through getSelectedTask and setSelectedTask, and onResume and
 * setupView read that task back to fill the fields. onCreateView binds the views, applies modality
 * and source, and wires listeners that open child fragments in R.id.calendar_frame or start
 * activities for voice input, PDF picking and the camera. Those activity results come back in
 * onActivityResult, which passes text, PDF URIs or photos to the fields or the presenter. Saving
 * checks title, project and date, then calls presenter.saveTask. setPresenter must be called
 * before the view is created.
 */
package obronix.me.beta.task.taskView;

import obronix.me.beta.R;
import obronix.me.beta.cameraBurst.CameraBurstUtils;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.gallery.model.PhotoGallery;
import obronix.me.beta.task.documentView.TaskDocumentPresenter;
import obronix.me.beta.task.documentView.TaskDocumentView;
import obronix.me.beta.task.galleryView.TaskGalleryPresenter;
import obronix.me.beta.task.galleryView.TaskGalleryView;
import obronix.me.beta.task.model.CalendarTask;
import obronix.me.beta.task.registry.CalendarRegistryDMPresenter;
import obronix.me.beta.task.registry.CalendarRegistyDMView;
import obronix.me.beta.task.taskView.util.UtilTask;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * This fragment keeps no task of its own; it reads the presenter's selected task again on each
 * change and writes it back.
 */
public class CalendarTaskView extends Fragment implements CalendarTaskInterface.View {

    private TextView categoryLabel, saveTask, layoutTitle;
    private RelativeLayout relativeAssegnee, relativeCategory, relativeCirlceAssegnee,
            microphoneTitle, microphoneDescription, relativeDocuments, relativCirlceDoc,
    relativePicture, relativeCirlcePics, relativeStatus;
    private TextView numberAssegneeLabel, numberDocLabel, deleteButton, numberPic;
    /**
     * Set only through setPresenter; onCreateView, onResume, onDestroy and most listeners use it,
     * so it must be set before the fragment reaches those lifecycle steps.
     */
    private CalendarTaskInterface.Presenter presenter;
    /**
     * Created in onActivityResult when PDFs are picked, and null until then, which is why
     * hideLoaderDocument checks it before dismissing.
     */
    private ProgressDialog progressDialog;
    private CheckBox checkCompleted, checkUncompleted;
    private Activity activity;

    private EditText titleEditText, descriptionEditText;
    /**
     * source 1 or 2 hides the project field and uses the presenter's selected project, and source
     * 2 also makes cancel discard the task and adds a toast on save. modality 1 shows the delete
     * button and status checkboxes; any other value shows the title header instead.
     */
    private int source, modality;
    private TextInputLayout dateContainer, projectContainer;
    /**
     * Points to this fragment itself; set in onCreateView so the anonymous listeners can call its
     * methods.
     */
    private CalendarTaskView view;
    /**
     * dateSelected is the last date chosen in the dialog, in dd/MM/yyyy form, and seeds the next
     * dialog; projectSelected and prioritySelected hold the last dropdown label picked.
     */
    private String projectSelected, prioritySelected, dateSelected, description;
    private AutoCompleteTextView autocompleteProject, autocompletePriority, autocompleteDate;
    /**
     * Built in onCreateView and reused by setupView as the data of the project dropdown.
     */
    private String[] projectStrings;
    /**
     * Shared by the parse in showDatePicker and the format in onDateSet, so a chosen date reads
     * back as the same day; it is null until onCreateView runs.
     */
    private SimpleDateFormat sdf;
    /**
     * Photos given to the constructor, copied onto the selected task in onCreateView when the list
     * is non-empty.
     */
    ArrayList<PhotoGallery> photoGalleries;

    /**
     * Replaces the presenter's selected task with an empty one, so the presenter no longer holds
     * this screen's task after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.setSelectedTask(new CalendarTask());
    }

    /**
     * Closes the dialog opened for PDF uploads; if no PDF was picked yet the field is null and
     * nothing happens.
     */
    @Override
    public void hideLoaderDocument() {
        if(this.progressDialog != null)
            this.progressDialog.dismiss();
    }

    /**
     * Also runs when this fragment comes back from the back stack after the assignee, category,
     * document or gallery screens, so counters, text colours, the category chip and the status box
     * are all recomputed from the presenter's task.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateCircleAssegnee();
        refershDocLabel();
        refershPicLabel();
        CalendarTask calendarTask = presenter.getSelectedTask();

        // Only a non-empty value turns the text black; a null or empty value leaves the colour
        // from the layout.
        if(calendarTask.getExpectedDate() != null && !calendarTask.getExpectedDate().equalsIgnoreCase("")) {
            autocompleteDate.setTextColor(Color.BLACK);
        }

        if(calendarTask.getPriority() != null && !calendarTask.getPriority().equalsIgnoreCase("")) {
            autocompletePriority.setTextColor(Color.BLACK);
        }

        if(calendarTask.getProjectId() != null && !calendarTask.getProjectId().equalsIgnoreCase("")) {
            autocompleteProject.setTextColor(Color.BLACK);
        }
        if(calendarTask.getCategory() != null) {

            categoryLabel.setVisibility(View.VISIBLE);
            categoryLabel.setText(calendarTask.getCategory().getName());
            // The category_label drawable is wrapped for tinting and tinted with the category's
            // colour string; Color.parseColor throws IllegalArgumentException for a string it
            // cannot parse, such as an empty one.
            Drawable wrappedDrawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(), R.drawable.category_label));
            DrawableCompat.setTint(wrappedDrawable, Color.parseColor(calendarTask.getCategory().getColor()));
            categoryLabel.setBackground(wrappedDrawable);

        } else {
            // Hide category
            categoryLabel.setVisibility(View.GONE);
        }

        // UtilTask.getStatus turns the stored status into an int, and only 1 checks the box.
        // Checking it fires its listener, which writes "1" again and unchecks the other box;
        // unchecking leaves the task untouched.
        if(UtilTask.getStatus(calendarTask.getStatus()) == 1) {
            checkCompleted.setChecked(true);
        } else {
            checkCompleted.setChecked(false);
        }

        // Fills the text fields from the task and rebuilds both dropdown adapters.
        setupView();
    }


    /**
     * description pre-fills the description box and photoGalleries become the task's photos, both
     * applied in onCreateView.
     */
    public CalendarTaskView(int modality, int source, String description, ArrayList<PhotoGallery> photoGalleries) {
        this.modality = modality;
        this.source = source;
        this.description = description;
        this.photoGalleries = photoGalleries;
    }

    /**
     * Used by the system when it recreates the screen. No presenter is set on that instance.
     */
    public CalendarTaskView() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.calendar_new_task_view, container, false);
        // Cached because setupView builds its adapters on it and onTaskSaved finishes it.
        this.activity = getActivityMethod();
        this.view = this;
        // Fixed day/month/year pattern with leading zeros, so day 5 of month 3 is written 05/03
        // followed by the four-digit year.
        sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.ITALIAN);

        relativeAssegnee = (RelativeLayout) rootView.findViewById(R.id.relative_assegnee);
        relativeCategory = (RelativeLayout) rootView.findViewById(R.id.relative_category);
        numberAssegneeLabel = (TextView) rootView.findViewById(R.id.label_assegnee);
        relativeCirlceAssegnee = (RelativeLayout) rootView.findViewById(R.id.relative_cirlce_assegnee);
        categoryLabel = (TextView) rootView.findViewById(R.id.category_label);
        saveTask = (TextView) rootView.findViewById(R.id.feedback_save);
        titleEditText = (EditText) rootView.findViewById(R.id.titleEditText);
        dateContainer = (TextInputLayout) rootView.findViewById(R.id.date_container);
        projectContainer = (TextInputLayout) rootView.findViewById(R.id.project_container);
        microphoneTitle = (RelativeLayout) rootView.findViewById(R.id.microphone_title);
        microphoneDescription = (RelativeLayout) rootView.findViewById(R.id.microphone_description);
        descriptionEditText = (EditText) rootView.findViewById(R.id.subtitle_text);
        autocompleteProject = (AutoCompleteTextView) rootView.findViewById(R.id.autocomplete_project);
        autocompletePriority = (AutoCompleteTextView) rootView.findViewById(R.id.autocomplete_priority);
        autocompleteDate = (AutoCompleteTextView) rootView.findViewById(R.id.autocomplete_date);
        relativeDocuments = (RelativeLayout) rootView.findViewById(R.id.relative_documents);
        relativCirlceDoc = (RelativeLayout) rootView.findViewById(R.id.relative_cirlce_doc);
        numberDocLabel = (TextView) rootView.findViewById(R.id.letter_doc);

        relativePicture = (RelativeLayout) rootView.findViewById(R.id.relative_picture);
        relativeCirlcePics = (RelativeLayout) rootView.findViewById(R.id.relative_cirlce_pics);
        numberPic = (TextView) rootView.findViewById(R.id.number_pic);

        deleteButton = (TextView) rootView.findViewById(R.id.delete_button);
        relativeStatus = (RelativeLayout) rootView.findViewById(R.id.relative_status);
        checkCompleted = (CheckBox) rootView.findViewById(R.id.check_completed);
        checkUncompleted = (CheckBox) rootView.findViewById(R.id.check_uncompleted);

        layoutTitle = (TextView) rootView.findViewById(R.id.layout_title);

        // On first creation the watcher from setupView is not attached yet, so this text reaches
        // the task only when the user edits the field or checkTaskAndSave copies it.
        if(description != null && !description.equalsIgnoreCase("")) {
            descriptionEditText.setText(description);
        }

        // Sets the constructor's photos as the task's photo list; this runs on each view creation,
        // not only the first.
        if(photoGalleries != null && photoGalleries.size() > 0) {
            // Set task Images
            CalendarTask calendarTask = presenter.getSelectedTask();
            calendarTask.setPhotos(photoGalleries);
            presenter.setSelectedTask(calendarTask);
        }

         // For sources 1 and 2 the task's project is taken from the presenter's selected project,
         // which must be non-null here or getId throws.
         if(source == 1 || source == 2) {
             // Hide the field project
             projectContainer.setVisibility(View.GONE);
             Project selectedProject = presenter.getSelectedProject();
             CalendarTask calendarTask = presenter.getSelectedTask();
             calendarTask.setProjectId(selectedProject.getId());
             presenter.setSelectedTask(calendarTask);
         } else {
             projectContainer.setVisibility(View.VISIBLE);
         }

         // The two boxes work as a pair: checking one unchecks the other and writes its status,
         // "1" here and "0" below. An uncheck reaches the listener with b false and does nothing,
         // so the status keeps the value of the last box checked.
         checkCompleted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
             @Override
             public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                 if(b) {
                     checkUncompleted.setChecked(false);

                     CalendarTask calendarTask = presenter.getSelectedTask();
                     calendarTask.setStatus("1");
                     presenter.setSelectedTask(calendarTask);
                 }
             }
         });

        checkUncompleted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    checkCompleted.setChecked(false);

                    CalendarTask calendarTask = presenter.getSelectedTask();
                    calendarTask.setStatus("0");
                    presenter.setSelectedTask(calendarTask);
                }
            }
        });

        // Set visibility of delete button and status container
        if(modality == 1) {
            layoutTitle.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            relativeStatus.setVisibility(View.VISIBLE);
        } else {
            layoutTitle.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
            relativeStatus.setVisibility(View.GONE);
        }


        TextView cancelTask = (TextView) rootView.findViewById(R.id.feedback_cancel);
        // Source 2 drops the edits by resetting the task and closes the activity at once; other
        // sources go through checkForChange, which compares with the original task first.
        cancelTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(source == 2) {
                    presenter.setSelectedTask(new CalendarTask());
                    CalendarTaskView.this.view.getActivity().finish();
                } else {
                    checkForChange();
                }
            }
        });

        microphoneTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voiceRecognition(Costants.VOICE_RECOGNITON_CALENDAR_TITLE);
            }
        });

        // Get List of project to insert in the dropdown
        ArrayList<Project> projectArrayList = presenter.getProjects();
        // projectStrings[i] is the name of projectArrayList.get(i). The item-click handler maps the
        // picked name back to a Project through this shared order.
        int index = 0;
        this.projectStrings = new String[projectArrayList.size()];
        for (Project project: projectArrayList) {
            projectStrings[index] = project.getName();
            index++;
        }

        // Placed after projectStrings is built because setupView gives that array to the project
        // dropdown adapter.
        setupView();

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete prompt is handled by UtilTask, which receives the presenter's
                // activity and the presenter.
                UtilTask.popupDeleteTask(presenter.getActivityMethod(), presenter);
            }
        });

        autocompleteProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard that a text field may have left open before the dropdown
                // is used.
                closeKeyboard(getActivityMethod());
            }
        });

        autocompleteProject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                // Clears the missing-project error that checkTaskAndSave may have set.
                projectContainer.setError(null);
                projectSelected = (String) parent.getItemAtPosition(position);
                // Maps the chosen name back to a Project by position: with projectStrings
                // {"A","B"}, picking "B" gives indexOf 1 and projectArrayList.get(1). Two projects
                // with the same name resolve to the first. The local variable hides the field of
                // the same name, so the field is reached through CalendarTaskView.this.
                Project projectSelected = projectArrayList.get(Arrays.asList(projectStrings).indexOf(CalendarTaskView.this.projectSelected));

                CalendarTask calendarTask = presenter.getSelectedTask();
                calendarTask.setProjectId(projectSelected.getId());
                presenter.setSelectedTask(calendarTask);

                autocompleteProject.setTextColor(Color.BLACK);
            }
        });

        autocompletePriority.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard(getActivityMethod());
            }
        });

        autocompleteDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The task's date is set from the dialog's callback, not from text typed in this
                // field.
                closeKeyboard(getActivityMethod());
                showDatePicker(getActivityMethod());
            }
        });

        relativeAssegnee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the registry screen in calendar_frame with 1 passed to both view and
                // presenter, while the category row passes 0. addToBackStack lets Back return
                // here, and onResume then updates the assignee badge.
                FragmentTransaction transaction = CalendarTaskView.this.view.getFragmentManager().beginTransaction();
                CalendarRegistyDMView registerDMView = new CalendarRegistyDMView(1);
                registerDMView.setPresenter(new CalendarRegistryDMPresenter(registerDMView,
                        Injection.provideDataRepository(getActivityMethod()), 1));
                transaction.replace(R.id.calendar_frame, registerDMView);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        relativeCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction transaction = CalendarTaskView.this.view.getFragmentManager().beginTransaction();
                CalendarRegistyDMView registerDMView = new CalendarRegistyDMView(0);
                registerDMView.setPresenter(new CalendarRegistryDMPresenter(registerDMView,
                        Injection.provideDataRepository(getActivityMethod()), 0));
                transaction.replace(R.id.calendar_frame, registerDMView);
                transaction.addToBackStack(null);
                transaction.commit();

            }
        });

        saveTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkTaskAndSave();
            }
        });

        microphoneDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voiceRecognition(Costants.VOICE_RECOGNITON_CALENDAR_SUBTITLE);
            }
        });

        relativeDocuments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Open all pdf
                CalendarTask selectedTask = presenter.getSelectedTask();

                if(selectedTask.getAttachments() != null && selectedTask.getAttachments().size() > 0) {
                    TaskDocumentView documentView = new TaskDocumentView();
                    TaskDocumentPresenter documentPresenter = new TaskDocumentPresenter(documentView,
                            Injection.provideDataRepository(CalendarTaskView.this.view.getContext()));
                    documentView.setPresenter(documentPresenter);
                    FragmentTransaction transaction = CalendarTaskView.this.view.getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.calendar_frame, documentView);
                    transaction.addToBackStack("calendar_task_view");
                    transaction.commit();

                } else {

                    // open window
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    intent.setType("application/pdf");
                    startActivityForResult(intent, Costants.TASK_DOCUMENT);

                }
            }
        });

        relativePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalendarTask selectedTask = presenter.getSelectedTask();
                // With photos already on the task the gallery opens; with none the camera opens,
                // and its result arrives in onActivityResult under TASK_OPEN_CAMERA.
                if(selectedTask.getPhotos() != null && selectedTask.getPhotos().size() != 0) {
                    // Show the photos
                    TaskGalleryView galleryView = new TaskGalleryView();
                    TaskGalleryPresenter galleryPresenter = new TaskGalleryPresenter(galleryView,
                            Injection.provideDataRepository(CalendarTaskView.this.view.getContext()));
                    galleryView.setPresenter(galleryPresenter);
                    FragmentTransaction transaction = CalendarTaskView.this.view.getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.calendar_frame, galleryView);
                    transaction.addToBackStack("calendar_task_view_gallery");
                    transaction.commit();
                } else {
                    CameraBurstUtils.openCameraView(CalendarTaskView.this.view.getActivity(), CalendarTaskView.this.view,
                            Costants.TASK_OPEN_CAMERA, true, false);
                }
            }
        });

        return rootView;
    }

    /**
     * Project and date come from the task, which the dropdown and date dialog update, while the
     * title is read from its field. The three checks run separately, so each missing value gets
     * its own error at once; for example an empty title and no date mark both fields and leave the
     * project alone.
     */
    public void checkTaskAndSave() {
        CalendarTask calendarTask = presenter.getSelectedTask();
        String title = titleEditText.getText().toString();
        String project = calendarTask.getProjectId();
        String expectedDate = calendarTask.getExpectedDate();

        if(title == null || title.equalsIgnoreCase("") ||
                project == null || project.equalsIgnoreCase("") ||
                expectedDate == null || expectedDate.equalsIgnoreCase("")) {

            if(title == null || title.equalsIgnoreCase(""))
                titleEditText.setError(getString(R.string.calendar_layout_title));

            if(expectedDate == null || expectedDate.equalsIgnoreCase(""))
                dateContainer.setError(getString(R.string.calendar_layout_end_date));

            if(project == null || project.equalsIgnoreCase(""))
                projectContainer.setError(getString(R.string.calendar_layout_project));

        } else {

            // Writes the final field values onto the task before the presenter saves it.
            calendarTask.setTitle(title);
            calendarTask.setProjectId(project);
            calendarTask.setDescription(descriptionEditText.getText().toString());

            // The loader is hidden in onTaskSaved, which also finishes the activity.
            view.showLoader();
            presenter.saveTask();

            // Only source 2 shows the creation toast.
            if(source == 2) {
                Toast.makeText(getContext(), getString(R.string.task_created_toast), Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Attaches watchers that copy each change of title and description into the task, then fills
     * the fields from the task and installs the dropdown adapters. The watchers are attached
     * before the setText calls below, so restored text is also written back into the task.
     */
    private void setupView() {
        CalendarTask calendarTask = presenter.getSelectedTask();

        titleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String title = titleEditText.getText().toString();
                CalendarTask calendarTask = presenter.getSelectedTask();
                calendarTask.setTitle(title);
                presenter.setSelectedTask(calendarTask);
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        descriptionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String description = descriptionEditText.getText().toString();
                CalendarTask calendarTask = presenter.getSelectedTask();
                calendarTask.setDescription(description);
                presenter.setSelectedTask(calendarTask);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Title
        if(calendarTask != null && calendarTask.getTitle() != null && !calendarTask.getTitle().equalsIgnoreCase("")) {
            titleEditText.setText(calendarTask.getTitle());
        }

        // Description
        if(calendarTask != null && calendarTask.getDescription() != null && !calendarTask.getDescription().equalsIgnoreCase("")) {
            descriptionEditText.setText(calendarTask.getDescription());
        }

        // Expected Date
        if(calendarTask != null && calendarTask.getExpectedDate() != null && !calendarTask.getExpectedDate().equalsIgnoreCase("")) {
            autocompleteDate.setText(calendarTask.getExpectedDate());
        }

        // Priorty
        if(calendarTask != null && calendarTask.getPriority() != null && !calendarTask.getPriority().equalsIgnoreCase("")) {
            // The task stores a priority code that UtilTask turns into a label; the click listener
            // below does the reverse with getPriorityNumber.
            autocompletePriority.setText(UtilTask.getPriorityString(presenter.getActivityMethod(), calendarTask.getPriority()));
        }

        // Get Project Name
        if(calendarTask != null && calendarTask.getProjectId() != null && !calendarTask.getProjectId().equalsIgnoreCase("")) {
            // The task holds only the project id, so the shown name is looked up through the
            // presenter.
            autocompleteProject.setText(presenter.getProjectNameById(calendarTask.getProjectId()));
        }

        // Project Adapter
        final ArrayAdapter<String> projectAdapter = new ArrayAdapter<String>
                (activity,R.layout.calendar_dropdown_item, projectStrings);
        autocompleteProject.setAdapter(projectAdapter);

        // Priority adapter
        String[] priorityArray = {getString(R.string.calendar_priority_1), getString(R.string.calendar_priority_2),
                getString(R.string.calendar_priority_3)};
        ArrayAdapter<String> adapterPriority = new ArrayAdapter<String>
                (activity,R.layout.calendar_dropdown_item, priorityArray);
        autocompletePriority.setAdapter(adapterPriority);

        autocompletePriority.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                prioritySelected = (String) parent.getItemAtPosition(position);

                CalendarTask calendarTask = presenter.getSelectedTask();
                calendarTask.setPriority(UtilTask.getPriorityNumber(presenter.getActivityMethod(), prioritySelected));
                presenter.setSelectedTask(calendarTask);

                autocompletePriority.setTextColor(Color.BLACK);
            }
        });

    }

    /**
     * Shows the count of selected contacts in the badge, so 3 contacts display "3"; a count of
     * zero hides the badge. getSelectedContacts must not return null.
     */
    private void updateCircleAssegnee() {
        int size = presenter.getSelectedContacts().size();
        if(size > 0) {
            relativeCirlceAssegnee.setVisibility(View.VISIBLE);
            numberAssegneeLabel.setText(size+"");
        } else {
            relativeCirlceAssegnee.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPresenter(CalendarTaskInterface.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Activity getActivityMethod() {
        // getActivity returns null while the fragment is not attached to an activity.
        return getActivity();
    }

    /**
     * An unchanged task, as judged by isEqualMethod against the original, closes the activity at
     * once; any difference opens UtilTask's modification prompt instead.
     */
    public void checkForChange() {
        CalendarTask calendarTask = presenter.getSelectedTask();
        CalendarTask originalTask = presenter.getOriginalTask();

        if(calendarTask.isEqualMethod(originalTask)) {
            view.getActivity().finish();
        } else {
            UtilTask.popupModifyDectected(view, presenter);
        }
    }

    /**
     * The dialog opens on dateSelected when it is set and otherwise on today; a parse failure is
     * printed and the dialog falls back to today.
     */
    private void showDatePicker(final Activity activity) {
        final Calendar calendar = Calendar.getInstance();
        if(dateSelected != null && !dateSelected.equalsIgnoreCase("")) {
            // Set the date from the old selection
            try {
                calendar.setTime(sdf.parse(dateSelected));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // A fresh Calendar keeps the current time of day, and only year, month and day
                // come from the dialog. Calendar months start at 0, so the dialog's month 2 is
                // formatted by sdf as 03.
                Calendar newCalendar = Calendar.getInstance();
                newCalendar.set(Calendar.YEAR, year);
                newCalendar.set(Calendar.MONTH, month);
                newCalendar.set(Calendar.DAY_OF_MONTH, day);

                autocompleteDate.setTextColor(Color.BLACK);
                dateContainer.setError(null);

                // The task stores exactly this formatted text as its expected date.
                dateSelected = sdf.format(newCalendar.getTime());
                autocompleteDate.setText(dateSelected);

                CalendarTask calendarTask = presenter.getSelectedTask();
                calendarTask.setExpectedDate(dateSelected);
                presenter.setSelectedTask(calendarTask);
            }
        };
        DatePickerDialog dateDialog = new DatePickerDialog(
                activity, onDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dateDialog.show();
    }

    private void closeKeyboard(Activity activity){
        // Hiding needs the window token of the focused view; with no focused view nothing is
        // hidden.
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputManager != null && activity.getCurrentFocus() != null)
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public void showLoader() {
        Util.showLoader(getActivity());
    }

    @Override
    public void hideLoader() {
        Util.hideLoader();
    }

    /**
     * Finishes the activity cached in onCreateView rather than calling getActivity again.
     */
    @Override
    public void onTaskSaved() {
        hideLoader();
        activity.finish();
    }

    @Override
    public void refershDocLabel() {
        CalendarTask calendarTask = presenter.getSelectedTask();
        if(calendarTask.getAttachments() != null && calendarTask.getAttachments().size() > 0) {
            relativCirlceDoc.setVisibility(View.VISIBLE);
            numberDocLabel.setText(calendarTask.getAttachments().size()+"");
        } else {
            relativCirlceDoc.setVisibility(View.GONE);
        }
    }

    @Override
    public void refershPicLabel() {
        CalendarTask calendarTask = presenter.getSelectedTask();
        if(calendarTask.getPhotos() != null && calendarTask.getPhotos().size() > 0) {
            relativeCirlcePics.setVisibility(View.VISIBLE);
            numberPic.setText(calendarTask.getPhotos().size()+"");
        } else {
            relativeCirlcePics.setVisibility(View.GONE);
        }
    }

    /**
     * getActivity here is null if the fragment has been detached, and finish would then throw.
     */
    @Override
    public void onTaskDeleted() {
        hideLoader();
        getActivity().finish();
    }

    /**
     * Starts the speech recognizer with the free-form model; the recognized text comes back in
     * onActivityResult under requestCode, which tells the title from the description. If no
     * activity handles speech recognition, an ACTION_VIEW intent for a fixed Uri is started
     * instead.
     */
    private void voiceRecognition(int requestCode) {
        try {
            Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

            voiceIntent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                    view.getActivity().getResources().getString(R.string.voice_recognition_text));
            view.startActivityForResult(voiceIntent, requestCode);
        } catch (ActivityNotFoundException ex) {
            Intent googleIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=com.google.android.tts"));
            view.startActivity(googleIntent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code is checked on its own; for a voice result the Intent goes to
        // Util.firstUpperLetter together with the field it belongs to.
        if(requestCode == Costants.VOICE_RECOGNITON_CALENDAR_TITLE
                && resultCode == Activity.RESULT_OK) {
            Util.firstUpperLetter(titleEditText, data);
        }
        if(requestCode == Costants.VOICE_RECOGNITON_CALENDAR_SUBTITLE
                && resultCode == Activity.RESULT_OK) {
            Util.firstUpperLetter(descriptionEditText, data);
        }
        if(requestCode == Costants.TASK_DOCUMENT
                && resultCode == Activity.RESULT_OK) {
            // Indeterminate and not cancelable, so the dialog stays up until hideLoaderDocument
            // dismisses it.
            progressDialog = ProgressDialog.show(getContext(),
                    getString(R.string.calendar_task_document_loader_title),
                    getString(R.string.calendar_task_document_loader_subtitle), true, false);

            progressDialog.show();
            // In questo caso ho scelto dei documenti e li devo aggiungere all'arraylist dei documenti
            ArrayList<Uri> uriPdf = new ArrayList<Uri>();
            if(data != null) {
                // Several picks arrive in ClipData and a single pick in getData; choosing three
                // PDFs gives three URIs from ClipData.
                if(data.getClipData() != null) {
                    for(int i = 0; i < data.getClipData().getItemCount(); i++) {
                        Uri uri = data.getClipData().getItemAt(i).getUri();
                        uriPdf.add(uri);
                    }
                } else {
                    // add to list
                    uriPdf.add(data.getData());
                }

                // presenter upload files.
                presenter.uploadPdfAttached(uriPdf);
            }
        }

        if(requestCode == Costants.TASK_OPEN_CAMERA && resultCode == Activity.RESULT_OK) {
            // Load Photo and add them to task
            ArrayList<PhotoGallery> photoGalleryArrayList = Util.convertPreviewObjectToPhotoGallery(presenter.getUser(), presenter.getPreviewObject());
            presenter.removeAllPreviewObjectList();

            // Set the image to the task.
            presenter.setPhotoGallery(photoGalleryArrayList);
            // Updates the photo badge to the new count on the task.
            view.refershPicLabel();
        }

    }
}
