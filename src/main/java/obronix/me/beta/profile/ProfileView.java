/*
 * Shows the signed-in user's profile and sends its menu rows to other screens, external links and
 * logout. The name, email, avatar, news badge and version are filled once in onCreateView from the
 * presenter. The plan label is set on every onResume from the licence, and a special code
 * delivered later by the presenter can overwrite it. Both the presenter and isNews must be set
 * before onCreateView, because they are read only there.
 */
package obronix.me.beta.profile;

import obronix.me.beta.R;
import obronix.me.beta.contacts.ContactActivity;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.letterhead.LetterHeadActivity;
import obronix.me.beta.profile.editProfile.EditProfileActivity;
import obronix.me.beta.profile.printSettings.PrintSettingsActivity;
import obronix.me.beta.utils.MyAnimationUtils;
import obronix.me.beta.utils.Util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.util.Preconditions;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class ProfileView extends Fragment implements ProfileContract.View {
    private ProfileContract.Presenter mPresenter;
    private TextView profilePlan;
    private ImageView icon_notification;
    /**
     * Set by the hosting activity before the view is inflated; only onCreateView reads it, to
     * decide whether the badge is shown.
     */
    private boolean isNews;

    @Override
    public void setPresenter(ProfileContract.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    public static ProfileView newInstance() {
        return new ProfileView();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSpecialPlanRetrieved(String plan) {
        // Null or empty plans, and any that arrive once the fragment is detached, are ignored.
        // profilePlan is assigned in onCreateView, so this must not run before the view exists.
        if (plan != null && !plan.equalsIgnoreCase("") && isAdded()) {
            profilePlan.setVisibility(View.VISIBLE);
            profilePlan.setText(getString(R.string.profile_special_code_text));
            profilePlan.setTextColor(getResources().getColor(R.color.myOBRONIX_orange));
            profilePlan.setTypeface(null, Typeface.BOLD);
        }
    }

    @Override
    public void setIsNews(boolean isNews) {
        this.isNews = isNews;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_profile, container, false);
        icon_notification = root.findViewById(R.id.icon_notification);
        // The badge pulses when there is news; otherwise it is removed from the layout.
        if (isNews) {
            icon_notification.setVisibility(View.VISIBLE);
            MyAnimationUtils.animateImageView(icon_notification).start();
        } else
            icon_notification.setVisibility(View.GONE);
        User mUser = mPresenter.getCurrentUser();
        TextView profileName = root.findViewById(R.id.profileName);
        // Name and surname are joined by one space. A null field appears as the text null, through
        // string concatenation.
        String fullName = mUser.getName() + " " + mUser.getSurname();
        profileName.setText(fullName);
        TextView profileMail = root.findViewById(R.id.profileMail);
        profileMail.setText(mUser.getEmail());
        // Kept as a field because onResume and onSpecialPlanRetrieved update it after inflation.
        profilePlan = root.findViewById(R.id.profilePlan);
        RelativeLayout addressBook = root.findViewById(R.id.contacts);
        addressBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ContactActivity.class);
                // Tags the launch with source=settings for ContactActivity.
                intent.putExtra("source", "settings");
                startActivity(intent);
            }
        });
        RelativeLayout printSettings = root.findViewById(R.id.print_settings);
        printSettings.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 Intent intent = new Intent(getActivity(), PrintSettingsActivity.class);
                                                 startActivity(intent);
                                             }

                                         }
        );
        ImageView profileImage = root.findViewById(R.id.profile_image);

        try {
            // Glide centre-crops the avatar and shows a placeholder while it loads. The custom
            // target turns each decoded bitmap into a circular drawable instead of setting the
            // bitmap directly.
            Glide.with(getFragment()).asBitmap().load(mUser.getUrlImage()).centerCrop().placeholder(R.drawable.profile_ph).into(new BitmapImageViewTarget(profileImage) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(getFragment().getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    profileImage.setImageDrawable(circularBitmapDrawable);
                }
            });
        } catch (Exception e) {

        }

        RelativeLayout letterHeadProfile = root.findViewById(R.id.letterHeadProfile);
        letterHeadProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), LetterHeadActivity.class);
                startActivity(i);
            }
        });

        RelativeLayout editProfile = root.findViewById(R.id.editProfile);
        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), EditProfileActivity.class);
                startActivity(i);
            }
        });
        RelativeLayout purchase_plans = root.findViewById(R.id.purchase_plans);
        purchase_plans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening this link also counts as reading the news: the remote has_news flag is
                // cleared and the badge is hidden at once, without waiting for the write.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/blog/tag/aggiornamenti_software/"));
                startActivity(i);
                mPresenter.setIsNewsFalse();
                icon_notification.setVisibility(View.GONE);
            }
        });
        RelativeLayout backLayout = root.findViewById(R.id.profileBack);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        RelativeLayout privacyPolicies = root.findViewById(R.id.privacyPolicyProfile);
        RelativeLayout terms = root.findViewById(R.id.termsProfile);
        privacyPolicies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.prifile_privacy_policy_link)));
                startActivity(browserIntent);
            }
        });
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.profile_terms_link)));
                startActivity(browserIntent);
            }
        });
        TextView versionLabel = root.findViewById(R.id.versionLabel);
        // An empty version from the presenter leaves just the label prefix.
        versionLabel.setText(getString(R.string.pofile_version) + mPresenter.getCurrentVersion());
        TextView logout = root.findViewById(R.id.logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.logout();
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // start rebuilds the interactor and requests the special code again on every resume,
        // including returns from the screens opened above.
        mPresenter.start();
        // An empty licence hides the row; otherwise the prefix and licence name are shown. A
        // non-empty special code that arrives afterwards replaces this text with the special-code
        // label.
        if (mPresenter.getLicence().equalsIgnoreCase("")) {
            profilePlan.setVisibility(View.GONE);
        } else {
            profilePlan.setVisibility(View.VISIBLE);
            String l = mPresenter.getLicence();
            String text = "" + getActivity().getText(R.string.licence_text);
            Spannable spannable = new SpannableString(text + " " + l);
            // Bold starts at the end of the prefix. With an 8-character prefix and licence Pro,
            // the span covers indices 8 to 12: the separating space and the name.
            spannable.setSpan(
                    new StyleSpan(Typeface.BOLD),
                    text.length(),
                    spannable.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            profilePlan.setText(spannable);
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
    public Fragment getFragment() {
        // Returns this fragment so the activity can add it to the fragment manager through the
        // contract type.
        return this;
    }

    public void setProfileView(boolean profileView) {
    }
}
