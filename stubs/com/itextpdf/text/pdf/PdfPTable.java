// Stand-in for iText 5's com.itextpdf.text.pdf.PdfPTable: holds an OpenPDF PdfPTable (wrapped rather than
// extended, because iText 5's setWidths throws the checked DocumentException).
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;

import java.util.ArrayList;

/**
 * Wraps an OpenPDF table, so Document and PdfPCell unwrap it through openPdf. Its default cell is
 * replaced with this package's PdfPCell, which lets getDefaultCell's cast succeed. Spacing before
 * and top padding are stored apart and their sum sent to OpenPDF, so the setters work in either
 * order: spacing 10 with padding 5 gives 15.
 */
public class PdfPTable implements Element {

    private final com.lowagie.text.pdf.PdfPTable table;
    private float spacingBefore;
    private float paddingTop;

    public PdfPTable(int numColumns) {
        table = new com.lowagie.text.pdf.PdfPTable(numColumns) {
            {
                defaultCell = new PdfPCell((com.itextpdf.text.Phrase) null);
            }
        };
    }

    /** The OpenPDF table this stands for. */
    public com.lowagie.text.pdf.PdfPTable openPdf() {
        return table;
    }

    public void addCell(PdfPCell cell) {
        table.addCell(cell);
    }

    /** Adds a nested table as one cell, laid out like the default cell. */
    public void addCell(PdfPTable nested) {
        table.addCell(nested.table);
    }

    public PdfPCell getDefaultCell() {
        return (PdfPCell) table.getDefaultCell();
    }

    public void setWidths(float[] relativeWidths) throws DocumentException {
        try {
            table.setWidths(relativeWidths);
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    public void setTotalWidth(float totalWidth) {
        table.setTotalWidth(totalWidth);
    }

    public void setSpacingBefore(float spacing) {
        spacingBefore = spacing;
        table.setSpacingBefore(spacingBefore + paddingTop);
    }

    public void setSpacingAfter(float spacing) {
        table.setSpacingAfter(spacing);
    }

    /** Space kept above the table, on top of its spacing before. */
    public void setPaddingTop(float paddingTop) {
        this.paddingTop = paddingTop;
        table.setSpacingBefore(spacingBefore + paddingTop);
    }

    public void setHeaderRows(int headerRows) {
        table.setHeaderRows(headerRows);
    }

    public void setSplitRows(boolean splitRows) {
        table.setSplitRows(splitRows);
    }

    public void setSplitLate(boolean splitLate) {
        table.setSplitLate(splitLate);
    }

    public void setKeepTogether(boolean keepTogether) {
        table.setKeepTogether(keepTogether);
    }

    public void setComplete(boolean complete) {
        table.setComplete(complete);
    }

    public float writeSelectedRows(int rowStart, int rowEnd, float xPos, float yPos, PdfContentByte canvas) {
        return table.writeSelectedRows(rowStart, rowEnd, xPos, yPos, canvas.content);
    }

    @Override
    public boolean process(com.lowagie.text.ElementListener listener) {
        return table.process(listener);
    }

    @Override
    public int type() {
        return table.type();
    }

    @Override
    public boolean isContent() {
        return table.isContent();
    }

    @Override
    public boolean isNestable() {
        return table.isNestable();
    }

    @Override
    public ArrayList<com.lowagie.text.Element> getChunks() {
        return table.getChunks();
    }
}
