/*
 * Callback the attached-PDF list calls when a row's icon is tapped.
 */
package obronix.me.beta.reports.pdfAttached;

import obronix.me.beta.documents.showDocuments.model.Document;

public interface OnPdfAttachedClickListener {

    void onPdfAttachedClick(Document pdfAttached);
}
