// Stand-in for iText 5's com.itextpdf.text.Paragraph, on OpenPDF's Paragraph.
package com.itextpdf.text;

public class Paragraph extends com.lowagie.text.Paragraph implements Element {

    private TabSettings tabSettings;

    public Paragraph() {
        super();
    }

    public Paragraph(String string) {
        super(string);
    }

    public Paragraph(String string, Font font) {
        super(string, font);
    }

    /** Kept with the paragraph; the app's paragraphs hold no tab chunks, so it moves no text. */
    public void setTabSettings(TabSettings tabSettings) {
        this.tabSettings = tabSettings;
    }
}
