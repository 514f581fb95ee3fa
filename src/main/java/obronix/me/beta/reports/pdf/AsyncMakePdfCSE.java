/*
 * Renders a CSE report to a PDF file with iText on a background thread, then passes the file path
 * to the presenter for upload. The constructor stores the report detail, letterhead, project,
 * output path and presenter, and loads the one base font that every style uses. onPreExecute shows
 * the presenter's dialog. doInBackground writes the whole document: an optional cover, the header,
 * labelled detail lines, a fixed order of sections built by three private table builders, and any
 * attached PDFs. onPostExecute then either hides the dialog on a null result or calls uploadPdf
 * with the same path.
 */
package obronix.me.beta.reports.pdf;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.profile.printSettings.model.PrintSettingModel;
import obronix.me.beta.reports.CSEReport.CSEPresenter;
import obronix.me.beta.reports.CSEReport.model.CSE;
import obronix.me.beta.reports.CSEReport.model.CSEDetail;
import obronix.me.beta.reports.CSEReport.model.TextAndImage;
import obronix.me.beta.reports.CSEReport.model.TextAndText;
import obronix.me.beta.reports.CSEReport.model.TwoTextAndImage;
import obronix.me.beta.reports.pdfAttached.AttachmentsUtil;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.ListItem;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.TabSettings;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormatSymbols;
import java.util.ArrayList;

/**
 * The String result drives onPostExecute: null means the output file could not be opened, and an
 * empty string means the document was written and closed.
 */
public class AsyncMakePdfCSE extends AsyncTask<ArrayList<ListItem>, Integer, String> {

    /**
     * Loaded once in the constructor. Every Font built in doInBackground and the cover, header,
     * footer and two-text cell helpers share it.
     */
    private BaseFont baseFont;
    /**
     * Letterhead settings, which may be null. Null skips the cover page. The value also goes to
     * the color, footer, header and table-header helpers.
     */
    private LetterheadInfo letter;
    private Activity mActivity;
    private CSEPresenter mPresenter;
    private CSE mCSE;
    private CSEDetail mCseDetail;
    /**
     * The FileOutputStream writes the PDF to this path, and onPostExecute passes the same path to
     * uploadPdf.
     */
    private String mPath="";
    /**
     * Read only when the cover page is drawn.
     */
    private Project currentProject;

    public AsyncMakePdfCSE(LetterheadInfo letter, Activity activity, CSE CSE, CSEDetail CseDetail, String pathName, CSEPresenter presenter, Project currentProject) {
        mActivity = activity;
        mCSE = CSE;
        mCseDetail = CseDetail;
        mPresenter = presenter;
        mPath = pathName;
        this.letter = letter;
        this.currentProject = currentProject;
        try {
            // The font is embedded (third argument true) with the ISO-8859-15 encoding. Both
            // exceptions are only logged.
            baseFont = BaseFont.createFont("res/font/roboto_regular.ttf", "ISO-8859-15", true);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(ArrayList<ListItem>... params) {

        PdfPTable t;
        Document document;
        PdfWriter writer;


        Resources resources= mActivity.getResources();
        // One color derived from the letterhead, reused for table headers and every separator.
        BaseColor mainColor=PDFCreatorHelper.getMainColor(letter);

        //ESTILOS
        Font font = new Font(baseFont, 10, Font.BOLD, BaseColor.BLACK);
        // smallBold reaches the table builders through their acumStyle parameter and styles column
        // headers. It is a different font from the local acumStyle below, which styles detail
        // values.
        Font smallBold = new Font(baseFont, 9, Font.BOLD, BaseColor.WHITE);

        // smallFont styles table cell contents and the justified body paragraphs.
        Font smallFont = new Font(baseFont, 8, Font.NORMAL, BaseColor.BLACK);
        Font acumStyle = new Font(baseFont, 10, Font.NORMAL, BaseColor.BLACK);

        // A4 page with 36pt left and right margins and 72pt top and bottom margins.
        document = new Document(PageSize.A4, 36, 36, 72, 72);
        document.addCreationDate();
        document.addAuthor("myOBRONIX");
        document.addCreator("myaedes.com");

        HeaderFooter event = null;
        try {

            // If the file cannot be opened, the method returns null before the document is opened,
            // so no partial file is closed or uploaded.
            writer=PdfWriter.getInstance(document, new FileOutputStream(mPath));

        } catch (DocumentException e1) {
            e1.printStackTrace();
            return null;
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return null;
        }

        // The page event from the footer helper is kept so it can be passed to the attachments
        // helper later.
        event = PDFCreatorHelper.getFooter(mActivity,letter, baseFont,mainColor, writer,false);

        document.open();

        // The cover is drawn only when a letterhead exists and asks for one. Any failure is logged
        // and the report continues without it.
        if(letter!=null && letter.isCoverPage()){
            try {
                PDFCreatorHelper.setInspectionCover(document,writer,mActivity, currentProject, letter, baseFont,mainColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // The default title comes from resources. A CSE title in the print settings replaces
            // it when Util.isStringNull returns false for it.
            String pdfTitle = resources.getString(R.string.cse_pdf_title);

            PrintSettingModel printSettingModel = DataRepository.getInstance().getPrintSettings();
            if(printSettingModel!=null && !Util.isStringNull(printSettingModel.getCse())){
                pdfTitle = printSettingModel.getCse();
            }

            PDFCreatorUtil.getHeader(mActivity, document, letter,
                    pdfTitle, baseFont,mainColor);

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Each detail line is a bold label plus a space, followed by the value. It uses a 325pt
        // tab interval, a 52pt left indent and a spacing after of -3, which pulls the next line
        // closer. A null or empty field leaves the paragraph empty.
        Paragraph date=new Paragraph();
        if (mCseDetail.getDate()!=null && !mCseDetail.getDate().equalsIgnoreCase("")) {
            Chunk chunk_1 = new Chunk(resources.getString(R.string.cse_pdf_date)+" ", font);
            Chunk chunk_2 = new Chunk(mCseDetail.getDate(), acumStyle);
            date.setTabSettings(new TabSettings(325f));
            date.add(chunk_1);
            date.add(chunk_2);
            date.setSpacingAfter(-3);
            date.setIndentationLeft(52);
        }

        Paragraph place=new Paragraph();
        if (mCseDetail.getPlace()!=null && !mCseDetail.getPlace().equalsIgnoreCase("")){
            Chunk chunk_1 = new Chunk(resources.getString(R.string.cse_pdf_place)+" ", font);
            Chunk chunk_2 = new Chunk(mCseDetail.getPlace(), acumStyle);
            place.setTabSettings(new TabSettings(325f));
            place.add(chunk_1);
            place.add(chunk_2);
            place.setSpacingAfter(-3);
            place.setIndentationLeft(52);
        }

        Paragraph customer=new Paragraph();
        if (mCseDetail.getCustomer()!=null && !mCseDetail.getCustomer().equalsIgnoreCase("")){
            Chunk chunk_1 = new Chunk(resources.getString(R.string.cse_pdf_customer)+" ", font);
            Chunk chunk_2 = new Chunk(mCseDetail.getCustomer(), acumStyle);
            customer.setTabSettings(new TabSettings(325f));
            customer.add(chunk_1);
            customer.add(chunk_2);
            customer.setSpacingAfter(-3);
            customer.setIndentationLeft(52);
        }

        Paragraph company=new Paragraph();
        if (mCseDetail.getCompany()!=null && !mCseDetail.getCompany().equalsIgnoreCase("")){
            Chunk chunk_1 = new Chunk(resources.getString(R.string.cse_pdf_company)+" ", font);
            Chunk chunk_2 = new Chunk(mCseDetail.getCompany(), acumStyle);
            company.setTabSettings(new TabSettings(325f));
            company.add(chunk_1);
            company.add(chunk_2);
            company.setSpacingAfter(-3);
            company.setIndentationLeft(52);
        }

        Paragraph inspectorName=new Paragraph();
        // Unlike the four checks above, this one relies on Util.isStringNull instead of an
        // explicit null and empty-string test.
        if (!Util.isStringNull(mCseDetail.getInspectorName())){
            Chunk chunk_1 = new Chunk(resources.getString(R.string.cse_pdf_inspected_by)+" ", font);
            Chunk chunk_2 = new Chunk(mCseDetail.getInspectorName(), acumStyle);
            inspectorName.setTabSettings(new TabSettings(325f));
            inspectorName.add(chunk_1);
            inspectorName.add(chunk_2);
            inspectorName.setSpacingAfter(-3);
            inspectorName.setIndentationLeft(52);
        }

        try {
            // All five paragraphs are added in this fixed order, including empty ones, which
            // contribute no text.
            document.add(date);
            document.add(place);
            document.add(customer);
            document.add(company);
            document.add(inspectorName);
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        try {

            // There are two layouts. When all seven lists are empty, every section is emitted with
            // only its header row and separator. Otherwise only the non-empty sections appear,
            // while the intro text, the closing texts and the separators around them always
            // appear. For example, with two observations and nothing else, the else branch prints
            // the observations table and bodyText_4 but no presents table.
            if(mCseDetail.getPresents().size()==0 && mCseDetail.getCustomerPresents().size()==0 && mCseDetail.getDelegates().size()==0
                    && mCseDetail.getProductions().size()==0 && mCseDetail.getFoundThat().size()==0
                    && mCseDetail.getObservations().size()==0 && mCseDetail.getSigns().size()==0){

                // Every list in this branch is empty, so each builder's row loop adds nothing.
                t = createTexAndTextTable(mainColor,mCseDetail.getPresents(),resources.getString(R.string.cse_pdf_presents),
                        false,font,smallBold,smallFont,resources.getString(R.string.cse_pdf_name), resources.getString(R.string.cse_pdf_role));

                document.add(t);

                // The intro sentence is assembled from the detail's date and hour by getFirstText.
                PdfPTable textFirstBody = PDFCreatorHelper.writeText(getFirstText(resources),smallFont, Element.ALIGN_JUSTIFIED);

                document.add(textFirstBody);
                document.add(PDFCreatorHelper.endTableSeparator(mainColor));

                t = createTexAndTextTable(mainColor,mCseDetail.getCustomerPresents(),
                        resources.getString(R.string.cse_pdf_customer_presents),false,font,smallBold,smallFont,resources.getString(R.string.cse_pdf_name), resources.getString(R.string.cse_pdf_role));
                document.add(t);
                // Passing true makes the builder render this body-text title as small justified
                // text instead of a bold left-aligned heading.
                t = createTexAndTextTable(mainColor,mCseDetail.getDelegates(),resources.getString(R.string.cse_pdf_bodyText_2),true,font,smallBold,smallFont,resources.getString(R.string.cse_pdf_delegate),resources.getString(R.string.cse_pdf_firm));
                document.add(t);
                t = createTexAndTextTable(mainColor,mCseDetail.getProductions(),resources.getString(R.string.cse_pdf_bodyText_3),true,font,smallBold,smallFont,resources.getString(R.string.cse_pdf_production),resources.getString(R.string.cse_pdf_description));
                document.add(t);

                t = createTwoTextAndImageTable(mainColor,mCseDetail.getFoundThat(),resources.getString(R.string.cse_pdf_found_that),
                        font,smallBold,smallFont,resources.getString(R.string.cse_pdf_object),resources.getString(R.string.cse_pdf_description));
                document.add(t);

                // Passing cse_num as the first column name makes createTexAndTextTable use the
                // narrow 1:5 column widths.
                t = createTexAndTextTable(mainColor,mCseDetail.getObservations(),resources.getString(R.string.cse_pdf_observation),
                        false,font,smallBold,smallFont,resources.getString(R.string.cse_num), resources.getString(R.string.cse_pdf_description));
                document.add(t);
                textFirstBody = PDFCreatorHelper.writeText(resources.getString(R.string.cse_pdf_bodyText_4),smallFont, Element.ALIGN_JUSTIFIED);
                document.add(textFirstBody);

                textFirstBody = PDFCreatorHelper.writeText(resources.getString(R.string.cse_pdf_bodyText_6_1),smallFont, Element.ALIGN_JUSTIFIED);
                document.add(textFirstBody);

                document.add(PDFCreatorHelper.endTableSeparator(mainColor));

                // String concatenation renders a null end hour or date as the text null.
                textFirstBody = PDFCreatorHelper.writeText(resources.getString(R.string.cse_pdf_bodyText_6_2)+" "+
                                mCseDetail.getEndHour()+" "+resources.getString(R.string.cse_pdf_bodyText_6_3)+" "+
                                mCseDetail.getDate(),smallFont,Element.ALIGN_JUSTIFIED);
                document.add(textFirstBody);

                t = createTexAndImageTable(mainColor,mCseDetail.getSigns(),resources.getString(R.string.cse_pdf_signs),font,smallBold,smallFont,resources.getString(R.string.cse_pdf_sign_name),resources.getString(R.string.cse_pdf_sign));
                document.add(t);

                document.add(PDFCreatorHelper.endTableSeparator(mainColor));
            }else{
                if (mCseDetail.getPresents().size()>0) {
                    t = createTexAndTextTable(mainColor,mCseDetail.getPresents(), resources.getString(R.string.cse_pdf_presents),
                            false,font,smallBold,smallFont,resources.getString(R.string.cse_pdf_name), resources.getString(R.string.cse_pdf_role));
                    document.add(t);
                }
                // The intro sentence and separator are written even when there are no presents.
                PdfPTable textFirstBody = PDFCreatorHelper.writeText(getFirstText(resources),smallFont, Element.ALIGN_JUSTIFIED);
                document.add(textFirstBody);
                document.add(PDFCreatorHelper.endTableSeparator(mainColor));

                if (mCseDetail.getCustomerPresents().size()>0) {
                    t = createTexAndTextTable(mainColor,mCseDetail.getCustomerPresents(),
                            resources.getString(R.string.cse_pdf_customer_presents),
                            false,font,smallBold,smallFont,resources.getString(R.string.cse_pdf_name), resources.getString(R.string.cse_pdf_role));
                    document.add(t);
                }

                if (mCseDetail.getDelegates().size()>0) {
                    t = createTexAndTextTable(mainColor,mCseDetail.getDelegates(), resources.getString(R.string.cse_pdf_bodyText_2),
                            true,font,smallBold,smallFont,resources.getString(R.string.cse_pdf_delegate), resources.getString(R.string.cse_pdf_firm));
                    document.add(t);
                }
                if (mCseDetail.getProductions().size()>0) {
                    t = createTexAndTextTable(mainColor,mCseDetail.getProductions(), resources.getString(R.string.cse_pdf_bodyText_3),
                            true,font,smallBold,smallFont,resources.getString(R.string.cse_pdf_production), resources.getString(R.string.cse_pdf_description));
                    document.add(t);
                }
                if (mCseDetail.getFoundThat().size()>0) {
                    t = createTwoTextAndImageTable(mainColor,mCseDetail.getFoundThat(), resources.getString(R.string.cse_pdf_found_that),
                            font,smallBold,smallFont,resources.getString(R.string.cse_pdf_object),resources.getString(R.string.cse_pdf_description));
                    document.add(t);
                }
                if (mCseDetail.getObservations().size()>0) {
                    t = createTexAndTextTable(mainColor,mCseDetail.getObservations(), resources.getString(R.string.cse_pdf_observation),
                            false,font,smallBold,smallFont,resources.getString(R.string.cse_num), resources.getString(R.string.cse_pdf_description));
                    document.add(t);
                    // Here bodyText_4 follows the observations only when some exist, whereas the
                    // empty layout always prints it.
                    textFirstBody = PDFCreatorHelper.writeText(resources.getString(R.string.cse_pdf_bodyText_4),smallFont, Element.ALIGN_JUSTIFIED);
                    document.add(textFirstBody);
                }

                textFirstBody = PDFCreatorHelper.writeText(resources.getString(R.string.cse_pdf_bodyText_6_1),smallFont, Element.ALIGN_JUSTIFIED);
                document.add(textFirstBody);

                document.add(PDFCreatorHelper.endTableSeparator(mainColor));

                textFirstBody = PDFCreatorHelper.writeText(resources.getString(R.string.cse_pdf_bodyText_6_2)+" "+
                        mCseDetail.getEndHour()+" "+resources.getString(R.string.cse_pdf_bodyText_6_3)+" "+
                        mCseDetail.getDate(),smallFont,Element.ALIGN_JUSTIFIED);
                document.add(textFirstBody);
                // The signatures table and its trailing separator appear only when at least one
                // signature exists.
                if (mCseDetail.getSigns().size()>0) {
                    t = createTexAndImageTable(mainColor,mCseDetail.getSigns(), resources.getString(R.string.cse_pdf_signs),
                            font, smallBold, smallFont, resources.getString(R.string.cse_pdf_sign_name), resources.getString(R.string.cse_pdf_sign));
                    document.add(t);
                    document.add(PDFCreatorHelper.endTableSeparator(mainColor));
                }
            }

        } catch (DocumentException e) {
            e.printStackTrace();
        }

        // Attachments are appended after all report content and before close(). An IOException
        // here closes the document and is rethrown unchecked, so the task fails and the file
        // without its attachments is not uploaded.
        if(mCseDetail.getPdfAttached().size() > 0){
            try {
                AttachmentsUtil.addPdfAttached(mCseDetail.getPdfAttached(),writer,document,event);
            } catch (IOException e) {
                document.close();
                throw new RuntimeException(e);
            }
        }

        // Closing the document finishes the PDF and closes its output stream.
        document.close();

        return "";
    }

    /**
     * Builds the intro sentence by splitting the date on "/". It uses the third field, then the
     * month name, then the first field, then the hour, each joined by bodyText_1 resource pieces.
     */
    private String getFirstText(Resources resources) {
        String dateText = mCseDetail.getDate();
        // A null date yields zero parts, so indexing fails and falls into the catch below.
        String[] parts = dateText != null ? dateText.split("/") : new String[0];
        String part1 = "";
        String part2 = "";
        String monthName="";
        try {
            part1=parts[0];
            // The month field is a 1-based number mapped to a name in the default locale. A field
            // of 3 gives index 2, the third month name. A non-numeric or out-of-range value
            // throws.
            monthName = new DateFormatSymbols().getMonths()[Integer.parseInt(parts[1])-1];
            part2=parts[2];
        } catch (Exception e) {
            part1 = "";
            monthName = "";
        }
        String firstText = resources.getString(R.string.cse_pdf_bodyText_1_1) + " " + part2 + resources.getString(R.string.cse_pdf_bodyText_1_2) + " " + monthName + resources.getString(R.string.cse_pdf_bodyText_1_3) + " " + part1
                + resources.getString(R.string.cse_pdf_bodyText_1_4) + " " + mCseDetail.getHour() + resources.getString(R.string.cse_pdf_bodyText_1_5);
        return firstText;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPresenter.showDialog();
            }
        });
    }

    @Override
    protected void onProgressUpdate(final Integer... percent) {
        super.onProgressUpdate(percent);
        percent[0].intValue();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // This runs only after doInBackground has closed the document, so the uploaded file is
        // complete. A null result means the output file could not be created, so the dialog is
        // hidden and nothing is uploaded.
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
     * Wraps a title row and a two-column pairs table in a one-column outer table marked
     * keep-together. Each TextAndText adds one row with its first and second text. An empty list
     * yields the title, the header row and the separator.
     */
    private PdfPTable createTexAndTextTable(BaseColor mainColor, ArrayList<TextAndText> pairs, String titleTable, boolean endSeparator, Font titleTableFont,Font acumStyle,Font pairStyle, String firstColumnName,String secondColumnName) {
        String pair_1 = null,pair_2 = null;

        PdfPTable table = new PdfPTable(1);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        PdfPTable tableTitle=null;

        // The flag picks the title style: true uses the small justified pair style, and false uses
        // the bold heading font aligned left.
        if (endSeparator) {
            tableTitle=PDFCreatorHelper.writeText(titleTable, pairStyle, Element.ALIGN_JUSTIFIED);
        } else {
            tableTitle = PDFCreatorHelper.writeText(titleTable, titleTableFont, Element.ALIGN_LEFT);
        }

        PdfPTable tablePairs = new PdfPTable(2);
        tablePairs.setSpacingBefore(5);
        int end=0;

        try {
            Resources resources= mActivity.getResources();

            // A first column named cse_num gets the widths 1:5, a narrow number column and a wide
            // description. Any other name gets equal widths.
            if(resources.getString(R.string.cse_num).equalsIgnoreCase(firstColumnName)){
                tablePairs.setWidths(new float[]{1, 5});
            } else{
                tablePairs.setWidths(new float[]{3, 3});
            }

        } catch (DocumentException e1) {
            e1.printStackTrace();
        }
        // The single header row repeats on each page the table spans. Rows are not split across
        // pages. Marking the table incomplete while rows are added and complete afterwards follows
        // iText's pattern for tables built in steps.
        tablePairs.setHeaderRows(1);
        tablePairs.setSplitRows(false);
        tablePairs.setComplete(false);

        PDFCreatorHelper.createHeaderTwoColumsTable(tablePairs, mainColor, this.letter, firstColumnName, secondColumnName,acumStyle);

        end=pairs.size();
        for(int i = 0; i <end ; i++){
            pair_1 = pairs.get(i).getFirstText();
            pair_2 = pairs.get(i).getSecondText();
            // Each cell receives its row index and the row count alongside its text.
            tablePairs.addCell(PDFCreatorHelper.createCenterStringContentCell(pair_1,i,end,pairStyle));
            tablePairs.addCell(PDFCreatorHelper.createCenterStringContentCell(pair_2,i,end,pairStyle));
        }

        // A colored separator closes the rows before the table is marked complete.
        tablePairs.addCell(PDFCreatorHelper.endTableSeparator(mainColor));

        tablePairs.setComplete(true);

        table.addCell(tableTitle);
        table.addCell(tablePairs);

        table.setComplete(true);
        table.setKeepTogether(true);

        return table;
    }

    /**
     * Builds the text-and-image table. The header labels are chosen by matching the title against
     * cse_pdf_signs: the given column names on a match, note and photo otherwise.
     */
    private PdfPTable createTexAndImageTable(BaseColor mainColor,ArrayList<TextAndImage> pairs, String titleTable, Font titleTableFont,Font acumStyle,Font pairStyle, String firstColumnName,String secondColumnName ){

        // The helper returns a titled two-column table with equal widths, and the header row goes
        // in next.
        PdfPTable tablePairs = PDFCreatorHelper.createTwoColumnsTable(new float[]{3, 3},titleTable,titleTableFont);

        if(titleTable.equalsIgnoreCase((mActivity.getResources()).getString(R.string.cse_pdf_signs))){
            PDFCreatorHelper.createHeaderTwoColumsTable(tablePairs, mainColor, this.letter, firstColumnName, secondColumnName, acumStyle);
        }else{
            PDFCreatorHelper.createHeaderTwoColumsTable(tablePairs, mainColor, this.letter, (mActivity.getResources()).getString(R.string.inspection_pdf_note),(mActivity.getResources()).getString(R.string.inspection_pdf_photo),acumStyle);
        }

        int end=pairs.size();
        for(int i = 0; i < end; i++){
            TextAndImage texAndImage = pairs.get(i);
            // The note cell also receives the image URL along with the row index and count.
            PdfPCell textCell = PDFCreatorHelper.createStringContentCell(texAndImage.getNote(), i, end,pairStyle,texAndImage.getImageCloudUrl());
            tablePairs.addCell(textCell);
            // If an image fails to load, the error is logged and an empty cell keeps the row
            // whole.
            try {
                PdfPCell imageRow = PDFCreatorHelper.createImageContentCell(texAndImage.getImageCloudUrl(),i,end,pairStyle);
                tablePairs.addCell(imageRow);
            } catch (BadElementException e) {
                e.printStackTrace();
                tablePairs.addCell(PDFCreatorHelper.createStringContentCell("", i, end, pairStyle, ""));
            } catch (IOException e) {
                e.printStackTrace();
                tablePairs.addCell(PDFCreatorHelper.createStringContentCell("", i, end, pairStyle, ""));
            }
        }
        // As in the other builders, a separator follows the last row before the table is completed
        // and marked keep-together.
        tablePairs.addCell(PDFCreatorHelper.endTableSeparator(mainColor));

        tablePairs.setComplete(true);
        tablePairs.setKeepTogether(true);
        return tablePairs;
    }

    /**
     * Builds a titled two-column table in which each TwoTextAndImage row puts both texts into one
     * left cell, built with the shared base font, and its image into the right cell. It is used
     * for the found-that section, with object and description headers.
     */
    private PdfPTable createTwoTextAndImageTable(BaseColor mainColor, ArrayList<TwoTextAndImage> pairs, String titleTable, Font titleTableFont,Font acumStyle,Font pairStyle, String firstColumnName,String secondColumnName ){

        String text_name = null,text_role=null,imageUrl=null;
        PdfPTable tablePairs = PDFCreatorHelper.createTwoColumnsTable(new float[]{3, 3},titleTable,titleTableFont);

        PDFCreatorHelper.createHeaderTwoColumsTable(tablePairs, mainColor, this.letter, firstColumnName, secondColumnName,acumStyle);

        int end=pairs.size();
        for(int i = 0; i <end ; i++){
            text_name = pairs.get(i).getFirstText();
            text_role = pairs.get(i).getSecondText();
            imageUrl = pairs.get(i).getImageCloudUrl();

            PdfPCell image = PDFCreatorHelper.createTwoStringContentCell(text_name,text_role,i,end,baseFont,pairStyle,imageUrl);
            tablePairs.addCell(image);

            // Each row needs exactly two cells. An empty cell stands in for an image that cannot
            // be loaded, so later rows do not shift into the wrong columns.
            try {
                PdfPCell imageRow = PDFCreatorHelper.createImageContentCell(imageUrl,i,end,pairStyle);
                tablePairs.addCell(imageRow);
            } catch (BadElementException e) {
                e.printStackTrace();
                tablePairs.addCell(PDFCreatorHelper.createStringContentCell("", i, end, pairStyle, ""));
            } catch (IOException e) {
                e.printStackTrace();
                tablePairs.addCell(PDFCreatorHelper.createStringContentCell("", i, end, pairStyle, ""));
            }
        }
        // The table ends with the colored separator and is then marked complete and keep-together.
        tablePairs.addCell(PDFCreatorHelper.endTableSeparator(mainColor));

        tablePairs.setComplete(true);
        tablePairs.setKeepTogether(true);
        return tablePairs;
    }
}
