// Stand-in for iText 5's com.itextpdf.text.ListItem (the app names it only as a type argument).
package com.itextpdf.text;

public class ListItem extends com.lowagie.text.ListItem implements Element {
}
