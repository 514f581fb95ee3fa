/*
 * Fragment that shows the current user's name, surname, company, phone and picture for editing,
 * checks them on save and passes a rebuilt User to the presenter. Picking a picture goes through
 * the host activity's result callback into updateImage, which compresses the image to a local file
 * and records that a new image exists. Save then sends that path, and the interactor replaces it
 * with the uploaded URL. The presenter comes from setPresenter, with a fallback to the copy kept
 * in the DataRepository singleton, and onCreateView needs it already set because it reads the
 * current user from it.
 */
package obronix.me.beta.profile.editProfile;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.utils.NewImageCompression;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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

public class EditProfileView extends Fragment implements EditProfileContract.View {

    private EditText nameEditText, surnameEditText, companyEditText, telEditText;
    private RelativeLayout back_layout;
    private TextView save_button;
    /**
     * Request code for the gallery pick; the host activity compares against it in
     * onActivityResult.
     */
    public static int PICK_IMAGE = 264;
    private EditProfileContract.Presenter mPresenter;

    private ImageView imageView;

    private Activity mActivity;
    private User currentUser;

    /**
     * Set once a picture has been picked; it decides whether save sends the compressed local path
     * or the existing image URL, and whether the interactor uploads.
     */
    private boolean hasImageBeenUploaded = false;

    /**
     * Local path of the compressed picked image; empty until updateImage runs.
     */
    private String path = "";

    public static EditProfileView newInstance() {
        return new EditProfileView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the field is empty, the presenter that setPresenter stored in the repository
        // singleton is used instead.
        if(mPresenter == null) {
            mPresenter = DataRepository.getInstance().getEditProfilePresenter();
        }
        // start() creates the presenter's interactor, which save depends on, and it runs again on
        // every resume.
        mPresenter.start();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.edit_profile_fragment, container, false);

        // The presenter must already be set here; its current user fills the fields and supplies
        // the values the form does not edit.
        currentUser = mPresenter.getCurrentUser();

        nameEditText = view.findViewById(R.id.profileNameEditText);
        surnameEditText = view.findViewById(R.id.profileSurnameEditText);
        companyEditText = view.findViewById(R.id.profileCompanyEditText);
        telEditText = view.findViewById(R.id.profileTelEditText);

        nameEditText.setText(currentUser.getName());
        surnameEditText.setText(currentUser.getSurname());
        telEditText.setText(currentUser.getPhoneNumber());
        companyEditText.setText(currentUser.getCompany());

        save_button = view.findViewById(R.id.save_button);
        imageView = view.findViewById(R.id.profileImage);

        back_layout = view.findViewById(R.id.back_layout);
        back_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent_upload = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The picker is started from the host activity, so the result goes to the
                // activity's onActivityResult, which passes the URI to updateImage.
                getActivity().startActivityForResult(intent_upload, PICK_IMAGE);
            }
        });

        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = nameEditText.getText().toString();
                final String surname = surnameEditText.getText().toString();
                final String company = companyEditText.getText().toString();
                final String tel = telEditText.getText().toString();

                // Name and surname use the shared string check and the phone number uses the
                // platform's global-number check; company is not checked.
                boolean nameB = Util.isValidString(name);
                boolean surnameB = Util.isValidString(surname);
                boolean telB = PhoneNumberUtils.isGlobalPhoneNumber(tel);
                String strUrlImage;
                // A picked image sends the compressed local path; otherwise the existing URL is
                // kept, or an empty string when there is no current user.
                if (hasImageBeenUploaded)
                    strUrlImage = path;
                else
                    strUrlImage = currentUser != null ? currentUser.getUrlImage() : "";

                // Only the first failing field gets an error, in the order name, surname, phone;
                // for example, an empty name with a bad phone shows only the name error until the
                // name is fixed.
                if (!nameB || !surnameB || !telB) {
                    if (!nameB) {
                        nameEditText.setError(getResources().getString(R.string.name_error));
                    } else if (!surnameB) {
                        surnameEditText.setError(getResources().getString(R.string.surname_error));
                    } else if (!telB) {
                        telEditText.setError(getResources().getString(R.string.phone_error));
                    }
                } else {
                    // Email, password, Firebase token and language are carried over from the
                    // current user, the platform is set to ANDROID, and the id is copied so the
                    // interactor writes to the same database node.
                    User user = new User(name, surname, currentUser.getEmail(), currentUser.getPassword(), tel, company,
                            strUrlImage, currentUser.getFirebaseToken(), currentUser.getLanguage(), "ANDROID");
                    user.setId(currentUser.getId());

                    mPresenter.updateProfile(mActivity, user, hasImageBeenUploaded);
                }
            }
        });

        // The stored picture loads through Glide and is drawn as a circle by wrapping the bitmap
        // in a circular RoundedBitmapDrawable, with a placeholder shown while it loads.
        imageView.setBackgroundResource(android.R.color.transparent);
        try {
            Glide.with(getFragment())
                    .asBitmap()
                    .load(currentUser.getUrlImage())
                    .centerCrop()
                    .placeholder(R.drawable.ph_image)
                    .into(new BitmapImageViewTarget(imageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getFragment().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            imageView.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        } catch (Exception e) {

        }

        // Touching the background hides the keyboard for the focused field; returning true
        // consumes the touch.
        view.findViewById(R.id.editProfile_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null)
                    if (getActivity().getCurrentFocus() != null) {
                        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                return true;
            }
        });

        // Clicking the scroll view hides the keyboard for that view's window.
        view.findViewById(R.id.scrollViewEditProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        return view;
    }

    @Override
    public void updateImage(Uri uri) {
        // compress the picked image and keep the resulting file path for upload
        NewImageCompression newImageCompression = new NewImageCompression(getActivity());
        // Compression runs before the flag is set, and the path it returns is what save later
        // sends as the image URL.
        path = newImageCompression.compressImage(uri);
        hasImageBeenUploaded = true;
        try {
            // The preview loads from the original URI and not the compressed file, with the same
            // circular crop as the first load.
            Glide.with(getFragment())
                    .asBitmap()
                    .load(uri)
                    .centerCrop()
                    .placeholder(R.drawable.ph_image)
                    .into(new BitmapImageViewTarget(imageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getFragment().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            imageView.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        } catch (Exception e) {
        }
    }

    @Override
    public void setPresenter(EditProfileContract.Presenter presenter) {
        // The presenter is also stored in the repository singleton, so onResume can recover it if
        // this field is empty.
        mPresenter = presenter;
        DataRepository.getInstance().setEditProfilePresenter(presenter);
    }

    @Override
    public void showEditedProfile(User userEdited) {
        // Refills the fields from the given user and makes it the current user; the picture comes
        // from the local path if one was picked, otherwise from the user's URL when that is
        // non-empty.
        if (userEdited != null) {
            currentUser = userEdited;

            nameEditText.setText(userEdited.getName());
            surnameEditText.setText(userEdited.getSurname());
            telEditText.setText(userEdited.getPhoneNumber());
            companyEditText.setText(userEdited.getCompany());

            if (hasImageBeenUploaded) {
                Glide.with(getActivity())
                        .load(path)
                        .centerCrop()
                        .into(imageView);
            } else {
                if( userEdited.getUrlImage() != null && userEdited.getUrlImage().length() > 0) {
                    imageView.setBackgroundResource(android.R.color.transparent);
                    Glide.with(getActivity())
                            .load(userEdited.getUrlImage())
                            .placeholder(R.drawable.ph_image)
                            .centerCrop()
                            .into(imageView);
                }
            }
        }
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
        // Shows a dialog with vertical buttons in the app colors; its OK listener does no further
        // work.
        new LovelyStandardDialog(getContext(), LovelyStandardDialog.ButtonLayout.VERTICAL)
                .setTopColorRes(R.color.myOBRONIX_primary)
                .setButtonsColorRes(R.color.myOBRONIX_secondary)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }

    @Override
    public void setActivity(Activity activity) {
        // The stored activity is what save passes to the presenter.
        this.mActivity = activity;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }
}
