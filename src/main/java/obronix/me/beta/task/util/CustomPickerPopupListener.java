/*
 * Callback that receives the selected items together with the source id given to the popup.
 */
package obronix.me.beta.task.util;

import java.util.ArrayList;

public interface CustomPickerPopupListener {

    void onObjectsSelected(int source, ArrayList<PickerWrapperObject> list);

}
