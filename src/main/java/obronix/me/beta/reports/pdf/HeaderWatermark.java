/*
 * Adds the same header table into the document flow at the start of every page, so it comes before
 * that page's content; a DocumentException there is printed and the page carries on without it.
 */
package obronix.me.beta.reports.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

public class HeaderWatermark extends PdfPageEventHelper {

    private PdfPTable header;

    public HeaderWatermark(PdfPTable headerTable) {
        header = headerTable;
    }

    @Override
    public void onStartPage(PdfWriter writer, Document document) {
        super.onStartPage(writer, document);
        try {
            document.add(header);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }


}
