// Stand-in for iText 5's com.itextpdf.text.TabSettings (the default tab stop interval of a paragraph).
package com.itextpdf.text;

public class TabSettings {

    private final float tabInterval;

    public TabSettings(float tabInterval) {
        this.tabInterval = tabInterval;
    }
}
