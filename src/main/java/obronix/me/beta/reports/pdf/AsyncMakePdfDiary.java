/*
 * Generates a site diary report as a PDF on an AsyncTask. onPreExecute shows the presenter's
 * dialog, doInBackground writes the file at mPath, and onPostExecute either hides the dialog or
 * hands the path to uploadPdf. The background step adds a PDFCreatorHelper footer and header, a
 * two-column summary of place, company, date and weather, and then optional sections for
 * annotations, measures, workers, observations and signatures. createTable serves the three
 * note-and-photo sections, while createMeasuresTable and createWorkersTable build the tabular
 * ones. The fields set in the constructor feed every step.
 */
package obronix.me.beta.reports.pdf;

import obronix.me.beta.R;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.reports.diaryReport.DiaryPresenter;
import obronix.me.beta.reports.diaryReport.model.Diary;
import obronix.me.beta.reports.diaryReport.model.DiaryDetail;
import obronix.me.beta.reports.diaryReport.model.Feedback;
import obronix.me.beta.reports.diaryReport.model.Measure;
import obronix.me.beta.reports.diaryReport.model.WorkerCont;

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
 * Builds the site diary PDF at mPath on a background thread, then passes the path to the presenter
 * for upload. The returned string is empty, or null when the output file could not be opened.
 */
public class AsyncMakePdfDiary extends AsyncTask<ArrayList<ListItem>, Integer, String> {
    /**
     * Host activity; it supplies string resources, is passed to the helpers, and is used to post
     * presenter calls.
     */
    private Activity mActivity;
    private Diary mDiary;
    private DiaryDetail mDiaryDetail;
    private DiaryPresenter mPresenter;
    /**
     * Output file path; doInBackground writes to it and onPostExecute hands the same path to
     * uploadPdf.
     */
    private String mPath;

    /**
     * Letterhead passed to the header, footer and table-header helpers; getMainColor derives the
     * report color from it.
     */
    private LetterheadInfo letter;

    public AsyncMakePdfDiary(LetterheadInfo letter, Activity activity, Diary diary, DiaryDetail diaryDetail, String mPath,
                             DiaryPresenter presenter) {
        this.mActivity = activity;
        this.mDiary = diary;
        this.mDiaryDetail = diaryDetail;
        this.mPresenter = presenter;
        this.mPath = mPath;
        this.letter = letter;
    }

    @Override
    protected String doInBackground(ArrayList<ListItem>... arrayLists) {

        Resources rs = mActivity.getResources();
        BaseFont helvetica = null;
        PdfWriter writer = null;

        try {
            // Embeds the bundled Roboto TTF with ISO-8859-15 encoding; all three fonts below use
            // it, whatever the variable name says.
            helvetica = BaseFont.createFont("res/font/roboto_regular.ttf", "ISO-8859-15", true);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        BaseColor mainColor = PDFCreatorHelper.getMainColor(letter);

        // Sizes are 10 pt bold for titles and the summary, 9 pt bold white for colored header
        // rows, and 8 pt regular for body cells.
        Font font = new Font(helvetica, 10, Font.BOLD, BaseColor.BLACK);
        Font fontBlanco = new Font(helvetica, 9, Font.BOLD, BaseColor.WHITE);
        Font fontBody = new Font(helvetica, 8, Font.NORMAL, BaseColor.BLACK);

        Document document = new Document(PageSize.A4, 36, 36, 72, 72);

        document.addCreationDate();
        document.addAuthor("myOBRONIX");
        document.addCreator("myaedes.com");

        try {
            // The writer has to exist before document.open(). A missing or unwritable path leaves
            // writer null, and the early return then skips all drawing.
            writer=PdfWriter.getInstance(document,new FileOutputStream(mPath));
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (writer == null) {
            return null;
        }


        // The footer is attached to the writer before opening; the last flag is false here, unlike
        // the COVID report's true.
        PDFCreatorHelper.getFooter(mActivity, letter, helvetica, mainColor,writer,false);

        document.open();
        // Any header exception is printed and the body is still written.
        try {
            PDFCreatorHelper.getHeader(mActivity, document, letter, rs.getString(R.string.diary_pdf_title), helvetica, mainColor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The 5:2 grid gives about 71% and 29% of the width. Cells fill row by row: place |
        // weather, then company | date.
        PdfPTable dataTable = new PdfPTable(2);

        try {
            dataTable.setWidths(new float[]{5.0f, 2.0f});
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        dataTable.setSpacingBefore(50.0f);

        PdfPCell celda1 = new PdfPCell(new Phrase(rs.getString(R.string.diary_pdf_place)+" "+mDiaryDetail.getPlace(), font));
        PdfPCell celda2 = new PdfPCell(new Phrase(rs.getString(R.string.diary_pdf_company)+" "+mDiaryDetail.getCompany(), font));
        PdfPCell celda3 = new PdfPCell(new Phrase(rs.getString(R.string.diary_pdf_date)+" "+mDiaryDetail.getDate(), font));
        PdfPCell celda4 = new PdfPCell(new Phrase(rs.getString(R.string.diary_pdf_weather)+" "+mDiaryDetail.getWeather(), font));

        // Weather and date sit bottom-right in the narrow column, while place and company stay
        // left in the wide one.
        celda4.setVerticalAlignment(Element.ALIGN_BOTTOM);
        celda4.setHorizontalAlignment(Element.ALIGN_RIGHT);

        celda3.setVerticalAlignment(Element.ALIGN_BOTTOM);
        celda3.setHorizontalAlignment(Element.ALIGN_RIGHT);
        celda1.setBorder(Rectangle.NO_BORDER);
        celda2.setBorder(Rectangle.NO_BORDER);
        celda3.setBorder(Rectangle.NO_BORDER);
        celda4.setBorder(Rectangle.NO_BORDER);

        try {
            dataTable.addCell(celda1);
            dataTable.addCell(celda4);
            dataTable.addCell(celda2);
            dataTable.addCell(celda3);
            document.add(dataTable);
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        try {
            // Each section is added only when its list has entries, in this fixed order:
            // annotations, measures, workers, observations, signatures.
            if (mDiaryDetail.getAnnotation().size() > 0) {
                document.add(createTable(mainColor, rs.getString(R.string.diary_pdf_annotation), font, mDiaryDetail.getAnnotation(),
                        fontBlanco, fontBody, rs.getString(R.string.diary_pdf_note),
                        rs.getString(R.string.diary_pdf_photo)));
            }

            if (mDiaryDetail.getMeasures().size() > 0) {
                document.add(createMeasuresTable(mainColor, rs.getString(R.string.diary_pdf_measures), font,
                        mDiaryDetail.getMeasures(), fontBlanco, fontBody));
            }

            if (mDiaryDetail.getWorkerConts().size() > 0) {
                document.add(createWorkersTable(mainColor, rs.getString(R.string.diary_pdf_workers),
                        font, mDiaryDetail.getWorkerConts(),
                        fontBlanco, fontBody));
            }

            if (mDiaryDetail.getObservation().size() > 0) {
                // Observations reuse the annotation layout and its note/photo headers.
                document.add(createTable(mainColor, rs.getString(R.string.diary_pdf_observation),
                        font, mDiaryDetail.getObservation(),
                        fontBlanco, fontBody, rs.getString(R.string.diary_pdf_note),
                        rs.getString(R.string.diary_pdf_photo)));
            }

            if (mDiaryDetail.getSigns().size() > 0) {
                // Signatures use the same two-column layout, with name and signature as the
                // headers.
                document.add(createTable(mainColor, rs.getString(R.string.diary_pdf_signs), font, mDiaryDetail.getSigns(),
                        fontBlanco, fontBody, rs.getString(R.string.diary_pdf_sign_name),
                        rs.getString(R.string.diary_pdf_sign)));
            }

        } catch (DocumentException e) {
            e.printStackTrace();
        }

        // Closing writes the finished PDF to mPath; the empty string then signals success to
        // onPostExecute.
        document.close();

        return "";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPresenter.showDialog();
            }
        });
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        int position = values[0];

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (s == null) {
            mPresenter.hideDialog();
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPresenter.uploadPdf(mPath);
            }
        });
    }


    /**
     * Five columns, for description, number, height, length and width, at 4.0:1.0:1.8:2.0:2.0.
     * They sum to 10.8, so the description takes about 37% of the width. Each measure adds five
     * centred cells in header order, and the row index and total are passed with every cell.
     */
    private PdfPTable createMeasuresTable(BaseColor mainColor, String section_title, Font titleFont, ArrayList<Measure> textAndImage, Font fontBlanco, Font fontBody) {

        PdfPTable table = PDFCreatorHelper.createFiveColumsTable(new float[]{4.0f, 1.0f, 1.8f, 2.0f, 2.0f}, section_title, titleFont);

        PDFCreatorHelper.createHeaderFiveColumsTable(table, mainColor, letter,
                mActivity.getResources().getString(R.string.diary_pdf_measure_description),
                mActivity.getResources().getString(R.string.diary_pdf_measure_num),
                mActivity.getResources().getString(R.string.diary_pdf_measure_h),
                mActivity.getResources().getString(R.string.diary_pdf_measure_l),
                mActivity.getResources().getString(R.string.diary_pdf_measure_w),
                fontBlanco);

        int countRow = textAndImage.size();

        for (int i = 0; i < countRow; i++) {
            Measure check = textAndImage.get(i);

            table.addCell(PDFCreatorHelper.createCenterStringContentCell(check.getDescription(), i, countRow, fontBody));
            table.addCell(PDFCreatorHelper.createCenterStringContentCell(check.getNum(), i, countRow, fontBody));
            table.addCell(PDFCreatorHelper.createCenterStringContentCell(check.getHeight(), i, countRow, fontBody));
            table.addCell(PDFCreatorHelper.createCenterStringContentCell(check.getLength(), i, countRow, fontBody));
            table.addCell(PDFCreatorHelper.createCenterStringContentCell(check.getWidth(), i, countRow, fontBody));

        }

        table.addCell(PDFCreatorHelper.endTableSeparator(mainColor));

        table.setComplete(true);
        table.setKeepTogether(true);
        return table;
    }

    /**
     * Three columns at 4:2:2, so the description takes half the width and the number and hours
     * columns a quarter each. Each worker adds three cells in header order, and iText keeps the
     * table on one page when it fits.
     */
    private PdfPTable createWorkersTable(BaseColor mainColor, String section_title, Font titleFont, ArrayList<WorkerCont> textAndImage, Font fontBlanco, Font fontBody) {

        PdfPTable table = PDFCreatorHelper.createThreeColumsTable(new float[]{4.0f, 2.0f, 2.0f}, section_title, titleFont);

        PDFCreatorHelper.createHeaderThreeColumsTable(table, mainColor, letter,
                mActivity.getResources().getString(R.string.diary_pdf_worker_description),
                mActivity.getResources().getString(R.string.diary_pdf_worker_num),
                mActivity.getResources().getString(R.string.diary_pdf_worker_hour),
                fontBlanco);

        int countRow = textAndImage.size();

        for (int i = 0; i < countRow; i++) {
            WorkerCont check = textAndImage.get(i);

            table.addCell(PDFCreatorHelper.createCenterStringContentCell(check.getDescription(), i, countRow, fontBody));
            table.addCell(PDFCreatorHelper.createCenterStringContentCell(check.getNum(), i, countRow, fontBody));
            table.addCell(PDFCreatorHelper.createCenterStringContentCell(check.getHours(), i, countRow, fontBody));

        }

        table.addCell(PDFCreatorHelper.endTableSeparator(mainColor));

        table.setComplete(true);
        table.setKeepTogether(true);
        return table;
    }

    /**
     * Shared by annotations, observations and signatures; only the two column headers differ. Each
     * entry adds its note cell, which is also given the image URL, and then its image cell. If the
     * image load throws, a blank cell fills the slot, so the next entry still starts a new row.
     */
    private PdfPTable createTable(BaseColor mainColor, String section_title, Font titleFont, ArrayList<Feedback> textAndImage, Font fontBlanco, Font fontBody, String col1, String col2) {

        PdfPTable table = PDFCreatorHelper.createTwoColumnsTable(new float[]{3.0f, 3.0f}, section_title, titleFont);

        PDFCreatorHelper.createHeaderTwoColumsTable(table, mainColor, letter, col1, col2, fontBlanco);

        int countRow = textAndImage.size();

        for (int i = 0; i < countRow; i++) {
            Feedback check = textAndImage.get(i);

            table.addCell(PDFCreatorHelper.createStringContentCell(check.getNote(), i, countRow, fontBody, check.getImageCloudUrl()));


            try {
                table.addCell(PDFCreatorHelper.createImageContentCell(check.getImageCloudUrl(), i, countRow, fontBody));
            } catch (BadElementException e) {
                e.printStackTrace();
                table.addCell(PDFCreatorHelper.createStringContentCell("", i, countRow, fontBody, ""));
            } catch (IOException e) {
                e.printStackTrace();
                table.addCell(PDFCreatorHelper.createStringContentCell("", i, countRow, fontBody, ""));
            }

        }

        // The separator row built from the main color closes the section.
        table.addCell(PDFCreatorHelper.endTableSeparator(mainColor));

        table.setComplete(true);
        table.setKeepTogether(true);
        return table;
    }
}
