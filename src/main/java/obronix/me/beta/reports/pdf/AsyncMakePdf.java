/*
 * Builds an inspection report PDF on a background thread and hands the finished file to the
 * presenter for upload. The constructor only stores the letterhead, inspection data, output path,
 * presenter and project. Execution then runs onPreExecute, which shows the presenter's dialog, and
 * doInBackground, which writes the PDF to mPath. Last comes onPostExecute, which hides the dialog
 * on failure or uploads mPath. doInBackground writes, in order, an optional cover, a header, the
 * date, place and inspected-by lines, section tables for inspectors, found-that items, comments,
 * attachments and signatures, and finally the attached PDFs. The three private table builders
 * share the letterhead field and the fonts and colour that doInBackground creates.
 */
package obronix.me.beta.reports.pdf;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.profile.printSettings.model.PrintSettingModel;
import obronix.me.beta.reports.inspectionReport.ReportPresenter;
import obronix.me.beta.reports.inspectionReport.model.Feedback;
import obronix.me.beta.reports.inspectionReport.model.Inspection;
import obronix.me.beta.reports.inspectionReport.model.InspectionDetail;
import obronix.me.beta.reports.inspectionReport.model.Inspector;
import obronix.me.beta.reports.pdf.model.RawObject;
import obronix.me.beta.reports.pdf.model.SeparateObject;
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
import com.itextpdf.text.Font;
import com.itextpdf.text.ListItem;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.TabSettings;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/*
* Class that manages the creation of a Report PDF
* in background
* */
public class AsyncMakePdf extends AsyncTask<ArrayList<ListItem>, Integer, String> {

    /**
     * Supplies the string resources for every label and posts the dialog and upload calls; it is
     * read from the background thread as well.
     */
    private Activity mActivity;
    private ReportPresenter mPresenter;
    /**
     * Target file for the PdfWriter and also the path handed to uploadPdf; the string returned by
     * doInBackground is only a success flag, not this path.
     */
    private String mPath;
    private Inspection mInspection;
    private InspectionDetail mInspectionDetail;
    /**
     * May be null; doInBackground checks for null before reading the cover and certification
     * settings, and the helpers receive it as it is.
     */
    private LetterheadInfo letter;
    /**
     * Read only when the cover page is written.
     */
    private Project currentProject;

    /**
     * Stores references only; no inspection data is read until doInBackground runs.
     */
    public AsyncMakePdf(final LetterheadInfo letter,
                        final Activity activity,
                        final Inspection inspection,
                        final InspectionDetail inspectionDetail,
                        final String path,
                        final ReportPresenter reportPresenter,
                        final Project project
    ) {

        mActivity = activity;
        mInspection = inspection;
        mInspectionDetail = inspectionDetail;
        mPresenter = reportPresenter;
        mPath = path;
        this.letter = letter;
        this.currentProject = project;

    }

    /**
     * All content comes from the fields; the result is null when the output file cannot be opened
     * and an empty string once the document has been closed.
     */
    @Override
    protected String doInBackground(ArrayList<ListItem>... params) {

        Resources mResources = mActivity.getResources();
        PdfWriter writer = null;
        BaseFont mBaseFont = null;

        try {
            String resource="res/font/roboto_regular.ttf";
            // Loads the embedded font from the classpath with the single-byte ISO-8859-15
            // encoding, so text is limited to the characters that encoding covers.
            mBaseFont = BaseFont.createFont(resource, "ISO-8859-15", BaseFont.EMBEDDED);
        } catch (IOException e) {
            // On failure mBaseFont stays null, every Font below is built from that null base font,
            // and the run carries on.
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        // The letterhead-derived colour is passed to the headers, section headers and table
        // separators.
        BaseColor mLetterheadColor = PDFCreatorHelper.getMainColor(letter);

        // Sizes run from 10 for section titles and values down to 5 for the creator and timestamp
        // text; the white bold font is the one passed for header rows.
        Font fontTitle = new Font(mBaseFont, 10, Font.BOLD, BaseColor.BLACK);
        Font fontContent = new Font(mBaseFont, 10, Font.NORMAL, BaseColor.BLACK);
        Font fontHeaderTitle = new Font(mBaseFont, 9, Font.BOLD, BaseColor.WHITE);
        Font fontHeaderNormal = new Font(mBaseFont, 8, Font.NORMAL, BaseColor.BLACK);
        Font fontImages = new Font(mBaseFont, 5, Font.NORMAL, BaseColor.BLACK);

        // Inicializamos nuestro documento
        com.itextpdf.text.Document mDocument = new com.itextpdf.text.Document(PageSize.A4, 36, 36, 72, 72);

        // The page is A4 with 36-point side margins and 72-point top and bottom margins; metadata
        // is set here because iText records it only before the document is opened.
        mDocument.addCreationDate();
        mDocument.addAuthor("myOBRONIX");
        mDocument.addCreator("myaedes.com");

        try {
            // If the file cannot be created, writer stays null and the task stops below.
            writer = PdfWriter.getInstance(mDocument,
                    new FileOutputStream(mPath));

        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // With no writer nothing can be written, so null is returned and onPostExecute just hides
        // the dialog.
        if (writer == null) {
            return null;
        }

        // The footer is built from the writer before the document opens and is passed again to the
        // attachment step at the end.
        HeaderFooter mFooter = PDFCreatorHelper.getFooter(mActivity, letter, mBaseFont, mLetterheadColor, writer, false);

        // Must come after getInstance and the metadata calls; every add below needs an open
        // document.
        mDocument.open();

        //Covert Letterhead
        if (letter != null && letter.isCoverPage()) {
            // The cover is written only when a letterhead exists and asks for one; any exception
            // is logged and the report continues without it.
            try {
                PDFCreatorHelper.setInspectionCover(mDocument, writer, mActivity, currentProject, letter , mBaseFont, mLetterheadColor);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        //Adding header
        try {
            // The resource title is the default; a non-empty inspection title from the stored
            // print settings replaces it.
            String pdfTitle = mResources.getString(R.string.inspection_pdf_title);
            PrintSettingModel printSettingModel = DataRepository.getInstance().getPrintSettings();
            if (printSettingModel != null && !Util.isStringNull(printSettingModel.getInspection())) {
                pdfTitle = printSettingModel.getInspection();
            }
            PDFCreatorUtil.getHeader(mActivity, mDocument, letter, pdfTitle, mBaseFont, mLetterheadColor);
        } catch(Exception e) {
            e.printStackTrace();
        }

        PdfPTable mRawTable, mRawTableInspectors;

        mRawTable = new PdfPTable(1);
        try {
            mRawTable.setWidths(new float[]{5});
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        mRawTable.setSpacingBefore(20);

        //Building Date
        Chunk cDateTitle = new Chunk(mResources.getString(R.string.inspection_pdf_date) + " ", fontTitle);
        // Each of the three info lines is a bold label chunk plus a value chunk, indented 52
        // points, with spacing after of -3 to pull the lines closer together.
        Chunk cDateContent = new Chunk(mInspectionDetail.getDate(), fontContent);
        Paragraph mDate = new Paragraph();
        // One TabSettings instance is shared by all three paragraphs.
        TabSettings tabSettings = new TabSettings(325);
        mDate.setTabSettings(tabSettings);
        mDate.add(cDateTitle);
        mDate.add(cDateContent);
        mDate.setSpacingAfter(-3);
        mDate.setIndentationLeft(52);

        //Building Place
        Chunk cPlaceTitle = new Chunk(mResources.getString(R.string.inspection_pdf_place) + " ", fontTitle);
        Chunk cPlaceContent = new Chunk(mInspectionDetail.getPlace(), fontContent);
        Paragraph mPlace = new Paragraph();
        mPlace.setTabSettings(tabSettings);
        mPlace.add(cPlaceTitle);
        mPlace.add(cPlaceContent);
        mPlace.setSpacingAfter(-3);
        mPlace.setIndentationLeft(52);

        //Building InspectedBy
        Chunk cInspectedByTitle = new Chunk(mResources.getString(R.string.inspection_pdf_inspected_by) + " ", fontTitle);
        Chunk cInspectedByContent = new Chunk(mInspectionDetail.getInspectedBy(), fontContent);
        Paragraph mInspectedBy = new Paragraph();
        mInspectedBy.setTabSettings(tabSettings);
        mInspectedBy.add(cInspectedByTitle);
        mInspectedBy.add(cInspectedByContent);
        mInspectedBy.setSpacingAfter(-3);
        mInspectedBy.setIndentationLeft(52);

        try {
            // If any of these adds fails, the exception is logged and the remaining info lines are
            // skipped.
            mDocument.add(mDate);
            mDocument.add(mPlace);
            mDocument.add(mInspectedBy);

        } catch (DocumentException e) {
            e.printStackTrace();
        }

        // The certification flag defaults to false without a letterhead; when true, text cells get
        // the creator name and timestamp appended.
        Boolean mIsFirma = false;
        if (letter != null) {
            mIsFirma = letter.isPdfCertification();
        }

        try {

            // These two labels head the two columns of every found-that, comment and attachment
            // table.
            String strNotes = mResources.getString(R.string.inspection_pdf_note);
            String strPhoto = mResources.getString(R.string.inspection_pdf_photo);

            //When are no Inspector nor Other Details
            if (mInspectionDetail.getInspectors().size() == 0 &&
                    mInspectionDetail.getFoundThat().size() == 0 &&
                    mInspectionDetail.getComments().size() == 0 &&
                    mInspectionDetail.getAttachments().size() == 0 &&
                    mInspectionDetail.getSigns().size() == 0) {

                // When every list is empty, all five sections are still written: the inspector and
                // signature tables get only their title and header, and the other three sections
                // go through createTable with empty lists.
                mRawTableInspectors = createTableInspectors(mIsFirma, mLetterheadColor,
                        mResources.getString(R.string.inspection_pdf_inspectors),
                        fontTitle,
                        mInspectionDetail.getInspectors(),
                        fontHeaderTitle,
                        fontHeaderNormal,
                        fontImages);

                mDocument.add(mRawTableInspectors);

                String fountThatString = mResources.getString(R.string.inspection_pdf_foundThat);
                ArrayList<Feedback> feedbacks = mInspectionDetail.getFoundThat();
                Document doc = mDocument;
                createTable(doc, mIsFirma, mLetterheadColor, fountThatString, fontTitle, feedbacks, fontHeaderTitle, fontHeaderNormal,
                        strNotes, strPhoto, fontImages);
                createTable(doc, mIsFirma, mLetterheadColor,
                        mResources.getString(R.string.inspection_pdf_comments),
                        fontTitle,
                        mInspectionDetail.getComments(),
                        fontHeaderTitle,
                        fontHeaderNormal,
                        strNotes,
                        strPhoto,
                        fontImages);

                createTable(doc, mIsFirma, mLetterheadColor,
                        mResources.getString(R.string.inspection_pdf_attachments),
                        fontTitle,
                        mInspectionDetail.getAttachments(),
                        fontHeaderTitle,
                        fontHeaderNormal,
                        strNotes,
                        strPhoto,
                        fontImages);

                mDocument.add(createTableFewSigns(mIsFirma, mLetterheadColor,
                        mResources.getString(R.string.inspection_pdf_signs),
                        fontTitle,
                        mInspectionDetail.getSigns(),
                        fontHeaderTitle,
                        fontHeaderNormal,
                        mResources.getString(R.string.inspection_pdf_sign_name),  mResources.getString(R.string.inspection_pdf_sign), fontImages));


            } else {

                // Otherwise only the non-empty sections are written, in the same order as above.
                if (mInspectionDetail.getInspectors().size() != 0) {

                    mRawTableInspectors = createTableInspectors(mIsFirma, mLetterheadColor,
                            mResources.getString(R.string.inspection_pdf_inspectors),
                            fontTitle,
                            mInspectionDetail.getInspectors(),
                            fontHeaderTitle,
                            fontHeaderNormal,
                            fontImages);

                    mDocument.add(mRawTableInspectors);

                }

                if (mInspectionDetail.getFoundThat().size() != 0) {

                    createTable(mDocument, mIsFirma, mLetterheadColor,
                            mResources.getString(R.string.inspection_pdf_foundThat),
                            fontTitle,
                            mInspectionDetail.getFoundThat(),
                            fontHeaderTitle,
                            fontHeaderNormal,
                            strNotes,
                            strPhoto,
                            fontImages);

                }

                if (mInspectionDetail.getComments().size() != 0) {

                    createTable(mDocument, mIsFirma, mLetterheadColor,
                            mResources.getString(R.string.inspection_pdf_comments),
                            fontTitle,
                            mInspectionDetail.getComments(),
                            fontHeaderTitle,
                            fontHeaderNormal,
                            strNotes,
                            strPhoto,
                            fontImages);

                }

                if (mInspectionDetail.getAttachments().size() != 0) {

                    createTable(mDocument, mIsFirma, mLetterheadColor,
                            mResources.getString(R.string.inspection_pdf_attachments),
                            fontTitle,
                            mInspectionDetail.getAttachments(),
                            fontHeaderTitle,
                            fontHeaderNormal,
                            strNotes,
                            strPhoto,
                            fontImages);
                }

                if (mInspectionDetail.getSigns().size()>0) {
                    // Three or more signatures go to addSignatures after conversion to RawObject;
                    // one or two use the two-column table, so for example two signatures take the
                    // else branch.
                    if (mInspectionDetail.getSigns().size()>2) {
                        //many
                        ArrayList<RawObject> rawObjects = new ArrayList<>();
                        for (Feedback feedback: mInspectionDetail.getSigns()) {
                            RawObject rawObject = new RawObject(feedback.getNote(), feedback.getImageCloudUrl(), feedback.getCreatorName(), feedback.getTimestamp());
                            rawObjects.add(rawObject);
                        }
                        PDFCreatorUtil.addSignatures(mDocument, rawObjects, "",
                                mResources.getString(R.string.inspection_pdf_signs), mLetterheadColor, letter, mIsFirma,
                                fontHeaderTitle, fontTitle, fontHeaderNormal, fontImages);
                    } else {
                        //few
                        mDocument.add(createTableFewSigns(mIsFirma, mLetterheadColor,
                                mResources.getString(R.string.inspection_pdf_signs),
                                fontTitle,
                                mInspectionDetail.getSigns(),
                                fontHeaderTitle,
                                fontHeaderNormal,
                                mResources.getString(R.string.inspection_pdf_sign_name),  mResources.getString(R.string.inspection_pdf_sign), fontImages));
                    }
                }
            }

        } catch (DocumentException e) {
            // A DocumentException from any section is logged and skips the sections after it, but
            // attached PDFs and close still run.
            e.printStackTrace();
        }

        // Attached PDFs are appended after all sections, using the same writer and footer.
        if (mInspectionDetail.getPdfAttached().size()>0) {
            try {
                AttachmentsUtil.addPdfAttached(mInspectionDetail.getPdfAttached(), writer, mDocument, mFooter);
            } catch (IOException e) {
                // An IOException here closes the document and is rethrown unchecked, so
                // onPostExecute is not called.
                mDocument.close();
                throw new RuntimeException(e);
            }
        }

        // Closing writes out the file at mPath, so it must finish before the path is uploaded.
        mDocument.close();

        // The empty string is the success signal that onPostExecute checks against null.
        return "";
    }

    @Override
    protected void onPreExecute() {
        // The dialog is shown before the background work starts.
        super.onPreExecute();

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPresenter.showDialog();

            }
        });

    }

    // OnProgressUpdate method of AsyncTask
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);


        final int progress = values[0];

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    protected void onPostExecute(final String url) {
        super.onPostExecute(url);
        // A null result means the output file could not be created, so the dialog is hidden and no
        // upload happens.
        if (url == null) {
            mPresenter.hideDialog();
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uploads the file by mPath; the url argument is used only for the null check.
                mPresenter.uploadPdf(mPath);
            }
        });

    }

    /**
     * Returns a two-column table with the section title, a name and role header row, one row per
     * inspector and a closing separator; the caller adds it to the document.
     */
    private PdfPTable createTableInspectors(boolean mIsFirma,
                                            BaseColor mBaseColor,
                                            String
                                                    mTitle,
                                            Font mFontTitle,
                                            ArrayList<Inspector> mData,
                                            Font mFontHeaderTitle,
                                            Font mFontHeaderNormal,
                                            Font mFontImage) {

        PdfPTable mRawTableInspectors = PDFCreatorHelper.createTwoColumnsTable(new float[]{3, 3}, mTitle, mFontTitle);

        String strInspectorName = mActivity.getResources().getString(R.string.inspection_pdf_inspector_name);
        String strRole = mActivity.getResources().getString(R.string.inspection_pdf_inspector_role);

        PDFCreatorHelper.createHeaderTwoColumsTable(mRawTableInspectors, mBaseColor, letter,
                strInspectorName,
                strRole,
                mFontHeaderTitle);

        // The row index and the total count go to every cell helper call along with the content.
        for (int i = 0, len = mData.size(); i < len; i++) {

            String strBy = "";
            Inspector mInspector = mData.get(i);
            if (mIsFirma) {
                if (mInspector.getCreatorName() != null) {
                    // For creator "A" with timestamp "T" this gives "\nA\nT", shown under the
                    // inspector name in the small image font.
                    strBy = "\n" + mInspector.getCreatorName() + "\n" + mInspector.getTimestamp();
                }
                mRawTableInspectors.addCell(PDFCreatorHelper.createCenterStringContentCell(mInspector.getName(), strBy, i, len, mFontHeaderNormal, mFontImage));
            } else {
                mRawTableInspectors.addCell(PDFCreatorHelper.createCenterStringContentCell(mInspector.getName(), strBy, i, len, mFontHeaderNormal, mFontImage));
            }
            // The role cell never carries creator details.
            mRawTableInspectors.addCell(PDFCreatorHelper.createCenterStringContentCell(mInspector.getRole(), "", i, len, mFontHeaderNormal, mFontImage));

        }

        mRawTableInspectors.addCell(PDFCreatorHelper.endTableSeparator(mBaseColor));

        mRawTableInspectors.setComplete(true);
        // keepTogether asks iText to keep the whole inspector table on one page when it fits.
        mRawTableInspectors.setKeepTogether(true);

        return mRawTableInspectors;

    }

    /**
     * Writes straight into pDoc instead of returning a table because one section can produce up to
     * three blocks; DocumentException reaches the catch in doInBackground.
     */
    private void createTable(Document pDoc, boolean mIsFirma, BaseColor mBaseColor, String mTitle,
                             Font mFontTitle, ArrayList<Feedback> mData, Font mFontHeaderTitle,
                             Font mFontHeaderNormal, String strNotes, String strPhotos, Font mFontImage) throws DocumentException {

        Boolean mMoreAdded = false;

        // The header is built here, but this table reaches the document only when there are items
        // in the complete group.
        PdfPTable mRawTable = PDFCreatorHelper.createTwoColumnsTable(new float[]{3, 3}, mTitle, mFontTitle);

        //Creating the header
        PDFCreatorHelper.createHeaderTwoColumsTable(mRawTable, mBaseColor, letter, strNotes, strPhotos,
                mFontHeaderTitle);

        String strBy ;
        ArrayList<RawObject> rawObjects = new ArrayList<>();
        // Feedback is copied into RawObject so the shared PDFCreatorUtil routines can split and
        // render it.
        for (Feedback feedback: mData) {
            RawObject rawObject = new RawObject(feedback.getNote(), feedback.getImageCloudUrl(), feedback.getCreatorName(), feedback.getTimestamp());
            rawObjects.add(rawObject);
        }

        // The result holds three groups, read through getItemsComplete, getItemsNotes and
        // getItemsImages, and each non-empty group is rendered as its own block.
        SeparateObject separateObject = PDFCreatorUtil.separateRowObject(rawObjects);

        // Each item in this group fills one row: a text cell in the first column and an image cell
        // in the second.
        if (separateObject.getItemsComplete().size()>0) {

            for (int i = 0, len = separateObject.getItemsComplete().size(); i < len; i++) {
                strBy = "";
                RawObject item = separateObject.getItemsComplete().get(i);

                if (mIsFirma) {
                    if (item.getCreatorName() != null ) {
                        strBy ="\n" +  item.getCreatorName() + "\n" + item.getTimestamp();
                    }

                    // The text cell also receives the item's URL.
                    mRawTable.addCell(PDFCreatorHelper.createStringContentCell(item.getNote(), strBy, i, len, mFontHeaderNormal, mFontImage, item.getUrl()));

                } else {
                    mRawTable.addCell(PDFCreatorHelper.createStringContentCell(item.getNote(), strBy, i, len, mFontHeaderNormal, mFontImage, item.getUrl()));
                }

                // A failed image load is logged and an empty cell keeps the row whole.
                try {
                    mRawTable.addCell(PDFCreatorHelper.createImageContentCell(item.getUrl(), i, len, mFontHeaderNormal));
                } catch (BadElementException e) {
                    e.printStackTrace();
                    // Example: if the image for the second item fails, this blank cell fills
                    // column two so the third item still starts in column one.
                    mRawTable.addCell(PDFCreatorHelper.createStringContentCell("", i, len, mFontHeaderNormal, ""));
                } catch (IOException e) {
                    e.printStackTrace();
                    mRawTable.addCell(PDFCreatorHelper.createStringContentCell("", i, len, mFontHeaderNormal, ""));
                }
            }

            mRawTable.addCell(PDFCreatorHelper.endTableSeparator(mBaseColor));
            // Unlike the inspector and few-signs tables, keepTogether is not set, so this table
            // may break across pages.
            mRawTable.setComplete(true);

            mTitle = "";
            // Once a block is written, later blocks get an empty title, so the section title is
            // printed only once.
            mMoreAdded = true;
            pDoc.add(mRawTable);
        }

        if (separateObject.getItemsNotes().size()>0) {
            // Notes-only items carry the section title only when no complete-item table came
            // before them.
            PDFCreatorUtil.addOnlyNotes(pDoc, separateObject.getItemsNotes(), mMoreAdded ? "" : mTitle, strNotes, mBaseColor, letter, mIsFirma, mFontHeaderTitle, mFontTitle, mFontHeaderNormal, mFontImage);
            mMoreAdded = true;
        }

        if (separateObject.getItemsImages().size()>0) {
            // Images-only items come last and get the title only if neither earlier block was
            // written.
            PDFCreatorUtil.addOnlyImages(pDoc, separateObject.getItemsImages(), mMoreAdded ? "" : mTitle, strPhotos, mBaseColor, letter, mIsFirma, mFontHeaderTitle, mFontTitle, mFontImage);
        }
    }

    /**
     * Like createTable but without splitting: every signature gets a text cell and an image cell,
     * and the caller passes the sign-name and sign labels as the two column headers.
     */
    private PdfPTable createTableFewSigns(boolean mIsFirma,
                                          BaseColor mBaseColor,
                                          String mTitle,
                                          Font mFontTitle,
                                          ArrayList<Feedback> mData,
                                          Font mFontHeaderTitle,
                                          Font mFontHeaderNormal,
                                          String strNotes,
                                          String strPhotos,
                                          Font mFontImage) {

        PdfPTable mRawTable = PDFCreatorHelper.createTwoColumnsTable(new float[]{3, 3}, mTitle, mFontTitle);

        //Creating the header
        PDFCreatorHelper.createHeaderTwoColumsTable(mRawTable, mBaseColor, letter, strNotes, strPhotos,
                mFontHeaderTitle);

        for (int i = 0, len = mData.size(); i < len; i++) {
            String strBy = "";

            Feedback item = mData.get(i);

            if (mIsFirma) {
                if (item.getCreatorName() != null ) {
                    strBy ="\n" +  item.getCreatorName() + "\n" + item.getTimestamp();
                }

                mRawTable.addCell(PDFCreatorHelper.createStringContentCell(item.getNote(), strBy, i, len, mFontHeaderNormal, mFontImage, item.getImageCloudUrl()));

            } else {
                mRawTable.addCell(PDFCreatorHelper.createStringContentCell(item.getNote(), strBy, i, len, mFontHeaderNormal, mFontImage, item.getImageCloudUrl()));
            }

            try {
                // As in createTable, a blank cell replaces a failed image so the two-column row
                // stays whole.
                mRawTable.addCell(PDFCreatorHelper.createImageContentCell(item.getImageCloudUrl(), i, len, mFontHeaderNormal));
            } catch (BadElementException e) {
                e.printStackTrace();
                mRawTable.addCell(PDFCreatorHelper.createStringContentCell("", i, len, mFontHeaderNormal, ""));
            } catch (IOException e) {
                e.printStackTrace();
                mRawTable.addCell(PDFCreatorHelper.createStringContentCell("", i, len, mFontHeaderNormal, ""));
            }
        }

        mRawTable.addCell(PDFCreatorHelper.endTableSeparator(mBaseColor));
        mRawTable.setComplete(true);
        // keepTogether asks iText to keep the signature table on one page when it fits.
        mRawTable.setKeepTogether(true);

        return mRawTable;
    }
}
