// Stand-in for iText 5's com.itextpdf.text.DocumentException (a checked exception, as in iText 5).
package com.itextpdf.text;

public class DocumentException extends Exception {

    public DocumentException(String message) {
        super(message);
    }

    public DocumentException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
