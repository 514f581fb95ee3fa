// Stand-in for iText 5's com.itextpdf.text.Element, handing the work on to OpenPDF (com.lowagie.text).
// The alignment constants come from OpenPDF's Element, which uses the same values.
package com.itextpdf.text;

public interface Element extends com.lowagie.text.Element {
}
