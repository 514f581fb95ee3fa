/*
 * Presenter for the splash screen that stores the view and data source it is built with; its start
 * method has an empty body, so it does nothing after construction.
 */
package obronix.me.beta.tutorial.splash;

import obronix.me.beta.data.source.DataSource;

import androidx.annotation.NonNull;

public class NewSpashPresenter implements NewSplashContract.Presenter {

    private DataSource dataSource;
    private NewSplashScreenView view;

    public NewSpashPresenter(@NonNull NewSplashScreenView view,
                             @NonNull DataSource dataSource) {
        this.view = view;
        this.dataSource = dataSource;
    }

    @Override
    public void start() {

    }

}
