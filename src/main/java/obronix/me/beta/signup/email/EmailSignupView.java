/*
 * Hosts the email signup as a four-page ViewPager: name, credentials, phone and first project.
 * Each page's next button validates its input, logs analytics events and hands the values to the
 * presenter. The first two pages then advance locally, the phone page starts signup, and the
 * presenter moves the pager on through goNextView once signup succeeds. On failure, showMessage's
 * dialog steps the pager back one page, and a saved first project opens MainActivity. The Activity
 * passed to setActivity is used for the loader and the UI-thread page change, separately from
 * getActivity.
 */
package obronix.me.beta.signup.email;

import obronix.me.beta.CustomViewPager;
import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.BigQueryManager.Events;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.kofigyan.stateprogressbar.StateProgressBar;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

public class EmailSignupView extends Fragment implements EmailSignupContract.View {

  private StateProgressBar progressBar;
  private CustomViewPager viewPager;
  private MyViewPagerAdapter myViewPagerAdapter;
  private LinearLayout dotsLayout;
  private TextView[] dots;
  private int[] layouts;
  private ImageView clickImage;
  private Button btnSkip, btnNext;
  private EmailSignupContract.Presenter mPresenter;
  private ListView reportListView;
  /**
   * Set only through setActivity, not from the fragment's own attachment; showLoader skips when it
   * is null, while goNextView needs it set.
   */
  private Activity activity;

  public static EmailSignupView newInstance() {
    return new EmailSignupView();
  }

  public void setActivity(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

  }

  @Override
  public void onResume() {
    super.onResume();
    if (mPresenter == null) {
      // If the fragment was recreated without setPresenter being called, the presenter that
      // setPresenter stored in DataRepository is reused.
      mPresenter = DataRepository.getInstance().getEmailSignupPresenter();
    }
    // Runs on every resume and rebuilds the presenter's interactor with the current Activity.
    mPresenter.start();
  }

  @Override
  public void setPresenter(EmailSignupContract.Presenter presenter) {
    mPresenter = presenter;
    DataRepository.getInstance().setEmailSignupPresenter(mPresenter);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view =  inflater.inflate(R.layout.signup_viewpager_fragment, container, false);
    viewPager = view.findViewById(R.id.view_pager);
    dotsLayout = view.findViewById(R.id.layoutDots);
    btnSkip = view.findViewById(R.id.btn_skip);
    btnNext = view.findViewById(R.id.btn_next);

    // layouts of all signup screens
    layouts = new int[]{
            R.layout.fragment_signup_name,
            R.layout.fragment_signup_email,
            R.layout.fragment_signup_phone,
            R.layout.fragment_signup_project};

    // The adapter's positions index layouts, so the order above must match the switch cases in
    // instantiateItem.
    myViewPagerAdapter = new MyViewPagerAdapter();
    viewPager.setAdapter(myViewPagerAdapter);
    viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
    // Paging is set off here; in this class pages move only through setCurrentItem from goNext,
    // goNextView and the error dialog's OK button.
    viewPager.setPagingEnabled(false);

    // Each page's own next button does the navigation instead of these shared buttons.
    btnSkip.setVisibility(View.GONE);
    btnNext.setVisibility(View.GONE);

    // This credentials START is logged when the view is created, separately from the one logged
    // when page 1 is built.
    writeSignupEvent(Events.Signup.CREDENTIALS, Events.Statuses.START, "");
    return view;
  }

  /**
   * Every callback is empty, so page changes trigger nothing here.
   */
  ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }
  };

  /**
   * Returns the page index offset by i from the current one; on page 1, getItem(1) is 2 and
   * getItem(-1) is 0.
   */
  private int getItem(int i) {
    return viewPager.getCurrentItem() + i;
  }

  private void goNext() {
    int current = getItem(1);
    // On page 3, getItem(1) is 4, which is not below the 4 layouts, so the last page stays put.
    if (current < layouts.length) {
      // move to next screen
      viewPager.setCurrentItem(current);
    }
  }

  public class MyViewPagerAdapter extends PagerAdapter {
    private LayoutInflater layoutInflater;

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
      // A page is inflated and wired each time the pager instantiates it, so its listeners are set
      // again and its START event is logged again whenever it is rebuilt.
      layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View view = layoutInflater.inflate(layouts[position], container, false);
      TextView nextButton =  view.findViewById(R.id.new_signup_next);
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      switch (position){

        case 0: // Full Name screen
          EditText name =  view.findViewById(R.id.etName);
          EditText surname =  view.findViewById(R.id.etSurname);
          name.requestFocus();
          // The keyboard is forced open only for the first page.
          imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
          nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              String n =  name.getText().toString();
              String s =  surname.getText().toString();
              // Only empty text fails; whitespace-only text counts as filled.
              boolean nameValue = n.length() > 0;
              boolean surnameValue = s.length() > 0;
              if(nameValue && surnameValue) {
                mPresenter.setUserName(n, s);
                goNext();
              }
              else {
                // One error per click: the surname error appears only once the name is filled.
                if(!nameValue){
                  name.setError(getResources().getString(R.string.name_error));
                  writeSignupEvent(Events.Signup.FULL_NAME, Events.Statuses.NAME_ERROR, "");
                }
                else if(!surnameValue){
                  surname.setError(getResources().getString(R.string.surname_error));
                  writeSignupEvent(Events.Signup.FULL_NAME, Events.Statuses.SURNAME_ERROR, "");
                }
              }
            }
          });
          writeSignupEvent(Events.Signup.FULL_NAME, Events.Statuses.START, "");
          break;

        case 1: // Credentials screen
          EditText email =  view.findViewById(R.id.etEmail);
          EditText password =  view.findViewById(R.id.etPassword);
          email.requestFocus();
          nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              String e =  email.getText().toString();
              String p =  password.getText().toString();
              boolean emailValue = Util.isValidEmail(e);
              // Passwords need at least six characters: abc12 (5) is rejected, abc123 passes.
              boolean passwordValue = p.length() > 5;
              if(emailValue && passwordValue) {
                mPresenter.setUserCredentials(e, p);
                goNext();
              }
              // These checks also run after a successful advance but match nothing then; when both
              // fields are invalid, only the email error is shown.
              if(!emailValue) {
                email.setError(getResources().getString(R.string.login_alert_error_email));
                writeSignupEvent(Events.Signup.CREDENTIALS, Events.Statuses.EMAIL_ERROR, getResources().getString(R.string.login_alert_error_email));
              }
              else if(!passwordValue) {
                password.setError(getResources().getString(R.string.password_insert_error));
                writeSignupEvent(Events.Signup.CREDENTIALS, Events.Statuses.PASSWORD_ERROR, getResources().getString(R.string.password_insert_error));
              }
            }
          });
          email.addTextChangedListener(Util.inhibitWhiteSpcace(email));
          password.addTextChangedListener(Util.inhibitWhiteSpcace(password));

          writeSignupEvent(Events.Signup.CREDENTIALS, Events.Statuses.START, "");
          break;

        case 2: // Phone screen
          EditText phone =  view.findViewById(R.id.etPhone);

          // The picker's country follows the app language. de gives DE, es gives ES, and any ar
          // variant takes the device locale's country. en picks US when geTimeZone is below -1
          // (say -5) and GB otherwise (say 0 or -1). Other languages keep the picker's own
          // default.
          String language = Util.getLocalLanguage();
          if (language!=null && language.equalsIgnoreCase("de")) {
            ((CountryCodePicker)view.findViewById(R.id.country_code_picker)).setCountryForNameCode("DE");
          }
          else if (language!=null && language.equalsIgnoreCase("es")){
            ((CountryCodePicker)view.findViewById(R.id.country_code_picker)).setCountryForNameCode("ES");

          } else if(language!=null && language.startsWith("ar")) {

            ((CountryCodePicker)view.findViewById(R.id.country_code_picker)).setCountryForNameCode(getActivity().getResources().getConfiguration().locale.getCountry());
          } else if (language!=null && language.equalsIgnoreCase("en")){ // If the language is english check the timezone to select US or GB
            if(Util.geTimeZone()<-1){ // US timezones
              ((CountryCodePicker)view.findViewById(R.id.country_code_picker)).setCountryForNameCode("US");
            }
            else{ // GB timezone
              ((CountryCodePicker)view.findViewById(R.id.country_code_picker)).setCountryForNameCode("GB");
            }
          }

          // The calling code is read from the picker on each click, so later picker changes
          // affect pe.
          CountryCodePicker codePicker = (CountryCodePicker)view.findViewById(R.id.country_code_picker);
          // Numeric input is set for the local part; the + and calling code are prefixed on click.
          phone.setInputType(InputType.TYPE_CLASS_NUMBER);
          phone.requestFocus();
          nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // For code 49 and typed 1701234567, pe is +491701234567, which is then checked with
              // PhoneNumberUtils.isGlobalPhoneNumber.
              String pe =  "+"+codePicker.getSelectedCountryCode() + phone.getText().toString();
              boolean phoneValue = PhoneNumberUtils.isGlobalPhoneNumber(pe);
              if(phoneValue) {
                // No goNext here: setUserPhone starts signup, and the pager advances only when the
                // presenter reports success through goNextView.
                mPresenter.setUserPhone(pe);
              }
              else {
                phone.setError(getResources().getString(R.string.phone_error));
                writeSignupEvent(Events.Signup.PHONE_NUMBER, Events.Statuses.PHONE_NUMBER_ERROR, getResources().getString(R.string.phone_error));
              }
            }
          });

          writeSignupEvent(Events.Signup.PHONE_NUMBER, Events.Statuses.START, "");
          break;

        case 3: // first project
          EditText projectName = view.findViewById(R.id.etProjectName);
          projectName.requestFocus();
          nextButton.setOnClickListener(v -> {
            String pn = projectName.getText().toString();
            if (pn.length() > 0) {
              // Hides the keyboard through the focused view's window token before saving;
              // MainActivity opens only after the presenter's onFirstProjectCreated gets 200.
              imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
              mPresenter.saveFirstProject(pn);
            } else {
              projectName.setError(getResources().getString(R.string.name_error));
              writeSignupEvent(Events.Signup.FIRST_PROJECT, Events.Statuses.PROJECT_NAME_ERROR, getResources().getString(R.string.name_error));
            }
          });
          writeSignupEvent(Events.Signup.FIRST_PROJECT, Events.Statuses.START, "");
          break;

      }
      // The page view itself is the key returned to the pager, which is why isViewFromObject
      // compares by identity and destroyItem casts it back to a View.
      container.addView(view);
      return view;
    }




    @Override
    public int getCount() {
      return layouts.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object obj) {
      return view == obj;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
      View view = (View) object;
      container.removeView(view);
    }
  }

  @Override
  public void showLoader() {
    if(activity != null)
      Util.showLoader(activity);
  }

  @Override
  public void hideLoader() {
    Util.hideLoader();
  }

  @Override
  public void showMessage(String title, String message) {
    new LovelyStandardDialog(getContext(), LovelyStandardDialog.ButtonLayout.VERTICAL)
            .setTopColorRes(R.color.myOBRONIX_primary)
            .setButtonsColorRes(R.color.myOBRONIX_secondary)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // OK steps back one page. After a failed signup on the phone page the user returns
                // to credentials (2 to 1); after a failed project save the pager goes from 3 to 2.
                int current = getItem(-1);
                viewPager.setCurrentItem(current);
              }
            })
            .show();
  }

  @Override
  public void goNextView() {
    // Runs the page change on the UI thread of the Activity given to setActivity; from the phone
    // page it moves to the project page (2 to 3).
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        int current = getItem(1);
        viewPager.setCurrentItem(current);
      }
    });
  }

  @Override
  public void onFirstProjectCreated() {
    // Started from the fragment's context; the fragment itself is not finished here.
    startActivity(new Intent(getContext(), MainActivity.class));
  }

  @Override
  public Activity getActivityMethod() {
    // Returns the fragment's host Activity, which the interactor's helper is built with, unlike
    // the separately set activity field.
    return getActivity();
  }

  /**
   * Catches any exception, including requireContext throwing when detached, so analytics never
   * interrupts a page's click handling.
   */
  private void writeSignupEvent(Events.Signup event, Events.Statuses status, String message){
    try {
      BigQueryManager.writeSignupEvent(requireContext(), event, status, message);
    } catch (Exception e){
      Log.e("EmailSignupView", "Error in sending signup event", e);
    }
  }
}
