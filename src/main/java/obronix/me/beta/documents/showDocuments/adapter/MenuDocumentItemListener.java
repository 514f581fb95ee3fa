/*
 * Callback that receives the document whose menu icon was tapped.
 */
package obronix.me.beta.documents.showDocuments.adapter;

import obronix.me.beta.documents.showDocuments.model.Document;

public interface MenuDocumentItemListener {

    void onDocumentClick(Document document);
}
