// Stand-in for iText 5's com.itextpdf.text.pdf.PdfWriter: holds OpenPDF's PdfWriter and forwards its page
// events to the app's PdfPageEventHelper subclasses.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;

import java.io.OutputStream;

public class PdfWriter {

    final com.lowagie.text.pdf.PdfWriter writer;
    private final Document document;
    /** Size of the page whose start or end event is running, for addPageDictEntry. */
    private com.lowagie.text.Rectangle page;

    PdfWriter(Document document, com.lowagie.text.pdf.PdfWriter writer) {
        this.document = document;
        this.writer = writer;
    }

    public static PdfWriter getInstance(Document document, OutputStream os) throws DocumentException {
        try {
            return new PdfWriter(document, com.lowagie.text.pdf.PdfWriter.getInstance(document, os));
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    /** Adds the event to those already set, as iText does. */
    public void setPageEvent(final PdfPageEventHelper event) {
        writer.setPageEvent(new com.lowagie.text.pdf.PdfPageEventHelper() {
            @Override
            public void onStartPage(com.lowagie.text.pdf.PdfWriter w, com.lowagie.text.Document pdf) {
                // OpenPDF also starts a page while closing the document; nothing is written on it.
                if (document.isOpen()) {
                    page = pdf.getPageSize();
                    event.onStartPage(PdfWriter.this, document);
                }
            }

            @Override
            public void onEndPage(com.lowagie.text.pdf.PdfWriter w, com.lowagie.text.Document pdf) {
                page = pdf.getPageSize();
                event.onEndPage(PdfWriter.this, document);
            }
        });
    }

    public PdfContentByte getDirectContent() {
        return new PdfContentByte(writer.getDirectContent());
    }

    public PdfImportedPage getImportedPage(PdfReader reader, int pageNumber) {
        reader.allowImport();
        return new PdfImportedPage(writer.getImportedPage(reader, pageNumber));
    }

    /**
     * Sets an entry of the current page's dictionary from a page event. Only /Rotate is used by the
     * app: OpenPDF writes it from the page size's rotation, whose box is given turned by that rotation.
     */
    public void addPageDictEntry(PdfName key, com.lowagie.text.pdf.PdfObject value) {
        if (page == null || !PdfName.ROTATE.equals(key)) {
            return;
        }
        int rotation = ((com.lowagie.text.pdf.PdfNumber) value).intValue();
        if ((page.getRotation() - rotation) % 180 != 0) {
            float left = page.getLeft(), bottom = page.getBottom(), right = page.getRight(), top = page.getTop();
            page.setLeft(bottom);
            page.setBottom(left);
            page.setRight(top);
            page.setTop(right);
        }
        page.setRotation(rotation);
    }
}
