// Stand-in for iText 5's com.itextpdf.text.Font, on OpenPDF's Font.
package com.itextpdf.text;

import com.itextpdf.text.pdf.BaseFont;

public class Font extends com.lowagie.text.Font {

    public Font(BaseFont bf, float size, int style, BaseColor color) {
        super(bf.openPdf(), size, style, color);
    }
}
