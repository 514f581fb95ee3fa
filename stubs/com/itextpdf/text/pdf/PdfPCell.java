// Stand-in for iText 5's com.itextpdf.text.pdf.PdfPCell, on OpenPDF's PdfPCell.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;

public class PdfPCell extends com.lowagie.text.pdf.PdfPCell implements Element {

    private float calculatedHeight;

    public PdfPCell() {
        super();
    }

    public PdfPCell(Phrase phrase) {
        super(phrase);
    }

    public PdfPCell(Image image, boolean fit) {
        super(image.openPdf(), fit);
    }

    public PdfPCell(PdfPTable table) {
        super(table.openPdf());
    }

    @Override
    public void addElement(com.lowagie.text.Element element) {
        super.addElement(element instanceof PdfPTable ? ((PdfPTable) element).openPdf()
                : element instanceof Image ? ((Image) element).openPdf() : element);
    }

    /** The height the row layout works out; the layout sets it again when the table is drawn. */
    public void setCalculatedHeight(float calculatedHeight) {
        this.calculatedHeight = calculatedHeight;
    }
}
