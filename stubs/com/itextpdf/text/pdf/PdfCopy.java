// Stand-in for iText 5's com.itextpdf.text.pdf.PdfCopy: holds OpenPDF's PdfCopy.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;

import java.io.IOException;
import java.io.OutputStream;

public class PdfCopy extends PdfWriter {

    public PdfCopy(Document document, OutputStream os) throws DocumentException {
        super(document, open(document, os));
    }

    private static com.lowagie.text.pdf.PdfCopy open(Document document, OutputStream os) throws DocumentException {
        try {
            return new com.lowagie.text.pdf.PdfCopy(document, os);
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    /** Copies every page of the reader, in order. */
    public void addDocument(PdfReader reader) throws DocumentException, IOException {
        com.lowagie.text.pdf.PdfCopy copy = (com.lowagie.text.pdf.PdfCopy) writer;
        reader.allowImport();
        try {
            for (int i = 1; i <= reader.getNumberOfPages(); i++) {
                copy.addPage(copy.getImportedPage(reader, i));
            }
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    public void freeReader(PdfReader reader) throws IOException {
        writer.freeReader(reader);
    }
}
