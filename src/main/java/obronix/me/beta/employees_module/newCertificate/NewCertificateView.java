/*
 * Provides the form for creating or editing one employee certificate. The user picks a label from
 * a list the presenter supplies, an expiry date from a date picker, an employee from
 * EmployeesActivity, and optionally an image or PDF attachment that the presenter uploads. The
 * constructor sets modality to 0 when no CertificateExpanded is passed (new certificate) or 1 when
 * one is passed (edit), and onCreateView locks the employee and label fields in edit mode. The
 * employee picker, label picker, upload callback and delete button all mutate one shared
 * certificateExpanded. On confirm, a clone of its certificate is filled from the form and passed
 * with the employee to presenter.saveNewCertificate, then the certificates list fragment is
 * rebuilt and an event is logged.
 */
package obronix.me.beta.employees_module.newCertificate;

import obronix.me.beta.R;
import obronix.me.beta.attendences.model.Certificate;
import obronix.me.beta.attendences.model.Employee;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.employees_module.certificates.CertificatesPresenter;
import obronix.me.beta.employees_module.certificates.CertificatesView;
import obronix.me.beta.employees_module.employees.EmployeesActivity;
import obronix.me.beta.employees_module.models.CertificateExpanded;
import obronix.me.beta.employees_module.popup.NewCertificatePopup;
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.Util;
import obronix.me.beta.utils.permissions.StoragePermissionManager;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.ServerValue;
import com.jsibbold.zoomage.ZoomageView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Acts as the contract view: the presenter pushes results back through onCertificatesRetrieved,
 * onDocumentUploaded and showFile, and each of these updates widgets and the shared
 * certificateExpanded.
 */
public class NewCertificateView extends Fragment implements NewCertificateContract.View {

    private RelativeLayout backIcon, back_layout_pdf, relative_confirm_add, imageViewContainer, pdfLayout;
    private AutoCompleteTextView autocompleteCertificate, autocompleteDate;
    private EditText personEditText, pdfEditText;
    private TextInputLayout person_container, pdf_container, dateContainer;
    /**
     * Holds the last date picked in the dialog, in the sdf pattern. It is only set by the picker,
     * so the first time the dialog opens it starts at today rather than at the prefilled expiry
     * date.
     */
    private String dateSelected;
    /**
     * Formats and parses dates as two-digit day, two-digit month and four-digit year separated by
     * slashes, both when writing the picked date and when reopening the picker.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);
    private CertificateExpanded certificateExpanded;
    private TextView screenTitle, createNewCertificate, create_new_instance, textViewShowPDF;
    /**
     * 0 means a new certificate and 1 means editing an existing one; the value is passed unchanged
     * to presenter.saveNewCertificate.
     */
    private int modality = 0;
    private NewCertificateContract.Presenter presenter;
    /**
     * Holds the attachment most recently handed to showFile, which the share button sends; it
     * stays null until a download has completed.
     */
    private File file;
    private RelativeLayout deleteAttachment, share_layout_pdf;
    private String fileUrl;
    /**
     * Self reference so that the anonymous permission callback can start the file chooser from
     * this fragment, which routes the result to this class's onActivityResult.
     */
    private NewCertificateView newCertificateView;
    private ZoomageView imageView;
    private PDFView pdfView;
    private ProgressBar progress;
    private ProgressDialog progressDialog;
    /**
     * Set by onDocumentUploaded and cleared by the delete button. When it is non-null, its name,
     * URL and extension override the clone's attachment fields on confirm.
     */
    private Document newDocumentUploaded;

    // Receives the employee chosen in EmployeesActivity
    ActivityResultLauncher<Intent> chooseEmployeeResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // Only RESULT_OK updates the employee, so backing out of the picker keeps the
                // current one. The returned intent is expected to carry a Serializable Employee
                // under the "result" key.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Employee employee = (Employee) result.getData().getExtras().getSerializable("result");
                    certificateExpanded.setEmployee(employee);
                    personEditText.setText(employee.getName() + " " + employee.getSurname());

                }
            });


    public NewCertificateView(CertificateExpanded certificateExpanded) {
        this.certificateExpanded = certificateExpanded;
        // A null argument means a new certificate, so an empty wrapper is created and the later
        // code can dereference certificateExpanded without checks.
        if(this.certificateExpanded == null) {
            this.certificateExpanded = new CertificateExpanded();
            modality=0;
        }else {
            modality=1;
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the employee picker or the file chooser,
        // so whatever start triggers is repeated each time; the guard covers a view resumed before
        // setPresenter.
        if(presenter!=null){
            this.presenter.start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.new_certificate_layout, container, false);
        this.newCertificateView = NewCertificateView.this;
        this.deleteAttachment = (RelativeLayout) rootView.findViewById(R.id.deleteAttachment);
        this.share_layout_pdf = (RelativeLayout) rootView.findViewById(R.id.share_layout_pdf);
        this.imageViewContainer = (RelativeLayout) rootView.findViewById(R.id.imageViewContainer);
        autocompleteCertificate = (AutoCompleteTextView) rootView.findViewById(R.id.autocomplete_certificate);
        backIcon = (RelativeLayout) rootView.findViewById(R.id.backIcon);
        autocompleteDate = (AutoCompleteTextView) rootView.findViewById(R.id.autocomplete_date);
        personEditText = (EditText) rootView.findViewById(R.id.personEditText);
        screenTitle = (TextView)  rootView.findViewById(R.id.relative_title_report);
        pdfLayout = (RelativeLayout) rootView.findViewById(R.id.pdfLayout);
        pdfEditText = (EditText) rootView.findViewById(R.id.pdfEditText);
        textViewShowPDF = (TextView) rootView.findViewById(R.id.textViewShowPDF);
        pdf_container = (TextInputLayout) rootView.findViewById(R.id.pdf_container);
        person_container = (TextInputLayout) rootView.findViewById(R.id.person_container);
        pdfView = (PDFView) rootView.findViewById(R.id.pdfView);
        this.back_layout_pdf = (RelativeLayout) rootView.findViewById(R.id.back_layout_pdf);
        this.progress= (ProgressBar) rootView.findViewById(R.id.progressBar);
        this.relative_confirm_add= (RelativeLayout) rootView.findViewById(R.id.relative_confirm_add);
        createNewCertificate = rootView.findViewById(R.id.createNewAttribute);
        imageView = rootView.findViewById(R.id.imageView);
        dateContainer = rootView.findViewById(R.id.date_container);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes any existing list fragment and adds a fresh one with a new presenter, so
                // the list is rebuilt from the repository instead of reusing the old instance.
                CertificatesView fragment = (CertificatesView) getFragmentManager().findFragmentByTag("CertificatesView");
                if (fragment != null) {
                    getFragmentManager()
                            .beginTransaction()
                            .remove(fragment)
                            .commit();
                }
                fragment = CertificatesView.newInstance();
                fragment.setPresenter(new CertificatesPresenter(DataRepository.getInstance(), fragment));
                ActivityUtils.addFragmentToActivityWithTag(getFragmentManager(), fragment, R.id.frame_container, "CertificatesView");
            }
        });

        this.createNewCertificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup gets the presenter so a label it creates goes through the same
                // presenter that fills the autocomplete list.
                NewCertificatePopup newCertificatePopup = new NewCertificatePopup(getActivityMethod(),presenter);
                newCertificatePopup.show();
            }
        });


        if(certificateExpanded!=null) {

            Certificate certificate = this.certificateExpanded.getCertificate();
            Employee employee = this.certificateExpanded.getEmployee();

            // Prefills the form from the wrapped certificate and employee; the date gets black
            // text to match the colour the picker sets.
            autocompleteCertificate.setText(certificate.getLabel());
            autocompleteDate.setText(certificate.getExpirationDate());
            autocompleteDate.setTextColor(Color.BLACK);
            String fullName = employee.getName() + " " + employee.getSurname();
            // Concatenating two null strings yields "null null", so an employee with no name data
            // leaves the field empty and the confirm check still demands a pick.
            if (!Util.isStringNull(fullName) && !fullName.equalsIgnoreCase("null null")) {
                personEditText.setText(fullName);
            }


            // An existing certificate can't change its employee or label
            if (modality == 1) {
                // In edit mode the employee and label fields are dimmed and disabled, and the
                // new-label button is hidden, so only the date and attachment can change.
                personEditText.setTextColor(Color.parseColor("#a9a9a9"));
                personEditText.setEnabled(false);
                autocompleteCertificate.setTextColor(Color.parseColor("#a9a9a9"));
                autocompleteCertificate.setEnabled(false);
                createNewCertificate.setVisibility(View.GONE);
            } else {
                createNewCertificate.setVisibility(View.VISIBLE);
                screenTitle.setText(activity.getString(R.string.new_certificates_title_home));
            }

            //If the certificate contains an attachment
            if (!Util.isStringNull(certificate.getCloudUrl())) {
                this.pdfEditText.setText(certificate.getFileName());
                this.textViewShowPDF.setVisibility(View.VISIBLE);
                this.deleteAttachment.setVisibility(View.VISIBLE);
                this.fileUrl = certificate.getCloudUrl();

            } else {
                this.textViewShowPDF.setVisibility(View.GONE);
                this.deleteAttachment.setVisibility(View.GONE);
            }

        }else{
            screenTitle.setText(activity.getString(R.string.new_certificates_title_home));
        }

        textViewShowPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay and spinner appear before the download starts; showFile hides the
                // spinner when it is called.
                pdfLayout.setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);

                Certificate certificate = certificateExpanded.getCertificate();
                // Reads the certificate from the wrapper at click time, so a label picked or file
                // uploaded after the screen opened is the one downloaded.
                presenter.downloadFile(certificate);
            }
        });

        share_layout_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the file stored by showFile; the share button sits in the overlay that is
                // only shown after a download has been requested.
                Intent intent =  Util.getDataTypeIntent(getActivityMethod(),file);
                getActivity().startActivity(Intent.createChooser(intent, "Share to"));
            }
        });

        deleteAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the attachment on the wrapped certificate in place and drops
                // newDocumentUploaded, so the clone made on confirm carries no file name, URL or
                // MIME type.
                textViewShowPDF.setVisibility(View.GONE);
                deleteAttachment.setVisibility(View.GONE);
                Certificate certificate = certificateExpanded.getCertificate();
                certificate.setFileName("");
                certificate.setCloudUrl("");
                certificate.setMimeType("");
                newDocumentUploaded = null;
                pdfEditText.setText(null);
            }
        });


        autocompleteDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard first, because tapping the text field can raise it
                // behind the dialog.
                closeKeyboard(getActivityMethod());
                showDatePicker(getActivityMethod());
            }
        });


        this.back_layout_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pdfLayout.setVisibility(View.GONE);
            }
        });

        // Opens the employee list; the chosen employee comes back through
        // chooseEmployeeResultLauncher.
        personEditText.setOnClickListener(view -> {

            Intent intent = new Intent(getActivity(),EmployeesActivity.class);
            chooseEmployeeResultLauncher.launch(intent);
        });

        pdfEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The chooser is launched only inside the granted callback, so nothing happens
                // until storage permission is available.
                StoragePermissionManager.validatePermission(getActivity(), new StoragePermissionManager.OnPermissionGrantedListener() {
                    @Override
                    public void onPermissionGranted() {
                        final String[] mimeTypes =
                                {"image/*",
                                        "application/pdf"};
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("*/*");

                        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                        // Request code 871 is the value onActivityResult checks to recognise this
                        // chooser's result.
                        newCertificateView.startActivityForResult(intent, 871);
                    }
                });


            }
        });

        this.relative_confirm_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order label, date, person; the first empty field gets an error and
                // the click stops there, so only one error shows at a time.
                String certificateText = autocompleteCertificate.getText().toString();
                if(Util.isStringNull(certificateText)){
                    autocompleteCertificate.setError(getString(R.string.new_certificates_error));
                    return;
                }


                String date = autocompleteDate.getText().toString();
                if(Util.isStringNull(date)){
                    autocompleteDate.setError(getString(R.string.new_certificates_error));
                    return;
                }
                String person = personEditText.getText().toString();
                if(Util.isStringNull(person)){
                    personEditText.setError(getString(R.string.new_certificates_error));
                    return;
                }

                //Create the new certificate as a copy of the current one
                Certificate newCertificate = (Certificate) certificateExpanded.getCertificate().clone();

                // A file uploaded in this session replaces whatever attachment fields the cloned
                // certificate carried.
                if(newDocumentUploaded!=null) {
                    newCertificate.setFileName(newDocumentUploaded.getName());
                    newCertificate.setCloudUrl(newDocumentUploaded.getUrlCloud());
                    newCertificate.setMimeType(newDocumentUploaded.getExtension());
                }
                newCertificate.setLabel(certificateText);
                newCertificate.setExpirationDate(date);
                // ServerValue.TIMESTAMP is a Firebase placeholder that the database replaces with
                // its own server time when the value is written.
                newCertificate.setUnixTimestamp(ServerValue.TIMESTAMP);
                // Creator fields record the logged-in user from the presenter, not the employee
                // the certificate belongs to.
                newCertificate.setIdCreator(presenter.getCurrentUser().getId());
                newCertificate.setNameCreator(presenter.getCurrentUser().getName());
                newCertificate.setSurnameCreator(presenter.getCurrentUser().getSurname());

                // This is the employee prefilled from the wrapper or replaced by the picker
                // result.
                Employee employee = certificateExpanded.getEmployee();

                // Navigation below starts right after this call without waiting for any save
                // result.
                presenter.saveNewCertificate(employee,newCertificate,modality);


                // Same rebuild as the back button, so the list shows a fresh instance after
                // saving.
                CertificatesView fragment = (CertificatesView) getFragmentManager().findFragmentByTag("CertificatesView");
                if (fragment != null) {
                    getFragmentManager()
                            .beginTransaction()
                            .remove(fragment)
                            .commit();
                }
                fragment = CertificatesView.newInstance();
                fragment.setPresenter(new CertificatesPresenter(DataRepository.getInstance(), fragment));
                ActivityUtils.addFragmentToActivityWithTag(getFragmentManager(), fragment, R.id.frame_container, "CertificatesView");


                // Write the SAVE_NEW event
                writeEmployeesEvent(BigQueryManager.Events.Employees.SAVE_NEW,
                        BigQueryManager.Events.Statuses.START,
                        "");
            }
        });

        return rootView;
    }

    /**
     * Does nothing when no view has focus, since there is no window token to hide the keyboard
     * from.
     */
    private void closeKeyboard(Activity activity){
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        if (imm != null && activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }

    }

    @Override
    public void setPresenter(NewCertificateContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoader() {
        Util.showLoaderFragment(getActivity());
    }

    @Override
    public void hideLoader() {
        Util.hideLoader();
    }

    @Override
    public Activity getActivityMethod() {
        return this.getActivity();
    }

    @Override
    public void onCertificatesRetrieved(ArrayList<Certificate> certificates) {
        // Labels are stored in the same order as the list, so the index of a picked label maps
        // back to its certificate.
        String[] certificatesString = new String[certificates.size()];
        // cont keeps the array index in step with the iteration order of certificates.
        int cont=0;
        for(Certificate certificate : certificates){
            certificatesString[cont]=certificate.getLabel();
            cont++;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),R.layout.calendar_dropdown_item,certificatesString);
        autocompleteCertificate.setAdapter(adapter);
        // Tapping the field only hides the keyboard, which leaves the dropdown as the way to
        // choose.
        autocompleteCertificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard(getActivityMethod());
            }
        });
        autocompleteCertificate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the picked label back to its certificate. indexOf returns the first match,
                // so with labels A, B, A, picking the third item gives index 0 and the first
                // certificate.
                Certificate certificate=certificates.get(Arrays.asList(certificatesString).indexOf(parent.getItemAtPosition(position)));

                // Replaces the wrapped certificate with the picked one, which becomes the template
                // cloned on confirm; an attachment uploaded earlier is still applied on confirm
                // through newDocumentUploaded.
                certificateExpanded.setCertificate(certificate);

                autocompleteCertificate.setTextColor(Color.BLACK);
            }
        });
    }

    @Override
    public void onDocumentUploaded(Document document) {
        // Closes the dialog opened in onActivityResult when the upload was started.
        this.progressDialog.dismiss();
        this.newDocumentUploaded=document;
        this.fileUrl = document.getUrlCloud();
        this.pdfEditText.setText(document.getName());
        this.textViewShowPDF.setVisibility(View.VISIBLE);
        this.deleteAttachment.setVisibility(View.VISIBLE);

        // Copies the upload onto the wrapped certificate so that the show button downloads the new
        // file.
        Certificate certificate = certificateExpanded.getCertificate();
        certificate.setFileName(document.getName());
        certificate.setCloudUrl(document.getUrlCloud());
        certificate.setMimeType(document.getExtension());
        certificate.setUnixTimestamp(ServerValue.TIMESTAMP);
        certificate.setIdCreator(presenter.getCurrentUser().getId());
        certificate.setNameCreator(presenter.getCurrentUser().getName());
        certificate.setSurnameCreator(presenter.getCurrentUser().getSurname());

        certificateExpanded.setCertificate(certificate);

    }

    @Override
    public void showFile(File file) {
        // Stored even when null, so a failed download also leaves nothing for the share button.
        this.file=file;
        this.progress.setVisibility(View.GONE);
        // A failed download (file null) only hides the spinner.
        if (file == null) {
            return;
        }
        String nameTemp =file.getAbsolutePath();
        // Takes the text after the last dot, so "/a/cert.PDF" gives "PDF", which matches ignoring
        // case. Without a dot, lastIndexOf returns -1 and the whole path is kept, so neither
        // viewer is shown.
        nameTemp=nameTemp.substring(nameTemp.lastIndexOf(".")+1);
        Uri uri = Uri.fromFile(file);
        //Now I open the file in the PdfView or in the image view
        if(nameTemp.equalsIgnoreCase("pdf")){
            this.imageViewContainer.setVisibility(View.GONE);
            this.pdfView.setVisibility(View.VISIBLE);
            // Pages scroll vertically, fit the view width, and zoom on double tap.
            pdfView.fromUri(uri)
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .pageFitPolicy(FitPolicy.WIDTH)
                    .enableDoubletap(true)
                    .load();
        } else if(nameTemp.equalsIgnoreCase("jpg") || nameTemp.equalsIgnoreCase("png")|| nameTemp.equalsIgnoreCase("jpeg")){
            // The image container and the PDF view are toggled opposite each other, so only one of
            // them is visible at a time.
            this.imageViewContainer.setVisibility(View.VISIBLE);
            this.pdfView.setVisibility(View.GONE);
            Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            Bitmap bitmap = Util.getPhotoRotated(file.getAbsolutePath(),myBitmap);

            imageView.setImageBitmap(bitmap);
        }
    }

    private void showDatePicker(Activity context){

        // Starts at today. A stored date replaces that, and if parsing fails the stack trace is
        // printed and today is kept.
        final Calendar myCalendar = Calendar.getInstance();

        if(dateSelected!=null && !dateSelected.equalsIgnoreCase("")){
            try {
                myCalendar.setTime(sdf.parse(dateSelected));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // The picker's month is zero-based, like Calendar.MONTH, so it is set directly.
                // The time of day stays at the current time, which the date-only format drops.
                Calendar selectedCalendar = Calendar.getInstance();
                selectedCalendar.set(Calendar.YEAR, year);
                selectedCalendar.set(Calendar.MONTH, monthOfYear);
                selectedCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                autocompleteDate.setTextColor(Color.BLACK);
                dateContainer.setError(null);
                // Saved so that the next opening of the picker starts at this date.
                dateSelected = sdf.format(selectedCalendar.getTime());
                autocompleteDate.setText(dateSelected);

            }

        };

        // Opens the dialog at the day held in myCalendar.
        new DatePickerDialog(context, date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores other request codes and cancelled picks.
        if (requestCode == 871 && resultCode == Activity.RESULT_OK) {

            //Show the circular progress
            Context context =getContext();
            // The dialog is indeterminate and not cancelable; it stays up until onDocumentUploaded
            // dismisses it.
            progressDialog = ProgressDialog.show(context, getString(R.string.calendar_task_document_loader_title),
                    getString(R.string.calendar_task_document_loader_subtitle), true, false);
            progressDialog.show();

            ArrayList<Uri> uris = new ArrayList<>();
            if (data != null){
                // Results with several items arrive as ClipData, and a single pick arrives as the
                // intent's data URI; both end up in one list.
                if(data.getClipData()!=null) {
                    // When multiple files are selected
                    for (int i = 0; i <data.getClipData().getItemCount(); i++) {
                        Uri mImageUri = data.getClipData().getItemAt(i).getUri();
                        uris.add(mImageUri);

                    }
                }else{
                    // When a single file is selected.
                    Uri mImageUri =  data.getData();
                    uris.add(mImageUri);
                }

                // All collected URIs go to the presenter in one call.
                presenter.uploadPdfAttached(uris);

            }
        }

    }

    /**
     * Class method that allows to write a common employees event
     * @param event the event to be registered
     * @param status the current status to be registered
     * @param errorMessage error message to register, if any
     */
    private void writeEmployeesEvent(BigQueryManager.Events.Employees event,
                                     BigQueryManager.Events.Statuses status,
                                     String errorMessage) {
        // requireContext throws when the fragment is detached; that error and any logging failure
        // are caught and logged so the save flow is not interrupted.
        try {
            BigQueryManager.writeEmployeesEvent(
                    requireContext(),
                    event,
                    status,
                    errorMessage
            );
        } catch (Exception e) {
            Log.e("NewCertificateView", "Error in sending employees event", e);
        }
    }


}
