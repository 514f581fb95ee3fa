/*
 * Draws a prepared footer table at the bottom of each finished page while showFooter is true; the
 * constructor turns it on and setShowFooter can turn it off.
 */
package obronix.me.beta.reports.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

public class HeaderFooter extends PdfPageEventHelper {

    private boolean showFooter;
    private PdfPTable footer;

    public void setShowFooter(boolean show) {
        this.showFooter = show;
    }

    public HeaderFooter(PdfPTable footerTable) {
        footer = footerTable;
        this.showFooter = true;
    }

    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        if(showFooter) {
            // Rows 0 to -1 means every row; the table's top-left corner goes 36 points from the
            // left edge and 64 points up from the bottom.
            footer.writeSelectedRows(0, -1, 36, 64, writer.getDirectContent());
        }
    }

}
