/*
 * Pairs the splash view and presenter interfaces, each adding nothing to its base type.
 */
package obronix.me.beta.tutorial.splash;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;

public interface NewSplashContract {

    interface View extends BaseView<Presenter> {

    }

    interface Presenter extends BasePresenter {

    }
}
