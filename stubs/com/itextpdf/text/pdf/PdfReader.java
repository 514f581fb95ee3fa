// Stand-in for iText 5's com.itextpdf.text.pdf.PdfReader, on OpenPDF's PdfReader.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Rectangle;

import java.io.IOException;
import java.io.InputStream;

public class PdfReader extends com.lowagie.text.pdf.PdfReader {

    /** When true, pages of a document opened without its owner password may still be imported. */
    public static boolean unethicalreading = false;

    public PdfReader(String filename) throws IOException {
        super(filename);
    }

    public PdfReader(InputStream is) throws IOException {
        super(is);
    }

    @Override
    public Rectangle getPageSize(int index) {
        return new Rectangle(super.getPageSize(index));
    }

    void allowImport() {
        if (unethicalreading) {
            setModificationAllowedWithoutOwnerPassword(true);
        }
    }
}
