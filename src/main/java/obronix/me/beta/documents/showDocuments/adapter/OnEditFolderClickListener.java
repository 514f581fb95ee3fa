/*
 * Callback that receives the folder whose edit icon was tapped.
 */
package obronix.me.beta.documents.showDocuments.adapter;

import obronix.me.beta.documents.showDocuments.model.Folder;

public interface OnEditFolderClickListener {

    void onEditFolderClick(Folder folder);
}
