// Stand-in for iText 5's com.itextpdf.text.pdf.PdfNumber, on OpenPDF's PdfNumber.
package com.itextpdf.text.pdf;

public class PdfNumber extends com.lowagie.text.pdf.PdfNumber {

    public PdfNumber(int value) {
        super(value);
    }
}
