// Stand-in for iText 5's com.itextpdf.text.pdf.PdfContentByte: holds OpenPDF's content of the page.
package com.itextpdf.text.pdf;

public class PdfContentByte {

    final com.lowagie.text.pdf.PdfContentByte content;

    PdfContentByte(com.lowagie.text.pdf.PdfContentByte content) {
        this.content = content;
    }

    public void addTemplate(PdfImportedPage template, float x, float y) {
        content.addTemplate(template.page, x, y);
    }
}
