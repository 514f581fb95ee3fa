/*
 * Callback that hands over the model of the dialog that was clicked.
 */
package obronix.me.beta.chat.dialog.adapter;

import obronix.me.beta.chat.dialog.model.ListChatModel;

public interface ListChatItemListener {

    void onListChatClick(ListChatModel clickedDialog);
}
