package obronix.me.beta;

/**
 * Base of every presenter of the MVP contracts: start() is called by the view when it becomes
 * active.
 */
public interface BasePresenter {

    void start();
}
