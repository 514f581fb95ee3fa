/*
 * Writes a daily-journal PDF to the file at mPath on a worker thread, then hands that path to the
 * presenter. onPreExecute asks the presenter to show its dialog. doInBackground lays out a header,
 * a place/date/weather block and up to four optional tables. onPostExecute either hides the dialog
 * when the file could not be opened or calls uploadPdf with the same path. The three table
 * builders share one pattern: a titled table from the helper, a coloured header row, one row per
 * item, a closing separator, and a request to keep the table together. The ListItem lists passed
 * to execute are not read.
 */
package obronix.me.beta.reports.pdf;

import obronix.me.beta.R;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.reports.dailyReport.JournalPresenter;
import obronix.me.beta.reports.dailyReport.model.Feedback;
import obronix.me.beta.reports.dailyReport.model.Journal;
import obronix.me.beta.reports.dailyReport.model.JournalDetail;
import obronix.me.beta.reports.dailyReport.model.Measure;
import obronix.me.beta.reports.dailyReport.model.Worker;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.ListItem;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Typed so that progress values are Integers and the result is a String whose null value means the
 * output file could not be opened.
 */
public class AsyncMakePdfJournal extends AsyncTask<ArrayList<ListItem>, Integer, String> {

    private JournalDetail mJournalDetail;
    private JournalPresenter mPresenter;
    private Activity mActivity;
    private Journal mJournal;
    /**
     * Output file path; the same value is written by doInBackground and later passed to uploadPdf,
     * so the two steps refer to one file.
     */
    private String mPath;
    /**
     * Letterhead passed to the helpers for the main colour, the page header, the footer and each
     * table's header row.
     */
    private LetterheadInfo letter;

    /**
     * Only stores references; nothing is built until the task runs. mActivity is then used on the
     * worker thread for its resources and on the UI thread for runOnUiThread.
     */
    public AsyncMakePdfJournal(LetterheadInfo letterheadInfo, Activity mActivity, Journal mJournal, JournalDetail mJournalDetail, String mPath, JournalPresenter mPresenter) {
        this.mActivity = mActivity;
        this.mJournal = mJournal;
        this.mJournalDetail = mJournalDetail;
        this.mPresenter = mPresenter;
        this.mPath = mPath;
        this.letter = letterheadInfo;
    }




    /**
     * Builds the whole document on the worker thread. Checked exceptions are printed and
     * swallowed, so each step carries on past a failure and the method returns an empty string,
     * or null when the file cannot be opened.
     */
    @Override
    protected String doInBackground(ArrayList<ListItem>... arrayLists) {
        // Every label in the document comes from these string resources, so the text follows the
        // device's resource configuration.
        Resources resources = mActivity.getResources();
        BaseFont bf = null;
        try {
            // Loads the bundled font with ISO-8859-15 encoding and embeds it in the PDF (the true
            // flag); if loading fails, bf stays null and the three Font objects below are built
            // from it as is.
            bf = BaseFont.createFont("res/font/roboto_regular.ttf", "ISO-8859-15", true);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        // The same colour goes to the footer, the page header and every table builder, so the
        // whole document uses one accent.
        BaseColor myColor = PDFCreatorHelper.getMainColor(letter);

        // Titles use 10-point bold black, table header rows 9-point bold white on the main colour,
        // and body cells 8-point normal black.
        Font titleFont = new Font(bf, 10, Font.BOLD, BaseColor.BLACK);
        Font contentFontWhite = new Font(bf, 9, Font.BOLD, BaseColor.WHITE);
        Font contentFont = new Font(bf, 8, Font.NORMAL, BaseColor.BLACK);

        // A4 with 36-point left and right margins and 72-point top and bottom margins, i.e. half
        // an inch and one inch at 72 points per inch.
        Document document = new Document(PageSize.A4, 36, 36, 72, 72);
        document.addCreationDate();
        document.addAuthor("DocMaker");
        document.addCreator("docmaker.example");
        PdfWriter writer = null;
        try {
            // FileOutputStream creates or truncates the file at mPath; any failure here leaves
            // writer null.
            writer = PdfWriter.getInstance(document, new FileOutputStream(mPath));
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // A null result is the one signal onPostExecute checks to hide the dialog instead of
        // uploading.
        if (writer == null) {
            return null;
        }
        // Called with the writer before document.open(), so whatever the footer helper attaches to
        // the writer is in place before the first page begins.
        PDFCreatorHelper.getFooter(mActivity, letter, bf, myColor, writer, false);
        document.open();

        try {
            // Added before any other content so the logo and title head the first page; a failure
            // here still lets the rest of the document be written.
            PDFCreatorHelper.getHeader(mActivity, document, letter, resources.getString(R.string.journal_pdf_title), bf, myColor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Two columns in a 5:2 ratio, so the left column gets 5/7 (about 71%) of the table width
        // and the right column 2/7.
        PdfPTable placeTable = new PdfPTable(2);
        try {
            placeTable.setWidths(new float[]{5f, 2f});
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        // Leaves 50 points between the header and this block.
        placeTable.setSpacingBefore(50f);

        // Each line is a resource label, a space, then the journal value; by Java string rules a
        // null value appears as the text null.
        String place = resources.getString(R.string.journal_pdf_place) + " " + mJournalDetail.getPlace();
        String company = resources.getString(R.string.journal_pdf_company) + " " + mJournalDetail.getCompany();
        PdfPCell placecell = new PdfPCell(new Phrase(place, titleFont));
        PdfPCell companycell = new PdfPCell(new Phrase(company, titleFont));
        PdfPCell datecell = new PdfPCell(new Phrase(resources.getString(R.string.journal_pdf_date) + " " + mJournalDetail.getDate(), titleFont));
        PdfPCell weathercell = new PdfPCell(new Phrase(resources.getString(R.string.journal_pdf_weather) + " " + mJournalDetail.getWeather(), titleFont));
        // Weather and date sit in the narrow right column, aligned bottom-right so they line up
        // with the left-hand text.
        weathercell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        weathercell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        datecell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        datecell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        placecell.setBorder(PdfPCell.NO_BORDER);
        companycell.setBorder(PdfPCell.NO_BORDER);
        datecell.setBorder(PdfPCell.NO_BORDER);
        weathercell.setBorder(PdfPCell.NO_BORDER);

        // dl and security each get a blank partner cell so every row has exactly two cells.
        PdfPCell dlcell = new PdfPCell(new Phrase(resources.getString(R.string.journal_pdf_dl) + " " + mJournalDetail.getDl(), titleFont));
        PdfPCell securitycell = new PdfPCell(new Phrase(resources.getString(R.string.journal_pdf_security) + " " + mJournalDetail.getSecurity(), titleFont));
        PdfPCell emptycell1 = new PdfPCell(new Phrase("", titleFont));
        PdfPCell emptycell2 = new PdfPCell(new Phrase("", titleFont));
        dlcell.setBorder(PdfPCell.NO_BORDER);
        securitycell.setBorder(PdfPCell.NO_BORDER);
        emptycell1.setBorder(PdfPCell.NO_BORDER);
        emptycell2.setBorder(PdfPCell.NO_BORDER);

        // Cells fill left to right, two per row, so this order gives: place | weather, company |
        // date, dl | blank, security | blank.
        try {
            placeTable.addCell(placecell);
            placeTable.addCell(weathercell);
            placeTable.addCell(companycell);
            placeTable.addCell(datecell);
            placeTable.addCell(dlcell);
            placeTable.addCell(emptycell1);
            placeTable.addCell(securitycell);
            placeTable.addCell(emptycell2);
            document.add(placeTable);
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        try {
            // Each section is added only when its list has items. All four share one try, so a
            // DocumentException from one add skips the sections after it.
            if (mJournalDetail.getAnnotation().size() > 0)
                document.add(createTable(myColor, resources.getString(R.string.journal_pdf_annotation), titleFont, mJournalDetail.getAnnotation(), contentFontWhite, contentFont, resources.getString(R.string.journal_pdf_note), resources.getString(R.string.journal_pdf_photo)));

            if (mJournalDetail.getMeasures().size() > 0)
                document.add(createMeasuresTable(myColor, resources.getString(R.string.journal_pdf_measures), titleFont, mJournalDetail.getMeasures(), contentFontWhite, contentFont));

            if (mJournalDetail.getWorkers().size() > 0)
                document.add(createWorkersTable(myColor, resources.getString(R.string.journal_pdf_workers), titleFont, mJournalDetail.getWorkers(), contentFontWhite, contentFont));

            // Signatures reuse the two-column note/photo builder, with sign-name and sign labels
            // as column headers.
            if (mJournalDetail.getSigns().size() > 0)
                document.add(createTable(myColor, resources.getString(R.string.journal_pdf_signs), titleFont, mJournalDetail.getSigns(), contentFontWhite, contentFont, resources.getString(R.string.journal_pdf_sign_name), resources.getString(R.string.journal_pdf_sign)));

        } catch (DocumentException e) {
            e.printStackTrace();
        }

        // Closing the document finishes the PDF and its file output; the empty string then tells
        // onPostExecute to upload.
        document.close();
        return "";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Shows the presenter's dialog before the background work starts.
                mPresenter.showDialog();
            }
        });
    }

    @Override
    protected void onProgressUpdate(final Integer... values) {
        super.onProgressUpdate(values);
        final int currentStep = values[0].intValue();
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    @Override
    protected void onPostExecute(String aString) {
        super.onPostExecute(aString);
        // null comes only from the writer step in doInBackground; any later failure still returns
        // the empty string and reaches uploadPdf.
        if (aString == null) {
            mPresenter.hideDialog();
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uploads the file at the same path the writer wrote to.
                mPresenter.uploadPdf(mPath);
            }
        });
    }


    /**
     * Five columns in a 4:1:1.8:2:2 ratio (sum 10.8), so the description gets 4/10.8 (about 37%)
     * of the width and num about 9%.
     */
    private PdfPTable createMeasuresTable(BaseColor myColor, String tableTitle, Font titleFont, ArrayList<Measure> measures, Font contentFontWhite, Font contentFont) {
        float[] arrayWidth = new float[]{4, 1f, 1.8f, 2, 2};
        PdfPTable measuresTable = PDFCreatorHelper.createFiveColumsTable(arrayWidth, tableTitle, titleFont);
        PDFCreatorHelper.createHeaderFiveColumsTable(measuresTable, myColor, letter, mActivity.getResources().getString(R.string.journal_pdf_measure_description), mActivity.getResources().getString(R.string.journal_pdf_measure_num), mActivity.getResources().getString(R.string.journal_pdf_measure_h), mActivity.getResources().getString(R.string.journal_pdf_measure_l), mActivity.getResources().getString(R.string.journal_pdf_measure_w), contentFontWhite);
        // k is the zero-based row index, passed to every cell helper together with the row count
        // mSize; for three measures k runs 0, 1, 2 with mSize 3.
        int k = 0;
        int mSize = measures.size();
        for (Measure mMeasure : measures) {
            PdfPCell description = PDFCreatorHelper.createCenterStringContentCell(mMeasure.getDescription(), k, mSize, contentFont);
            PdfPCell num = PDFCreatorHelper.createCenterStringContentCell(mMeasure.getNum(), k, mSize, contentFont);
            PdfPCell height = PDFCreatorHelper.createCenterStringContentCell(mMeasure.getHeight(), k, mSize, contentFont);
            PdfPCell length = PDFCreatorHelper.createCenterStringContentCell(mMeasure.getLength(), k, mSize, contentFont);
            PdfPCell width = PDFCreatorHelper.createCenterStringContentCell(mMeasure.getWidth(), k, mSize, contentFont);
            measuresTable.addCell(description);
            measuresTable.addCell(num);
            measuresTable.addCell(height);
            measuresTable.addCell(length);
            measuresTable.addCell(width);
            k++;
        }
        // A separator in the main colour closes the table. setKeepTogether asks iText to move the
        // table to a new page rather than split it, where it fits on one.
        PdfPCell end = PDFCreatorHelper.endTableSeparator(myColor);
        measuresTable.addCell(end);
        measuresTable.setComplete(true);
        measuresTable.setKeepTogether(true);
        return measuresTable;
    }

    /**
     * Three columns in a 4:2:2 ratio: the description takes half the width, and the count and
     * hours take a quarter each.
     */
    private PdfPTable createWorkersTable(BaseColor myColor, String tableTitle, Font titleFont, ArrayList<Worker> workers, Font contentFontWhite, Font contentFont) {
        float[] arrayWidth = new float[]{4, 2, 2};
        PdfPTable workersTable = PDFCreatorHelper.createThreeColumsTable(arrayWidth, tableTitle, titleFont);
        PDFCreatorHelper.createHeaderThreeColumsTable(workersTable, myColor, letter, mActivity.getResources().getString(R.string.journal_pdf_worker_description), mActivity.getResources().getString(R.string.journal_pdf_worker_num), mActivity.getResources().getString(R.string.journal_pdf_worker_hour), contentFontWhite);
        int k = 0;
        int mSize = workers.size();
        for (Worker mWorker : workers) {
            PdfPCell description = PDFCreatorHelper.createCenterStringContentCell(mWorker.getDescription(), k, mSize, contentFont);
            PdfPCell num = PDFCreatorHelper.createCenterStringContentCell(mWorker.getNum(), k, mSize, contentFont);
            PdfPCell hour = PDFCreatorHelper.createCenterStringContentCell(mWorker.getHours(), k, mSize, contentFont);
            workersTable.addCell(description);
            workersTable.addCell(num);
            workersTable.addCell(hour);
            k++;
        }
        PdfPCell end = PDFCreatorHelper.endTableSeparator(myColor);
        workersTable.addCell(end);
        workersTable.setComplete(true);
        workersTable.setKeepTogether(true);
        return workersTable;
    }

    /**
     * Two equal columns (3:3). Each Feedback gives one row, with its note on the left (the helper
     * also receives the image URL) and its image on the right.
     */
    private PdfPTable createTable(BaseColor myColor, String tableTitle, Font titleFont, ArrayList<Feedback> data, Font contentFontWhite, Font contentFont, String column1, String column2) {
        float[] arrayWidth = new float[]{3, 3};
        PdfPTable mTable = PDFCreatorHelper.createTwoColumnsTable(arrayWidth, tableTitle, titleFont);
        PDFCreatorHelper.createHeaderTwoColumsTable(mTable, myColor, letter, column1, column2, contentFontWhite);
        int k = 0;
        int mSize = data.size();
        for (Feedback d : data) {
            PdfPCell c1= PDFCreatorHelper.createStringContentCell(d.getNote(), k, mSize, contentFont,d.getImageCloudUrl());
            mTable.addCell(c1);
            try {
                // If building the image cell throws, a blank text cell takes the right column
                // instead. This keeps each row at two cells, so later notes don't shift into the
                // image column.
                PdfPCell c2 = PDFCreatorHelper.createImageContentCell(d.getImageCloudUrl(), k, mSize, contentFont);
                    mTable.addCell(c2);
            } catch (BadElementException e) {
                e.printStackTrace();
                mTable.addCell(PDFCreatorHelper.createStringContentCell("", k, mSize, contentFont, ""));
            } catch (IOException e) {
                e.printStackTrace();
                mTable.addCell(PDFCreatorHelper.createStringContentCell("", k, mSize, contentFont, ""));
            }
            k++;
        }
        mTable.addCell(PDFCreatorHelper.endTableSeparator(myColor));
        mTable.setComplete(true);
        mTable.setKeepTogether(true);
        return mTable;
    }
}
