/*
 * Callback through which intro pages report a tapped action as a number.
 */
package obronix.me.beta.utils.introPopup;

public interface OnCTAListener {

    void onCTAClicked(int i);
}
