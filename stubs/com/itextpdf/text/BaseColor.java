// Stand-in for iText 5's com.itextpdf.text.BaseColor: an AWT colour, which is what OpenPDF takes.
package com.itextpdf.text;

public class BaseColor extends java.awt.Color {

    public static final BaseColor BLACK = new BaseColor(0xFF000000);
    public static final BaseColor WHITE = new BaseColor(0xFFFFFFFF);

    /** argb: alpha in the top byte, as Android's Color ints hold it. */
    public BaseColor(int argb) {
        super(argb, true);
    }
}
