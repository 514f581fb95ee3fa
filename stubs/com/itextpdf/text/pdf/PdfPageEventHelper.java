// Stand-in for iText 5's com.itextpdf.text.pdf.PdfPageEventHelper: PdfWriter.setPageEvent forwards
// OpenPDF's page events to it.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;

public class PdfPageEventHelper {

    public void onStartPage(PdfWriter writer, Document document) {
    }

    public void onEndPage(PdfWriter writer, Document document) {
    }
}
