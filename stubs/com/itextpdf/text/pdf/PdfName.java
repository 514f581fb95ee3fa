// Stand-in for iText 5's com.itextpdf.text.pdf.PdfName, on OpenPDF's PdfName.
package com.itextpdf.text.pdf;

public class PdfName extends com.lowagie.text.pdf.PdfName {

    public static final PdfName ROTATE = new PdfName("Rotate");

    public PdfName(String name) {
        super(name);
    }
}
