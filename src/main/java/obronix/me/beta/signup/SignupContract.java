package obronix.me.beta.signup;

import obronix.me.beta.BasePresenter;

/**
 * Contract of the signup screen, whose presenter the repository keeps (the e-mail signup steps
 * have their own, EmailSignupContract).
 */
public interface SignupContract {

    interface Presenter extends BasePresenter {
    }
}
