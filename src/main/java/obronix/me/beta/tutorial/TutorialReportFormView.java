/*
 * Runs a guided, overlay-driven walkthrough for building an inspection report, then hosts the
 * normal report popups for inspectors, info, feedback lists and attached PDFs. The tutorial moves
 * forward by chained callbacks. step1 to step5 each reveal an overlay, log the step and attach one
 * tap target that calls the next step, often after a Handler delay. step3 is also re-entered from
 * onActivityResult when a photo or signature path comes back. Every save, delete, upload and PDF
 * build goes through the presenter, which must be set with setPresenter before onCreate runs.
 * pathImage, the static EditTexts and the image holder views are shared between the tutorial
 * steps, the popups and onActivityResult, so the dialog that opened most recently owns them.
 */
package obronix.me.beta.tutorial;

import obronix.me.beta.R;
import obronix.me.beta.camera.CameraUtils;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.gallery.adapter.sign.SignActivity;
import obronix.me.beta.letterhead.LetterHeadActivity;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.pdfViewer.OnPdfDownloadedListener;
import obronix.me.beta.pdfViewer.PdfViewerUtil;
import obronix.me.beta.reports.inspectionReport.adapter.FeedbacksAdapter;
import obronix.me.beta.reports.inspectionReport.adapter.InspectorsAdapter;
import obronix.me.beta.reports.inspectionReport.adapter.MenuInspectionModListener;
import obronix.me.beta.reports.inspectionReport.adapter.MyListView;
import obronix.me.beta.reports.inspectionReport.adapter.OnInspectorClickListener;
import obronix.me.beta.reports.inspectionReport.adapter.OnListClickListener;
import obronix.me.beta.reports.inspectionReport.model.Feedback;
import obronix.me.beta.reports.inspectionReport.model.Inspection;
import obronix.me.beta.reports.inspectionReport.model.InspectionDetail;
import obronix.me.beta.reports.inspectionReport.model.InspectionInfo;
import obronix.me.beta.reports.inspectionReport.model.Inspector;
import obronix.me.beta.reports.pdfAttached.OnPdfAttachedClickListener;
import obronix.me.beta.reports.pdfAttached.PdfAttachedAdapter;
import obronix.me.beta.signup.SignupActivity;
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.FileUtils;
import obronix.me.beta.utils.OpenAIClient;
import obronix.me.beta.utils.SendinBlueUtils;
import obronix.me.beta.utils.Util;
import obronix.me.beta.utils.permissions.StoragePermissionManager;
import obronix.me.beta.utils.share.ShareView;
import obronix.me.beta.utils.share.model.ShareDocument;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.kofigyan.stateprogressbar.StateProgressBar;

import gun0912.tedimagepicker.builder.TedImagePicker;
import gun0912.tedimagepicker.builder.listener.OnMultiSelectedListener;
import gun0912.tedimagepicker.builder.type.MediaType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TutorialReportFormView extends Fragment {
    /**
     * Inspection that every presenter save, delete and upload targets. When it is still null at
     * onCreate, the report is loaded by the presenter's selected report id instead, so
     * setInspection has to run before creation for this value to be used.
     */
    private Inspection selectedInspection;
    /**
     * Download URL of the generated report, set through setUrl. The step5 share button resolves it
     * with Firebase Storage, so it must be set before that button is tapped.
     */
    private String url;

    /**
     * Each list view is bound to its section's adapter in setup and has no adapter before setup
     * runs.
     */
    private MyListView inspectorListView, foundThatistView, attachmentThatListView, commentListView, pdfAttachedListView, signListView;
    private ImageView imageHolderTakenPicture, addInfo, addInspector, addFoundThat, addComment, addAttachment, addSign, infoModIcon, addPdfAttached;
    private TextView createPDFOriginal, addInfoText, dateTextView, inspectionDateLabelInfoCard;
    private EditText placeEditTextInfoCard, inspectedByEditTextInfoCard;
    private Resources resources;
    private RelativeLayout info_card, relative_back, relativeLayoutLoader;
    /**
     * Static, so they are shared by every instance of this fragment. setInspectorPopUp reassigns
     * them on each opening, and onActivityResult writes recognised speech into whichever popup
     * opened last.
     */
    static EditText inspectorName, inspectorRole;
    /**
     * Assigned by setInfoPopUp and setListPopUp and read by onActivityResult for the speech
     * request codes. They are null until one of those popups has opened.
     */
    static EditText inspectedByEditText, placeEditText,noteEdit;
    /**
     * Local path of the image chosen for the current feedback dialog or tutorial step; null means
     * no image. setListPopUp clears it on cancel and before a save, and step5 waits longer before
     * showing the PDF overlay when it is non-empty.
     */
    private String pathImage = null;

    /**
     * setup creates each adapter over the list field beside it.
     */
    private InspectorsAdapter mInspectorAdapter;
    private ArrayList<Inspector> mInspectors = new ArrayList<>();
    /**
     * The three FeedbacksAdapter instances below and this one get types 0 to 3, matching
     * FOUND_THAT_LIST, COMMENT_LIST, ATTACHMENT_LIST and SIGN_LIST. That type comes back in
     * listItemListener and selects the popup labels and the presenter list used for saves and
     * deletes.
     */
    private FeedbacksAdapter mFoundThatAdapter;
    private TutorialReportContract.Presenter mPresenter;
    private ArrayList<Feedback> mFoundThat = new ArrayList<>();
    private FeedbacksAdapter mCommentAdapter;
    private ArrayList<Feedback> mComments = new ArrayList<>();
    private FeedbacksAdapter mAttachmentAdapter;
    private ArrayList<Feedback> mAttachments = new ArrayList<>();
    private FeedbacksAdapter mSignAdapter;
    private ArrayList<Feedback> mSigns = new ArrayList<>();
    private PdfAttachedAdapter mPdfAttachedAdapter;
    private ArrayList<Document> mPdfAttached = new ArrayList<>();
    /**
     * Number of PDFs in the current upload batch. onActivityResult sets it from the picker result,
     * and checkPdfCount compares the finished count against it.
     */
    private int numPdf= 0;
    /**
     * Uploads finished so far in the current batch. It is reset to 0 when a batch starts and
     * incremented once per checkPdfCount call.
     */
    private int pdfCount = 0;
    /**
     * When non-null, its info id is copied into the InspectionInfo built by the info popup's save
     * button.
     */
    private InspectionInfo mCurrentInfo;

    /**
     * Stored by setUri.
     */
    private Uri myURI;
    /**
     * Step indicator inside the guide popup. startStep3 looks it up and step3 moves it to state
     * FOUR, so step3 depends on startStep3 having run first.
     */
    StateProgressBar progressBarDialog;
    RelativeLayout relativeAddPictuireOverlay,clickHereAddPictureLayout;
    private TextView textViewTakePicture;

    /**
     * Last document given to showDocumentsPopUp. The step5 share handler passes it to the
     * presenter together with the downloaded file.
     */
    private Document myDocument;

    /**
     * View inflated in onCreateView. Every tutorial step and setup find their views through it, so
     * none of them can run before onCreateView.
     */
    private View root;
    /**
     * Hides the presenter's tab layout while this fragment is shown. It also reads the from-signup
     * flag and clears it in the same pass, so a later resume reads it as false.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(mPresenter != null && mPresenter.getTabLayout() != null){
            mPresenter.getTabLayout().setVisibility(View.GONE);
        }
        // Unlike the tab-layout check above, this line dereferences mPresenter without a null
        // check, so a presenter must be set before the fragment resumes.
        if(mPresenter.isFromSignupInspection()){
            mPresenter.setIsFromSignupInspection_false();

        }
    }
    /*
       TUTORIAL
    */

    public static class CloseClickListener implements View.OnClickListener{
        /**
         * Close-button handler used by every tutorial step. state records the step number passed
         * by the constructor or setState.
         */
        int state;
        Activity activity;
        public CloseClickListener(int state,Activity activity){
            this.state = state;
            this.activity = activity;
        }
        /**
         * Shows the exit confirmation popup. Cancel only dismisses it. Close stores the
         * closed_tutorial flag and starts MainActivity with an empty FROM extra; the current
         * activity is not finished here.
         */
        @Override
        public void onClick(View v) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            View dialogView = activity.getLayoutInflater().inflate(R.layout.exit_popup, null);
            dialogBuilder.setView(dialogView);
            final AlertDialog alertDialog = dialogBuilder.create();
            TextView newPdfMenuLabel = (TextView) dialogView.findViewById(R.id.newPdfMenuLabel);
            newPdfMenuLabel.setText(activity.getResources().getString(R.string.guide_letterhead21));

            TextView exit_cancel = (TextView) dialogView.findViewById(R.id.exit_cancel);
            exit_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });


            TextView exit_close = dialogView.findViewById(R.id.exit_close);
            exit_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // commit writes synchronously, so the flag is stored before the next activity
                    // is started on the line after.
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("closed_tutorial", true);
                    editor.commit();
                    Intent i = new Intent(activity, MainActivity.class);
                    Bundle b = new Bundle();
                    b.putString("FROM", "");
                    i.putExtras(b);
                    activity.startActivity(i);

                }
            });

            alertDialog.show();
            // Taps outside the popup do not dismiss it, so the user has to choose cancel or close.
            alertDialog.setCanceledOnTouchOutside(false);
            // The dialog window is made transparent so only the inflated layout's own background
            // is visible.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        public void setState(int state){
            this.state = state;
        }
    }
    /**
     * First step: swaps the form background for the report-choice layout and waits for a tap on
     * the tutorial layout to move to step2.
     */
    public void step1(){

        // The form background stays hidden while the choice layout is shown; the tap handler below
        // makes it visible again.
        RelativeLayout relativeFormBackgournd = root.findViewById(R.id.relavite_form_boackground);
        relativeFormBackgournd.setVisibility(View.GONE);
        final RelativeLayout relativeChoiceReport = root.findViewById(R.id.relative_step1);
        relativeChoiceReport.setVisibility(View.VISIBLE);

        StateProgressBar progressBar = root.findViewById(R.id.progress_step1);
        progressBar.setCurrentStateNumber(StateProgressBar.StateNumber.ONE);

        ImageView clickImage = root.findViewById(R.id.click_image_step1);
        Util.setDownAnimation(clickImage);
        final RelativeLayout tutorialLayout = root.findViewById(R.id.relativeInspectionTutorial);

        final RelativeLayout relativeOverlay = root.findViewById(R.id.relativeOverlay);
        // The close button is hidden, but its listener is still attached, so it only acts if some
        // other code makes the button visible.
        root.findViewById(R.id.close_button).setVisibility(View.GONE);
        root.findViewById(R.id.close_button).setOnClickListener(new CloseClickListener(1,getActivity()));

        // Progress is logged both as a tutorial event and as a named step through the
        // step-tracking utility; later steps follow the same pattern.
        writeTutorialEvent(BigQueryManager.Events.Tutorial.STEP1_CHOOSE_REPORT, BigQueryManager.Events.Statuses.START);
        TutorialSendinBlueUtil.writeStepToSB("step1_choose_report");

        // A zero delay still posts the fade to the main looper, so it starts after the visibility
        // changes above have been processed rather than inline.
        android.os.Handler handler1 = new android.os.Handler();
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                relativeOverlay.animate().alpha(1.0f).setDuration(500);
            }
        }, 0);

        // A tap on the tutorial layout is the only way forward from this step. It restores the
        // form background, hides the choice layout and calls step2.
        tutorialLayout.setOnClickListener(v -> {
            TutorialSendinBlueUtil.writeStepToSB("step2_add_comment");
            relativeFormBackgournd.setVisibility(View.VISIBLE);
            relativeChoiceReport.setVisibility(View.GONE);
            step2();
        });

    }

    /**
     * Second step: shows the step2 overlay, fades it in after 800 ms, and on a tap of the target
     * area starts the slide-up guide popup.
     */
    public void step2(){

        Util.writeFunnelAccessFirebase(getActivity(),"step2", "step2",null);
        writeTutorialEvent(BigQueryManager.Events.Tutorial.STEP2_ADD_COMMENT, BigQueryManager.Events.Statuses.START);
        TutorialSendinBlueUtil.writeStepToSB("step2_add_comment");
        RelativeLayout relativeOverlay = root.findViewById(R.id.relativeOverlay_step2);
        relativeOverlay.setVisibility(View.VISIBLE);
        ImageView closeButtonStepFirst = root.findViewById(R.id.close_button_stepFirst);
        closeButtonStepFirst.setVisibility(View.GONE);
        closeButtonStepFirst.setOnClickListener(new CloseClickListener(2,getActivity()));

        ImageView clickImage = root.findViewById(R.id.click_image);
        Util.setDownAnimation(clickImage);
        RelativeLayout targetLayout = root.findViewById(R.id.relative_target_1);
        // The 800 ms delay lets the overlay become visible before its alpha animation runs over
        // 500 ms.
        android.os.Handler handler1 = new android.os.Handler();
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                relativeOverlay.animate().alpha(1.0f).setDuration(500);
            }
        }, 800);

        // The overlay fades out over 800 ms while startAnimationStep2 slides the popup in, so the
        // two animations overlap.
        targetLayout.setOnClickListener(v -> {
            writeTutorialEvent(BigQueryManager.Events.Tutorial.STEP3_CLICK_ICON_PICTURE, BigQueryManager.Events.Statuses.START);
            TutorialSendinBlueUtil.writeStepToSB("step3_click_icon_picture");
            relativeOverlay.animate().alpha(0.0f).setDuration(800);
            startAnimationStep2();
        });
    }

    /**
     * Slides the guide popup up from the bottom. startStep3 is called only from the animation's
     * end callback, so step 3 never begins while the popup is still moving.
     */
    private void startAnimationStep2(){

        RelativeLayout relativeLayout = root.findViewById(R.id.guide_popup_dialog);
        Animation aniSlide = AnimationUtils.loadAnimation(getContext(),R.anim.bottom_up);

        // The popup is made visible right after the animation starts, so the slide is shown
        // instead of a sudden appearance.
        relativeLayout.startAnimation(aniSlide);
        relativeLayout.setVisibility(View.VISIBLE);
        RelativeLayout relativeDialogBlack = root.findViewById(R.id.guide_dialog_black);
        aniSlide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the slide ends, the popup stays shown, the dark backdrop is shown and step 3
                // begins.
                relativeLayout.setVisibility(View.VISIBLE);
                relativeDialogBlack.setVisibility(View.VISIBLE);
                startStep3();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Third step: sets the indicator to THREE and after 500 ms highlights the add-image area. A
     * tap there fills in the sample image through step3(null).
     */
    private void startStep3(){
        Util.writeFunnelAccessFirebase(getActivity(),"step3", "step3",null);
        // Both of these views are stored in fields because step3 reads them later.
        progressBarDialog = root.findViewById(R.id.your_state_progress_bar_final);
        progressBarDialog.setCurrentStateNumber(StateProgressBar.StateNumber.THREE);
        relativeAddPictuireOverlay = root.findViewById(R.id.relative_add_pictuire_overlay);
        // The overlay stays unclickable until the 500 ms post below runs and enables it together
        // with the rest of this step's views.
        relativeAddPictuireOverlay.setClickable(false);
        android.os.Handler handler1 = new android.os.Handler();
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                relativeAddPictuireOverlay.setClickable(true);
                final RelativeLayout relativeAddPictureHighlighted = root.findViewById(R.id.relative_add_image_highlighted);
                ImageView closeButton = root.findViewById(R.id.close_button_3);
                closeButton.setVisibility(View.GONE);
                closeButton.setOnClickListener(new CloseClickListener(3, getActivity()));
                relativeAddPictureHighlighted.animate().alpha(1.0f).setDuration(500);
                relativeAddPictuireOverlay.setVisibility(View.VISIBLE);

                // Stored in a field because step3 hides it.
                clickHereAddPictureLayout = root.findViewById(R.id.click_here_add_pictureLayout);

                ImageView clickImage = root.findViewById(R.id.click_image_add_image);
                TextView title = root.findViewById(R.id.title_add_image);
                title.setVisibility(View.VISIBLE);
                title.setText(getString(R.string.guide_step_2_title));
                TextView subTitle = root.findViewById(R.id.subtitle_add_image);
                subTitle.setVisibility(View.VISIBLE);
                subTitle.setText(getString(R.string.guide_step_2_subtitle));

                clickImage.setVisibility(View.VISIBLE);
                Util.setDownAnimation(clickImage);
                // These assignments point the shared image holder and text fields at the tutorial
                // layout. setListPopUp later points them at its dialog's views.
                imageHolderTakenPicture = root.findViewById(R.id.feedback_add_image_taken);
                textViewTakePicture = root.findViewById(R.id.add_text_taken);
                final RelativeLayout addImageTarget = root.findViewById(R.id.relative_target_add_image);
                // The tap calls step3 with a null path, which shows the bundled sample image. The
                // overlay then gets zero-size layout params and is hidden, so it no longer covers
                // the form.
                addImageTarget.setOnClickListener(v -> {
                    step3(null);
                    clickImage.setVisibility(View.GONE);
                    relativeAddPictuireOverlay.setLayoutParams(new RelativeLayout.LayoutParams(0,0));
                    relativeAddPictuireOverlay.setVisibility(View.GONE);
                });
            }
        },500);
     }


    /**
     * Fourth step, also called from onActivityResult with a returned image path. It shows the
     * image, locks the note field and types the sample note, and the typewriter calls step4 when
     * the text is complete.
     */
    private void step3(String pathImage){
        progressBarDialog.setCurrentStateNumber(StateProgressBar.StateNumber.FOUR);
        // Stored so that step5 can pick its delay and saveFeedback can attach the image.
        this.pathImage = pathImage;
        textViewTakePicture.setVisibility(View.GONE);
        clickHereAddPictureLayout.setVisibility(View.GONE);
        // The holder is made unclickable so the image shown here cannot be replaced by tapping it
        // during the tutorial.
        imageHolderTakenPicture.setClickable(false);
        imageHolderTakenPicture.setBackgroundResource(android.R.color.transparent);
        // A null path means the sample picture: a bundled drawable is shown and a funnel event is
        // recorded. Any other path is loaded by Glide and center-cropped into the same holder.
        if(pathImage == null){
            Util.writeFunnelAccessFirebase(getActivity(),"foto_caricata", "foto_caricata",null);
            imageHolderTakenPicture.setBackground(getActivity().getDrawable(R.drawable.ponteggio));
        }else{
            Glide.with(getContext()).load(this.pathImage)
                    .centerCrop()
                    .into(imageHolderTakenPicture);
        }

        // The note field is made non-clickable and non-focusable, so only the typewriter can fill
        // it.
        EditText noteEdit = root.findViewById(R.id.feedbackNoteEditTextAddText);
        noteEdit.setClickable(false);
        noteEdit.setFocusable(false);
        disableSoftInputFromAppearing(noteEdit);
        String string = getString(R.string.guide_step_3_edittext);

        ImageView closeButton = root.findViewById(R.id.close_button_3);
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(new CloseClickListener(4,getActivity()));

        writeTutorialEvent(BigQueryManager.Events.Tutorial.STEP4_SAVE_FEEDBACK, BigQueryManager.Events.Statuses.START);
        TutorialSendinBlueUtil.writeStepToSB("step4_save_feedback");
        // A delay of 0 posts each character for the next loop turn. The whole sample sentence
        // appears almost at once, but step4 still runs only after the last character.
        Typewriter typewriter = new Typewriter(this,noteEdit, string, 0);
        typewriter.animateText();
    }

    public static void disableSoftInputFromAppearing(EditText editText) {


    }

    public class Typewriter {

        /**
         * Types mText into editText one prefix at a time on the main thread, then calls step4 on
         * the view it was given.
         */
        private CharSequence mText;
        private int mIndex;
        private long mDelay;
        private EditText editText;
        private TutorialReportFormView view;

        public Typewriter(TutorialReportFormView view,EditText text, CharSequence mText,int delay) {
            this.editText = text;
            this.mText = mText;
            mIndex = mIndex;
            mDelay = delay;
            this.view = view;
        }

        // Handler for textview and delay
        private Handler mHandler = new Handler();
        /**
         * Each run shows the first mIndex characters and then increments mIndex. For a text of
         * length 3 the runs show "", "a", "ab" and "abc"; after the fourth run mIndex is 4, which
         * is greater than 3, so step4 is called instead of another post. A text of length n takes
         * n+1 runs.
         */
        private Runnable characterAdder = new Runnable() {
            @Override
            public void run() {
                editText.setText(mText.subSequence(0, mIndex++));
                if(mIndex <= mText.length()) {
                    mHandler.postDelayed(characterAdder, mDelay);
                }else{
                    view.step4();
                }
            }
        };

        // Public method to animate the text
        public void animateText() {
            // Resetting the index, clearing the field and removing pending posts means a second
            // call restarts the animation instead of running two chains that both call step4.
            mIndex = 0;
            editText.setText("");
            disableSoftInputFromAppearing(editText);
            mHandler.removeCallbacks(characterAdder);
            mHandler.postDelayed(characterAdder, mDelay);

        }
    }


    /**
     * Fifth step setup: highlights the save area, shows its pointer and title, and waits for a tap
     * on the save target.
     */
    public void step4(){
        Util.writeFunnelAccessFirebase(getActivity(),"step4", "step4",null);

        RelativeLayout relativeAddPictureHighlighted = root.findViewById(R.id.relative_save_image);
        relativeAddPictureHighlighted.animate().alpha(1.0f).setDuration(500);

        ImageView clickImage = root.findViewById(R.id.click_image_save_image);
        clickImage.setVisibility(View.VISIBLE);

        ImageView closeButton = root.findViewById(R.id.close_button_3);
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(new CloseClickListener(4,getActivity()));
        Util.setDownAnimation(clickImage);
        TextView title = root.findViewById(R.id.title_add_image_title);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.guide_step_3_title));
        final RelativeLayout saveImageTarget = root.findViewById(R.id.relative_target_button_final);

        RelativeLayout relativeOverlay =     root.findViewById(R.id.relativeOverlay);
        RelativeLayout relativePopupDialog =     root.findViewById(R.id.guide_popup_dialog);
        RelativeLayout guideDialogBlack =     root.findViewById(R.id.guide_dialog_black);
        RelativeLayout relativeAddImageHighlighted = root.findViewById(R.id.relative_add_image_highlighted);

        // step5 only schedules its PDF overlay with a delay, so the guide layers hidden after it
        // in this handler are already gone when that overlay appears.
        saveImageTarget.setOnClickListener(v -> {
            step5();
            writeTutorialEvent(BigQueryManager.Events.Tutorial.STEP5_CLICK_GENERATE, BigQueryManager.Events.Statuses.START);
            TutorialSendinBlueUtil.writeStepToSB("step5_click_generate");
            relativeOverlay.setVisibility(View.GONE);
            relativePopupDialog.setVisibility(View.GONE);
            guideDialogBlack.setVisibility(View.GONE);
            relativeAddImageHighlighted.setVisibility(View.GONE);
        });
    }


    /**
     * Final stage. After a delay it shows the PDF overlay with a share button and a generate
     * button. Generating builds the demo report and arms the button that ends the tutorial.
     */
    public void step5(){
        Util.writeFunnelAccessFirebase(getActivity(),"step5", "step5",null);

        // Hides the percentage loader, passing 200 to the Util helper.
        Util.hideLoaderPercentage(getActivity(),200);
        final RelativeLayout relativePDF = root.findViewById(R.id.relativeOverlayPdf);
        ImageView clickImage = root.findViewById(R.id.click_image_pdf);
        ImageView closeButton = root.findViewById(R.id.close_button_step5);
        closeButton.setOnClickListener(new CloseClickListener(5,getActivity()));
        closeButton.setVisibility(View.GONE);

        Util.setUpAnimation(clickImage);
        // A real image path gets 2000 ms before the overlay appears, and the sample image gets 500
        // ms. On the normal tutorial path startStep3 passes null, so pathImage is null and the
        // timer is 500.
        int timer;
        if(pathImage!=null && !pathImage.equalsIgnoreCase("")){
            timer = 2000;
        }else{
            timer = 500;
        }

        android.os.Handler handler1 = new android.os.Handler();
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Up to this point the overlay is hidden; it is made clickable and visible, then
                // faded in over 1000 ms.
                relativePDF.setClickable(true);
                relativePDF.setVisibility(View.VISIBLE);
                relativePDF.animate().alpha(1.0f).setDuration(1000);
                RelativeLayout shareLayout = root.findViewById(R.id.share_layout_pdf);
                // Share downloads the file at url into a local "test.pdf" and passes a content URI
                // for it, together with myDocument, to the presenter.
                shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TutorialSendinBlueUtil.writeTagToSB("TutShare");
                        StorageReference httpsReference = FirebaseStorage.getInstance().getReferenceFromUrl(url);
                        try {
                            // If creating the local file throws IOException, the stack trace is
                            // printed and no download or share happens.
                            File localFile = FileUtils.createFile(getActivity(), "test.pdf");
                            httpsReference.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                    // FileProvider needs a provider declared in the manifest with
                                    // the authority packageName + ".provider" for this URI to
                                    // resolve.
                                    Uri uritest = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", localFile);
                                    Util.hideLoader();
                                    mPresenter.shareOutFile(uritest, myDocument);

                                }
                            });

                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                });

                RelativeLayout generatePdf = root.findViewById(R.id.generate_relative_pdf);
                // Generate builds a letterhead from fixed tutorial strings and asks the presenter
                // for an offline PDF of the demo inspection detail.
                generatePdf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.writeFunnelAccessFirebase(getActivity(),"generazione_pdf", "generazione_pdf",null);
                        writeTutorialEvent(BigQueryManager.Events.Tutorial.STEP5_GENERATING, BigQueryManager.Events.Statuses.START);
                        TutorialSendinBlueUtil.writeStepToSB("step5_generating");
                        mPresenter.getCurrentUser();
                        // All values here are fixed tutorial content plus the current timestamp;
                        // the user's own letterhead is not read on this path.
                        LetterheadInfo letterheadInfo = new LetterheadInfo(
                                "#343c4b"
                                , ""
                                , getString(R.string.guide_letterhead1)
                                ,getString(R.string.guide_letterhead2)
                                ,getString(R.string.guide_letterhead2)
                                , "Email: "
                                ,getString(R.string.guide_letterhead4)
                                ,getString(R.string.guide_letterhead2)
                                , "Name"
                                , "Surname"
                                , Util.getCurrentTimestamp()
                                ,getString(R.string.backend_base_url) + "v0/b/app-storage.example/o/___file_app%2Flogo.png?alt=media&token=YOUR_DOWNLOAD_TOKEN"
                                ,""
                                ,false
                                ,true
                                ,false

                        );
                        // The detail comes from getCurrentInspectionDetailFromView, so the
                        // adapters created in setup must already exist.
                        mPresenter.createPdfOffline(letterheadInfo, getActivity(), selectedInspection, getCurrentInspectionDetailFromView());
                        // The overlay is hidden as soon as the request is made; the presenter does
                        // the PDF work.
                        relativePDF.setVisibility(View.GONE);
                        // End of the tutorial
                        RelativeLayout close = root.findViewById(R.id.target_go_to_final);
                        // This final close button gets its listener only once generate has been
                        // tapped, so it cannot end the tutorial before then.
                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Util.writeFunnelAccessFirebase(getActivity(),"tutorial_completed", "tutorial_completed", null);
                                writeTutorialEvent(BigQueryManager.Events.Tutorial.STEP5_CLOSE_TUTORIAL, BigQueryManager.Events.Statuses.COMPLETE);
                                TutorialSendinBlueUtil.writeStepToSB("step5_close_tutorial");
                                // The activity is finished, three completion flags are stored with
                                // a synchronous commit, and SignupActivity is started with an
                                // empty FROM extra.
                                getActivity().finish();
                                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putBoolean("ended_tutorial", true);
                                editor.putBoolean("ended_tutorial_mandatory", true);
                                editor.putBoolean("agreed", true);
                                editor.commit();
                                Intent i = new Intent(getContext(), SignupActivity.class);
                                Bundle b = new Bundle();
                                b.putString("FROM", "");
                                i.putExtras(b);
                                startActivity(i);
                            }
                        });
                    }
                });

            }
        },timer);



    }

    /**
     * Animates the final pointer and, after 1000 ms, fades in the closing message; tapping its
     * button logs the PDF view and hides the message.
     */
    public void step6(){
        ImageView clickImage = root.findViewById(R.id.click_image_end_tutorial_fin);
        Util.setDownAnimation(clickImage);
        android.os.Handler handler1 = new android.os.Handler();
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                writeTutorialEvent(BigQueryManager.Events.Tutorial.STEP5_CLOSE_CONGRATS, BigQueryManager.Events.Statuses.START);
                TutorialSendinBlueUtil.writeStepToSB("step5_close_congrats");
                RelativeLayout relative = root.findViewById(R.id.relative_end_message);
                relative.animate().alpha(1.0f).setDuration(1000);
                relative.setVisibility(View.VISIBLE);
                TextView finalCloseTutorial = root.findViewById(R.id.generate_pdf_inspection_end);
                finalCloseTutorial.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.writeFunnelAccessFirebase(getActivity(),"viewing_pdf", "viewing_pdf",null);
                        writeTutorialEvent(BigQueryManager.Events.Tutorial.STEP5_VIEW_PDF, BigQueryManager.Events.Statuses.START);
                        TutorialSendinBlueUtil.writeStepToSB("step5_view_pdf");
                        relative.setVisibility(View.GONE);
                    }
                });
            }
        },1000);
    }

    /**
     * Picks a sample report by device language: "es" and "de" each have their own file and every
     * other language gets the third. It records it as the last report and opens it in the in-page
     * viewer.
     */
    public void showPDFWithoutPermission(){
        String language = Util.getLocalLanguage();
        String firebaseUlr;
        if(language.equalsIgnoreCase("es")){
            firebaseUlr = getString(R.string.backend_base_url) + "v0/b/app-storage.example/o/___file_app%2Ftest(2).pdf?alt=media&token=YOUR_DOWNLOAD_TOKEN";
        }else if(language.equalsIgnoreCase("de")){
            firebaseUlr= getString(R.string.backend_base_url) + "v0/b/app-storage.example/o/___file_app%2Freport_de.pdf?alt=media&token=YOUR_DOWNLOAD_TOKEN";
        }else{
            firebaseUlr = getString(R.string.backend_base_url) + "v0/b/app-storage.example/o/___file_app%2Freport_ita.pdf?alt=media&token=YOUR_DOWNLOAD_TOKEN";
        }
        String createdDate = Util.getCurrentTimestamp();
        // The document is built from fixed values and the current timestamp; only the URL depends
        // on the language chosen above.
        Document document = new Document("test", createdDate,"", "String createdById", firebaseUlr,
                ".pdf", "","", false);
        SendinBlueUtils.writeLastReportToSB(SendinBlueUtils.INSPECTION_PDF, document.getUrlCloud(), document.getSizeByte());
        showDocumentsPopUp(document);
    }



    /**
     * Looks up the loader and stores it in relativeLayoutLoader before showing it.
     */
    public void showLoaderPDF(){
        relativeLayoutLoader = root.findViewById(R.id.relative_loader);
        relativeLayoutLoader.setVisibility(View.VISIBLE);
    }

    /**
     * Relies on relativeLayoutLoader having been assigned by showLoaderPDF; calling this first
     * would dereference a null field.
     */
    public void hideLoaderPDF(){
        relativeLayoutLoader.setVisibility(View.GONE);

    }


    /**
     * Stores the document for the step5 share button, shows the PDF layout and starts the async
     * download-and-render task for its cloud URL. Any exception is logged under "PdfViewer" and
     * the layout stays as it is.
     */
    public void showDocumentsPopUp(Document document) {
        try {
            RelativeLayout pdfViewLayout = root.findViewById(R.id.pdfViewLayout);
            myDocument = document;
            PDFView pdfView = root.findViewById(R.id.pdfView);
            pdfViewLayout.setVisibility(View.VISIBLE);
            ProgressBar pdfProgressBar = root.findViewById(R.id.progressBarPdf);
            // The task receives this fragment along with the PDFView and progress bar it renders
            // into.
            new TutorialRetrivePDFfromUrl(getActivity(),pdfView,pdfProgressBar,this).execute(document.getUrlCloud());

        }catch (Exception e){
            Log.i("PdfViewer", "errore - " +e.toString());
        }


    }


    /**
     * Saves one found-that feedback made of the tutorial's sample sentence, the current pathImage
     * and the current user's id.
     */
    public void saveFeedback(){
        Feedback feedback = new Feedback(getString(R.string.guide_step_3_edittext), "", pathImage, "", Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
        Inspection inspection = selectedInspection;
        mPresenter.saveFeedback(inspection,feedback,FOUND_THAT_LIST);

    }

    /**
     * Builds the report content for PDF generation. Place, inspector, date, comments, signatures
     * and inspectors are fixed tutorial values; found-that items, image attachments and attached
     * PDFs are read from their adapters.
     */
    private InspectionDetail getCurrentInspectionDetailFromView(){

        InspectionDetail letterheadInfo = new InspectionDetail();

        letterheadInfo.setPlace(getString(R.string.guide_letterhead5));
        letterheadInfo.setInspectedBy("Name Surname");
        letterheadInfo.setDate(Util.getCurrentTimestamp());

        Feedback comment1 = new Feedback(getString(R.string.guide_letterhead16),"","",getString(R.string.backend_base_url) + "v0/b/app-storage.example/o/___file_app%2F3.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN","","");
        Feedback comment2 = new Feedback(getString(R.string.guide_letterhead17),"","",getString(R.string.backend_base_url) + "v0/b/app-storage.example/o/___file_app%2F1.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN","","");
        Feedback comment3 = new Feedback(getString(R.string.guide_letterhead18),"","",getString(R.string.backend_base_url) + "v0/b/app-storage.example/o/___file_app%2F2.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN","","");

        // Reading the adapters needs setup to have run; otherwise mFoundThatAdapter and
        // mAttachmentAdapter are null here.
        ArrayList<Feedback> foundThat = mFoundThatAdapter.getList();
        ArrayList<Feedback> comments = new ArrayList<>();
        comments.add(comment1);comments.add(comment2);comments.add(comment3);
        ArrayList<Feedback> images = mAttachmentAdapter.getList();
        ArrayList<Feedback> signs = new ArrayList<>();
        // The two signatures reuse the name strings of the fourth and fifth inspectors below, so
        // the signer names match those entries in the report.
        Feedback sign1 = new Feedback(getString(R.string.guide_letterhead12),"","",getString(R.string.backend_base_url) + "v0/b/app-storage.example/o/___file_app%2Ff1.jpeg?alt=media&token=YOUR_DOWNLOAD_TOKEN","","");
        Feedback sign2 = new Feedback(getString(R.string.guide_letterhead14),"","",getString(R.string.backend_base_url) + "v0/b/app-storage.example/o/___file_app%2Ff2.jpeg?alt=media&token=YOUR_DOWNLOAD_TOKEN","","");
        signs.add(sign1); signs.add(sign2);
        ArrayList<Inspector> inspectors = new ArrayList<>();

        Inspector inspector1 = new Inspector(getString(R.string.guide_letterhead6),getString(R.string.guide_letterhead7),"","");
        Inspector inspector2 = new Inspector(getString(R.string.guide_letterhead8),getString(R.string.guide_letterhead9),"","");
        Inspector inspector3 = new Inspector(getString(R.string.guide_letterhead10),getString(R.string.guide_letterhead11),"","");
        Inspector inspector4 = new Inspector(getString(R.string.guide_letterhead12),getString(R.string.guide_letterhead13),"","");
        Inspector inspector5 = new Inspector(getString(R.string.guide_letterhead14),getString(R.string.guide_letterhead15),"","");

        // Five inspectors are added in order, and the report lists them in that order.
        inspectors.add(inspector1);inspectors.add(inspector2);inspectors.add(inspector3);inspectors.add(inspector4);inspectors.add(inspector5);

        letterheadInfo.setInspectors(inspectors);
        letterheadInfo.setFoundThat(foundThat);
        letterheadInfo.setComments(comments);
        letterheadInfo.setAttachments(images);
        letterheadInfo.setSigns(signs);
        letterheadInfo.setPdfAttached(mPdfAttachedAdapter.getList());


        return letterheadInfo;
    }
    /*
        END TUTORIAL
     */



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(selectedInspection == null){
            mPresenter.getReportByID(mPresenter.getSelectedReportId());
        }else{
            String inspectionId = selectedInspection.getIdInspection();
            mPresenter.getReportByID(inspectionId);

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // root is assigned before any step or setup runs, because all of them look up their views
        // through it.
        root = inflater.inflate(R.layout.guide_inspection, container, false);

        // Marks the tutorial as started with a synchronous commit as soon as its view is created.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("started_tutorial", true);
        editor.commit();
        // step1 runs before setup. It only looks up views and attaches listeners, and the steps
        // that need the adapters run later, from user taps.
        step1();
        setup();

        return root;
    }

    /**
     * Caches the form views, makes the info card read-only, creates the section adapters and binds
     * them to their lists. It also wires the letterhead link and the back control.
     */
    private void setup(){
        resources = getResources();
        addInfo = root.findViewById(R.id.add_info);
        addInfoText = root.findViewById(R.id.add_info_text);
        addInspector = root.findViewById(R.id.add_companies);
        addFoundThat = root.findViewById(R.id.add_task);
        addComment = root.findViewById(R.id.add_feedback);
        addAttachment = root.findViewById(R.id.add_attachments);
        addSign = root.findViewById(R.id.add_signatures);
        addPdfAttached = root.findViewById(R.id.add_pdf_attached);


        info_card = root.findViewById(R.id.inspection_info_card);
        placeEditTextInfoCard = root.findViewById(R.id.noteEditText);
        inspectedByEditTextInfoCard = root.findViewById(R.id.inspectedByEditText);
        inspectionDateLabelInfoCard = root.findViewById(R.id.inspection_date_label);
        infoModIcon = root.findViewById(R.id.info_mod_icon);
        relative_back = root.findViewById(R.id.relative_option);

        // The info card's fields cannot take focus; they change only through setInfoPopUp's save
        // button.
        placeEditTextInfoCard.setFocusable(false);
        inspectedByEditTextInfoCard.setFocusable(false);
        disableSoftInputFromAppearing(placeEditTextInfoCard);
        disableSoftInputFromAppearing(inspectedByEditTextInfoCard);

        createPDFOriginal = root.findViewById(R.id.generate_pdf_inspection);

        // Each adapter wraps its own list field and sends clicks to the shared listener fields
        // declared below.
        mInspectorAdapter = new InspectorsAdapter(getActivity(), mInspectors, inspectorItemListener);
        mFoundThatAdapter = new FeedbacksAdapter(getActivity(), mFoundThat, listItemListener, 0);
        mCommentAdapter = new FeedbacksAdapter(getActivity(), mComments, listItemListener, 1);
        mAttachmentAdapter = new FeedbacksAdapter(getActivity(), mAttachments, listItemListener, 2);
        mSignAdapter = new FeedbacksAdapter(getActivity(), mSigns, listItemListener, 3);
        mPdfAttachedAdapter = new PdfAttachedAdapter(getActivity(), mPdfAttached, pdfAttachedListener);

        inspectorListView = root.findViewById(R.id.companies_list);
        inspectorListView.setAdapter(mInspectorAdapter);
        foundThatistView = root.findViewById(R.id.task_list);
        foundThatistView.setAdapter(mFoundThatAdapter);
        commentListView = root.findViewById(R.id.feedback_list);
        commentListView.setAdapter(mCommentAdapter);
        attachmentThatListView = root.findViewById(R.id.attachments_list);
        attachmentThatListView.setAdapter(mAttachmentAdapter);
        signListView = root.findViewById(R.id.signatures_list);
        signListView.setAdapter(mSignAdapter);
        pdfAttachedListView = root.findViewById(R.id.pdf_attached_list);
        pdfAttachedListView.setAdapter(mPdfAttachedAdapter);


        TextView goToLetterheadView = root.findViewById(R.id.goToCartaIntestata);
        goToLetterheadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LetterHeadActivity.class);
                startActivity(intent);
            }
        });

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getLayoutInflater();

        // Back replaces everything in the activity with a new TutorialReportView under the tag
        // "ReportView", with a new presenter built from the injected data repository.
        relative_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Clearing the stack of fragments in activity

                ActivityUtils.removeAllFragments(getFragmentManager());
                // A leftover fragment with the same tag is removed first, so only one "ReportView"
                // exists after the add below.
                TutorialReportView reportView = (TutorialReportView) getFragmentManager().findFragmentByTag("ReportView");
                if (reportView != null)
                    getFragmentManager().beginTransaction().remove(reportView).commit();
                // Setup fragment
                reportView = TutorialReportView.newInstance();
                TutorialReportPresenter mTutorialReportPresenter = new TutorialReportPresenter(reportView, Injection.provideDataRepository(getActivity()));
                reportView.setPresenter(mTutorialReportPresenter);
                ActivityUtils.addFragmentToActivityWithTag(getFragmentManager(),reportView, R.id.frame_container_tutorial, "ReportView");

            }
        });



    }

    /**
     * Every click gets a new dialog builder, because the menu popups pass their builder on to
     * nested popups, which call setView on it again.
     */
    OnInspectorClickListener inspectorItemListener = new OnInspectorClickListener() {
        @Override
        public void onInspectorClick(Inspector clickedInspector) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();

            setInspectorMenuPopUp(dialogBuilder,inflater,clickedInspector);
        }
    };

    /**
     * Routes an inspection's menu click to setInspectionMenuPopUp with a new builder.
     */
    MenuInspectionModListener menuInspectionItemListener = new MenuInspectionModListener() {
        @Override
        public void onInspectionModClick(Inspection clickedInspection) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            setInspectionMenuPopUp(dialogBuilder,inflater,clickedInspection);
        }
    };

    /**
     * Routes a feedback click to the shared menu popup, passing the section type that the adapter
     * reported.
     */
    OnListClickListener listItemListener = new OnListClickListener() {
        @Override
        public void onFeedbackClick(Feedback clickedFeedback, int type) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            setFeedbackMenuPopUp(dialogBuilder,inflater,clickedFeedback, type);
        }

        @Override
        public void onFeedbackClickDelete(Feedback clickedFeedback, int type) {

        }
    };

    /**
     * Opens the attached-PDF preview popup for the clicked document.
     */
    OnPdfAttachedClickListener pdfAttachedListener = new OnPdfAttachedClickListener() {
        @Override
        public void onPdfAttachedClick(Document document) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            pdfAttachedPopUp(dialogBuilder,inflater,document);
        }
    };

    /**
     * Stores the URI in myURI.
     */
    public void setUri(Uri uri){
        this.myURI = uri;
    }

    /**
     * Sets the URL that the step5 share button downloads from.
     */
    public void setUrl(String url){
        this.url = url;
    }

    /**
     * Must be called before onCreate for this inspection to be the one loaded there.
     */
    public void setInspection(Inspection inspection){selectedInspection =inspection;
    }

    /**
     * Menu for one inspector, titled with its name and with sharing hidden. Modify opens the edit
     * popup, delete asks the presenter to remove the inspector from selectedInspection, and cancel
     * closes the menu.
     */
    private void setInspectorMenuPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, Inspector clickedInspector){
        final View dialogView = inflater.inflate(R.layout.report_menu_popup, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        TextView modShare = (TextView) dialogView.findViewById(R.id.modShare);
        modShare.setVisibility(View.GONE);
        TextView modMenuLabel = (TextView) dialogView.findViewById(R.id.modMenuLabel);
        modMenuLabel.setText(clickedInspector.getName());

        TextView modifyButton = (TextView) dialogView.findViewById(R.id.modifyButton);
        modifyButton.setText(getResources().getString(R.string.report_mod));
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same builder is handed on; setInspectorPopUp replaces its view and creates a
                // new dialog before this menu is dismissed.
                setInspectorPopUp(clickedInspector, dialogBuilder, inflater);
                alertDialog.dismiss();
            }
        });


        TextView modMenuDelete = (TextView) dialogView.findViewById(R.id.modMenuDelete);
        modMenuDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.deleteInspector(selectedInspection, clickedInspector);
                alertDialog.dismiss();
            }
        });

        TextView modifyNewMenuCancel = (TextView) dialogView.findViewById(R.id.modMenuCancel);
        modifyNewMenuCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });


        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Add or edit popup for an inspector. A null currentInspector means a new entry, and a
     * non-null one fills both fields from it.
     */
    private void setInspectorPopUp(final Inspector currentInspector, AlertDialog.Builder dialogBuilder, LayoutInflater inflater){

        final View dialogView = inflater.inflate(R.layout.new_inspector_popup, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();

        // Assigned to the static fields so onActivityResult can put recognised speech into this
        // popup's fields.
        inspectorName = dialogView.findViewById(R.id.inspectorNameEditText);
        disableSoftInputFromAppearing(inspectorName);
        ImageView micName = dialogView.findViewById(R.id.microphone_name);
        ImageView micRole = dialogView.findViewById(R.id.microphone_role);
        micName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1003 and 1004 equal RESULT_SPEECH_INSPECTOR_NAME and
                // RESULT_SPEECH_INSPECTOR_ROLE, which onActivityResult uses to choose the target
                // field.
                voiceRecognition(1003);
            }
        });
        micRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceRecognition(1004);
            }
        });
        inspectorRole = dialogView.findViewById(R.id.inspectorRoleEditText);
        disableSoftInputFromAppearing(inspectorRole);

        if(currentInspector != null) {
            inspectorName.setText(currentInspector.getName());
            inspectorRole.setText(currentInspector.getRole());
        }
        TextView inspectionNameNewMenuCancel = dialogView.findViewById(R.id.new_inspector_cancel);
        inspectionNameNewMenuCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        TextView inspectionNameNewMenuNext = dialogView.findViewById(R.id.new_inspector_next);
        inspectionNameNewMenuNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = inspectorName.getText().toString();
                String role = inspectorRole.getText().toString();

                // Both fields are required. If both are empty only the name gets an error, so the
                // role error appears only once a name has been entered.
                if(!name.isEmpty() && !role.isEmpty()){
                    Inspection currentProjectId = selectedInspection;
                    // currentInspector, null for a new entry, is passed through so the presenter
                    // can tell an edit from an addition.
                    mPresenter.saveInspector(currentProjectId,currentInspector,name,role);
                    alertDialog.dismiss();
                }else{
                    if(name.isEmpty()){
                        inspectorName.setError(getResources().getString(R.string.new_inspector_name_error));
                    }else if(role.isEmpty()){
                        inspectorRole.setError(getResources().getString(R.string.new_inspector_role_error));
                    }

                }
            }
        });

        alertDialog.show();
        // Taps outside do not dismiss it, so typed values are not lost by accident.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Has to run before onCreate and onResume, both of which call the presenter.
     */
    public void setPresenter(TutorialReportContract.Presenter presenter) {
        mPresenter = presenter;
    }


    /**
     * Name popup for an inspection. When currentInspection is given its name is filled in, and it
     * is passed to newInspection with the new name.
     */
    private void setInspectionPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, final Inspection currentInspection){

        final View dialogView = inflater.inflate(R.layout.new_inspection_popup, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();

        final EditText inspectionNameNewMenuEditText = dialogView.findViewById(R.id.inspectionNameEditText);
        if(currentInspection != null)
            inspectionNameNewMenuEditText.setText(currentInspection.getName());
        disableSoftInputFromAppearing(inspectionNameNewMenuEditText);
        TextView inspectionNameNewMenuCancel = dialogView.findViewById(R.id.new_inspection_cancel);
        inspectionNameNewMenuCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        TextView inspectionNameNewMenuNext = dialogView.findViewById(R.id.new_inspection_next);
        inspectionNameNewMenuNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = inspectionNameNewMenuEditText.getText().toString();

                // An empty name shows an error and keeps the popup open; any other name goes to
                // the presenter and closes it.
                if(!name.isEmpty()){
                    mPresenter.newInspection(name,currentInspection);
                    alertDialog.dismiss();
                }else{
                    inspectionNameNewMenuEditText.setError(getResources().getString(R.string.folder_error));

                }
            }
        });

        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Menu for one inspection with modify, share, delete and cancel actions.
     */
    private void setInspectionMenuPopUp(AlertDialog.Builder dialogBuilder, final LayoutInflater inflater, final Inspection clickedInspection){
        final View dialogView = inflater.inflate(R.layout.report_menu_popup, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        TextView modMenuLabel = (TextView) dialogView.findViewById(R.id.modMenuLabel);
        modMenuLabel.setText(clickedInspection.getName());

        TextView modifyButton = (TextView) dialogView.findViewById(R.id.modifyButton);
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInspectionPopUp(dialogBuilder,inflater,clickedInspection);
                alertDialog.dismiss();
            }
        });

        TextView modShare = (TextView) dialogView.findViewById(R.id.modShare);
        modShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share payload carries the inspection's id, name, creator id and role with
                // the list label "inspection_list". This menu is left open while the share view is
                // shown.
                ShareDocument document = new ShareDocument(clickedInspection.getIdInspection(),
                        clickedInspection.getName(),
                        clickedInspection.getCreatedById(),
                        clickedInspection.getRole(),
                        "inspection_list");
                new ShareView(getActivity(), document);
            }
        });

        TextView modMenuDelete = (TextView) dialogView.findViewById(R.id.modMenuDelete);
        modMenuDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.deleteInspection(clickedInspection);
                alertDialog.dismiss();
            }
        });

        TextView modifyNewMenuCancel = (TextView) dialogView.findViewById(R.id.modMenuCancel);
        modifyNewMenuCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });


        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Popup for place, inspector and date. It starts from the info card's current values, and save
     * writes them back to the card before asking the presenter to store them.
     */
    private void setInfoPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater){
        final View dialogView = inflater.inflate(R.layout.inspection_info_popup, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        placeEditText = dialogView.findViewById(R.id.noteEditText);
        placeEditText.setText(placeEditTextInfoCard.getText());
        disableSoftInputFromAppearing(placeEditText);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inspectedByEditText = dialogView.findViewById(R.id.inspectedByEditText);
        inspectedByEditText.setText(inspectedByEditTextInfoCard.getText());
        disableSoftInputFromAppearing(inspectedByEditText);
        ImageView micPlace = dialogView.findViewById(R.id.microphone_place);
        ImageView micInspectedBy = dialogView.findViewById(R.id.microphone_inspected_by);
        micPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1009 and 1010 equal RESULT_SPEECH_PLACE and RESULT_SPEECH_INSPECTED_BY, so the
                // recognised text goes into placeEditText or inspectedByEditText.
                voiceRecognition(1009);
            }
        });
        micInspectedBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceRecognition(1010);
            }
        });

        dateTextView = dialogView.findViewById(R.id.inspection_date_label);
        dateTextView.setText(inspectionDateLabelInfoCard.getText());
        // The picker always opens on today's date, whatever date the label shows; the Util
        // listener writes the chosen date into dateTextView.
        final Calendar myCalendar = Calendar.getInstance();

        dateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getContext(), Util.setDatePickerDialog(dateTextView, myCalendar), myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        TextView inspectionList = dialogView.findViewById(R.id.feedback_cancel);
        inspectionList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });

        TextView create = dialogView.findViewById(R.id.feedback_save);

        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are read from the dialog fields at save time, so speech results and
                // picker changes made before saving are included.
                String place = placeEditText.getText().toString();
                String inspectedBy = inspectedByEditText.getText().toString();
                String date = dateTextView.getText().toString();

                placeEditTextInfoCard.setText(place);
                inspectedByEditTextInfoCard.setText(inspectedBy);
                inspectionDateLabelInfoCard.setText(date);

                InspectionInfo info = new InspectionInfo(place, date,inspectedBy,mPresenter.getCurrentUser().getId(), Util.getCurrentTimestamp());
                // Carrying the existing info id lets the presenter match this save to the stored
                // info; without it the info is sent with no id.
                if(mCurrentInfo != null)
                    info.setInfoId(mCurrentInfo.getInfoId());
                // The add-info icon, its text and the info card are all hidden after a save.
                addInfo.setVisibility(View.GONE);
                addInfoText.setVisibility(View.GONE);
                info_card.setVisibility(View.GONE);
                Inspection inspection = selectedInspection;
                SendinBlueUtils.writeTagToSB("inspSaveInfo");
                mPresenter.saveInspectionInfo(inspection, info);

                alertDialog.dismiss();

            }
        });


        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        // Asks for the soft keyboard to stay visible while the popup is open.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    /**
     * Request codes for speech results; onActivityResult matches on them to choose the field the
     * text goes into.
     */
    private final static int RESULT_SPEECH_ATTACHMENT = 1001;
    private final static int RESULT_SPEECH_INSPECTOR_NAME = 1003;
    private final static int RESULT_SPEECH_INSPECTOR_ROLE = 1004;
    private final static int RESULT_SPEECH_PLACE = 1009;
    private final static int RESULT_SPEECH_INSPECTED_BY = 1010;
    private final static int RESULT_SPEECH_SIGN = 1032;
    /**
     * Starts free-form speech recognition, with the result delivered to this fragment under the
     * given code.
     */
    private void voiceRecognition(int resultCode) {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                    getResources().getString(R.string.voice_recognition_text) );
            startActivityForResult(intent, resultCode);
        } catch (ActivityNotFoundException a) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://market.android.com/details?id=com.google.android.tts"));
            startActivity(intent);
        }
    }

    /**
     * Section types shared with the adapters' type arguments in setup and with the presenter's
     * save and delete calls.
     */
    private final static int FOUND_THAT_LIST = 0;
    private final static int COMMENT_LIST = 1;
    private final static int ATTACHMENT_LIST = 2;
    private final static int SIGN_LIST = 3;

    /**
     * Add or edit popup for one feedback of the given section. It holds a note, plus a photo or,
     * for signatures, a drawn signature. The result is saved to the presenter under the same
     * section type.
     */
    private void setListPopUp(final Feedback currentFeedback,AlertDialog.Builder dialogBuilder, LayoutInflater inflater, final int type,  String popUpLabel, String popUpHint ) {
        final View dialogView;
        dialogView = inflater.inflate(R.layout.feedback_popup, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        // These fields are shared with the tutorial steps. From here on, step3 calls coming from
        // onActivityResult update this dialog's image and label.
        textViewTakePicture = dialogView.findViewById(R.id.add_text);
        imageHolderTakenPicture = dialogView.findViewById(R.id.photo_view);
        // The signature section starts with a signature icon instead of the empty photo
        // placeholder.
        if(type == SIGN_LIST){
            imageHolderTakenPicture.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.new_sign_icon,null));
        }
        noteEdit = dialogView.findViewById(R.id.feedbackNoteEditText);
        noteEdit.setHint(popUpHint);
        disableSoftInputFromAppearing(noteEdit);
        // When editing, the note is filled in and the stored cloud image, if there is one, is
        // loaded with a placeholder and the "add" label is hidden.
        if(currentFeedback != null){
            noteEdit.setText(currentFeedback.getNote());
            imageHolderTakenPicture.setImageResource(android.R.color.transparent);
            if(currentFeedback.getImageCloudUrl() != null && !currentFeedback.getImageCloudUrl().equalsIgnoreCase("")) {
                textViewTakePicture.setVisibility(View.GONE);
                Glide.with(getContext()).load(currentFeedback.getImageCloudUrl())
                        .placeholder(R.drawable.ph_image)
                        .centerCrop()
                        .into(imageHolderTakenPicture);
            }
        }
        // Focuses the note and asks for the keyboard implicitly; the window flag set after show
        // keeps it visible.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        noteEdit.requestFocus();
        imm.showSoftInput(noteEdit, InputMethodManager.SHOW_IMPLICIT);

        TextView feedbackLabel = dialogView.findViewById(R.id.feedback_label);
        feedbackLabel.setText(popUpLabel);

        ImageView microphone = dialogView.findViewById(R.id.microphone);
        microphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signatures use RESULT_SPEECH_SIGN, whose result gets name-style capitals; every
                // other section uses RESULT_SPEECH_ATTACHMENT.
                if(type == SIGN_LIST)
                    voiceRecognition(RESULT_SPEECH_SIGN);
                else
                    voiceRecognition(RESULT_SPEECH_ATTACHMENT);
            }
        });

        TextView feedbackNoteCancel = dialogView.findViewById(R.id.feedback_cancel);
        feedbackNoteCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Clearing pathImage on cancel stops a photo taken for an abandoned dialog from
                // being attached to the next one.
                pathImage = null;

            }
        });

        TextView feedbackNoteSave = dialogView.findViewById(R.id.feedback_save);

        feedbackNoteSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Feedback feedback;
                // An empty note with no new image saves nothing; the dialog just closes, even when
                // an existing feedback is being edited.
                if(noteEdit.getText().toString().equalsIgnoreCase("") && pathImage == null){

                    alertDialog.dismiss();
                }else{
                    String mainText = noteEdit.getText().toString();
                    String originalText = "";
                    // When the notes stored by OpenAIClient differ from the final text, they are
                    // kept as the original text. When they match, the original text is empty.
                    if(!OpenAIClient.getPreviousNotes().equals(mainText)){
                        originalText = OpenAIClient.getPreviousNotes();
                    }
                    // An edit keeps the existing cloud image URL and feedback id, and a new image
                    // path is added only if one was taken. A new entry starts with an empty cloud
                    // URL.
                    if(currentFeedback != null){
                        if(pathImage != null){
                            feedback = new Feedback(mainText,originalText,pathImage,currentFeedback.getImageCloudUrl(),Util.getCurrentTimestamp(),mPresenter.getCurrentUser().getId());
                        }else{
                            feedback = new Feedback(mainText,originalText,null,currentFeedback.getImageCloudUrl(),Util.getCurrentTimestamp(),mPresenter.getCurrentUser().getId());
                        }
                        feedback.setFeedbackId(currentFeedback.getFeedbackId());
                    }else{
                        if(pathImage != null){
                            feedback = new Feedback(mainText,originalText,pathImage,"",Util.getCurrentTimestamp(),mPresenter.getCurrentUser().getId());
                        }else{
                            feedback = new Feedback(mainText,originalText,null,"",Util.getCurrentTimestamp(),mPresenter.getCurrentUser().getId());
                        }
                    }
                    Inspection inspection = selectedInspection;
                    // pathImage is cleared before the save so the next dialog starts with no
                    // image.
                    pathImage = null;
                    // Each section records its own tag and saves under its own type. A type
                    // outside 0 to 3 matches no case, so nothing is saved and the dialog stays
                    // open.
                    switch (type) {
                        case FOUND_THAT_LIST:
                            SendinBlueUtils.writeTagToSB("inspSaveFoundThat");
                            mPresenter.saveFeedback(inspection,feedback,FOUND_THAT_LIST);
                            alertDialog.dismiss();
                            break;
                        case COMMENT_LIST:
                            SendinBlueUtils.writeTagToSB("inspSaveComment");
                            mPresenter.saveFeedback(inspection,feedback,COMMENT_LIST);
                            alertDialog.dismiss();
                            break;
                        case ATTACHMENT_LIST:
                            SendinBlueUtils.writeTagToSB("inspSavePicAtt");
                            mPresenter.saveFeedback(inspection,feedback,ATTACHMENT_LIST);
                            alertDialog.dismiss();
                            break;
                        case SIGN_LIST:
                            SendinBlueUtils.writeTagToSB("inspSaveSign");
                            mPresenter.saveFeedback(inspection,feedback,SIGN_LIST);
                            alertDialog.dismiss();
                            break;
                    }
                }

            }
        });


        // Signatures open SignActivity after storing the inspection id with the presenter; other
        // sections open the camera for this fragment. Both results come back through
        // onActivityResult into step3.
        imageHolderTakenPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type == SIGN_LIST){
                    mPresenter.saveCurrentInspectionId(selectedInspection.getIdInspection());
                    Intent intent = new Intent(getActivity(), SignActivity.class);
                    startActivityForResult(intent,Costants.SIGN_ACTIVITY);
                }else {
                    CameraUtils.openCameraView(getActivity(), TutorialReportFormView.this);
                }
                // The holder stays unclickable for the rest of this dialog's life, so a second tap
                // cannot start another capture.
                imageHolderTakenPicture.setClickable(false);

            }
        });
        alertDialog.show();
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Menu for one feedback, titled with its note. Modify reopens setListPopUp in edit mode with
     * the section's labels, and delete sends the feedback and its type to the presenter.
     */
    private void setFeedbackMenuPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, final Feedback clickedFeedback, final int type){
        final View dialogView = inflater.inflate(R.layout.report_menu_popup, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        TextView modShare = (TextView) dialogView.findViewById(R.id.modShare);
        modShare.setVisibility(View.GONE);
        TextView modMenuLabel = (TextView) dialogView.findViewById(R.id.modMenuLabel);
        modMenuLabel.setText(clickedFeedback.getNote());

        TextView modifyButton = (TextView) dialogView.findViewById(R.id.modifyButton);
        modifyButton.setText(getResources().getString(R.string.report_mod));
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type chooses the edit title and the hint shown in the empty note field; the
                // same builder is reused for the edit popup.
                switch (type) {
                    case FOUND_THAT_LIST:

                        setListPopUp(clickedFeedback,dialogBuilder,inflater,type,getActivity().getResources().getString(R.string.inspection_found_mod),resources.getString(R.string.inspection_found_that));
                        break;
                    case COMMENT_LIST:
                        setListPopUp(clickedFeedback,dialogBuilder,inflater,type,getActivity().getResources().getString(R.string.inspection_feedback_mod),resources.getString(R.string.inspection_comment));
                        break;
                    case ATTACHMENT_LIST:
                        setListPopUp(clickedFeedback,dialogBuilder,inflater,type,getActivity().getResources().getString(R.string.inspection_attachments_mod),resources.getString(R.string.inspection_attachment));
                        break;
                    case SIGN_LIST:
                        setListPopUp(clickedFeedback,dialogBuilder,inflater,type,getActivity().getResources().getString(R.string.inspection_signatures_mod),resources.getString(R.string.inspection_sign));
                        break;
                }

                alertDialog.dismiss();
            }
        });


        TextView modMenuDelete = (TextView) dialogView.findViewById(R.id.modMenuDelete);
        modMenuDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.deleteFeedback(selectedInspection, clickedFeedback, type);
                alertDialog.dismiss();
            }
        });

        TextView modifyNewMenuCancel = (TextView) dialogView.findViewById(R.id.modMenuCancel);
        modifyNewMenuCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });


        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    public void refreshInspectors(ArrayList<Inspector> list){
    }

    /**
     * Replaces the found-that adapter's data. getCurrentInspectionDetailFromView reads this
     * adapter's list back when the PDF detail is built.
     */
    public void refreshFoundThat(ArrayList<Feedback> list){
        mFoundThat = new ArrayList<>();
        mFoundThatAdapter.notifyDataSetInvalidated();
        mFoundThatAdapter.replaceData(list);
    }

    public void refreshComment(ArrayList<Feedback> list){
        mComments = new ArrayList<>();
    }

    public void refreshAttachment(ArrayList<Feedback> list){
    }

    public void refreshSign(ArrayList<Feedback> list){
    }

    /**
     * Dispatches on the request code. Speech results fill the field that the opening popup
     * assigned, and photo or signature paths go to step3. PDF picks start a batch of uploads.
     * Results other than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Name-like fields (inspector name, signature, inspected by) use nameUpperLetter; role,
        // note and place use firstUpperLetter.
        if (requestCode == RESULT_SPEECH_INSPECTOR_NAME && resultCode == Activity.RESULT_OK) {
            Util.nameUpperLetter(inspectorName, data);
        }
        else if (requestCode == RESULT_SPEECH_INSPECTOR_ROLE && resultCode == Activity.RESULT_OK) {
            Util.firstUpperLetter(inspectorRole, data);
        }
        else if (requestCode == RESULT_SPEECH_ATTACHMENT && resultCode == Activity.RESULT_OK) {
            Util.firstUpperLetter(noteEdit, data);
        }
        else if (requestCode == RESULT_SPEECH_SIGN && resultCode == Activity.RESULT_OK) {
            Util.nameUpperLetter(noteEdit, data);
        }
        else if (requestCode == RESULT_SPEECH_PLACE && resultCode == Activity.RESULT_OK) {
            Util.firstUpperLetter(placeEditText, data);
        }
        else if (requestCode == RESULT_SPEECH_INSPECTED_BY && resultCode == Activity.RESULT_OK) {
            Util.nameUpperLetter(inspectedByEditText, data);
        }
        else if ((requestCode == Costants.ADD_REPORT_PHOTO_CODE || requestCode == Costants.SIGN_ACTIVITY) && resultCode == Activity.RESULT_OK) {
            step3(data.getStringExtra("result"));
        }  else if (requestCode == Costants.PDF_ATTACHED_MULTIPLE_SELECTION && resultCode == Activity.RESULT_OK){
            // A null data intent starts no uploads and leaves both counters unchanged.
            if(data != null){
                numPdf = 0;
                pdfCount = 0;
                // A multi-selection arrives as clip data: numPdf becomes the item count and each
                // URI is uploaded. For example, three picked files give numPdf 3 and three upload
                // calls.
                if(data.getClipData() != null){
                    numPdf = data.getClipData().getItemCount();
                    pdfCount = 0;
                    Util.showLoaderPercentage(getActivity());
                    for(int i = 0; i < data.getClipData().getItemCount();i++){
                        Uri uri = data.getClipData().getItemAt(i).getUri();
                        SendinBlueUtils.writeTagToSB("inspSavePdfAtt");
                        mPresenter.uploadPdfAttached(getActivity(),uri,selectedInspection.getIdInspection());
                    }
                }else{
                    // A single pick arrives as data.getData(), so the batch size is 1.
                    Uri uri = data.getData();
                    numPdf = 1;
                    pdfCount = 0;
                    Util.showLoaderPercentage(getActivity());
                    SendinBlueUtils.writeTagToSB("inspSavePdfAtt");
                    mPresenter.uploadPdfAttached(getActivity(),uri,selectedInspection.getIdInspection());
                }
            }

        }
    }

    /**
     * Counts one finished upload, updates the loader percentage and hides the loader once the
     * count reaches the batch size.
     */
    public void checkPdfCount(){
        pdfCount = pdfCount+1;
        // The share is computed in double. With numPdf 3 the calls give 33, 66 and 100, and the
        // third hides the loader. With numPdf 0 the division gives infinity, the cast gives
        // Integer.MAX_VALUE, and the count never equals 0 after the increment.
        int percentage =   (int)  (pdfCount / (double)numPdf*100);
        Util.setPercentageLoader(percentage);
        if(pdfCount == numPdf){
            Util.hideLoaderPercentage(getActivity(),200);
        }

    }

    public void refreshInfo(InspectionInfo info){
    }

    public void refreshPdfAttached(ArrayList<Document> list){
    }

    /**
     * Preview popup for an attached PDF: downloads it with PdfViewerUtil, renders it in a PDFView,
     * and offers delete and cancel.
     */
    private void pdfAttachedPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, final Document doc){

        final View dialogView = inflater.inflate(R.layout.pdf_attached_popup, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();

        TextView modMenuLabel = (TextView) dialogView.findViewById(R.id.modMenuLabel);
        modMenuLabel.setText(doc.getName());

        final PDFView pdfView = dialogView.findViewById(R.id.pdfView);
        final ProgressBar progress = dialogView.findViewById(R.id.progressBar);

        // The progress bar stays visible until the PDF's load-complete callback hides it.
        progress.setVisibility(View.VISIBLE);
        progress.setProgress(0);

        PdfViewerUtil pdfViewerUtil = new PdfViewerUtil();

        // The downloaded file is shown through a file URI, and the callback below runs only once
        // loading has finished.
        pdfViewerUtil.getPdfFile(getActivity(), doc, new OnPdfDownloadedListener() {
            @Override
            public void onPdfDownloaded(File file) {
                Uri myUri = Uri.fromFile(file);
                pdfView.fromUri(myUri)
                        .onLoad(new OnLoadCompleteListener() {
                            @Override
                            public void loadComplete(int nbPages) {
                                progress.setVisibility(View.GONE);
                                progress.setProgress(100);
                            }
                        })
                        .load();
            }
        });



        TextView modMenuDelete = (TextView) dialogView.findViewById(R.id.modMenuDelete);
        modMenuDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete request sends the inspection id and the document's content id.
                mPresenter.deletePdfAttached(selectedInspection.getIdInspection(), doc.getIdContent());
                alertDialog.dismiss();
            }
        });

        TextView modifyNewMenuCancel = (TextView) dialogView.findViewById(R.id.modMenuCancel);
        modifyNewMenuCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });


        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Creates the PDF with the letterhead that was retrieved; the inspection detail is the same
     * demo content used by the tutorial's offline generation.
     */
    public void onLetterHeadRetrieved(LetterheadInfo letterheadInfo){
        mPresenter.createPdf(letterheadInfo, getActivity(), selectedInspection, getCurrentInspectionDetailFromView());
    }

    /**
     * Menu for adding image attachments: pick several images from the device, open the single
     * attachment popup, or cancel.
     */
    public void setAttachmentsPopUp(AlertDialog.Builder dialogBuilder, final LayoutInflater inflater){

        final View dialogView = inflater.inflate(R.layout.new_menu_popup, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();

        TextView menuLabel = dialogView.findViewById(R.id.newMenuLabel);
        menuLabel.setText(resources.getString(R.string.inspection_add_attachment));

        TextView share = dialogView.findViewById(R.id.new_menu_share);
        share.setVisibility(View.VISIBLE);
        share.setText(resources.getString(R.string.takeMutiplePics));

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = getActivity();
                // The picker opens only after storage permission is granted, and the menu is
                // dismissed in that same callback, so it stays open if permission is not granted.
                StoragePermissionManager.validatePermission(activity,new StoragePermissionManager.OnPermissionGrantedListener() {
                    @Override
                    public void onPermissionGranted() {
                        TedImagePicker.with(activity)
                                .title(resources.getString(R.string.multipleImagesTitle))
                                .buttonText(resources.getString(R.string.multipleImagesDoneButton))
                                .mediaType(MediaType.IMAGE)
                                .startMultiImage(new OnMultiSelectedListener() {
                                    @Override
                                    public void onSelected(List<? extends Uri> uriList) {
                                        SendinBlueUtils.writeTagToSB("inspSavePicAtt");
                                        // All selected URIs are sent together as ATTACHMENT_LIST
                                        // images of selectedInspection.
                                        mPresenter.saveMultipleImages(selectedInspection, ATTACHMENT_LIST,uriList,activity);

                                    }
                                });
                        alertDialog.dismiss();
                    }
                });


            }
        });

        TextView shareOut = dialogView.findViewById(R.id.new_menu_share_out);
        shareOut.setText(resources.getString(R.string.uploadPicsFromGallery));
        shareOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the attachment popup with a null feedback, so it saves a new entry.
                setListPopUp(null,dialogBuilder,inflater,ATTACHMENT_LIST,resources.getString(R.string.inspection_add_attachment),resources.getString(R.string.inspection_attachment));
                alertDialog.dismiss();
            }
        });

        TextView delete = dialogView.findViewById(R.id.new_menu_delete);
        delete.setBackground(resources.getDrawable(R.drawable.button_gray));
        delete.setText(resources.getString(R.string.cancel));
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * Logs a tutorial event. requireContext throws when the fragment is detached, and any
     * exception is caught and logged, so an analytics failure does not interrupt the tutorial
     * steps.
     */
    private void writeTutorialEvent(BigQueryManager.Events.Tutorial moduleName, BigQueryManager.Events.Statuses startStatus) {
        try {
            BigQueryManager.writeTutorialEvent(requireContext(), moduleName, startStatus, "");
        } catch (Exception e) {
            Log.e("TutorialReportFormView", "Error in sending tutorial event", e);
        }
    }

}
