/*
 * Fragment that edits the user's letterhead record: company details, a logo, an accent color and
 * three option flags, plus a photo-quality setting kept in local preferences. On resume it needs a
 * presenter, taking one from DataRepository when none was set, and calls start; the form is later
 * filled through showLetterheadInfo. The logo tap and the save button both ask the presenter for a
 * plan first. A non-empty plan logs state 0 and opens a purchase dialog instead of going on.
 * Otherwise the logo tap opens the gallery through the host activity, and save builds a
 * LetterheadInfo for updateLetterheadInfo.
 */
package obronix.me.beta.letterhead;

import obronix.me.beta.R;
import obronix.me.beta.cameraBurst.Util.PopupManager;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.utils.NewImageCompression;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import petrov.kristiyan.colorpicker.ColorPicker;

public class LetterHeadPortraitView extends Fragment implements LetterHeadContract.View {

    private Activity mActivity;
    private LetterHeadContract.Presenter mPresenter;
    /**
     * Request code for the gallery pick. LetterHeadActivity.onActivityResult matches the result
     * against this same value.
     */
    public static int PICK_IMAGE = 264;
    private EditText emailSignupEditText;
    private EditText pivaEditText;
    private EditText cityEditText;
    private EditText provinciaEditText;
    private EditText addressEditText;
    private EditText companyNameEditText;
    /**
     * Set to true by updateImage when a new logo is picked on this screen. It makes save send the
     * local path for upload and keeps showLetterheadInfo from overwriting the preview.
     */
    private boolean hasImageBeenUploaded = false;
    private ImageView imageView;
    private TextView logo_text;
    /**
     * Path of the compressed copy of the picked image, as returned by NewImageCompression. Empty
     * until a pick happens.
     */
    private String path = "";

    private TextView save_button;
    /**
     * Last non-null record given to showLetterheadInfo. When nothing new was chosen, it is the
     * fallback for the image paths and the color on save.
     */
    private LetterheadInfo oldLetterheadInfo;
    private ImageView roundedColorPicker;
    /**
     * Hex of the color chosen in the picker during this session. Empty means no choice yet, so
     * save falls back to the stored or default color.
     */
    private String currentPickerColorHex = "";
    private RelativeLayout back_layout;

    CheckBox checkCover;
    CheckBox checkTimestamp;
    CheckBox checkPdfCertification;
    CheckBox checkQuality;


    public static LetterHeadPortraitView newInstance() {
        return new LetterHeadPortraitView();
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onResume(){
        super.onResume();
        // The field is null when setPresenter has not run on this instance. It then falls back to
        // the presenter DataRepository holds.
        if (mPresenter == null) mPresenter = DataRepository.getInstance().getLetterHeadPresenter();
        mPresenter.start();
    }

    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, Bundle layout){
        View rootView = layoutInflater.inflate(
                R.layout.letterhead_framgment,
                viewGroup, false);

        emailSignupEditText = (EditText) rootView.findViewById(R.id.emailSignupEditText);
        pivaEditText = (EditText) rootView.findViewById(R.id.pivaEditText);
        cityEditText = (EditText) rootView.findViewById(R.id.cityEditText);
        provinciaEditText = (EditText) rootView.findViewById(R.id.provinciaEditText);
        addressEditText = (EditText) rootView.findViewById(R.id.addressEditText);
        companyNameEditText = (EditText) rootView.findViewById(R.id.CompanyNameEditText);
        save_button = (TextView) rootView.findViewById(R.id.save_button);
        imageView = (ImageView) rootView.findViewById(R.id.logoImage);
        logo_text = (TextView) rootView.findViewById(R.id.logo_text);
        back_layout = (RelativeLayout) rootView.findViewById(R.id.back_layout);
        roundedColorPicker = (ImageView) rootView.findViewById(R.id.roundedColorPicker);
        CardView colorCard = (CardView) rootView.findViewById(R.id.colorCard);
        checkCover = (CheckBox) rootView.findViewById(R.id.check_cover);
        checkTimestamp = (CheckBox) rootView.findViewById(R.id.check_timestamp);
        checkPdfCertification = (CheckBox) rootView.findViewById(R.id.check_pdfCertification);
        checkQuality = (CheckBox) rootView.findViewById(R.id.check_quality_picture);


        // The photo-quality flag lives only in default SharedPreferences under "pic_hd_checked".
        // It defaults to false and is not part of LetterheadInfo.
        boolean checked = PreferenceManager.getDefaultSharedPreferences(getActivity()).
                getBoolean("pic_hd_checked", false);
        checkQuality.setChecked(checked);

        checkQuality.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The warning popup appears only when the box is switched on. Both on and off are
                // saved.
                if(b){
                    // Show popup message
                    PopupManager.showWarningQualityPopup(getActivity());
                }

                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mActivity).edit();
                editor.putBoolean("pic_hd_checked", b);
                // commit writes synchronously, so the flag is on disk before the listener returns.
                editor.commit();

            }
        });

        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String selectedServiceModelType = mPresenter.getPlan();
                // A null or empty plan lets the user pick a logo. Any other value logs state 0 and
                // shows the purchase dialog instead.
                if(selectedServiceModelType != null && !selectedServiceModelType.equalsIgnoreCase("")){
                    mPresenter.writeLetterHeadState(0, selectedServiceModelType);
                    showPurchaseMessage(getString(R.string.letterhead_permission_title), getString(R.string.letterhead_permission_message), selectedServiceModelType);
                }
                else{
                    Intent windowAlertIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // The intent starts from the host activity, not the fragment. The result
                    // therefore reaches LetterHeadActivity.onActivityResult, which calls
                    // updateImage.
                    LetterHeadPortraitView.this.getActivity().startActivityForResult(windowAlertIntent, PICK_IMAGE);
                }
            }});


        colorCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ColorPicker colorPicker = new ColorPicker(getActivity());
                colorPicker.setTitle(getString(R.string.select_color));
                colorPicker.setColors(Util.getLetterHeadColor());
                colorPicker.setOnFastChooseColorListener(new ColorPicker.OnFastChooseColorListener() {
                    @Override
                    public void setOnFastChooseColorListener(int position, int color) {
                        roundedColorPicker.setBackgroundColor(color);
                        currentPickerColorHex = Util.convertColorInt2Hex(color);
                    }
                    @Override
                    public void onCancel() {
                    }
                })
                        .setColumns(8)
                        .show();
            }
        });

        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String planName = mPresenter.getPlan();

                // Same plan gate as the logo tap: with a plan set, nothing is saved.
                if(planName != null && !planName.equalsIgnoreCase("")){
                    mPresenter.writeLetterHeadState(0, planName);
                    showPurchaseMessage(getString(R.string.letterhead_permission_title), getString(R.string.letterhead_permission_message), planName);
                }
                else{
                    String email_signup = emailSignupEditText.getText().toString();
                    String piva = pivaEditText.getText().toString();
                    String city = cityEditText.getText().toString();
                    String provinica = provinciaEditText.getText().toString();
                    String address = addressEditText.getText().toString();
                    String companyName = companyNameEditText.getText().toString();

                    if(email_signup.length() == 0){
                        email_signup = "";
                    }

                    if(piva.length() == 0){
                        piva = "";
                    }

                    if(city.length() == 0){
                        city = "";
                    }

                    if(provinica.length() == 0){
                        provinica = "";
                    }

                    if(address.length() == 0){
                        address = "";
                    }

                    if(companyName.length() == 0){
                        companyName = "";
                    }

                    String oldImageCloudPath = "";
                    String oldImageLocalPath = "";

                    // With a new pick, only the compressed local path is sent and the cloud path
                    // stays empty, so the interactor uploads it. Otherwise both stored paths are
                    // reused, or both stay empty when no record was loaded.
                    if (hasImageBeenUploaded) {
                        oldImageLocalPath = path;
                    } else {
                        if (oldLetterheadInfo != null) {
                            oldImageCloudPath = oldLetterheadInfo.getImageCloudPath();
                            oldImageLocalPath = oldLetterheadInfo.getImageLocalPath();
                        }
                    }

                    String colorPickerLetterHead = "";


                    // Color precedence is the picker choice, then the stored color, then
                    // "#295073". For example, with no pick and a stored "#ff0000", the record
                    // keeps "#ff0000"; with no pick and no record, it gets "#295073".
                    if(!currentPickerColorHex.equalsIgnoreCase("")){
                        colorPickerLetterHead = currentPickerColorHex;
                    }
                    else if(oldLetterheadInfo != null && oldLetterheadInfo.getColor() != null){
                        colorPickerLetterHead = oldLetterheadInfo.getColor();
                    }
                    else{
                        colorPickerLetterHead = "#295073";
                    }

                    LetterheadInfo letterheadInfo = new LetterheadInfo(colorPickerLetterHead, "", city, address, provinica, email_signup, piva, companyName, "", "", "", oldImageCloudPath, oldImageLocalPath, checkCover.isChecked(), checkTimestamp.isChecked(), checkPdfCertification.isChecked());
                    // mActivity is the value given through setActivity. hasImageBeenUploaded
                    // decides whether the interactor uploads the file before writing the record.
                    mPresenter.updateLetterheadInfo(mActivity, letterheadInfo, hasImageBeenUploaded);
                }
            }});

        View event = rootView.findViewById(R.id.letterHead_layout);
        event.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(
                        Activity.INPUT_METHOD_SERVICE);


                // The current focus can be null when no field is being edited. Hiding the keyboard
                // is then skipped.
                if(inputMethodManager!= null && getActivity().getCurrentFocus() != null){
                    inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),0);
                }

                // Returning true consumes the touch on the layout.
                return true;
            }
        });

        View eventScroll = rootView.findViewById(R.id.scrollViewLetterHead);
        eventScroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
            }
        });

        return rootView;
    }

    @Override
    public void updateImage(final Uri selectedImage){
        NewImageCompression newImageCompression = new NewImageCompression(getActivity());
        // The compressed copy's path is kept for upload, while Glide previews the original Uri.
        path = newImageCompression.compressImage(selectedImage);

        hasImageBeenUploaded = true;
        logo_text.setVisibility(View.GONE);
        Glide.with(getActivity()).load(selectedImage).centerCrop().into(imageView);
    };

    @Override
    public void setPresenter(LetterHeadContract.Presenter presenter){
        mPresenter = presenter;
        // The presenter receives itself through saveItself. onResume can later read a presenter
        // back from DataRepository when its field is null.
        mPresenter.saveItself(presenter);
    };

    @Override
    public void showLetterheadInfo(LetterheadInfo oldLetterheadInfo){
        // A non-null record is kept in oldLetterheadInfo and copied into every field and checkbox.
        if(oldLetterheadInfo != null){
            this.oldLetterheadInfo = oldLetterheadInfo;

            emailSignupEditText.setText(oldLetterheadInfo.getEmail());
            pivaEditText.setText(oldLetterheadInfo.getVat());
            cityEditText.setText(oldLetterheadInfo.getCity());
            provinciaEditText.setText(oldLetterheadInfo.getProvince());
            addressEditText.setText(oldLetterheadInfo.getAddress());
            companyNameEditText.setText(oldLetterheadInfo.getCompanyName());

            checkCover.setChecked(oldLetterheadInfo.isCoverPage());
            checkTimestamp.setChecked(oldLetterheadInfo.isTimestamp());
            checkPdfCertification.setChecked(oldLetterheadInfo.isPdfCertification());


            // A null or empty stored color shows the default swatch. Any other value goes to
            // Color.parseColor, which throws IllegalArgumentException for a string it cannot
            // parse.
            if(oldLetterheadInfo.getColor() != null && oldLetterheadInfo.getColor().equalsIgnoreCase("")){
                roundedColorPicker.setBackgroundColor(Color.parseColor("#295073"));
            }
            else if(oldLetterheadInfo.getColor() != null){
                roundedColorPicker.setBackgroundColor(Color.parseColor(oldLetterheadInfo.getColor()));
            }
            else{
                roundedColorPicker.setBackgroundColor(Color.parseColor("#295073"));
            }

            // A logo picked on this screen takes priority, so a later refresh keeps the new
            // preview instead of the stored cloud image.
            if (hasImageBeenUploaded) {
                Glide.with(getActivity()).load(path).centerCrop().into(imageView);
            } else {
                // A stored cloud URL is shown with a placeholder while it loads, and the logo hint
                // text is hidden. With no URL, the empty logo slot stays as it is.
                if (oldLetterheadInfo.getImageCloudPath() != null && oldLetterheadInfo.getImageCloudPath().length() > 0) {
                    imageView.setBackgroundResource(android.R.color.transparent);
                    logo_text.setVisibility(View.GONE);
                    Glide.with(getActivity()).load(oldLetterheadInfo.getImageCloudPath()).placeholder(R.drawable.ph_image).centerCrop().into(imageView);
                }
            }
        }
        else{
            // With no stored record, only the swatch is reset; the fields keep whatever they
            // contain.
            roundedColorPicker.setBackgroundColor(Color.parseColor("#295073"));
        }
    }

    @Override
    public void showMessage(String title, String message){
        LovelyStandardDialog dialog = new LovelyStandardDialog(getContext(), LovelyStandardDialog.ButtonLayout.VERTICAL);
        dialog.setTopColorRes(R.color.myOBRONIX_primary)
                .setButtonsColorRes(R.color.myOBRONIX_secondary)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { }
                })
                .show();
    };

    @Override
    public void showPurchaseMessage(String title, String message, final String planName){
        LovelyStandardDialog dialog = new LovelyStandardDialog(getContext(), LovelyStandardDialog.ButtonLayout.VERTICAL);
        dialog.setTopColorRes(R.color.myOBRONIX_primary)
                .setButtonsColorRes(R.color.myOBRONIX_secondary)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getActivity().getString(R.string.letterhead_purchase), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping purchase logs state 1 before opening the purchase link. State 0
                        // was logged when the dialog was opened.
                        mPresenter.writeLetterHeadState(1, planName);
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getString(R.string.purchase_price_link_letterHead)));
                        startActivity(browserIntent);
                    }
                })
                .show();
    };

    @Override
    public void showLoader(){
        Util.showLoader(getActivity());
    }

    @Override
    public void hideLoader(){
        Util.hideLoader();
    }

    @Override
    public void setActivity(Activity activity) {
        // LetterHeadActivity sets this in onCreate. It is the activity used for the quality
        // preference and passed to updateLetterheadInfo.
        this.mActivity = activity;
    }

    @Override
    public Fragment getFragment(){
        return this;
    }
}
