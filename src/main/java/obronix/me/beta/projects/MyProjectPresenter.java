/*
 * Sits between MyProjectsActivity and MyProjectInteractor: it supplies the stored user to the
 * interactor and passes the news result on to the activity.
 */
package obronix.me.beta.projects;

import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.data.source.model.User;

public class MyProjectPresenter {
    private DataSource dataSource;
    private MyProjectInteractor interactor;
    private MyProjectsActivity mView;

    MyProjectPresenter(MyProjectsActivity view) {
        mView = view;
        dataSource = Injection.provideDataRepository(mView);
        interactor = new MyProjectInteractor(this);
    }

    public User getUser() {
        return dataSource.getUser();
    }

    /**
     * The try covers only exceptions thrown while the query is being started, for example from
     * reading the user; the result arrives later in onNewsRetrieved.
     */
    public void isThereNews() {
        try {
            interactor.isThereNews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onNewsRetrieved(boolean isNews) {
        mView.onNewsRetrieved(isNews);
    }
}
