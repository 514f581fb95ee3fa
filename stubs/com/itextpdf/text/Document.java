// Stand-in for iText 5's com.itextpdf.text.Document, on OpenPDF's Document.
package com.itextpdf.text;

import com.itextpdf.text.pdf.PdfPTable;

/**
 * Hands each added element to OpenPDF's Document. The PdfPTable and Image wrappers are swapped for
 * the OpenPDF objects they hold, and OpenPDF's DocumentException is rewrapped in this package's
 * checked one.
 */
public class Document extends com.lowagie.text.Document {

    public Document() {
        super();
    }

    public Document(com.lowagie.text.Rectangle pageSize, float marginLeft, float marginRight, float marginTop, float marginBottom) {
        super(pageSize, marginLeft, marginRight, marginTop, marginBottom);
    }

    public boolean add(Element element) throws DocumentException {
        try {
            return super.add(element instanceof PdfPTable ? ((PdfPTable) element).openPdf()
                    : element instanceof Image ? ((Image) element).openPdf() : element);
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
