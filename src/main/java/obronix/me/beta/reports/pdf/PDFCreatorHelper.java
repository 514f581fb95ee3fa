/*
 * Builds the pieces of the app's iText 5 PDF reports: a letterhead header with a logo, cover pages
 * that list project details, a page footer and optional watermark registered as page events on the
 * writer, section tables whose title and column-header rows repeat, and many styled body cells. It
 * also merges a finished report with signed PDFs fetched by URL. getMainColor yields the color
 * that the other builders take as baseColor for rules, fills, borders and header text. A section
 * table comes from createTable or a create*ColumsTable wrapper and counts two header rows, so the
 * matching createHeader*ColumsTable call must add the column-header row before any body cells. The
 * "alternative" table header style in LetterheadInfo switches headers from filled cells with white
 * text to outlined cells with colored text. Several builders download images on the calling
 * thread.
 */
package obronix.me.beta.reports.pdf;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.FileUtils;
import obronix.me.beta.utils.TimestampUtil;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Has no fields; every method is static and works only on the iText objects and values passed in.
 */
public class PDFCreatorHelper {

    /**
     * Writes a new PDF named after title that holds every page of oldPdfPath, followed by every
     * page of each signed document in list order, and returns the new file's absolute path. Any
     * exception, including a null title or a download that fails partway, closes the output
     * stream, deletes the partial file and returns oldPdfPath unchanged, so the caller gets a path
     * back either way.
     */
    public static String mergePdfs(Activity activity, String oldPdfPath, String title, ArrayList<Document> documentsSignedList) {
        String pdfPath;
        File mRes = null;
        FileOutputStream outputStream = null;
        try {
            // Runs of whitespace collapse to a single space and slashes become underscores before
            // the title becomes a file name; for example "Site  A/B" becomes "Site A_B".
            title = title.replaceAll("\\s+", " ");
            title = title.replaceAll("/", "_");
            mRes = FileUtils.createPDFFile(activity, title);
            pdfPath = mRes.getAbsolutePath();

            com.itextpdf.text.Document document = new com.itextpdf.text.Document();
            outputStream = new FileOutputStream(pdfPath);
            // PdfCopy copies existing pages as they are, so no layout, fonts or page events are
            // involved; document.open must come after the copier is created and before the first
            // addDocument.
            PdfCopy writer = new PdfCopy(document, outputStream);
            document.open();
            PdfReader reader;

            // The original report is added first, so its pages always lead the merged file.
            reader = new PdfReader(oldPdfPath);
            writer.addDocument(reader);
            // freeReader is called right after each source is copied, so the writer does not keep
            // that reader's resources while later documents are appended.
            writer.freeReader(reader);

            for (int i = 0; i < documentsSignedList.size(); i++) {
                // Each signed document is read straight from its cloud URL on the calling thread;
                // an empty list leaves the result as a plain copy of the original report.
                reader = new PdfReader(new URL(documentsSignedList.get(i).getUrlCloud()).openStream());
                writer.addDocument(reader);
                writer.freeReader(reader);
            }
            // Closing the document writes the final PDF structure; until this runs, the file on
            // disk is incomplete.
            document.close();
        } catch (Exception e) {
            System.out.println(e);
            // The stream is closed before the delete so that the partial file is no longer held
            // open; an error from close is ignored because the fallback path is returned anyway.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (mRes != null) mRes.delete();
            // Falling back to the original path means the merge is skipped and the report is used
            // without the signed documents.
            pdfPath = oldPdfPath;
        }
        return pdfPath;
    }

    /**
     * Turns the letterhead's color string into an iText color with Color.parseColor, which accepts
     * forms such as "#RRGGBB" and "#AARRGGBB" and throws IllegalArgumentException to the caller
     * for a string it cannot parse. A null letterhead, a null color or an empty color gives the
     * built-in default "#295073" instead.
     */
    public static BaseColor getMainColor(LetterheadInfo letterheadInfo) {
        BaseColor baseColor = null;
        if (letterheadInfo != null && letterheadInfo.getColor() != null && !letterheadInfo.getColor().equalsIgnoreCase("")) {
            int color = Color.parseColor(letterheadInfo.getColor());
            // Color.parseColor returns an ARGB int, and BaseColor takes that int as is, so any
            // alpha in the string carries through.
            baseColor = new BaseColor(color);
        }
        if (baseColor == null) baseColor = new BaseColor(Color.parseColor("#295073"));

        return baseColor;
    }

    /**
     * Stamps the footer with the current time only when the letterhead asks for it. An empty
     * string tells setFooter to lay out the plain powered-by line instead of the timestamp row.
     */
    public static HeaderFooter getFooter(Activity activity, LetterheadInfo letterheadInfo, BaseFont font, BaseColor baseColor,
                                         PdfWriter writer, boolean isCovid) {
        String timestamp = "";
        if (letterheadInfo != null && letterheadInfo.isTimestamp()) {
            timestamp = TimestampUtil.getCurrentTimestamp();
        }
        return setFooter(activity, letterheadInfo, font, baseColor, writer, isCovid, timestamp);
    }

    /**
     * Builds a single-column footer table 523pt wide, registers it on writer wrapped in a
     * HeaderFooter page event, and returns that same event. From top to bottom the rows are the
     * optional covid protocol text, a 3pt rule in the main color, the company line, the address
     * line, the watermark cell and the powered-by row. With the watermark permission, a second
     * page event, HeaderWatermark, is registered as well, carrying a right-aligned watermark
     * table.
     */
    private static HeaderFooter setFooter(Activity activity, LetterheadInfo letterheadInfo, BaseFont font, BaseColor baseColor,
                                          PdfWriter writer, boolean isCovid, String timestamp) {
        PdfPCell backgroundCell;
        // All four font variants share one BaseFont: 7pt bold and 7pt normal in the main color for
        // the company and address lines, 5pt dark grey for powered-by, and 8pt bold dark grey for
        // the watermark.
        Font textFontGrey = new Font(font, 7.0f, Font.BOLD, baseColor);
        Font p = new Font(font, 7.0f, Font.NORMAL, baseColor);
        Font powered = new Font(font, 5.0f, Font.NORMAL, new BaseColor(Color.DKGRAY));
        Font watermark = new Font(font, 8.0f, Font.BOLD, new BaseColor(Color.DKGRAY));
        Resources resources = activity.getResources();
        PdfPTable table = new PdfPTable(1);
        // The 523pt total width matches the watermark table below and the tables built by
        // writeText.
        table.setTotalWidth(523f);
        PdfPCell clientName;
        PdfPCell clientAddress;
        // With a letterhead, each line passes three letterhead fields and a separator, " - " or ",
        // ", to Util.checkTextInFooterPDF. Without one, the app's own string resources fill both
        // lines.
        if (letterheadInfo != null) {
            clientName = new PdfPCell(new Phrase(Util.checkTextInFooterPDF(letterheadInfo.getCompanyName(), letterheadInfo.getVat(),
                    letterheadInfo.getEmail(), " - "), textFontGrey));
            clientAddress = new PdfPCell(new Phrase(Util.checkTextInFooterPDF(letterheadInfo.getAddress(), letterheadInfo.getCity(),
                    letterheadInfo.getProvince(), ", "), p));
        } else {
            clientName = new PdfPCell(new Phrase(resources.getString(R.string.inspection_pdf_footer_name), textFontGrey));
            clientAddress = new PdfPCell(new Phrase(resources.getString(R.string.inspection_pdf_footer_email), p));
        }
        clientName.setHorizontalAlignment(Element.ALIGN_CENTER);
        clientAddress.setHorizontalAlignment(Element.ALIGN_CENTER);

        PdfPCell poweredBy;
        // A non-empty timestamp turns the powered-by row into a nested two-column table, with the
        // timestamp on the left and powered-by on the right. That table is wrapped back into a
        // single cell so the outer table keeps one column.
        if (!timestamp.equalsIgnoreCase("")) {
            PdfPTable tableFooter = new PdfPTable(2);
            tableFooter.setTotalWidth(523f);
            poweredBy = new PdfPCell(new Phrase(resources.getString(R.string.pdf_powered_by), powered));
            poweredBy.setHorizontalAlignment(Element.ALIGN_RIGHT);

            Font obronixInfoFont = new Font(font, 8.0f, Font.NORMAL, new BaseColor(Color.DKGRAY));
            // backgroundCell is used here for the timestamp cell and reassigned further down to
            // the colored rule, so this value only lives inside the nested table.
            backgroundCell = new PdfPCell(new Phrase(resources.getString(R.string.pdf_timestamp) + " " +
                    timestamp, obronixInfoFont));
            backgroundCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            backgroundCell.setBorder(PdfPCell.NO_BORDER);
            poweredBy.setBorder(PdfPCell.NO_BORDER);

            tableFooter.addCell(backgroundCell);
            tableFooter.addCell(poweredBy);
            poweredBy = new PdfPCell(tableFooter);
        } else {
            poweredBy = new PdfPCell(new Phrase(resources.getString(R.string.pdf_powered_by), powered));
            poweredBy.setHorizontalAlignment(Element.ALIGN_RIGHT);
        }

        PdfPCell watermarkCell;
        // The watermark permission is read from the DataRepository singleton. Without it, an empty
        // cell still fills the row, so the footer has the same number of rows either way.
        if (DataRepository.getInstance().getAuthPermission().isWatermark()) {
            watermarkCell = new PdfPCell(new Phrase(resources.getString(R.string.report_watermark), watermark));
            watermarkCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            watermarkCell.setPaddingTop(5);
        } else {
            // The empty placeholder uses a default Phrase, so it picks up none of the footer
            // fonts.
            watermarkCell = new PdfPCell(new Phrase(""));
        }

        clientName.setBorder(PdfPCell.NO_BORDER);
        watermarkCell.setBorder(PdfPCell.NO_BORDER);
        clientAddress.setBorder(PdfPCell.NO_BORDER);
        // Borders are cleared here for both branches. In the timestamp branch this applies to the
        // wrapper cell; the inner cells were already cleared above.
        poweredBy.setBorder(PdfPCell.NO_BORDER);

        // An empty cell with a 5pt minimum height and only a 3pt top border draws the colored line
        // that separates page content from the footer text.
        backgroundCell = new PdfPCell(new Phrase(""));
        backgroundCell.setMinimumHeight(5f);
        // Variable borders let the top border take its own color and width instead of the cell's
        // uniform border settings.
        backgroundCell.setUseVariableBorders(true);
        backgroundCell.setBorder(Rectangle.TOP);
        backgroundCell.setBorderColorTop(baseColor);
        backgroundCell.setBorderWidthTop(3);

        // When requested, the covid protocol line is the first row, placed above the colored rule.
        if (isCovid) {
            Font covid = new Font(font, 8.0f, Font.NORMAL, BaseColor.BLACK);
            PdfPCell protocol = new PdfPCell(new Phrase(resources.getString(R.string.covid_pdf_footer), covid));
            protocol.setBorder(PdfPCell.NO_BORDER);
            protocol.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(protocol);
        }
        // Rows are added in display order because a one-column table stacks each cell as its own
        // row.
        table.addCell(backgroundCell);
        table.addCell(clientName);
        table.addCell(clientAddress);
        table.addCell(watermarkCell);
        table.addCell(poweredBy);

        HeaderFooter event = new HeaderFooter(table);
        // The HeaderFooter instance registered here is the same object returned to the caller.
        writer.setPageEvent(event);

        PdfPTable tableWatermark = new PdfPTable(1);
        tableWatermark.setTotalWidth(523f);
        // The watermark table is built only with the permission. It uses the same resource text as
        // the footer's watermark cell, right-aligned, with 5pt spacing after.
        if (DataRepository.getInstance().getAuthPermission().isWatermark()) {
            PdfPCell watermarkTxt = new PdfPCell(new Phrase(activity.getString(R.string.report_watermark), watermark));
            watermarkTxt.setHorizontalAlignment(Element.ALIGN_RIGHT);
            watermarkTxt.setBorder(PdfPCell.NO_BORDER);
            tableWatermark.addCell(watermarkTxt);
            tableWatermark.setSpacingAfter(5);

            HeaderWatermark headerWatermarkEvent = new HeaderWatermark(tableWatermark);
            // On an iText 5 writer, a second setPageEvent call is kept alongside the first rather
            // than replacing it, so both the footer event and the watermark event fire.
            writer.setPageEvent(headerWatermarkEvent);
        }

        return event;
    }

    /**
     * Writes the cover page. It adds the letterhead header with an empty title, then the project
     * name as a large centered title after 180pt of spacing, then a two-column label-and-value
     * list of up to seven project fields. It finally starts a new page so the report body begins
     * after the cover. A field that is null or empty is left out together with its label.
     */
    public static void setCover(com.itextpdf.text.Document document, Activity activity, Project project, LetterheadInfo letterheadInfo,
                                BaseFont font, BaseColor baseColor) throws DocumentException, IOException {
        String title = "";
        getHeader(activity, document, letterheadInfo, title, font, baseColor);
        Font titleFont = new Font(font, 23.0f, Font.BOLD, baseColor);
        Font textFont = new Font(font, 14.0f, Font.NORMAL, BaseColor.BLACK);
        Font textBoldFont = new Font(font, 14.0f, Font.BOLD, BaseColor.BLACK);

        // The blank first cell becomes the single header row above the name; setHeaderRows(1)
        // marks it as the row iText repeats if the table breaks across pages.
        PdfPCell header;
        PdfPTable table = new PdfPTable(1);
        table.setHeaderRows(1);
        header = new PdfPCell(new Phrase("", titleFont));
        header.setBorder(PdfPCell.NO_BORDER);
        table.addCell(header);
        // Concatenating with "" makes a null name print as the text "null" instead of being passed
        // on as null.
        header = new PdfPCell(new Phrase(""+project.getName(), titleFont));
        header.setBorder(PdfPCell.NO_BORDER);
        header.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(header);
        table.setPaddingTop(180);
        // Spacing before is what pushes the title down the page; for example, 180pt is roughly a
        // quarter of an A4 page's 842pt height.
        table.setSpacingBefore(180);

        document.add(table);

        PdfPCell celle;

        // The equal relative widths 3 and 3 split the table in half: labels are right-aligned
        // toward the middle and values left-aligned from it.
        PdfPTable pdfPTable = new PdfPTable(2);
        pdfPTable.setHeaderRows(1);
        pdfPTable.setPaddingTop(30);
        pdfPTable.setSpacingBefore(30);
        try {
            // Two widths for two columns never triggers the mismatch case, so the catch only
            // guards the checked exception.
            pdfPTable.setWidths(new float[]{3f, 3f});
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        pdfPTable.setComplete(false);

        // The same padded empty cell is added twice to fill the blank two-column header row, which
        // spaces the list below the title.
        celle = new PdfPCell(new Phrase("", textFont));
        celle.setBorder(PdfPCell.NO_BORDER);
        celle.setPaddingBottom(14);
        pdfPTable.addCell(celle);
        pdfPTable.addCell(celle);

        // j walks seven fixed fields in print order. text keeps the raw value so the check below
        // can skip a field with no value; for example, an empty contractor leaves out the
        // contractor label as well.
        for (int j = 0; j < 7; j++) {
            String text = null;
            PdfPCell cellLabel = new PdfPCell(new Phrase("", textBoldFont));
            PdfPCell cellValue = new PdfPCell(new Phrase("", textFont));
            switch (j) {
                case 0:
                    text = project.getPlace();
                    // Each label gets a trailing space so that it does not touch the value cell
                    // next to it.
                    cellLabel = new PdfPCell(new Phrase(activity.getString(R.string.acc_journal_pdf_cover_place) + " ", textBoldFont));
                    cellValue = new PdfPCell(new Phrase(project.getPlace(), textFont));
                    break;
                case 1:
                    text = project.getCompany();
                    cellLabel = new PdfPCell(new Phrase(activity.getString(R.string.acc_journal_pdf_cover_company) + " ", textBoldFont));
                    cellValue = new PdfPCell(new Phrase(project.getCompany(), textFont));
                    break;
                case 2:
                    text = project.getCustomer();
                    cellLabel = new PdfPCell(new Phrase(activity.getString(R.string.acc_journal_pdf_cover_customer) + " ", textBoldFont));
                    cellValue = new PdfPCell(new Phrase(project.getCustomer(), textFont));
                    break;
                case 3:
                    text = project.getContractor();
                    cellLabel = new PdfPCell(new Phrase(activity.getString(R.string.acc_journal_pdf_cover_contractor) + " ", textBoldFont));
                    cellValue = new PdfPCell(new Phrase(project.getContractor(), textFont));
                    break;
                case 4:
                    text = project.getDl();
                    cellLabel = new PdfPCell(new Phrase(activity.getString(R.string.acc_journal_pdf_cover_dl) + " ", textBoldFont));
                    cellValue = new PdfPCell(new Phrase(project.getDl(), textFont));
                    break;
                case 5:
                    text = project.getCse();
                    cellLabel = new PdfPCell(new Phrase(activity.getString(R.string.acc_journal_pdf_cover_cse) + " ", textBoldFont));
                    cellValue = new PdfPCell(new Phrase(project.getCse(), textFont));
                    break;
                case 6:
                    text = project.getRup();
                    cellLabel = new PdfPCell(new Phrase(activity.getString(R.string.acc_journal_pdf_cover_rup) + " ", textBoldFont));
                    cellValue = new PdfPCell(new Phrase(project.getRup(), textFont));
                    break;
            }

            cellLabel.setBorder(PdfPCell.NO_BORDER);
            cellLabel.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cellValue.setBorder(PdfPCell.NO_BORDER);
            cellValue.setHorizontalAlignment(Element.ALIGN_LEFT);
            // Both cells are added or neither, so the table only ever holds whole label-and-value
            // rows.
            if (text != null && !text.equalsIgnoreCase("")) {
                pdfPTable.addCell(cellLabel);
                pdfPTable.addCell(cellValue);
            }
        }

        document.add(pdfPTable);
        // newPage ends the cover, so the next content added to document starts on a fresh page.
        document.newPage();
    }

    /**
     * Same layout as setCover, using the journal_dm label resources in place of the acc_journal
     * ones, with the same seven fields in the same order.
     */
    public static void setJournalCover(com.itextpdf.text.Document document, Activity activity, Project project,
                                       LetterheadInfo letterheadInfo, BaseFont font, BaseColor baseColor) throws DocumentException, IOException {
        String title = "";
        getHeader(activity, document, letterheadInfo, title, font, baseColor);
        Font titleFont = new Font(font, 23.0f, Font.BOLD, baseColor);
        Font textFont = new Font(font, 14.0f, Font.NORMAL, BaseColor.BLACK);
        Font textBoldFont = new Font(font, 14.0f, Font.BOLD, BaseColor.BLACK);

        PdfPCell header;
        PdfPTable table = new PdfPTable(1);
        table.setHeaderRows(1);
        header = new PdfPCell(new Phrase("", titleFont));
        header.setBorder(PdfPCell.NO_BORDER);
        table.addCell(header);
        // As on the other covers, a null project name prints as the text "null".
        header = new PdfPCell(new Phrase(""+project.getName(), titleFont));
        header.setBorder(PdfPCell.NO_BORDER);
        header.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(header);
        table.setPaddingTop(180);
        table.setSpacingBefore(180);

        document.add(table);

        PdfPCell celle;
        PdfPTable pdfPTable;
        pdfPTable = new PdfPTable(2);
        pdfPTable.setHeaderRows(1);
        pdfPTable.setPaddingTop(30);
        pdfPTable.setSpacingBefore(30);
        try {
            pdfPTable.setWidths(new float[]{3f, 3f});
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        pdfPTable.setComplete(false);

        celle = new PdfPCell(new Phrase("", textFont));
        celle.setBorder(PdfPCell.NO_BORDER);
        celle.setPaddingBottom(14);
        pdfPTable.addCell(celle);
        pdfPTable.addCell(celle);

        // Empty fields are dropped here too, so a project with only a place filled in shows a
        // single label row.
        for (int j = 0; j < 7; j++) {
            String text = null;
            PdfPCell cellLabel = new PdfPCell(new Phrase("", textBoldFont));
            PdfPCell cellValue = new PdfPCell(new Phrase("", textFont));
            switch (j) {
                case 0:
                    text = project.getPlace();
                    cellLabel = new PdfPCell(new Phrase(activity.getString(R.string.journal_dm_pdf_cover_place) + " ", textBoldFont));
                    cellValue = new PdfPCell(new Phrase(project.getPlace(), textFont));
                    break;
                case 1:
                    text = project.getCompany();
                    cellLabel = new PdfPCell(new Phrase(activity.getString(R.string.journal_dm_pdf_cover_company) + " ", textBoldFont));
                    cellValue = new PdfPCell(new Phrase(project.getCompany(), textFont));
                    break;
                case 2:
                    text = project.getCustomer();
                    cellLabel = new PdfPCell(new Phrase(activity.getString(R.string.journal_dm_pdf_cover_customer) + " ", textBoldFont));
                    cellValue = new PdfPCell(new Phrase(project.getCustomer(), textFont));
                    break;
                case 3:
                    text = project.getContractor();
                    cellLabel = new PdfPCell(new Phrase(activity.getString(R.string.journal_dm_pdf_cover_contractor) + " ", textBoldFont));
                    cellValue = new PdfPCell(new Phrase(project.getContractor(), textFont));
                    break;
                case 4:
                    text = project.getDl();
                    cellLabel = new PdfPCell(new Phrase(activity.getString(R.string.journal_dm_pdf_cover_dl) + " ", textBoldFont));
                    cellValue = new PdfPCell(new Phrase(project.getDl(), textFont));
                    break;
                case 5:
                    text = project.getCse();
                    cellLabel = new PdfPCell(new Phrase(activity.getString(R.string.journal_dm_pdf_cover_cse) + " ", textBoldFont));
                    cellValue = new PdfPCell(new Phrase(project.getCse(), textFont));
                    break;
                case 6:
                    text = project.getRup();
                    cellLabel = new PdfPCell(new Phrase(activity.getString(R.string.journal_dm_pdf_cover_rup) + " ", textBoldFont));
                    cellValue = new PdfPCell(new Phrase(project.getRup(), textFont));
                    break;
            }

            cellLabel.setBorder(PdfPCell.NO_BORDER);
            cellLabel.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cellValue.setBorder(PdfPCell.NO_BORDER);
            cellValue.setHorizontalAlignment(Element.ALIGN_LEFT);
            // Label and value are kept as a pair so the two-column table never shifts a value into
            // the label column.
            if (text != null && !text.equalsIgnoreCase("")) {
                pdfPTable.addCell(cellLabel);
                pdfPTable.addCell(cellValue);
            }
        }

        document.add(pdfPTable);
        document.newPage();
    }

    /**
     * Same cover layout as setCover, but for inspections. Its seven rows are place, customer,
     * company, the dl and cse fields, then the project start and end dates, each left out when
     * empty. Labels mix inspection-specific resources with several acc_journal and report_cover
     * ones.
     */
    public static void setInspectionCover(com.itextpdf.text.Document document, PdfWriter writer, Activity activity, Project project,
                                          LetterheadInfo letterheadInfo, BaseFont font, BaseColor baseColor) throws DocumentException, IOException {
        String title = "";
        getHeader(activity, document, letterheadInfo, title, font, baseColor);

        Font titleFont = new Font(font, 23.0f, Font.BOLD, baseColor);
        Font textFont = new Font(font, 14.0f, Font.NORMAL, BaseColor.BLACK);
        Font textBoldFont = new Font(font, 14.0f, Font.BOLD, BaseColor.BLACK);

        PdfPCell header;
        PdfPTable table = new PdfPTable(1);
        table.setHeaderRows(1);
        header = new PdfPCell(new Phrase("", titleFont));
        header.setBorder(PdfPCell.NO_BORDER);
        table.addCell(header);
        header = new PdfPCell(new Phrase(""+project.getName(), titleFont));
        header.setBorder(PdfPCell.NO_BORDER);
        header.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(header);
        table.setPaddingTop(180);
        table.setSpacingBefore(180);

        document.add(table);

        PdfPCell celle;
        PdfPTable pdfPTable;
        pdfPTable = new PdfPTable(2);
        pdfPTable.setHeaderRows(1);
        pdfPTable.setPaddingTop(30);
        pdfPTable.setSpacingBefore(30);
        try {
            pdfPTable.setWidths(new float[]{3f, 3f});
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        pdfPTable.setComplete(false);

        celle = new PdfPCell(new Phrase("", textFont));
        celle.setBorder(PdfPCell.NO_BORDER);
        celle.setPaddingBottom(14);
        pdfPTable.addCell(celle);
        pdfPTable.addCell(celle);

        for (int j = 0; j < 7; j++) {
            String text = null;
            PdfPCell cellLabel = new PdfPCell(new Phrase("", textBoldFont));
            PdfPCell cellValue = new PdfPCell(new Phrase("", textFont));
            switch (j) {
                case 0:
                    text = project.getPlace();
                    cellLabel = new PdfPCell(new Phrase(activity.getString(R.string.inspection_pdf_place) + " ", textBoldFont));
                    cellValue = new PdfPCell(new Phrase(project.getPlace(), textFont));
                    break;
                case 1:
                    // In this cover, customer comes before company, the reverse of setCover.
                    text = project.getCustomer();
                    cellLabel = new PdfPCell(new Phrase(activity.getString(R.string.acc_journal_pdf_cover_customer) + " ", textBoldFont));
                    cellValue = new PdfPCell(new Phrase(project.getCustomer(), textFont));
                    break;
                case 2:
                    text = project.getCompany();
                    cellLabel = new PdfPCell(new Phrase(activity.getString(R.string.acc_journal_pdf_cover_company) + " ", textBoldFont));
                    cellValue = new PdfPCell(new Phrase(project.getCompany(), textFont));
                    break;
                case 3:
                    text = project.getDl();
                    cellLabel = new PdfPCell(new Phrase(activity.getString(R.string.acc_journal_pdf_cover_dl) + " ", textBoldFont));
                    cellValue = new PdfPCell(new Phrase(project.getDl(), textFont));
                    break;
                case 4:
                    text = project.getCse();
                    cellLabel = new PdfPCell(new Phrase(activity.getString(R.string.the_cse) + " ", textBoldFont));
                    cellValue = new PdfPCell(new Phrase(project.getCse(), textFont));
                    break;
                case 5:
                    // The dates are printed as the strings stored on the project, with no
                    // formatting applied here.
                    text = project.getStartDate();
                    cellLabel = new PdfPCell(new Phrase(activity.getString(R.string.report_cover_start_date) + " ", textBoldFont));
                    cellValue = new PdfPCell(new Phrase(project.getStartDate(), textFont));
                    break;
                case 6:
                    text = project.getEndDate();
                    cellLabel = new PdfPCell(new Phrase(activity.getString(R.string.report_cover_end_date) + " ", textBoldFont));
                    cellValue = new PdfPCell(new Phrase(project.getEndDate(), textFont));
                    break;
            }

            cellLabel.setBorder(PdfPCell.NO_BORDER);
            cellLabel.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cellValue.setBorder(PdfPCell.NO_BORDER);
            cellValue.setHorizontalAlignment(Element.ALIGN_LEFT);
            if (text != null && !text.equalsIgnoreCase("")) {
                pdfPTable.addCell(cellLabel);
                pdfPTable.addCell(cellValue);
            }
        }

        document.add(pdfPTable);

        // As with the other covers, the inspection body starts on the page after this one.
        document.newPage();
    }

    /**
     * Adds a two-column letterhead table with the logo on the left and the title on the right,
     * aligned right and to the bottom. The column proportions come from
     * Costants.PDF_MAIN_HEADER_DIM, which must hold exactly two entries; otherwise setWidths
     * throws DocumentException to the caller.
     */
    public static void getHeader(Activity activity, com.itextpdf.text.Document document, LetterheadInfo letterheadInfo, String title,
                                 BaseFont font, BaseColor baseColor)
            throws DocumentException, IOException {

        // create header
        Font titleFont = new Font(font, 19.0f, Font.BOLD, baseColor);
        // The title is drawn 19pt bold in the main color. The covers pass an empty string, so only
        // the logo shows.
        PdfPCell cellHeader = new PdfPCell(new Phrase(title, titleFont));

        //set up my text header PDF
        PdfPTable pdfPTableHeader = new PdfPTable(2);
        pdfPTableHeader.setWidths(Costants.PDF_MAIN_HEADER_DIM);

        cellHeader.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cellHeader.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cellHeader.setBorder(PdfPCell.NO_BORDER);

        Bitmap d;
        // 35pt is the height for the bundled logo; a letterhead logo that downloads and decodes
        // gets 60pt.
        int height = 35;
        // A download starts only when the cloud path is non-null and non-empty; anything else goes
        // straight to the bundled logo.
        if (letterheadInfo != null && letterheadInfo.getImageCloudPath() != null &&
                !letterheadInfo.getImageCloudPath().equalsIgnoreCase("")) {
            try {
                URL url = new URL(letterheadInfo.getImageCloudPath());
                // Fetched on the calling thread. If the download throws or is not an image, the
                // bundled logo is used instead.
                InputStream logoStream = url.openConnection().getInputStream();
                try {
                    d = BitmapFactory.decodeStream(logoStream);
                } finally {
                    // The finally block closes the connection stream even when decoding throws.
                    logoStream.close();
                }
                // decodeStream returns null rather than throwing for data that is not an image.
                // Throwing here sends that case to the same fallback as a network error.
                if (d == null) {
                    throw new IOException("Logo could not be decoded");
                }
                // The height is raised only after a successful decode, so any fallback keeps 35pt.
                height = 60;
            } catch (Exception e) {
                // The cast requires the bundled logo resource to be a bitmap drawable.
                d = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.my_obronix_logo)).getBitmap();
            }
        } else {
            d = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.my_obronix_logo)).getBitmap();
        }

        ByteArrayOutputStream streamLogo = new ByteArrayOutputStream();
        // Re-encoding the bitmap as PNG gives iText a byte array it can read whatever the source
        // format was. PNG is lossless, so the quality value of 100 has no effect.
        d.compress(Bitmap.CompressFormat.PNG, 100, streamLogo);

        Image img = Image.getInstance(streamLogo.toByteArray());
        // The true flag scales the image to fit the cell, so the fixed height below caps the
        // logo's rendered size while keeping its proportions.
        PdfPCell cellLogo = new PdfPCell(img, true);
        cellLogo.setBorder(PdfPCell.NO_BORDER);
        cellLogo.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cellLogo.setFixedHeight(height);

        //add field table
        pdfPTableHeader.addCell(cellLogo);
        pdfPTableHeader.addCell(cellHeader);

        // The header is added straight to the document, so it must run after document.open.
        document.add(pdfPTableHeader);
    }

    /**
     * These wrappers only fix the column count passed to createTable; the width array must have as
     * many entries as there are columns.
     */
    public static PdfPTable createOneColumnsTable(float[] pdfMainTwoHeaderDim, String title, Font font) {
        return createTable(1, pdfMainTwoHeaderDim, title, font);
    }

    public static PdfPTable createTwoColumnsTable(float[] pdfMainTwoHeaderDim, String title, Font font) {
        return createTable(2, pdfMainTwoHeaderDim, title, font);
    }

    /**
     * Starts a section table whose first row holds the title in the left cell and blanks in the
     * rest; for example, columns 4 gives the title plus three padded empty cells. setHeaderRows(2)
     * counts that title row and the next one, which the matching createHeader*ColumsTable call
     * supplies. iText repeats both rows on each page the table spans.
     */
    private static PdfPTable createTable(int columns, float[] pdfMainTwoHeaderDim, String title, Font font) {
        PdfPTable pdfPTable = new PdfPTable(columns);
        pdfPTable.setPaddingTop(50);
        pdfPTable.setSpacingBefore(20);
        try {
            // A width array whose length differs from columns makes setWidths throw. The exception
            // is only printed, and the table keeps equal column widths.
            pdfPTable.setWidths(pdfMainTwoHeaderDim);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        // Split rows let a tall row break across pages instead of moving whole to the next page.
        pdfPTable.setSplitRows(true);
        // The table is returned incomplete, still open for the header and body rows that other
        // builders add.
        pdfPTable.setComplete(false);

        // The title uses the same font as the blanks, so their 14pt bottom padding lines up across
        // the row.
        PdfPCell sectionHeaderCell = new PdfPCell(new Phrase(title, font));
        sectionHeaderCell.setBorder(PdfPCell.NO_BORDER);
        sectionHeaderCell.setPaddingBottom(14);

        PdfPCell celle = new PdfPCell(new Phrase("", font));
        celle.setBorder(PdfPCell.NO_BORDER);
        celle.setPaddingBottom(14);

        pdfPTable.addCell(sectionHeaderCell);
        // columns - 1 blanks complete the title row; for one column, the loop adds none.
        for (int i = 0; i < columns-1; i++) {
            pdfPTable.addCell(celle);
        }
        // Setting the header row count after the cells are added is fine, since it only marks
        // which rows repeat.
        pdfPTable.setHeaderRows(2);
        return pdfPTable;
    }

    /**
     * The header cell is built first and styled afterwards. The passed font is made bold and,
     * through setHeaderColor, white or the main color, so the caller's Font object keeps that
     * style after the call. A single cell is both first and last, so in the alternative style it
     * gets all four borders.
     */
    public static void createHeaderOneColumsTable(PdfPTable pdfPTable, BaseColor baseColor, LetterheadInfo letterheadInfo, String headerName, Font font) {
        PdfPCell celle = new PdfPCell(new Phrase(headerName, font));
        font.setStyle(Font.BOLD);
        setHeaderColor(letterheadInfo, baseColor, font);
        setTableHeaderCellStyle(letterheadInfo, celle, baseColor, true, true);
        pdfPTable.addCell(celle);
    }

    /**
     * Adds the two-cell header row for a two-column table. In the outlined style, the first cell
     * carries the left edge and the second the right edge. Like the other header builders, it
     * changes the passed font in place.
     */
    public static void createHeaderTwoColumsTable(PdfPTable pdfPTable, BaseColor baseColor, LetterheadInfo letterheadInfo,
                                                  String headerName, String headerPoint, Font font) {
        PdfPCell celle = new PdfPCell(new Phrase(headerName, font));
        PdfPCell celle1 = new PdfPCell(new Phrase(headerPoint, font));
        font.setStyle(Font.BOLD);
        setHeaderColor(letterheadInfo, baseColor, font);
        setTableHeaderCellStyle(letterheadInfo, celle, baseColor, true, false);
        pdfPTable.addCell(celle);
        setTableHeaderCellStyle(letterheadInfo, celle1, baseColor, false, true);
        pdfPTable.addCell(celle1);
    }

    /**
     * "alternative", compared ignoring case, puts the main color on the text because those headers
     * are outlined rather than filled. Every other value, including a null letterhead or null
     * style, gives white text for the filled style.
     */
    public static void setHeaderColor(LetterheadInfo letterheadInfo, BaseColor baseColor, Font font) {
        if (letterheadInfo != null && letterheadInfo.getTableHeaderStyle() != null &&
                letterheadInfo.getTableHeaderStyle().equalsIgnoreCase("alternative")) {
            font.setColor(baseColor);
        } else {
            font.setColor(BaseColor.WHITE);
        }
    }

    /**
     * The default style fills the cell with the main color and removes its borders. The
     * alternative style draws 1.2pt top and bottom lines in the main color on every cell, and side
     * lines only at the two ends of the row, so a full header row appears as one outlined box.
     * isFirst and isLast tell the method which end a cell is.
     */
    private static void setTableHeaderCellStyle(LetterheadInfo letterheadInfo, PdfPCell celle, BaseColor baseColor, boolean isFirst, boolean isLast) {
        // CELLE HEADER
        celle.setPaddingTop(4f);
        celle.setPaddingBottom(8f);
        celle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        celle.setHorizontalAlignment(Element.ALIGN_CENTER);

        if (letterheadInfo != null && letterheadInfo.getTableHeaderStyle() != null &&
                letterheadInfo.getTableHeaderStyle().equalsIgnoreCase("alternative")) {
            celle.setBorderColorBottom(baseColor);
            celle.setBorderWidthBottom(1.2f);
            celle.setBorderColorTop(baseColor);
            celle.setBorderWidthTop(1.2f);
            if (isFirst) {
                celle.setBorderColorLeft(baseColor);
                celle.setBorderWidthLeft(1.2f);
            } else celle.setBorderWidthLeft(0);
            if (isLast) {
                celle.setBorderColorRight(baseColor);
                celle.setBorderWidthRight(1.2f);
            } else celle.setBorderWidthRight(0);
        } else {
            // Borders are removed so the filled cells of a row join into one solid band.
            celle.setBackgroundColor(baseColor);
            celle.setBorder(PdfPCell.NO_BORDER);
        }
    }

    /**
     * Builds a closing rule for a table: an empty cell spanning five columns with only a 1pt
     * bottom border in the main color and 10pt padding above it.
     */
    public static PdfPCell endTableSeparator(BaseColor baseColor) {
        PdfPCell separatorCell = new PdfPCell(new Phrase(""));
        separatorCell.setPaddingTop(10f);
        separatorCell.setMinimumHeight(2f);
        // Variable borders are needed for the bottom color and width to apply separately from the
        // rest of the cell border.
        separatorCell.setUseVariableBorders(true);
        separatorCell.setBorder(Rectangle.BOTTOM);
        separatorCell.setBorderColorBottom(baseColor);
        separatorCell.setBorderWidthBottom(1f);
        separatorCell.setColspan(5);
        return separatorCell;
    }

    /**
     * Builds a centered body cell; an empty text shows as "---", and text must be non-null. The
     * 0.1pt bottom rule is left off only when listSize equals i - 1; for example, listSize 4 with
     * i 5 gives no rule, and any other pair draws it.
     */
    public static PdfPCell createCenterStringContentCell(String text, int listSize, int i, Font textFont) {
        PdfPCell celle;
        if (text.equalsIgnoreCase("")) {
            celle = new PdfPCell(new Phrase("---", textFont));
        } else {
            celle = new PdfPCell(new Phrase(text, textFont));
        }
        celle.setPaddingBottom(8f);
        celle.setPaddingTop(4f);
        celle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        celle.setHorizontalAlignment(Element.ALIGN_CENTER);
        if (listSize == i - 1) {
            celle.setBorder(PdfPCell.NO_BORDER);
        } else {
            celle.setBorder(Rectangle.BOTTOM);
            celle.setBorderWidth(0.1f);
        }
        return celle;
    }

    /**
     * Same as the single-text version, but when subtext is non-empty it stacks a second paragraph
     * in subFont under the main text; subtext must be non-null too. Each paragraph carries its own
     * centre alignment because the cell holds elements rather than a single phrase.
     */
    public static PdfPCell createCenterStringContentCell(String text, String subtext, int listSize, int i, Font textFont, Font subFont) {
        PdfPCell celle = new PdfPCell();
        Paragraph par;
        if (text.equalsIgnoreCase("")) {
            par = new Paragraph("---", textFont);
        } else {
            par = new Paragraph(text, textFont);
        }
        par.setAlignment(Element.ALIGN_CENTER);
        celle.addElement(par);
        if (!subtext.equalsIgnoreCase("")) {
            Paragraph sub = new Paragraph(subtext, subFont);
            sub.setAlignment(Element.ALIGN_CENTER);
            celle.addElement(sub);
        }

        celle.setPaddingBottom(8f);
        celle.setPaddingTop(4f);
        celle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        celle.setHorizontalAlignment(Element.ALIGN_CENTER);
        // The border uses the same equality test as the single-text version: listSize equal to i -
        // 1 means no rule.
        if (listSize == i - 1) {
            celle.setBorder(PdfPCell.NO_BORDER);
        } else {
            celle.setBorder(Rectangle.BOTTOM);
            celle.setBorderWidth(0.1f);
        }
        return celle;
    }

    /**
     * Builds an accounting body or header cell with the alignment and border sides chosen by the
     * caller. border is an iText Rectangle side mask such as Rectangle.BOTTOM, or several sides
     * combined with |. Header cells draw those sides at 0.2pt in the main color; other cells draw
     * them at 0.1pt in the default color. Unlike the other builders, an empty text stays blank
     * instead of becoming "---".
     */
    public static PdfPCell createAccountingContentCell(int aligment, int border, BaseColor baseColor, String text, boolean isHeader, Font font) {
        PdfPCell celle;
        if (text.equalsIgnoreCase("")) {
            celle = new PdfPCell(new Phrase("", font));
        } else {
            celle = new PdfPCell(new Phrase(text, font));
        }
        celle.setPaddingBottom(8f);
        celle.setPaddingTop(4f);
        celle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        celle.setHorizontalAlignment(aligment);
        if (isHeader) {
            celle.setBorderColor(baseColor);
            celle.setBorder(border);
            celle.setBorderWidth(0.2f);
        } else {
            celle.setBorder(border);
            celle.setBorderWidth(0.1f);
        }
        return celle;
    }

    /**
     * Builds a plain centered cell with no border and the same 4pt top and 8pt bottom padding as
     * the other content cells; text is shown as given.
     */
    public static PdfPCell createLastAccountingContentCell(String text, Font font) {
        PdfPCell celle;
        celle = new PdfPCell(new Phrase(text, font));
        celle.setPaddingBottom(8f);
        celle.setPaddingTop(4f);
        celle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        celle.setHorizontalAlignment(Element.ALIGN_CENTER);
        celle.setBorder(PdfPCell.NO_BORDER);
        return celle;
    }

    /**
     * Builds a left-aligned body cell with 15pt side padding, or a centered "---" when text is
     * empty. A non-empty propertyValue raises the minimum height to 100pt, and propertyValue must
     * be non-null here. The 0.1pt bottom rule is drawn only when listSize is less than i - 1; for
     * example, listSize 2 and i 4 draws it, while listSize 3 and i 4 does not.
     */
    public static PdfPCell createStringContentCell(String text, int listSize, int i, Font textFont, String propertyValue) {
        PdfPCell celle;
        if (text.equalsIgnoreCase("")) {
            celle = new PdfPCell(new Phrase("---", textFont));
            celle.setHorizontalAlignment(Element.ALIGN_CENTER);
        } else {
            celle = new PdfPCell(new Phrase(text, textFont));
            celle.setHorizontalAlignment(Element.ALIGN_LEFT);
            celle.setPaddingLeft(15);
            celle.setPaddingRight(15);
        }
        // The 100pt minimum height leaves room in the row next to a cell that holds a property
        // value.
        if (!propertyValue.equalsIgnoreCase("")) {
            celle.setMinimumHeight(100f);
        }
        celle.setPaddingBottom(8f);
        celle.setPaddingTop(4f);
        celle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        if (listSize < i - 1) {
            celle.setBorder(Rectangle.BOTTOM);
            celle.setBorderWidth(0.1f);
        } else {
            celle.setBorder(PdfPCell.NO_BORDER);
        }
        return celle;
    }

    /**
     * Like createStringContentCell, but without the "---" placeholder or the height rule: text is
     * shown as given, even when empty, always left-aligned with 15pt side padding.
     */
    public static PdfPCell createOnlyStringContentCell(String text, int listSize, int i, Font textFont) {
        PdfPCell celle = new PdfPCell(new Phrase(text, textFont));
        celle.setHorizontalAlignment(Element.ALIGN_LEFT);
        celle.setPaddingLeft(15);
        celle.setPaddingRight(15);
        celle.setPaddingBottom(8f);
        celle.setPaddingTop(4f);
        celle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        if (listSize < i - 1) {
            celle.setBorder(Rectangle.BOTTOM);
            celle.setBorderWidth(0.1f);
        } else {
            celle.setBorder(PdfPCell.NO_BORDER);
        }
        return celle;
    }

    /**
     * Two-paragraph form of createStringContentCell. It shows the main text, or a centered "---"
     * if that text is empty, with subtext in subFont below it when subtext is non-empty. Here a
     * null propertyValue is accepted and simply skips the 100pt minimum height.
     */
    public static PdfPCell createStringContentCell(String text, String subtext, int listSize, int i, Font textFont, Font subFont, String propertyValue) {
        PdfPCell celle = new PdfPCell();
        Paragraph par;
        if (text.equalsIgnoreCase("")) {
            par = new Paragraph("---", textFont);
            par.setAlignment(Element.ALIGN_CENTER);
            celle.setHorizontalAlignment(Element.ALIGN_CENTER);
        } else {
            par = new Paragraph(text, textFont);
            // The cell's and the paragraph's alignment are set together; with element content, the
            // paragraph's own alignment is what positions the text.
            celle.setHorizontalAlignment(Element.ALIGN_LEFT);
            par.setAlignment(Element.ALIGN_LEFT);
            celle.setPaddingLeft(15);
            celle.setPaddingRight(15);
        }
        celle.addElement(par);
        if (!subtext.equalsIgnoreCase("")) {
            Paragraph sub = new Paragraph(subtext, subFont);
            // The subtext is always left-aligned, even when it sits under a centered "---".
            sub.setAlignment(Element.ALIGN_LEFT);
            celle.addElement(sub);
        }
        if (propertyValue != null && !propertyValue.equalsIgnoreCase("")) {
            celle.setMinimumHeight(100f);
        }
        celle.setPaddingBottom(8f);
        celle.setPaddingTop(4f);
        celle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        if (listSize < i - 1) {
            celle.setBorder(Rectangle.BOTTOM);
            celle.setBorderWidth(0.1f);
        } else {
            celle.setBorder(PdfPCell.NO_BORDER);
        }
        return celle;
    }

    /**
     * Two-paragraph form of createOnlyStringContentCell: the main text as given, plus a
     * left-aligned subtext in subFont when subtext is non-empty. Both strings must be non-null.
     */
    public static PdfPCell createOnlyStringContentCell(String text, String subtext, int listSize, int i, Font textFont, Font subFont) {
        PdfPCell celle = new PdfPCell();
        Paragraph par;
        par = new Paragraph(text, textFont);
        celle.setHorizontalAlignment(Element.ALIGN_LEFT);
        celle.setPaddingLeft(15);
        celle.setPaddingRight(15);

        celle.addElement(par);
        if (!subtext.equalsIgnoreCase("")) {
            Paragraph sub = new Paragraph(subtext, subFont);
            sub.setAlignment(Element.ALIGN_LEFT);
            celle.addElement(sub);
        }
        celle.setPaddingBottom(8f);
        celle.setPaddingTop(4f);
        celle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        if (listSize < i - 1) {
            celle.setBorder(Rectangle.BOTTOM);
            celle.setBorderWidth(0.1f);
        } else {
            celle.setBorder(PdfPCell.NO_BORDER);
        }
        return celle;
    }

    /**
     * Builds a title-and-body cell: firstText in 8pt bold black above secondText in textFont,
     * aligned to the top with 15pt side padding. The "---" placeholder appears only when both
     * strings are non-null and empty; if either is null, the two-phrase form is used.
     * propertyValue must be non-null, and a non-empty one sets a 100pt minimum height. The bottom
     * rule follows the same listSize < i - 1 test as the other content cells.
     */
    public static PdfPCell createTwoStringContentCell(String firstText, String secondText, int listSize, int i, BaseFont baseFont, Font textFont, String propertyValue) {
        PdfPCell celle;
        if (firstText != null && secondText != null && firstText.equalsIgnoreCase("") && secondText.equalsIgnoreCase("")) {
            celle = new PdfPCell(new Phrase("---", textFont));
            celle.setHorizontalAlignment(Element.ALIGN_CENTER);
        } else {
            celle = new PdfPCell();
            // The bold title font is made here from baseFont rather than taken from the caller, so
            // only secondText follows textFont.
            Font font = new Font(baseFont, 8f, Font.BOLD, BaseColor.BLACK);
            celle.addElement(new Phrase(firstText, font));
            celle.addElement(new Phrase(secondText, textFont));
            celle.setHorizontalAlignment(Element.ALIGN_LEFT);
            celle.setPaddingLeft(15);
            celle.setPaddingRight(15);

        }
        if (!propertyValue.equalsIgnoreCase("")) {
            celle.setMinimumHeight(100f);
        }
        celle.setPaddingBottom(8f);
        celle.setPaddingTop(4f);
        // Top alignment keeps the title at the top of the cell when a 100pt minimum height makes
        // the row taller than its text.
        celle.setVerticalAlignment(Element.ALIGN_TOP);
        if (listSize < i - 1) {
            celle.setBorder(Rectangle.BOTTOM);
            celle.setBorderWidth(0.1f);
        } else {
            celle.setBorder(PdfPCell.NO_BORDER);
        }
        return celle;
    }

    /**
     * Downloads and embeds the image at imgUrl on the calling thread; a null or empty URL gives a
     * 100pt "---" cell instead. A failed download or an undecodable image throws to the caller.
     */
    public static PdfPCell createImageContentCell(String imgUrl, int listSize, int i, Font textFont) throws IOException, BadElementException {
        PdfPCell celle;
        // Only a non-null, non-empty URL triggers a download; anything else takes the placeholder
        // branch below.
        if (imgUrl != null && !imgUrl.equalsIgnoreCase("")) {
            URL url = new URL(imgUrl);
            Bitmap img;
            InputStream imgStream = url.openConnection().getInputStream();
            try {
                img = BitmapFactory.decodeStream(imgStream);
            } finally {
                imgStream.close();
            }
            // A null from decodeStream means the bytes were not an image, so an exception is
            // thrown instead of passing a null bitmap to compress.
            if (img == null) {
                throw new IOException("Image could not be decoded");
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The bitmap is re-encoded as PNG so iText receives bytes it can parse whatever format
            // was downloaded.
            img.compress(Bitmap.CompressFormat.PNG, 100, stream);
            Image imageImg = Image.getInstance(stream.toByteArray());
            // Fit mode scales the image into the cell. Both the minimum and the calculated height
            // are set to 120pt.
            celle = new PdfPCell(imageImg, true);
            celle.setMinimumHeight(120);
            celle.setCalculatedHeight(120);

            // The border follows the same rule as the text cells: a bottom rule only while
            // listSize < i - 1.
            if (listSize < i - 1) {
                celle.setBorder(Rectangle.BOTTOM);
                celle.setBorderWidth(0.1f);
            } else {
                celle.setBorder(PdfPCell.NO_BORDER);
            }
            celle.setPaddingTop(10f);
            celle.setPaddingBottom(10f);
            celle.setVerticalAlignment(Element.ALIGN_TOP);
            celle.setHorizontalAlignment(Element.ALIGN_CENTER);
        } else {
            celle = new PdfPCell(new Phrase("---", textFont));
            // The placeholder uses a fixed 100pt height, unlike the 120pt minimum of a real image,
            // and is centered vertically instead of top-aligned.
            celle.setFixedHeight(100f);

            if (listSize < i - 1) {
                celle.setBorder(Rectangle.BOTTOM);
                celle.setBorderWidth(0.1f);
            } else {
                celle.setBorder(PdfPCell.NO_BORDER);
            }
            celle.setPaddingTop(10f);
            celle.setPaddingBottom(10f);
            celle.setVerticalAlignment(Element.ALIGN_MIDDLE);
            celle.setHorizontalAlignment(Element.ALIGN_CENTER);
        }

        return celle;
    }

    public static PdfPTable createFourColumsTable(float[] pdfMainFourHeaderDim, String title, Font font) {
        return createTable(4, pdfMainFourHeaderDim, title, font);
    }

    public static PdfPTable createFiveColumsTable(float[] pdfMainFourHeaderDim, String title, Font font) {
        return createTable(5, pdfMainFourHeaderDim, title, font);
    }

    public static PdfPTable createSixColumsTable(float[] pdfMainFourHeaderDim, String title, Font font) {
        return createTable(6, pdfMainFourHeaderDim, title, font);
    }

    public static PdfPTable createSevenColumsTable(float[] pdfMainFourHeaderDim, String title, Font font) {
        return createTable(7, pdfMainFourHeaderDim, title, font);
    }

    /**
     * Builds the four-cell header row for a four-column table; only the first cell gets the left
     * edge and only the last the right edge in the outlined style. The cells are created before
     * the font is restyled, and the caller's font stays bold and recolored after the call.
     */
    public static void createHeaderFourColumsTable(PdfPTable pdfPTable, BaseColor baseColor, LetterheadInfo letterheadInfo,
                                                   String headerName, String headerPoint, String headerOccurrence, String headerNote, Font font) {
        PdfPCell celle = new PdfPCell(new Phrase(headerName, font));
        PdfPCell celle1 = new PdfPCell(new Phrase(headerPoint, font));
        PdfPCell celle2 = new PdfPCell(new Phrase(headerOccurrence, font));
        PdfPCell celle3 = new PdfPCell(new Phrase(headerNote, font));
        font.setStyle(Font.BOLD);
        setHeaderColor(letterheadInfo, baseColor, font);
        setTableHeaderCellStyle(letterheadInfo, celle, baseColor, true, false);
        pdfPTable.addCell(celle);
        setTableHeaderCellStyle(letterheadInfo, celle1, baseColor, false, false);
        pdfPTable.addCell(celle1);
        setTableHeaderCellStyle(letterheadInfo, celle2, baseColor, false, false);
        pdfPTable.addCell(celle2);
        setTableHeaderCellStyle(letterheadInfo, celle3, baseColor, false, true);
        pdfPTable.addCell(celle3);
    }

    /**
     * Builds the five-cell header row, with the same edge handling. The header texts are placed
     * left to right in parameter order, so body cells must be added in that same order.
     */
    public static void createHeaderFiveColumsTable(PdfPTable pdfPTable, BaseColor baseColor, LetterheadInfo letterheadInfo, String headerName,
                                                   String headerPoint, String headerOccurrence, String headerYear, String headerNote, Font font) {
        PdfPCell celle = new PdfPCell(new Phrase(headerName, font));
        PdfPCell celle1 = new PdfPCell(new Phrase(headerPoint, font));
        PdfPCell celle2 = new PdfPCell(new Phrase(headerOccurrence, font));
        PdfPCell celle3 = new PdfPCell(new Phrase(headerYear, font));
        PdfPCell celle4 = new PdfPCell(new Phrase(headerNote, font));
        font.setStyle(Font.BOLD);

        setHeaderColor(letterheadInfo, baseColor, font);
        setTableHeaderCellStyle(letterheadInfo, celle, baseColor, true, false);
        pdfPTable.addCell(celle);
        setTableHeaderCellStyle(letterheadInfo, celle1, baseColor, false, false);
        pdfPTable.addCell(celle1);
        setTableHeaderCellStyle(letterheadInfo, celle2, baseColor, false, false);
        pdfPTable.addCell(celle2);
        setTableHeaderCellStyle(letterheadInfo, celle3, baseColor, false, false);
        pdfPTable.addCell(celle3);
        setTableHeaderCellStyle(letterheadInfo, celle4, baseColor, false, true);
        pdfPTable.addCell(celle4);
    }

    /**
     * Builds the six-cell header row; only the first and last cells get the outer side edges in
     * the outlined style.
     */
    public static void createHeaderSixColumsTable(PdfPTable pdfPTable, BaseColor baseColor, LetterheadInfo letterheadInfo, String headerName,
                                                  String headerLocation, String headerOccurrence, String headerStatus, String headerYear,
                                                  String headerNote, Font font) {
        PdfPCell celle = new PdfPCell(new Phrase(headerName, font));
        PdfPCell celle1 = new PdfPCell(new Phrase(headerLocation, font));
        PdfPCell celle2 = new PdfPCell(new Phrase(headerOccurrence, font));
        PdfPCell celle3 = new PdfPCell(new Phrase(headerStatus, font));
        PdfPCell celle4 = new PdfPCell(new Phrase(headerYear, font));
        PdfPCell celle5 = new PdfPCell(new Phrase(headerNote, font));
        font.setStyle(Font.BOLD);

        setHeaderColor(letterheadInfo, baseColor, font);
        setTableHeaderCellStyle(letterheadInfo, celle, baseColor, true, false);
        pdfPTable.addCell(celle);
        setTableHeaderCellStyle(letterheadInfo, celle1, baseColor, false, false);
        pdfPTable.addCell(celle1);
        setTableHeaderCellStyle(letterheadInfo, celle2, baseColor, false, false);
        pdfPTable.addCell(celle2);
        setTableHeaderCellStyle(letterheadInfo, celle3, baseColor, false, false);
        pdfPTable.addCell(celle3);
        setTableHeaderCellStyle(letterheadInfo, celle4, baseColor, false, false);
        pdfPTable.addCell(celle4);
        setTableHeaderCellStyle(letterheadInfo, celle5, baseColor, false, true);
        pdfPTable.addCell(celle5);
    }

    /**
     * Builds the seven-cell header row for createSevenColumsTable; the five middle cells get no
     * side edges in the outlined style.
     */
    public static void createHeaderSevenColumsTable(PdfPTable pdfPTable, BaseColor baseColor, LetterheadInfo letterheadInfo, String headerN,
                                                    String headerOrigin, String headerResponsible, String headerFindings, String headerIntervention,
                                                    String headerPriority, String headerExpiration, Font font) {
        PdfPCell celle = new PdfPCell(new Phrase(headerN, font));
        PdfPCell celle1 = new PdfPCell(new Phrase(headerOrigin, font));
        PdfPCell celle2 = new PdfPCell(new Phrase(headerResponsible, font));
        PdfPCell celle3 = new PdfPCell(new Phrase(headerFindings, font));
        PdfPCell celle4 = new PdfPCell(new Phrase(headerIntervention, font));
        PdfPCell celle5 = new PdfPCell(new Phrase(headerPriority, font));
        PdfPCell celle6 = new PdfPCell(new Phrase(headerExpiration, font));

        font.setStyle(Font.BOLD);

        setHeaderColor(letterheadInfo, baseColor, font);
        setTableHeaderCellStyle(letterheadInfo, celle, baseColor, true, false);
        pdfPTable.addCell(celle);
        setTableHeaderCellStyle(letterheadInfo, celle1, baseColor, false, false);
        pdfPTable.addCell(celle1);
        setTableHeaderCellStyle(letterheadInfo, celle2, baseColor, false, false);
        pdfPTable.addCell(celle2);
        setTableHeaderCellStyle(letterheadInfo, celle3, baseColor, false, false);
        pdfPTable.addCell(celle3);
        setTableHeaderCellStyle(letterheadInfo, celle4, baseColor, false, false);
        pdfPTable.addCell(celle4);
        setTableHeaderCellStyle(letterheadInfo, celle5, baseColor, false, false);
        pdfPTable.addCell(celle5);
        setTableHeaderCellStyle(letterheadInfo, celle6, baseColor, false, true);
        pdfPTable.addCell(celle6);
    }

    public static PdfPTable createThreeColumsTable(float[] pdfMainThreeHeaderDim, String title, Font font) {
        return createTable(3, pdfMainThreeHeaderDim, title, font);
    }

    /**
     * Builds the three-cell header row for createThreeColumsTable, styled like the other header
     * builders.
     */
    public static void createHeaderThreeColumsTable(PdfPTable pdfPTable, BaseColor baseColor, LetterheadInfo letterheadInfo,
                                                    String headerName, String headerPoint, String headerOccurrence, Font font) {
        PdfPCell celle = new PdfPCell(new Phrase(headerName, font));
        PdfPCell celle1 = new PdfPCell(new Phrase(headerPoint, font));
        PdfPCell celle2 = new PdfPCell(new Phrase(headerOccurrence, font));
        font.setStyle(Font.BOLD);
        setHeaderColor(letterheadInfo, baseColor, font);
        setTableHeaderCellStyle(letterheadInfo, celle, baseColor, true, false);
        pdfPTable.addCell(celle);
        setTableHeaderCellStyle(letterheadInfo, celle1, baseColor, false, false);
        pdfPTable.addCell(celle1);
        setTableHeaderCellStyle(letterheadInfo, celle2, baseColor, false, true);
        pdfPTable.addCell(celle2);
    }

    /**
     * Builds a standalone text block: a borderless one-cell table 523pt wide with 10pt spacing
     * before it. It is already marked complete, so it can be added to the document in one step.
     */
    public static PdfPTable writeText(String value, Font textFont, int alignment) {
        PdfPTable pdfPTable = new PdfPTable(1);
        pdfPTable.setTotalWidth(523f);
        PdfPCell celle = new PdfPCell(new Phrase(value, textFont));
        celle.setHorizontalAlignment(alignment);
        celle.setBorder(PdfPCell.NO_BORDER);

        pdfPTable.addCell(celle);
        pdfPTable.setComplete(true);
        pdfPTable.setSpacingBefore(10);
        return pdfPTable;
    }

    /**
     * Like createTable but fixed at six columns. The title goes in the first cell, the subtitle in
     * the second, and four blanks finish the row. setHeaderRows(2) again includes the
     * column-header row added by createHeaderCheckListCovidColumsTable. The width array must have
     * six entries, otherwise it is printed and ignored as in createTable.
     */
    public static PdfPTable createCheckListCovidColumsTable(float[] pdfMainTwoHeaderDim, String title,
                                                            String subtitle, Font font) {
        PdfPTable pdfPTable = new PdfPTable(6);
        pdfPTable.setPaddingTop(50);
        pdfPTable.setSpacingBefore(20);
        try {
            pdfPTable.setWidths(pdfMainTwoHeaderDim);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        pdfPTable.setSplitRows(true);
        pdfPTable.setComplete(false);

        PdfPCell sectionHeaderCell = new PdfPCell(new Phrase(title, font));
        sectionHeaderCell.setBorder(PdfPCell.NO_BORDER);
        sectionHeaderCell.setPaddingBottom(14);

        PdfPCell sectionSubHeaderCell = new PdfPCell(new Phrase(subtitle, font));
        sectionSubHeaderCell.setBorder(PdfPCell.NO_BORDER);
        sectionSubHeaderCell.setPaddingBottom(14);

        PdfPCell celle = new PdfPCell(new Phrase("", font));
        celle.setBorder(PdfPCell.NO_BORDER);
        celle.setPaddingBottom(14);

        pdfPTable.addCell(sectionHeaderCell);
        pdfPTable.addCell(sectionSubHeaderCell);
        // Title, subtitle and four blanks make exactly six cells, one full row.
        for (int i = 0; i < 4; i++) {
            pdfPTable.addCell(celle);
        }
        pdfPTable.setHeaderRows(2);
        return pdfPTable;
    }

    /**
     * Builds the six-cell header row for the checklist table. It is styled by
     * setCovidTableHeaderCellStyle instead of the shared header style, and it also changes the
     * passed font in place.
     */
    public static void createHeaderCheckListCovidColumsTable(PdfPTable pdfPTable, BaseColor baseColor, LetterheadInfo letterheadInfo,
                                                             String headerName, String headerDate, String headerSurname, String headerPhone,
                                                             String headerWorker, String headerAccess, Font font) {
        PdfPCell celle = new PdfPCell(new Phrase(headerName, font));
        PdfPCell celle1 = new PdfPCell(new Phrase(headerDate, font));
        PdfPCell celle2 = new PdfPCell(new Phrase(headerSurname, font));
        PdfPCell celle3 = new PdfPCell(new Phrase(headerPhone, font));
        PdfPCell celle4 = new PdfPCell(new Phrase(headerWorker, font));
        PdfPCell celle5 = new PdfPCell(new Phrase(headerAccess, font));
        font.setStyle(Font.BOLD);

        setHeaderColor(letterheadInfo, baseColor, font);
        setCovidTableHeaderCellStyle(letterheadInfo, celle, baseColor, true, false);
        pdfPTable.addCell(celle);
        setCovidTableHeaderCellStyle(letterheadInfo, celle1, baseColor, false, false);
        pdfPTable.addCell(celle1);
        setCovidTableHeaderCellStyle(letterheadInfo, celle2, baseColor, false, false);
        pdfPTable.addCell(celle2);
        setCovidTableHeaderCellStyle(letterheadInfo, celle3, baseColor, false, false);
        pdfPTable.addCell(celle3);
        setCovidTableHeaderCellStyle(letterheadInfo, celle4, baseColor, false, false);
        pdfPTable.addCell(celle4);
        setCovidTableHeaderCellStyle(letterheadInfo, celle5, baseColor, false, true);
        pdfPTable.addCell(celle5);
    }

    /**
     * Matches setTableHeaderCellStyle in the alternative style. In the default style it also fills
     * the cell with the main color, but it keeps the cell's default borders, colored the same as
     * the fill, where the shared style removes them.
     */
    private static void setCovidTableHeaderCellStyle(LetterheadInfo letterheadInfo, PdfPCell celle, BaseColor baseColor, boolean isFirst, boolean isLast) {
        // CELLE HEADER
        celle.setPaddingTop(4f);
        celle.setPaddingBottom(8f);
        celle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        celle.setHorizontalAlignment(Element.ALIGN_CENTER);
        if (letterheadInfo != null && letterheadInfo.getTableHeaderStyle() != null &&
                letterheadInfo.getTableHeaderStyle().equalsIgnoreCase("alternative")) {
            celle.setBorderColorBottom(baseColor);
            celle.setBorderWidthBottom(1.2f);
            celle.setBorderColorTop(baseColor);
            celle.setBorderWidthTop(1.2f);
            if (isFirst) {
                celle.setBorderColorLeft(baseColor);
                celle.setBorderWidthLeft(1.2f);
            } else celle.setBorderWidthLeft(0);
            if (isLast) {
                celle.setBorderColorRight(baseColor);
                celle.setBorderWidthRight(1.2f);
            } else celle.setBorderWidthRight(0);
        } else {
            celle.setBackgroundColor(baseColor);
            // With the border color equal to the fill, the default borders blend into the filled
            // band.
            celle.setBorderColor(baseColor);
        }
    }

    /**
     * Builds a signature block on the right side of the page: a two-column table with relative
     * widths 3 and 1.5, so the right column takes one third. Row one holds the signature image at
     * a fixed height of 80pt, and row two holds the signer's name beneath it; the left column is
     * blank in both rows. The image is read from a local file path and must decode to a bitmap.
     */
    public static PdfPTable getAccountingSign(String path, String signUser, Font textFont) throws DocumentException, IOException {
        PdfPCell celle = new PdfPCell(new Phrase("", textFont));
        celle.setHorizontalAlignment(Element.ALIGN_RIGHT);
        celle.setVerticalAlignment(Element.ALIGN_BOTTOM);
        celle.setBorder(PdfPCell.NO_BORDER);

        PdfPTable pdfPTable = new PdfPTable(2);
        pdfPTable.setWidths(new float[]{3, 1.5f});
        // Drawable.createFromPath reads the file at path, and the cast below requires the result
        // to be a BitmapDrawable.
        Drawable imgSign = Drawable.createFromPath(path);

        Bitmap d = ((BitmapDrawable) imgSign).getBitmap();

        ByteArrayOutputStream streamLogo = new ByteArrayOutputStream();
        // As in getHeader, the bitmap goes through PNG bytes to become an iText Image.
        d.compress(Bitmap.CompressFormat.PNG, 100, streamLogo);
        Image img = Image.getInstance(streamLogo.toByteArray());
        PdfPCell cellImgSing = new PdfPCell(img, true);
        cellImgSing.setBorder(PdfPCell.NO_BORDER);
        cellImgSing.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cellImgSing.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellImgSing.setFixedHeight(80f);

        // The same empty cell object serves as the left spacer in both rows.
        pdfPTable.addCell(celle);
        pdfPTable.addCell(cellImgSing);

        // The signer name is centered under the image in the right column, aligned to the bottom.
        PdfPCell cellSing = new PdfPCell(new Phrase(signUser, textFont));
        cellSing.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cellSing.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellSing.setBorder(PdfPCell.NO_BORDER);
        pdfPTable.addCell(celle);
        pdfPTable.addCell(cellSing);
        return pdfPTable;
    }
}
