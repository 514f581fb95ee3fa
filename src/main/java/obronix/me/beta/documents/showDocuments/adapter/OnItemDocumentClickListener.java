/*
 * Callback that receives a tapped row's position and the view that was tapped.
 */
package obronix.me.beta.documents.showDocuments.adapter;

import android.view.View;

public interface OnItemDocumentClickListener {

    void onNotificationClicked(int position, View view);
}
