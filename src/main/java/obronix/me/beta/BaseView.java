package obronix.me.beta;

/**
 * Base of every view of the MVP contracts: the presenter of type T is handed to the view.
 */
public interface BaseView<T> {

    void setPresenter(T presenter);
}
