/*
 * Callback for an item built by a dialog; the dialogs pass mode 0 for new items and 1 for edits.
 */
package obronix.me.beta.accounting.search.util;

public interface OnNewItemCreated {
    void OnNewItemCreated(Object object, int mode);
}
