// Stand-in for iText 5's com.itextpdf.text.pdf.BaseFont: holds the font OpenPDF loads. OpenPDF looks the
// file name up as a file (the app's "res/font/roboto_regular.ttf" is res/font/ in the project directory,
// the working directory of runs and tests) and then as a class-path resource.
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;

import java.io.IOException;

public class BaseFont {

    public static final boolean EMBEDDED = true;

    private final com.lowagie.text.pdf.BaseFont font;

    private BaseFont(com.lowagie.text.pdf.BaseFont font) {
        this.font = font;
    }

    public static BaseFont createFont(String name, String encoding, boolean embedded) throws DocumentException, IOException {
        try {
            return new BaseFont(com.lowagie.text.pdf.BaseFont.createFont(name, encoding, embedded));
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    /** The OpenPDF font this stands for. */
    public com.lowagie.text.pdf.BaseFont openPdf() {
        return font;
    }
}
