// Stand-in for iText 5's com.itextpdf.text.Rectangle, on OpenPDF's Rectangle (same border constants).
package com.itextpdf.text;

public class Rectangle extends com.lowagie.text.Rectangle implements Element {

    public Rectangle(float urx, float ury) {
        super(urx, ury);
    }

    public Rectangle(com.lowagie.text.Rectangle rect) {
        super(rect);
    }
}
