/*
 * Builds an inspection report PDF on a background thread and hands the finished file to a
 * TutorialReportPresenter for upload. doInBackground lays out the document in this order: footer
 * setup, an optional cover page, the header, and a borderless two-column block with place,
 * inspector and date. It then adds the inspectors, found-that, comments, attachments and signs
 * sections, built by createInspectorsTable and createTable. After closing the document it merges
 * any attached PDFs and stores the resulting path in mPath, which onPostExecute reads.
 * onPreExecute shows the presenter's dialog, and a null result hides it again instead of
 * uploading.
 */
package obronix.me.beta.tutorial;

import obronix.me.beta.R;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.reports.inspectionReport.model.Feedback;
import obronix.me.beta.reports.inspectionReport.model.Inspection;
import obronix.me.beta.reports.inspectionReport.model.InspectionDetail;
import obronix.me.beta.reports.inspectionReport.model.Inspector;
import obronix.me.beta.reports.pdf.PDFCreatorHelper;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.ListItem;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The String result only signals the outcome: "" once the document is written, or null when no PDF
 * writer could be created.
 */
public class TutorialAsyncMakePdf extends AsyncTask<ArrayList<ListItem>, Integer, String> {

    /**
     * Output file path. doInBackground replaces it with the merged file's path when PDFs are
     * attached, and onPostExecute uploads whatever it holds at that point.
     */
    private String mPath;
    private TutorialReportPresenter mPresenter;
    private Activity mActivity;
    private Inspection mInspection;
    private InspectionDetail mInspectionDetail;
    /**
     * Letterhead settings. Null is checked before the cover page, and the value is passed to the
     * helper for the main colour, footer, header and table headers.
     */
    private LetterheadInfo letter;
    private Project currentProject;

    public TutorialAsyncMakePdf(LetterheadInfo letter, Activity activity, Inspection inspection, InspectionDetail inspectionDetail, String path, TutorialReportPresenter presenter, Project project) {
        mActivity = activity;
        mInspection = inspection;
        mInspectionDetail = inspectionDetail;
        mPresenter = presenter;
        mPath = path;
        this.letter = letter;
        this.currentProject = project;
    }

    @Override
    protected String doInBackground(ArrayList<ListItem>... params) {

        Resources resources = mActivity.getResources();
        // If loading the font fails, the exception is only printed, and baseFont stays null while
        // the fonts below are still built from it.
        BaseFont baseFont = null;

        try {
            // Loads Roboto from this path with the ISO-8859-15 encoding and embeds it in the PDF,
            // so the file carries its own glyphs.
            baseFont = BaseFont.createFont("res/font/roboto_regular.ttf",
                    "ISO-8859-15", BaseFont.EMBEDDED);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        BaseColor mainPdfColor = PDFCreatorHelper.getMainColor(letter);

        // Three sizes are used: 10pt bold black for section titles and the info block, 9pt bold
        // white for column headers, and 8pt normal black for cell content.
        com.itextpdf.text.Font font = new com.itextpdf.text.Font(baseFont, 10, com.itextpdf.text.Font.BOLD, BaseColor.BLACK);

        com.itextpdf.text.Font fontHeader = new com.itextpdf.text.Font(baseFont, 9, com.itextpdf.text.Font.BOLD, BaseColor.WHITE);

        com.itextpdf.text.Font fontContent = new com.itextpdf.text.Font(baseFont, 8, com.itextpdf.text.Font.NORMAL, BaseColor.BLACK);

        // A4 with margins of 36pt left and right and 72pt top and bottom. At 72pt per inch, that
        // is half an inch at the sides and one inch above and below.
        Document document = new Document(PageSize.A4, 36, 36, 72, 72);
        document.addCreationDate();
        document.addAuthor("myOBRONIX");
        document.addCreator("myaedes.com");

        //create PDF writer instance
        PdfWriter pdfWriter = null;
        try {
            // Opening the FileOutputStream creates or truncates the file at mPath. If the stream
            // or the writer fails, pdfWriter stays null and the check below ends the task with a
            // null result.
            pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(mPath));
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (pdfWriter == null) {
            return null;
        }

        PDFCreatorHelper.getFooter(mActivity, letter, baseFont, mainPdfColor, pdfWriter, false);
        //open the document
        document.open();

        // The cover is drawn only when a letterhead exists and asks for one. Any exception there
        // is printed and the report continues without a cover.
        if (letter != null) {
            if (letter.isCoverPage()) {
                try {
                    PDFCreatorHelper.setInspectionCover(document, pdfWriter, mActivity, currentProject, letter, baseFont, mainPdfColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        // Header failures are likewise printed and do not stop the report.
        try {
            PDFCreatorHelper.getHeader(mActivity, document, letter, resources.getString(R.string.inspection_pdf_title), baseFont, mainPdfColor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Table
        PdfPTable table = new PdfPTable(2);
        // Relative widths {3, 3} give two equal columns, each half the table width. The 50pt
        // spacing set next separates the block from the header.
        try {
            table.setWidths(new float[]{3, 3});
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        table.setSpacingBefore(50);

        // Each line is a localized label, a space, then the value. A null place or inspector shows
        // up as the text "null", because Java string concatenation renders null that way.
        String place = resources.getString(R.string.inspection_pdf_place) +
                " " + mInspectionDetail.getPlace();
        String inspected = resources.getString(R.string.inspection_pdf_inspected_by) +
                " " + mInspectionDetail.getInspectedBy();

        PdfPCell cellPlaceTitle = new PdfPCell(new Phrase(place, font));
        PdfPCell cellInspectedBy = new PdfPCell(new Phrase(inspected, font));
        PdfPCell cellDate = new PdfPCell(new Phrase(resources.getString(R.string.inspection_pdf_date) +
                " " + mInspectionDetail.getDate(), font));

        // Empty filler so the first row has two cells: place on the left, blank on the right.
        PdfPCell cellAbstract = new PdfPCell(new Phrase("", font));
        cellAbstract.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cellAbstract.setHorizontalAlignment(Element.ALIGN_RIGHT);

        cellDate.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cellDate.setHorizontalAlignment(Element.ALIGN_RIGHT);

        // All four cells are borderless so the block reads as plain text rather than a grid.
        cellPlaceTitle.setBorder(Rectangle.NO_BORDER);
        cellInspectedBy.setBorder(Rectangle.NO_BORDER);
        cellDate.setBorder(Rectangle.NO_BORDER);
        cellAbstract.setBorder(Rectangle.NO_BORDER);

        // PdfPTable fills cells left to right, so this order gives row one as place | blank and
        // row two as inspected-by | date. The date is bottom-right aligned.
        try {
            table.addCell(cellPlaceTitle);
            table.addCell(cellAbstract);

            table.addCell(cellInspectedBy);
            table.addCell(cellDate);

            document.add(table);
        } catch (DocumentException e) {
            e.printStackTrace();
        }


        try {
            String textNote = resources.getString(R.string.inspection_pdf_note);
            String textPhoto = resources.getString(R.string.inspection_pdf_photo);

            // When all five lists are empty, every section is still printed with just its title,
            // header row and separator, so an empty report shows its full structure. Otherwise
            // only the non-empty sections appear, in the same fixed order.
            if (mInspectionDetail.getInspectors().size() == 0 && mInspectionDetail.getFoundThat().size() == 0 &&
                    mInspectionDetail.getComments().size() == 0 && mInspectionDetail.getAttachments().size() == 0 &&
                    mInspectionDetail.getSigns().size() == 0) {

                PdfPTable table1 = createInspectorsTable(mainPdfColor, resources.getString(R.string.inspection_pdf_inspectors),
                        font, mInspectionDetail.getInspectors(), fontHeader, fontContent);
                document.add(table1);

                PdfPTable table2 = createTable(mainPdfColor, resources.getString(R.string.inspection_pdf_foundThat),
                        font, mInspectionDetail.getFoundThat(), fontHeader, fontContent, textNote, textPhoto);
                document.add(table2);

                PdfPTable table3 = createTable(mainPdfColor, resources.getString(R.string.inspection_pdf_comments),
                        font, mInspectionDetail.getComments(), fontHeader, fontContent, textNote, textPhoto);
                document.add(table3);

                PdfPTable table4 = createTable(mainPdfColor, resources.getString(R.string.inspection_pdf_attachments),
                        font, mInspectionDetail.getAttachments(), fontHeader, fontContent, textNote, textPhoto);
                document.add(table4);

                // Signs reuse createTable, with the sign-name and sign labels as column headers in
                // place of note and photo.
                PdfPTable table5 = createTable(mainPdfColor, resources.getString(R.string.inspection_pdf_signs),
                        font, mInspectionDetail.getSigns(), fontHeader, fontContent,
                        resources.getString(R.string.inspection_pdf_sign_name),
                        resources.getString(R.string.inspection_pdf_sign));
                document.add(table5);
            } else {
                // Each section is added only when its list has at least one entry. For example,
                // two inspectors and no comments yield the inspectors table but no comments table.
                if (mInspectionDetail.getInspectors().size() != 0) {
                    PdfPTable table1 = createInspectorsTable(mainPdfColor, resources.getString(R.string.inspection_pdf_inspectors),
                            font, mInspectionDetail.getInspectors(), fontHeader, fontContent);
                    document.add(table1);
                }

                if (mInspectionDetail.getFoundThat().size() != 0) {
                    PdfPTable table2 = createTable(mainPdfColor, resources.getString(R.string.inspection_pdf_foundThat),
                            font, mInspectionDetail.getFoundThat(), fontHeader, fontContent, textNote, textPhoto);
                    document.add(table2);
                }

                if (mInspectionDetail.getComments().size() != 0) {
                    PdfPTable table3 = createTable(mainPdfColor, resources.getString(R.string.inspection_pdf_comments),
                            font, mInspectionDetail.getComments(), fontHeader, fontContent, textNote, textPhoto);
                    document.add(table3);
                }

                if (mInspectionDetail.getAttachments().size() != 0) {
                    PdfPTable table4 = createTable(mainPdfColor, resources.getString(R.string.inspection_pdf_attachments),
                            font, mInspectionDetail.getAttachments(), fontHeader, fontContent, textNote, textPhoto);
                    document.add(table4);
                }

                if (mInspectionDetail.getSigns().size() != 0) {
                    PdfPTable table5 = createTable(mainPdfColor, resources.getString(R.string.inspection_pdf_signs),
                            font, mInspectionDetail.getSigns(), fontHeader, fontContent,
                            resources.getString(R.string.inspection_pdf_sign_name), resources.getString(R.string.inspection_pdf_sign));
                    document.add(table5);
                }
            }
        } catch (DocumentException e) {
            // A DocumentException here skips every section not yet added, but the document is
            // still closed below, so the PDF is written with the sections added so far.
            e.printStackTrace();
        }


        // Closing finishes the file at mPath before it is passed to mergePdfs.
        document.close();

        if (mInspectionDetail.getPdfAttached().size() > 0) {
            // The path returned by mergePdfs replaces mPath, so the merged file, not the bare
            // report, is the one uploaded.
            mPath = PDFCreatorHelper.mergePdfs(mActivity, mPath, mInspection.getName(), mInspectionDetail.getPdfAttached());
        }

        // Any non-null value counts as success, because onPostExecute only tests for null.
        return "";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // AsyncTask calls onPreExecute on the UI thread, so runOnUiThread runs this at once,
        // before doInBackground starts.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mPresenter.showDialog();
            }
        });
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        int progress = values[0];
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    @Override
    protected void onPostExecute(final String s) {
        super.onPostExecute(s);
        // Upload the generated PDF
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Uploads mPath, which is the merged file when attachments exist. A file that could
                // not be opened is not uploaded, and the dialog is hidden.
                if (s != null)
                    mPresenter.uploadPdf(mPath);
                else
                    mPresenter.hideDialog();
            }
        });
    }

    /**
     * Builds a titled two-column table with a coloured name/role header row, one row per
     * inspector, and a closing separator. An empty list gives the title, header and separator
     * only. setKeepTogether asks iText to move the table to a new page rather than split it.
     */
    private PdfPTable createInspectorsTable(BaseColor mainPdfColor, String title, com.itextpdf.text.Font font,
                                            ArrayList<Inspector> inspectors, com.itextpdf.text.Font fontHeader,
                                            com.itextpdf.text.Font fontContent) {
        PdfPTable table = PDFCreatorHelper.createTwoColumnsTable(new float[]{3, 3}, title, font);
        PDFCreatorHelper.createHeaderTwoColumsTable(table, mainPdfColor, letter,
                mActivity.getResources().getString(R.string.inspection_pdf_inspector_name),
                mActivity.getResources().getString(R.string.inspection_pdf_inspector_role), fontHeader);

        int size = inspectors.size();
        for (int i = 0; i < size; i++) {
            Inspector inspector = inspectors.get(i);

            PdfPCell cell1 = PDFCreatorHelper.createCenterStringContentCell(inspector.getName(), i, size, fontContent);
            PdfPCell cell2 = PDFCreatorHelper.createCenterStringContentCell(inspector.getRole(), i, size, fontContent);

            table.addCell(cell1);
            table.addCell(cell2);
        }

        table.addCell(PDFCreatorHelper.endTableSeparator(mainPdfColor));
        table.setComplete(true);
        table.setKeepTogether(true);

        return table;
    }

    /**
     * Same layout as the inspectors table, but each row holds a feedback note on the left and the
     * image from its cloud URL on the right. The note cell is also given that URL.
     */
    private PdfPTable createTable(BaseColor mainPdfColor, String title, com.itextpdf.text.Font titleFont, ArrayList<Feedback> feedbacks, com.itextpdf.text.Font fontHeader, com.itextpdf.text.Font fontContent, String textNote, String textPhoto) {
        PdfPTable table = PDFCreatorHelper.createTwoColumnsTable(new float[]{3, 3}, title, titleFont);
        PDFCreatorHelper.createHeaderTwoColumsTable(table, mainPdfColor, letter,
                textNote,
                textPhoto, fontHeader);

        int size = feedbacks.size();
        for (int i = 0; i < size; i++) {
            Feedback feedback = feedbacks.get(i);

            PdfPCell cell1 = PDFCreatorHelper.createStringContentCell(feedback.getNote(),
                    i, size, fontContent, feedback.getImageCloudUrl());
            table.addCell(cell1);

            // When the image cannot be loaded, a blank cell takes its place so the row still has
            // two cells. Without it, the next note would shift into the photo column.
            try {
                PdfPCell cell2 = PDFCreatorHelper.createImageContentCell(feedback.getImageCloudUrl(), i, size, fontContent);
                table.addCell(cell2);
            } catch (BadElementException e) {
                e.printStackTrace();
                table.addCell(PDFCreatorHelper.createStringContentCell("", i, size, fontContent, ""));
            } catch (IOException e) {
                e.printStackTrace();
                table.addCell(PDFCreatorHelper.createStringContentCell("", i, size, fontContent, ""));
            }
        }

        table.addCell(PDFCreatorHelper.endTableSeparator(mainPdfColor));
        table.setComplete(true);
        table.setKeepTogether(true);
        return table;
    }

}
