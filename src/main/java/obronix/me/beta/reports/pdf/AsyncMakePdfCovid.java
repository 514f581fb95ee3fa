/*
 * Generates a COVID checklist inspection report as a PDF on an AsyncTask. onPreExecute shows the
 * presenter's dialog, doInBackground writes the file at mPath, and onPostExecute either hides the
 * dialog or passes the path to uploadPdf. The background step opens an iText document with a
 * PDFCreatorHelper footer and header, then adds a two-column summary of place, inspector and date,
 * eight six-column checklist sections and, when any exist, a signatures table. createTable and
 * createTexAndImageTable build those tables, and setBodyCell and setBodyWithCell style the
 * individual checklist cells. The fields set in the constructor feed every step.
 */
package obronix.me.beta.reports.pdf;

import obronix.me.beta.R;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.reports.CovidReport.ReportCovidPresenter;
import obronix.me.beta.reports.CovidReport.model.CheckObject;
import obronix.me.beta.reports.CovidReport.model.CovidDetail;
import obronix.me.beta.reports.CovidReport.model.TextAndImage;
import obronix.me.beta.reports.inspectionReport.model.Inspection;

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
 * Builds the COVID inspection PDF at mPath on a background thread, then passes the path to the
 * presenter for upload. The returned string is empty, or null when the output file could not be opened.
 */
public class AsyncMakePdfCovid extends AsyncTask<ArrayList<ListItem>, Integer, String> {
    /**
     * Host activity; it supplies string resources, is passed to the header and footer helpers, and
     * is used to post presenter calls.
     */
    private Activity mActivity;
    private Inspection mCovid;
    private CovidDetail mCovidDetail;
    private ReportCovidPresenter mPresenter;
    /**
     * Output file path; doInBackground writes to it and onPostExecute hands it unchanged to
     * uploadPdf.
     */
    private String mPath;

    /**
     * Letterhead passed to each PDFCreatorHelper call that takes one; getMainColor derives the
     * report's main color from it.
     */
    private LetterheadInfo letter;

    public AsyncMakePdfCovid(LetterheadInfo letter, Activity activity, Inspection covid, CovidDetail covidDetail, String mPath,
                             ReportCovidPresenter presenter) {
        this.mActivity = activity;
        this.mCovid = covid;
        this.mCovidDetail = covidDetail;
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
            // Loads the bundled Roboto TTF with ISO-8859-15 encoding and embeds it in the PDF;
            // every Font below is built on this base font despite the variable name.
            helvetica = BaseFont.createFont("res/font/roboto_regular.ttf", "ISO-8859-15", true);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        BaseColor mainColor = PDFCreatorHelper.getMainColor(letter);

        // Three styles: 10 pt bold black for the summary and section titles, 9 pt bold white for
        // the header-row labels, and 8 pt regular black for table bodies.
        Font font = new Font(helvetica, 10, Font.BOLD, BaseColor.BLACK);
        Font fontBlanco = new Font(helvetica, 9, Font.BOLD, BaseColor.WHITE);
        Font fontBody = new Font(helvetica, 8, Font.NORMAL, BaseColor.BLACK);

        // A4 page with 36 pt left and right margins and 72 pt (one inch) top and bottom margins.
        Document document = new Document(PageSize.A4, 36, 36, 72, 72);

        document.addCreationDate();
        document.addAuthor("myOBRONIX");
        document.addCreator("myaedes.com");

        try {
            // iText needs the writer bound to the document before open(). If the file cannot be
            // created, writer stays null and the check below stops before any drawing.
            writer=PdfWriter.getInstance(document,new FileOutputStream(mPath));
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (writer == null) {
            return null;
        }
        // The footer is set up on the writer before the document opens; the last flag is true here
        // and false in the diary report.
        PDFCreatorHelper.getFooter(mActivity, letter, helvetica, mainColor,writer,true);


        document.open();
        // A header failure of any kind is printed and ignored, so the body is still written.
        try {
            PDFCreatorHelper.getHeader(mActivity, document, letter, rs.getString(R.string.covid_pdf_name), helvetica, mainColor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Summary grid of two columns at 5:2, about 71% and 29% of the width. Cells fill row by
        // row: place | blank, then inspector | date.
        PdfPTable dataTable = new PdfPTable(2);

        try {
            dataTable.setWidths(new float[]{5.0f, 2.0f});
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        dataTable.setSpacingBefore(50.0f);

        String lugar=mActivity.getResources().getString(R.string.covid_place)+": "+mCovidDetail.getPlace();
        String inspectedBy=mActivity.getResources().getString(R.string.covid_inspected_by)+": "+mCovidDetail.getCreatedById();

        PdfPCell celda1 = new PdfPCell(new Phrase(lugar, font));
        PdfPCell celda2 = new PdfPCell(new Phrase(inspectedBy, font));
        PdfPCell celda3 = new PdfPCell(new Phrase(mActivity.getResources().getString(R.string.covid_date) + ": " + mCovidDetail.getDate(), font));
        // The empty filler cell leaves place alone on the first row, so the date lands on the
        // second row beside the inspector.
        PdfPCell celdaBlanco = new PdfPCell(new Phrase("", font));

        celdaBlanco.setVerticalAlignment(Element.ALIGN_BOTTOM);
        celdaBlanco.setHorizontalAlignment(Element.ALIGN_RIGHT);

        celda3.setVerticalAlignment(Element.ALIGN_BOTTOM);
        celda3.setHorizontalAlignment(Element.ALIGN_RIGHT);
        celda1.setBorder(Rectangle.NO_BORDER);
        celda2.setBorder(Rectangle.NO_BORDER);
        celda3.setBorder(Rectangle.NO_BORDER);
        celdaBlanco.setBorder(Rectangle.NO_BORDER);

        try {
            dataTable.addCell(celda1);
            dataTable.addCell(celdaBlanco);
            dataTable.addCell(celda2);
            dataTable.addCell(celda3);
            document.add(dataTable);
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        try {
            // Sections 1 to 8 are written in this order even when a list is empty; an empty list
            // gives just the helper-built head and the closing separator.
            document.add(createTable(mainColor, "1.", rs.getString(R.string.section1_title), font, mCovidDetail.getSection1(), fontBlanco, fontBody));
            document.add(createTable(mainColor, "2.", rs.getString(R.string.section2_title), font, mCovidDetail.getSection2(), fontBlanco, fontBody));
            document.add(createTable(mainColor, "3.", rs.getString(R.string.section3_title), font, mCovidDetail.getSection3(), fontBlanco, fontBody));
            document.add(createTable(mainColor, "4.", rs.getString(R.string.section4_title), font, mCovidDetail.getSection4(), fontBlanco, fontBody));

            document.add(createTable(mainColor, "5.", rs.getString(R.string.section5_title), font, mCovidDetail.getSection5(), fontBlanco, fontBody));
            document.add(createTable(mainColor, "6.", rs.getString(R.string.section6_title), font, mCovidDetail.getSection6(), fontBlanco, fontBody));

            document.add(createTable(mainColor, "7.", rs.getString(R.string.section7_title), font, mCovidDetail.getSection7(), fontBlanco, fontBody));

            document.add(createTable(mainColor, "8.", rs.getString(R.string.section8_title), font, mCovidDetail.getSection8(), fontBlanco, fontBody));

            // The signatures section appears only when at least one entry exists.
            if((mCovidDetail.getSigns()).size()>0) {
                document.add(createTexAndImageTable(mainColor, mCovidDetail.getSigns(), rs.getString(R.string.covid_pdf_signs), font, fontBlanco, fontBody, rs.getString(R.string.covid_pdf_sign_name), rs.getString(R.string.covid_pdf_sign)));
            }

        } catch (DocumentException e) {
            e.printStackTrace();
        }

        // Closing flushes the PDF to mPath. The empty string then tells onPostExecute that the
        // file can be uploaded.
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
     * Builds one numbered checklist section with six columns: number, description, C, NC, NA and
     * note. The widths are 0.4:4.0:0.8:0.8:0.8:2.6, which sum to 9.4, so the description gets
     * about 43% of the width. Each item adds exactly six cells in that order, which keeps
     * PdfPTable's row-by-row filling aligned with the header row.
     */
    private PdfPTable createTable(BaseColor mainColor, String seccion, String section_title, Font titleFont, ArrayList<CheckObject> checkedES, Font fontBlanco, Font fontBody) {

        Resources rs = mActivity.getResources();
        PdfPTable table = PDFCreatorHelper.createCheckListCovidColumsTable(new float[]{0.4f, 4.0f,0.8f,0.8f,0.8f,2.6f}, seccion, section_title, titleFont);

        PDFCreatorHelper.createHeaderCheckListCovidColumsTable(table,
                mainColor,letter,
                "", rs.getString(R.string.covid_pdf_ind),
                rs.getString(R.string.covid_pdf_c),
                rs.getString(R.string.covid_pdf_nc),
                rs.getString(R.string.covid_pdf_na),
                rs.getString(R.string.covid_pdf_note),fontBlanco
                );

        int countRow = checkedES.size();

        for (int i = 0; i < countRow; i++) {
            CheckObject check = checkedES.get(i);

            setBodyCell(table, mainColor, Element.ALIGN_CENTER, check.getPosition()+".", fontBody, i, checkedES.size());
            setBodyCell(table,mainColor,Element.ALIGN_LEFT, check.getDescrption()+"", fontBody, i, checkedES.size());

            PdfPCell celdaC;
            PdfPCell celdaNC;
            PdfPCell celdaNA;

            // Appending "" turns the value into text. A null or unexpected value, for example 3,
            // becomes text that matches no branch below, so all three boxes stay blank.
            String valor=check.getValue()+"";

            // "1" marks the C column, "0" the NC column, "2" the NA column
            if(valor.equalsIgnoreCase("1")){
                celdaC=new PdfPCell(new Phrase("X", fontBody));
                celdaNC=new PdfPCell(new Phrase("", fontBody));
                celdaNA=new PdfPCell(new Phrase("", fontBody));
            }else if(valor.equalsIgnoreCase("0")){
                celdaNC=new PdfPCell(new Phrase("X", fontBody));
                celdaC=new PdfPCell(new Phrase("", fontBody));
                celdaNA=new PdfPCell(new Phrase("", fontBody));
            }else if(valor.equalsIgnoreCase("2")){
                celdaNA=new PdfPCell(new Phrase("X", fontBody));
                celdaNC=new PdfPCell(new Phrase("", fontBody));
                celdaC=new PdfPCell(new Phrase("", fontBody));
            }else{
                celdaNA=new PdfPCell(new Phrase("", fontBody));
                celdaNC=new PdfPCell(new Phrase("", fontBody));
                celdaC=new PdfPCell(new Phrase("", fontBody));
            }

            // The C, NC and NA cells go in this fixed order to match the header.
            setBodyWithCell(table,celdaC,mainColor,i,checkedES.size());
            setBodyWithCell(table,celdaNC,mainColor,i,checkedES.size());
            setBodyWithCell(table,celdaNA,mainColor,i,checkedES.size());

            // Concatenation alone would print a null note as "null", so a null note is replaced
            // with an empty string.
            String nota=check.getNote()+"";
            if(check.getNote()==null){
                nota="";
            }

            setBodyCell(table, mainColor,Element.ALIGN_LEFT, nota, fontBody, i, checkedES.size());
        }

        // A closing separator row built from the main color ends the section.
        table.addCell(PDFCreatorHelper.endTableSeparator(mainColor));

        table.setComplete(true);
        // Rows may start on the current page and break across pages instead of moving whole to the
        // next page, so long checklists flow on. Unlike the signature table, this one is not kept
        // together.
        table.setSplitLate(false);
        table.setSplitRows(true);
        return table;
    }

    /**
     * Adds a text cell with the given horizontal alignment, top vertical alignment and padding of
     * 5 pt left and right, 4 pt top and 8 pt bottom.
     */
    private void setBodyCell(PdfPTable table, BaseColor color, int hAling, String text, Font fontBody, int countFor, int countfinal) {

        PdfPCell celdaW1 = new PdfPCell(new Phrase(text, fontBody));

        celdaW1.setHorizontalAlignment(hAling);
        celdaW1.setPaddingLeft(5.0f);
        celdaW1.setPaddingRight(5.0f);
        celdaW1.setPaddingBottom(8.0f);
        celdaW1.setPaddingTop(4.0f);
        celdaW1.setVerticalAlignment(Element.ALIGN_TOP);

        table.addCell(celdaW1);
    }

    /**
     * Styles a prebuilt mark cell: centred, with wider 15 pt side padding than text cells but the
     * same 4 pt top and 8 pt bottom padding, so row heights line up.
     */
    private void setBodyWithCell(PdfPTable table, PdfPCell cell, BaseColor color, int countFor, int countfinal) {

        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPaddingLeft(15.0f);
        cell.setPaddingRight(15.0f);
        cell.setPaddingBottom(8.0f);
        cell.setPaddingTop(4.0f);
        cell.setVerticalAlignment(Element.ALIGN_TOP);

        table.addCell(cell);
    }

    /**
     * Builds the two equal-width signature columns: the note text, then the image from its cloud
     * URL. If the image throws BadElementException or IOException, an empty text cell takes its
     * place, so every entry still adds two cells. keepTogether asks iText to move the whole table
     * to a new page rather than split it, when it fits on one page.
     */
    private PdfPTable createTexAndImageTable(BaseColor mainColor, ArrayList<TextAndImage> textAndImage,String section_title, Font titleFont, Font fontBlanco, Font fontBody, String col1, String col2) {

        PdfPTable table = PDFCreatorHelper.createTwoColumnsTable(new float[]{3.0f, 3.0f}, section_title, titleFont);

        PDFCreatorHelper.createHeaderTwoColumsTable(table, mainColor,letter, col1, col2, fontBlanco);

        int countRow = textAndImage.size();

        for (int i = 0; i < countRow; i++) {
            TextAndImage check = textAndImage.get(i);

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

        table.addCell(PDFCreatorHelper.endTableSeparator(mainColor));

        table.setComplete(true);
        table.setKeepTogether(true);
        return table;
    }



}
