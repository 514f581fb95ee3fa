/*
 * Builds the iText table parts of a checklist PDF and parses the semicolon-separated strings that
 * give column widths and alignments. The caller first creates the table with
 * createChecklistColumsTable, which fills row one with the title and date. It then adds the column
 * titles with createHeaderChecklistColumsTable or createCustomHeaderColumsTable, and the table
 * repeats both rows as headers on each page. Body rows come from createStringContentCell, which
 * puts "---" in place of empty text and draws a rule under every row but the last. The header
 * methods change the bold Font passed in, so the caller's font is changed for any later use.
 */
package obronix.me.beta.checklist.pdf;

import obronix.me.beta.checklist.POJOs.models.Field;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.reports.pdf.PDFCreatorHelper;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.util.Map;

public class ChecklistPdfCreatorUtil {

    /**
     * Takes the column count from widths.length, so setWidths gets an array of matching length.
     * setComplete(false) tells iText that more rows will follow, so the table can be written to
     * the document in parts. With 5 widths, row one holds the title, the date and 3 empty cells.
     */
    public static PdfPTable createChecklistColumsTable(float[] widths, String creationDate, String titleString, Font boldFont) {
        int columnsSize = widths.length;
        PdfPTable table = new PdfPTable(columnsSize);
        table.setPaddingTop(50f);
        table.setSpacingBefore(20);
        try {
            table.setWidths(widths);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        table.setSplitRows(true);
        table.setComplete(false);
        PdfPCell cell = new PdfPCell(new Phrase(titleString, boldFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingBottom(14f);

        PdfPCell cell2 = new PdfPCell(new Phrase(creationDate, boldFont));
        cell2.setBorder(Rectangle.NO_BORDER);
        cell2.setPaddingBottom(14f);
        PdfPCell cell3 = new PdfPCell(new Phrase("", boldFont));
        cell3.setBorder(Rectangle.NO_BORDER);
        cell3.setPaddingBottom(14f);
        table.addCell(cell);
        table.addCell(cell2);

        // Fills the rest of row one with the same empty cell so that the row is complete. With
        // fewer than 2 columns the loop does not run, and the title and date spill into further
        // rows.
        for (int x = 0; x < columnsSize - 2; x++) {
            table.addCell(cell3);
        }

        // Counts row one and the next row the caller adds as headers that repeat on every page.
        table.setHeaderRows(2);
        return table;
    }

    /**
     * Adds cells a and b, then a middle set chosen by rowSize, then g. That gives 7 cells for
     * rowSize 0 (c to f), 6 for 1 (c to e), 5 for 2 (c, d) and 4 for any other value (c only). The
     * count should equal the table's column count, or the row stays unfinished or runs into the
     * next row.
     */
    public static void createHeaderChecklistColumsTable(PdfPTable table, BaseColor headerColor, LetterheadInfo letterhead, String title_a, String title_b, String title_c, String title_d, String title_e, String title_f, String title_g, Font bold, int rowSize) {
        PdfPCell cell_a = new PdfPCell(new Phrase(title_a, bold));
        PdfPCell cell_b = new PdfPCell(new Phrase(title_b, bold));
        PdfPCell cell_c = new PdfPCell(new Phrase(title_c, bold));
        PdfPCell cell_d = new PdfPCell(new Phrase(title_d, bold));
        PdfPCell cell_e = new PdfPCell(new Phrase(title_e, bold));
        PdfPCell cell_f = new PdfPCell(new Phrase(title_f, bold));
        PdfPCell cell_g = new PdfPCell(new Phrase(title_g, bold));


        // Changes the caller's Font object in place, after the title cells above were already
        // built with it.
        bold.setStyle(Font.BOLD);
        PDFCreatorHelper.setHeaderColor(letterhead, headerColor, bold);
        setTableHeaderCellStyle(cell_a, headerColor);
        table.addCell(cell_a);

        setTableHeaderCellStyle(cell_b, headerColor);
        table.addCell(cell_b);

        if (rowSize == 0) {
            setTableHeaderCellStyle(cell_c, headerColor);
            table.addCell(cell_c);
            setTableHeaderCellStyle(cell_d, headerColor);
            table.addCell(cell_d);
            setTableHeaderCellStyle(cell_e, headerColor);
            table.addCell(cell_e);
            setTableHeaderCellStyle(cell_f, headerColor);
            table.addCell(cell_f);

        } else if (rowSize == 1) {
            setTableHeaderCellStyle(cell_c, headerColor);
            table.addCell(cell_c);
            setTableHeaderCellStyle(cell_d, headerColor);
            table.addCell(cell_d);
            setTableHeaderCellStyle(cell_e, headerColor);
            table.addCell(cell_e);
        } else if (rowSize == 2) {
            setTableHeaderCellStyle(cell_c, headerColor);
            table.addCell(cell_c);
            setTableHeaderCellStyle(cell_d, headerColor);
            table.addCell(cell_d);
        } else {
            setTableHeaderCellStyle(cell_c, headerColor);
            table.addCell(cell_c);
        }

        setTableHeaderCellStyle(cell_g, headerColor);
        table.addCell(cell_g);
    }

    /**
     * Uses the fill colour as the border colour as well, so the cell edges do not show against the
     * fill.
     */
    private static void setTableHeaderCellStyle(PdfPCell cell, BaseColor headerColor) {
        cell.setPaddingTop(4f);
        cell.setPaddingBottom(8f);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(headerColor);
        cell.setBorderColor(headerColor);
    }

    /**
     * Adds one header cell per map entry, in the map's own iteration order, so a sorted map gives
     * sorted columns. As a side effect, it copies each map key into its Field as the id. The
     * number of entries has to fill the columns that are still free in the row.
     */
    public static void createCustomHeaderColumsTable(PdfPTable table, BaseColor headerColor, LetterheadInfo letterhead, Font bold, Map<String, Field> customObjectFields) {

        for (Map.Entry<String, Field> entry : customObjectFields.entrySet()) {
            String field_id = entry.getKey();
            Field field = entry.getValue();
            field.setId(field_id);
            PdfPCell cell_a = new PdfPCell(new Phrase(field.getName(), bold));

            bold.setStyle(Font.BOLD);
            PDFCreatorHelper.setHeaderColor(letterhead, headerColor, bold);
            setTableHeaderCellStyle(cell_a, headerColor);
            table.addCell(cell_a);
        }

    }

    /**
     * Splits on ";" and parses each part, so "10;20;30" gives {10f, 20f, 30f}. Trailing empty
     * parts are dropped by split, so "10;20;" gives two values. An empty or non-numeric part
     * throws NumberFormatException.
     */
    public static float[] getPrintParams(String printParams) {
        String[] printParamsString = printParams.split(";");
        float[] printParamsFloat = new float[printParamsString.length];
        for (int i = 0; i < printParamsString.length; i++) {
            printParamsFloat[i] = Float.parseFloat(printParamsString[i]);
        }
        return printParamsFloat;
    }

    /**
     * Works like getPrintParams but with Integer.parseInt, so a decimal part such as "1.5" throws
     * NumberFormatException.
     */
    public static int[] getPrintAlignmentsParams(String printParams) {
        String[] printParamsString = printParams.split(";");
        int[] printParamsInt = new int[printParamsString.length];
        for (int i = 0; i < printParamsString.length; i++) {
            printParamsInt[i] = Integer.parseInt(printParamsString[i]);
        }
        return printParamsInt;
    }

    public static PdfPCell createStringContentCell(String content, int alignmentContent, int ind, int limit, Font regular) {

        PdfPCell cell = new PdfPCell();
        Paragraph phrase;
        // Null and "" both take the placeholder branch. Text that is only blanks does not, and it
        // is printed as it stands.
        if (content != null && !content.equalsIgnoreCase("")) {
            phrase = new Paragraph(content, regular);
            // The alignment is set on both the paragraph and the cell. Because content is added
            // with addElement, iText lays it out in composite mode and takes the paragraph's
            // alignment.
            cell.setHorizontalAlignment(alignmentContent);
            phrase.setAlignment(alignmentContent);
            cell.setPaddingLeft(15f);
            cell.setPaddingRight(15f);
        } else {
            phrase = new Paragraph("---", regular);
            phrase.setAlignment(Element.ALIGN_CENTER);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        }
        cell.addElement(phrase);
        cell.setPaddingBottom(8f);
        cell.setPaddingTop(4f);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        // Draws a thin rule under every row except the last one. With limit 3, ind 0 and 1 get the
        // rule and ind 2 does not.
        if (ind < limit - 1) {
            cell.setBorder(Rectangle.BOTTOM);
            cell.setBorderWidth(0.1f);
        } else {
            cell.setBorder(Rectangle.NO_BORDER);

        }
        return cell;
    }


}
