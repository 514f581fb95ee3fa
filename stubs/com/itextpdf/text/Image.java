// Stand-in for iText 5's com.itextpdf.text.Image: holds the image OpenPDF decodes (wrapped rather than
// extended, because iText 5's getInstance throws the checked BadElementException).
package com.itextpdf.text;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class Image implements Element {

    private final com.lowagie.text.Image image;

    private Image(com.lowagie.text.Image image) {
        this.image = image;
    }

    public static Image getInstance(byte[] imgb) throws BadElementException, MalformedURLException, IOException {
        try {
            return new Image(com.lowagie.text.Image.getInstance(imgb));
        } catch (com.lowagie.text.DocumentException e) {
            throw new BadElementException(e);
        }
    }

    /** The OpenPDF image this stands for. */
    public com.lowagie.text.Image openPdf() {
        return image;
    }

    public float getHeight() {
        return image.getHeight();
    }

    @Override
    public boolean process(com.lowagie.text.ElementListener listener) {
        return image.process(listener);
    }

    @Override
    public int type() {
        return image.type();
    }

    @Override
    public boolean isContent() {
        return image.isContent();
    }

    @Override
    public boolean isNestable() {
        return image.isNestable();
    }

    @Override
    public ArrayList<com.lowagie.text.Element> getChunks() {
        return image.getChunks();
    }
}
