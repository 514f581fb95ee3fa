/*
 * Writes a list of checklists into one PDF file at mPath on a background thread and then gives
 * that file to the presenter for upload. The constructor loads the font and builds the shared Font
 * styles. doInBackground opens a writer on mPath and sets up the footer, then lays out each
 * checklist in turn: a page header, either the project block or the fields of a "header" section,
 * and then every section, chosen by its type string. The sections can be custom or input tables,
 * plain text, signatures, or numbered question tables followed by their attached images. The
 * fonts, mainColor, letter and resources are set once in the constructor and read by every helper
 * method. The returned string decides the outcome: null means onPostExecute only hides the dialog,
 * and any other value means the file is uploaded.
 */
package obronix.me.beta.checklist.pdf;

import obronix.me.beta.R;
import obronix.me.beta.checklist.POJOs.models.Checklist;
import obronix.me.beta.checklist.POJOs.models.ChecklistAttachment;
import obronix.me.beta.checklist.POJOs.models.CustomObject;
import obronix.me.beta.checklist.POJOs.models.Field;
import obronix.me.beta.checklist.POJOs.models.Question;
import obronix.me.beta.checklist.POJOs.models.Section;
import obronix.me.beta.checklist.form.ChecklistFormPresenter;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.reports.pdf.PDFCreatorHelper;
import obronix.me.beta.reports.pdf.PDFCreatorUtil;
import obronix.me.beta.reports.pdf.model.RawObject;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.ListItem;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.TabSettings;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Returns an empty string when every section was written. It returns null when the output file
 * cannot be opened or when any section throws an exception.
 */
public class AsyncMakeAggregatePdfChecklist extends AsyncTask<ArrayList<ListItem>, Integer, String> {

    private Activity mActivity;

    private ChecklistFormPresenter mPresenter;

    /**
     * The checklists are rendered in list order, and each one after the first starts on a new
     * page.
     */
    private ArrayList<Checklist> mChecklists;
    private BaseColor mainColor;
    /**
     * All the fonts below are built on this font, and it is also passed to the header and footer
     * helpers. If loading the font fails, it stays null.
     */
    private BaseFont baseFont = null;
    /**
     * regularBold holds labels and table titles at 10pt bold, regularHeading holds label values at
     * 10pt, and regularContent holds table cells and captions at 8pt.
     */
    private Font regularBold, regularHeading, regularContent;
    private Resources resources;
    private String mPath;
    /**
     * White 9pt bold, for column headers drawn on the mainColor band.
     */
    private Font regularBoldHeader;
    private LetterheadInfo letter;
    private String projectName;
    private String projectPlace;
    /**
     * 5pt text, passed to the signature helpers.
     */
    private Font regularCertification;

    /**
     * Reads resources from the activity, so activity must not be null. All Font objects are
     * created here once and reused for every checklist.
     */
    public AsyncMakeAggregatePdfChecklist(ChecklistFormPresenter presenter, LetterheadInfo letterhead, Activity activity,
                                          String path, ArrayList<Checklist> checklists, String projectName, String projectPlace) {

        this.mActivity = activity;
        this.mChecklists = checklists;
        this.mPresenter = presenter;
        this.mPath = path;
        this.letter = letterhead;
        this.projectName = projectName;
        this.projectPlace = projectPlace;

        try {
            // Loads the TTF from the path "res/font/roboto_regular.ttf" with ISO-8859-15 encoding
            // and the embed flag set to true. On failure the stack trace is printed and baseFont
            // stays null.
            baseFont =
                    BaseFont.createFont("res/font/roboto_regular" +
                            ".ttf", "ISO-8859-15", true);
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        resources = mActivity.getResources();

        // The letterhead decides the accent colour used for header bands and table separators.
        mainColor = PDFCreatorHelper.getMainColor(letterhead);

        regularBold = new Font(baseFont, 10, Font.BOLD, BaseColor.BLACK);

        regularBoldHeader = new Font(baseFont, 9, Font.BOLD, BaseColor.WHITE);

        regularContent = new Font(baseFont, 8, Font.NORMAL, BaseColor.BLACK);

        regularHeading = new Font(baseFont, 10, Font.NORMAL, BaseColor.BLACK);

        regularCertification = new Font(baseFont, 5, Font.NORMAL, BaseColor.BLACK);

    }

    /**
     * Runs off the UI thread and builds the whole PDF into mPath. A failure in one section is
     * logged and marks the result null, and the next section is still processed, so the file
     * always gets closed once the writer was created.
     */
    @Override
    protected String doInBackground(ArrayList<ListItem>... params) {

        String stringSuccess = "";

        // A4 page with 36pt margins on the left, right and top, and a 72pt margin at the bottom.
        Document document = new Document(PageSize.A4, 36, 36, 36, 72);
        document.addCreationDate();
        document.addAuthor("SampleAuthor");
        document.addCreator("sample-creator.example");

        PdfWriter writer = null;

        try {
            // FileOutputStream replaces any file already at mPath. If the writer cannot be
            // created, the method returns null before the document is opened.
            writer = PdfWriter.getInstance(document, new FileOutputStream(mPath));
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (writer == null) {
            return null;
        }

        // The footer helper is called with the writer before document.open.
        PDFCreatorHelper.getFooter(mActivity, letter, baseFont, mainColor, writer, false);

        document.open();

        // i counts the checklists so that a page break is added before each one except the first.
        // For example, three checklists give two newPage calls.
        int i = 0;

        for (Checklist checklist : mChecklists) {

            i++;

            if (i > 1) {
                document.newPage();
            }

            try {

                // If the header fails, the stack trace is printed and the content is still written
                // below it. The result is not marked as failed.
                PDFCreatorUtil.getHeader(mActivity, document, letter, checklist.getTemplateName(), baseFont, mainColor);

            } catch (Exception e) {
                e.printStackTrace();
            }

            PdfPTable pdfPTable = new PdfPTable(1);

            try {
                pdfPTable.setWidths(new float[]{5f});
            } catch (DocumentException e) {
                e.printStackTrace();
            }

            pdfPTable.setSpacingBefore(20f);

            // Counts sections whose type equals "header" (case ignored). Sections with a null type
            // are skipped. Any count above zero replaces the project block with that section's own
            // fields.
            int headerExisting = 0;

            for(Map.Entry<String, Section> sectionEntry : checklist.sectionsMap().entrySet())
            {

                Section section = sectionEntry.getValue();

                if(section.getType() != null)
                {

                    if(section.getType().equalsIgnoreCase("header"))
                        headerExisting++;

                }

            }

            // Without a header section, print the project data instead
            if(headerExisting == 0)
            {


            // Each of the three rows joins a bold label plus a trailing space with the value in
            // the heading font. The rows are indented 52pt and share a tab stop at 325pt.
            Chunk chunkProject = new Chunk(resources.getString(R.string.checklist_pdf_project_name) + " ", regularBold);

            Chunk chunkProjectName = new Chunk(projectName, regularHeading);

            Paragraph projectNameParagraph = new Paragraph();

            projectNameParagraph.setTabSettings(new TabSettings(325f));

            projectNameParagraph.add(chunkProject);
            projectNameParagraph.add(chunkProjectName);


                // The negative spacing of -3 pulls the next row up, so the label/value rows sit
                // closer together than the default leading.
                projectNameParagraph.setSpacingAfter(-3f);

                projectNameParagraph.setIndentationLeft(52);

            Chunk chunkInstanceDate = new Chunk(resources.getString(R.string.checklist_pdf_project_date) + " ", regularBold);

            // The date row shows the checklist's instance name as its value.
            Chunk chunkNInstanceDate = new Chunk(checklist.getInstanceName(), regularHeading);

            Paragraph instanceDateParagraph = new Paragraph();

                instanceDateParagraph.setTabSettings(new TabSettings(325f));

            instanceDateParagraph.add(chunkInstanceDate);
            instanceDateParagraph.add(chunkNInstanceDate);

                instanceDateParagraph.setSpacingAfter(-3f);

                instanceDateParagraph.setIndentationLeft(52);

            Chunk chunkProjectPlace = new Chunk(resources.getString(R.string.checklist_pdf_project_place) + " ", regularBold);

            Chunk chunkNProjectPlace = new Chunk(projectPlace, regularHeading);

            Paragraph projectPlaceParagraph = new Paragraph();

                projectPlaceParagraph.setTabSettings(new TabSettings(325f));

            projectPlaceParagraph.add(chunkProjectPlace);
            projectPlaceParagraph.add(chunkNProjectPlace);

                projectPlaceParagraph.setSpacingAfter(-3f);

                projectPlaceParagraph.setIndentationLeft(52);



                // The rows are added as name, date, place. A DocumentException here is only
                // printed and does not set the result to null.
                try {
                    document.add(projectNameParagraph);
                    document.add(instanceDateParagraph);
                    document.add(projectPlaceParagraph);
                } catch (DocumentException e) {
                    e.printStackTrace();
                }

            }

            try {


                // j numbers only the question sections. It starts at 1 and grows only in the final
                // else branch, so header, custom, input, text and sign sections use no number. For
                // example, sections question, custom, question are titled "1." and "2.".
                int j = 1;

                Iterator<Map.Entry<String, Section>> iterator = checklist.sectionsMap().entrySet().iterator();

                while (iterator.hasNext()) {

                    Map.Entry<String, Section> entry = iterator.next();

                    Section section = entry.getValue();

                    String idSection = entry.getKey();

                    // Copies the map key into the section so the object carries its own id.
                    section.setId(idSection);

                    try {

                    // For a header section only the first custom object is read (if, not while).
                    // Each of its fields becomes a label/value paragraph laid out like the project
                    // block.
                    if(section.getType() != null && section.getType().equalsIgnoreCase("header"))
                    {

                            try {

                                Map<String, CustomObject> objectsMap = section.getCustomObjects();

                                Set<Map.Entry<String, CustomObject>> objectSet = objectsMap.entrySet();

                                if(objectSet != null)
                                {

                                    Iterator<Map.Entry<String, CustomObject>> objectIterator = objectSet.iterator();

                                    if(objectIterator.hasNext())
                                    {

                                        Map.Entry<String, CustomObject> objetEntry = objectIterator.next();

                                        CustomObject customObject = objetEntry.getValue();

                                        Map<String, Field> fields = customObject.getFields();

                                        Iterator<Map.Entry<String, Field>> fieldIterator = fields.entrySet().iterator();

                                        while (fieldIterator.hasNext()) {

                                            Map.Entry<String, Field> fieldEntry = fieldIterator.next();

                                            Field field = fieldEntry.getValue();

                                            Chunk chunkField = new Chunk(field.getName() + " ", regularBold);

                                            Chunk chunkFieldValue = new Chunk(field.getValue(), regularHeading);

                                            Paragraph fieldParagraph = new Paragraph();

                                            fieldParagraph.setTabSettings(new TabSettings(325f));

                                            fieldParagraph.add(chunkField);
                                            fieldParagraph.add(chunkFieldValue);

                                            fieldParagraph.setSpacingAfter(-3f);

                                            fieldParagraph.setIndentationLeft(52);

                                                document.add(fieldParagraph);

                                        }

                                    }

                                }



                            }catch (DocumentException e)
                            {
                                e.printStackTrace();
                            }

                    }else{

                            // Custom and input sections print only when print params are set and
                            // there is at least one custom object. Otherwise the section,
                            // including its images, is left out.
                            if(section.getType() != null && (section.getType().equalsIgnoreCase("custom")  || section.getType().equalsIgnoreCase("input")))
                            {

                                if(section.getPrintParams() != null && section.getCustomObjects().size() > 0)
                                {

                                    // Column widths come from parsing the section's print params.
                                    // Here the header argument is empty and the section name goes
                                    // in the position slot.
                                    PdfPTable table = ChecklistPdfCreatorUtil.createChecklistColumsTable(ChecklistPdfCreatorUtil.getPrintParams(section.getPrintParams())
                                            , "", section.getName(), regularBold);

                                    // The column titles come from the section's field definitions.
                                    ChecklistPdfCreatorUtil.createCustomHeaderColumsTable(table, mainColor, letter, regularBoldHeader, section.getFields());

                                    // The cell helper receives the row index k and the row count
                                    // sizeObjects for each cell it builds.
                                    int sizeObjects = section.getCustomObjects().size();

                                    int k = 0;

                                    Iterator<Map.Entry<String, CustomObject>> customObjectApiIterator = section.getCustomObjects().entrySet().iterator();

                                    while (customObjectApiIterator.hasNext())
                                    {

                                        Map.Entry<String, CustomObject> customObjectApiEntry = customObjectApiIterator.next();

                                        String customObjectApiId = customObjectApiEntry.getKey();

                                        CustomObject customObject = customObjectApiEntry.getValue();

                                        customObject.setId(customObjectApiId);

                                        // When alignment params are null, no cells are added for
                                        // this object. Only k still advances.
                                        if(section.getPrintAlignmentParams() != null)
                                        {

                                            // alignParams is indexed by field position in map
                                            // order. It must hold at least as many entries as the
                                            // object has fields; otherwise the index error reaches
                                            // the catch below and the result becomes null.
                                            int[] alignParams = ChecklistPdfCreatorUtil.getPrintAlignmentsParams(section.getPrintAlignmentParams());

                                            int b = 0;

                                            Iterator<Map.Entry<String, Field>> customFieldsIterator = customObject.getFields().entrySet().iterator();

                                            while (customFieldsIterator.hasNext())
                                            {

                                                Map.Entry<String, Field> customFieldEntry = customFieldsIterator.next();

                                                String idCustomField = customFieldEntry.getKey();

                                                Field customField = customFieldEntry.getValue();

                                                customField.setId(idCustomField);

                                                table.addCell(ChecklistPdfCreatorUtil.createStringContentCell(customField.getValue(), alignParams[b], k, sizeObjects, regularContent));

                                                b++;

                                            }



                                        }


                                        k++;
                                    }

                                    // Closes the table with a separator row in the accent colour.
                                    table.addCell(PDFCreatorHelper.endTableSeparator(mainColor));

                                    table.setComplete(true);

                            // With split-late off and row splitting on, a tall row is broken
                            // across the page boundary instead of being moved to the next page
                            // whole.
                            table.setSplitLate(false);
                            table.setSplitRows(true);

                                    document.add(table);

                                    // Passes 0 as the number because captions for custom and input
                                    // sections are built from the object index, not from j.
                                    document.add(createAttachedImages(0, section));


                                }

                            }else if(section.getType() != null && (section.getType().equalsIgnoreCase("simpleText")))
                            {

                                // Writes the section's free text justified, in the content font.
                                document.add(PDFCreatorHelper.writeText(section.getSimpleText(), regularContent, Element.ALIGN_JUSTIFIED));

                            }else if(section.getType() != null && (section.getType().equalsIgnoreCase("signs"))) {

                                // The signature table is added to the document inside
                                // createSignsTable.
                                createSignsTable(document, section);

                            }else {

                                // Any other type, including null, is treated as a question
                                // section. Its title is the number, for example "2.". The
                                // alternatives must hold at least four entries, because
                                // createTable reads indexes 0 to 3.
                                document.add(createTable(section.getName(), j + "."
                                        , section.getChecklistQuestions(), new ArrayList<>(section.getAlternatives().values())));

                                document.add(createAttachedImages(j, section));

                                j++;

                            }

                    }

                    } catch (Exception e) {

                        // Catches failures of a single section. Later sections are still written,
                        // but the null result stops the upload.
                        Log.i("EERRR", "" + e.getLocalizedMessage());

                        e.printStackTrace();

                        stringSuccess = null;

                    }

                }

            } catch (Exception e) {

                // Catches failures outside the per-section block, such as while iterating the
                // sections map. Those also set the result to null.
                Log.i("EERRR", "" + e.getLocalizedMessage());

                e.printStackTrace();

                stringSuccess = null;

            }

        }

        // Closing the document finishes the file at mPath. onPostExecute uploads mPath for any
        // non-null result; a section that failed makes the result null.
        document.close();

        return stringSuccess;
    }

    /**
     * Builds a three-column grid of attached images for a section. Custom and input sections take
     * their images from their objects; all other types take them from their questions.
     */
    private PdfPTable createAttachedImages(int j, Section section) {

        // Three equal columns, so the images flow left to right, three per row.
        PdfPTable table = new PdfPTable(3);

        try {

            table.setSpacingBefore(5f);

            try {
                table.setWidths(new float[]{3f, 3f, 3f});
            } catch (DocumentException e) {
                e.printStackTrace();
            }

            table.setSplitRows(true);
            // The table stays incomplete while cells are added and is marked complete at the end
            // of the method. That happens even when the catch stops filling early, so a partly
            // filled grid is still returned.
            table.setComplete(false);
            PdfPCell cell_empty = new PdfPCell();
            cell_empty.setBorder(PdfPCell.NO_BORDER);

            boolean isCustom = section.getType() != null && (section.getType().equalsIgnoreCase("custom") || section.getType().equalsIgnoreCase("input"));

            // The keys are copied into an array so that index i can fetch each object or question
            // by key.
            int size = 0;

            String[] keysOrFields;

            if(isCustom)
            {
                size = section.getCustomObjects().size();

                keysOrFields = section.getCustomObjects().keySet().toArray(new String[0]);

            }else {

                size = section.getChecklistQuestions().size();

                keysOrFields = section.getChecklistQuestions().keySet().toArray(new String[0]);

            }

            // h counts every attachment in the section and is used for padding. w is the 1-based
            // number of the current question and is used in captions.
            int h = 0;
            int w = 1;


            for (int i = 0; i < size; i++) {

                Map<String, ChecklistAttachment> urls = null;

                if(isCustom)
                {

                    CustomObject customObject = section.getCustomObjects().get(keysOrFields[i]);

                    urls = customObject.getUrls();

                }else {

                    Question question = section.getChecklistQuestions().get(keysOrFields[i]);

                    urls = question.getUrls();

                }


                // a numbers the attachments within one object or question, and restarts at 1 for
                // each.
                int a = 1;

                for (Iterator<Map.Entry<String, ChecklistAttachment>> it = urls.entrySet().iterator();
                     it.hasNext(); ) {

                    Map.Entry<String, ChecklistAttachment> entry = it.next();

                    h++;

                    String key = entry.getKey();

                    ChecklistAttachment attachment = entry.getValue();

                    attachment.setId(key);

                    // A malformed URL throws here, outside the IOException catch, so it reaches
                    // the outer catch and no further images are added for the section.
                    URL url = new URL(attachment.getUrl());

                    Bitmap bmp = null;
                    try {
                        // Downloads the image. The finally block closes the stream even if
                        // decoding throws. A failed download leaves bmp null, and the cell then
                        // shows only its caption.
                        InputStream inputStream = url.openConnection().getInputStream();
                        try {
                            bmp = BitmapFactory.decodeStream(inputStream);
                        } finally {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    PdfPCell cell_attachment = new PdfPCell();
                    cell_attachment.setBorder(PdfPCell.NO_BORDER);

                    if (bmp != null) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // The bitmap is re-encoded as PNG, a lossless format that ignores the
                        // quality value of 100. The bytes are then handed to iText as an Image.
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        Image img = Image.getInstance(stream.toByteArray());
                        cell_attachment.addElement(img);
                    }

                    Paragraph text = null;

                    if (isCustom) {

                        // The caption is the object number and the attachment number. For example,
                        // the third image of the second object reads "<attachment> 2.3".
                        text = new Paragraph(mActivity.getResources().
                                getString(R.string.checklist_pdf_attachment) + " " + (i + 1) + "." + a, regularContent);


                    } else {

                        // The caption is the section number, the question number and the
                        // attachment number. For example, section 2, question 1, second image
                        // reads "2.1 - <attachment> 2".
                        text = new Paragraph(j + "." + w + " - " + mActivity.getResources().
                                getString(R.string.checklist_pdf_attachment) + " " + a, regularContent);


                    }

                    text.setAlignment(Element.ALIGN_CENTER);

                    cell_attachment.addElement(text);

                    table.addCell(cell_attachment);


                    a++;

                }

                w++;

            }


            // Pad the last row with empty cells
            int filler = (3 - (h % 3)) % 3;

            for (int i = 0; i < filler; i++) {

                table.addCell(cell_empty);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Marks the table complete even when an exception stopped the loop.
        table.setComplete(true);

        return table;
    }

    /**
     * Shows the presenter's dialog before the background work starts.
     */
    @Override
    protected void onPreExecute() {

        super.onPreExecute();
        mActivity.runOnUiThread(new Runnable() {
            public void run() {



                mPresenter.showDialog();



            }
        });

    }

    /**
     * values must hold at least one element, because values[0] is read.
     */
    @Override
    protected void onProgressUpdate(final Integer... values) {
        super.onProgressUpdate(values);

        int total = values[0];

        mActivity.runOnUiThread(new Runnable() {
            public void run() {


            }
        });

    }

    @Override
    protected void onPostExecute(final String file) {
        super.onPostExecute(file);
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Uploads mPath once every section was written. A file that could not be opened,
                // or a section that failed, is not uploaded, and the dialog is hidden.
                if (file != null)
                    mPresenter.uploadPdf(mPath);
                else
                    mPresenter.hideDialog();
            }
        });
    }

    /**
     * Builds one question table. Its columns are the number, the question text, one column per
     * visible alternative, and the notes. hiddeRow counts alternatives equal to "" (case ignored),
     * and that count chooses both the width set and how many answer cells each row writes. options
     * must have at least four entries.
     */
    private PdfPTable createTable(String header, String position, Map<String, Question> map,
                                  ArrayList<String> options)
    {

        Resources resources = mActivity.getResources();

        int hiddeRow = 0;

        for (String o : options) {

            if (o.equalsIgnoreCase(""))
                hiddeRow++;
        }

        float[] columnWidths = null;

        // For example, no empty alternative gives 7 columns, one empty alternative gives 6, two
        // give 5, and three or more give 4 with a single answer column.
        if (hiddeRow == 0)
            columnWidths = new float[]{0.47f, 3.42f, 0.8f, 0.8f, 0.8f, 0.8f, 2f};
        else if (hiddeRow == 1)
            columnWidths = new float[]{0.47f, 3.92f, 0.8f, 0.8f, 0.8f, 2.3f};
        else if (hiddeRow == 2)
            columnWidths = new float[]{0.47f, 4f, 0.8f, 0.8f, 2.3f};
        else
            columnWidths = new float[]{0.47f, 5.03f, 0.8f, 2.7f};

        // In this call the section name is the header and the number is the position, the reverse
        // of the custom-table call.
        PdfPTable table = ChecklistPdfCreatorUtil.createChecklistColumsTable(columnWidths, header, position, regularBold);

        // The header row receives all four option labels together with hiddeRow, so it can leave
        // out the hidden columns.
        ChecklistPdfCreatorUtil.createHeaderChecklistColumsTable( table, mainColor, letter, "",
                resources.getString(R.string.checklist_pdf_header_1), options.get(0),
                options.get(1), options.get(2), options.get(3), resources.getString(R.string.checklist_pdf_header_2)
                , regularBoldHeader, hiddeRow);

        int size = map.size();

        int i = 0;

        for (Map.Entry<String, Question> entry : map.entrySet()) {

            String key = entry.getKey();

            Question question = entry.getValue();

            question.setId(key);

            // Questions are numbered from 1 within this table, in map order.
            i++;

            setBodyCell(table, PdfPCell.ALIGN_CENTER, i + ".");
            setBodyCell(table, PdfPCell.ALIGN_LEFT, question.getQuestion() + "");

            PdfPCell cellOne = null, cellTwo = null, cellThree = null, cellFour = null;

            // The answer is compared with the alternatives in order, ignoring case, and the first
            // match gets the "X". A null answer or one with no match leaves all four cells blank.
            String ans = question.getSelected();

            if(ans!=null) {

                if (ans.equalsIgnoreCase(options.get(0))) {
                    cellOne = new PdfPCell(new Phrase("X", regularContent));
                    cellTwo = new PdfPCell(new Phrase("", regularContent));
                    cellThree = new PdfPCell(new Phrase("", regularContent));
                    cellFour = new PdfPCell(new Phrase("", regularContent));
                } else if (ans.equalsIgnoreCase(options.get(1))) {
                    cellOne = new PdfPCell(new Phrase("", regularContent));
                    cellTwo = new PdfPCell(new Phrase("X", regularContent));
                    cellThree = new PdfPCell(new Phrase("", regularContent));
                    cellFour = new PdfPCell(new Phrase("", regularContent));
                } else if (ans.equalsIgnoreCase(options.get(2))) {
                    cellOne = new PdfPCell(new Phrase("", regularContent));
                    cellTwo = new PdfPCell(new Phrase("", regularContent));
                    cellThree = new PdfPCell(new Phrase("X", regularContent));
                    cellFour = new PdfPCell(new Phrase("", regularContent));
                } else if (ans.equalsIgnoreCase(options.get(3))) {
                    cellOne = new PdfPCell(new Phrase("", regularContent));
                    cellTwo = new PdfPCell(new Phrase("", regularContent));
                    cellThree = new PdfPCell(new Phrase("", regularContent));
                    cellFour = new PdfPCell(new Phrase("X", regularContent));
                }else
                {
                    cellOne = new PdfPCell(new Phrase("", regularContent));
                    cellTwo = new PdfPCell(new Phrase("", regularContent));
                    cellThree = new PdfPCell(new Phrase("", regularContent));
                    cellFour = new PdfPCell(new Phrase("", regularContent));
                }

            }else
            {
                cellOne = new PdfPCell(new Phrase("", regularContent));
                cellTwo = new PdfPCell(new Phrase("", regularContent));
                cellThree = new PdfPCell(new Phrase("", regularContent));
                cellFour = new PdfPCell(new Phrase("", regularContent));
            }

            // Only the first 4 - hiddeRow answer cells are written. For example, hiddeRow 2 writes
            // cellOne and cellTwo, which matches the 5-column width set.
            if (hiddeRow == 0)
            {

                setBodyWithCell(table, cellOne);
                setBodyWithCell(table, cellTwo);
                setBodyWithCell(table, cellThree);
                setBodyWithCell(table, cellFour);

            } else if (hiddeRow == 1)
            {
                setBodyWithCell(table, cellOne);
                setBodyWithCell(table, cellTwo);
                setBodyWithCell(table, cellThree);

            } else if (hiddeRow == 2)
            {
                setBodyWithCell(table, cellOne);
                setBodyWithCell(table, cellTwo);
            } else
            {
                setBodyWithCell(table, cellOne);
            }

            String note = question.getNote();

            // A null or empty note still writes an empty cell, so every row fills its final column
            // and the table stays aligned.
            setBodyCell(table, PdfPCell.ALIGN_LEFT, note != null && !note.equalsIgnoreCase("") ? note : "");

        }

        table.setComplete(true);

        table.setSplitLate(false);
        table.setSplitRows(true);

        return table;
    }

    /**
     * Left or centre text cell in the content font, padded 5pt on each side, 4pt on top and 8pt at
     * the bottom, and aligned to the top.
     */
    private void setBodyCell(PdfPTable table, int alignment, String text) {
        PdfPCell cell = new PdfPCell(new Phrase(text, regularContent));

        cell.setHorizontalAlignment(alignment);
        cell.setPaddingLeft(5f);
        cell.setPaddingRight(5f);
        cell.setPaddingBottom(8);
        cell.setPaddingTop(4f);
        cell.setVerticalAlignment(Element.ALIGN_TOP);

        table.addCell(cell);
    }

    /**
     * Changes the cell it is given: centres it and pads it 15pt on each side, for the answer-mark
     * columns.
     */
    private void setBodyWithCell(PdfPTable table, PdfPCell cell) {

        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPaddingLeft(15f);
        cell.setPaddingRight(15f);
        cell.setPaddingBottom(8);
        cell.setPaddingTop(4f);
        cell.setVerticalAlignment(Element.ALIGN_TOP);

        table.addCell(cell);

    }

    /**
     * With more than two sign objects, the shared signature layout in PDFCreatorUtil is used. One
     * or two objects get the two-column table, and a section with none adds nothing. Only
     * DocumentException is caught here; any other exception goes back to doInBackground and marks
     * the result null.
     */
    private void createSignsTable(Document document, Section section) {

        try {

            if(section.getCustomObjects().size() > 0)
            {

                if(section.getCustomObjects().size() > 2)
                {

                    ArrayList<RawObject> signObjects = new ArrayList<>();

                    for(Map.Entry<String, CustomObject> customObjectEntry : section.getCustomObjects().entrySet())
                    {

                        String idSignObject = customObjectEntry.getKey();

                        CustomObject customObject = customObjectEntry.getValue();

                        customObject.setId(idSignObject);

                        // Each signer is reduced to the value of its first field and the URL of
                        // its first attachment. Either one becomes "" when the map is null or
                        // empty, and the last two arguments are always empty strings.
                        signObjects.add(new RawObject(customObject.getFields() != null && customObject.getFields().entrySet().iterator().hasNext()
                                ? customObject.getFields().entrySet().iterator().next().getValue().getValue() : "",
                                customObject.getUrls() != null && customObject.getUrls().entrySet().iterator().hasNext()
                                        ? customObject.getUrls().entrySet().iterator().next().getValue().getUrl() : "", "", ""));

                    }

                    PDFCreatorUtil.addSignatures(document, signObjects,
                            "", resources.getString(R.string.inspection_pdf_signs),
                            mainColor, letter, false, regularBoldHeader, regularBold, regularContent, regularCertification);

                }else
                {

                    document.add(createTableFewSigns(false, resources.getString(R.string.inspection_pdf_signs), section.getCustomObjects(),
                                resources.getString(R.string.inspection_pdf_sign_name), resources.getString(R.string.inspection_pdf_sign)));

                }

            }

        } catch (DocumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * Two equal columns under a header row, with one row per signer: the name cell and the
     * signature image cell. Row index k and the total count are passed to both cell helpers.
     */
    private PdfPTable createTableFewSigns(boolean signSection, String header, Map<String, CustomObject> signObjects, String signName, String sign) {

        PdfPTable pdfPTable = PDFCreatorHelper.createTwoColumnsTable(new float[]{3f, 3f} , header, regularBold);

        PDFCreatorHelper.createHeaderTwoColumsTable(pdfPTable ,mainColor, letter, signName,
                sign, regularBoldHeader);

        int objectsSize = signObjects.size();

        int k = 0;

        for (Map.Entry<String, CustomObject> entry : signObjects.entrySet()) {

            String key = entry.getKey();

            CustomObject object = entry.getValue();

            object.setId(key);

            // The name cell receives the first field value and the first attachment URL, each
            // falling back to "".
            pdfPTable.addCell(PDFCreatorHelper.createStringContentCell(object.getFields() != null && object.getFields().entrySet().iterator().hasNext()
                            ? object.getFields().entrySet().iterator().next().getValue().getValue() : "",
                    "", k, objectsSize, regularContent, regularCertification,
                    object.getUrls() != null && object.getUrls().entrySet().iterator().hasNext() ? object.getUrls().entrySet().iterator().next().getValue().getUrl() : ""));

            // If the image cannot be built, an empty cell is added instead, so each row still
            // holds two cells.
            try {
                pdfPTable.addCell(PDFCreatorHelper.createImageContentCell(object.getUrls() != null && object.getUrls().entrySet().iterator().hasNext()
                        ? object.getUrls().entrySet().iterator().next().getValue().getUrl() : "", k, objectsSize, regularContent));
            } catch (BadElementException e) {
                e.printStackTrace();
                pdfPTable.addCell(new PdfPCell(new Phrase("", regularContent)));
            } catch (IOException e) {
                e.printStackTrace();
                pdfPTable.addCell(new PdfPCell(new Phrase("", regularContent)));
            }


            k++;

        }

        pdfPTable.addCell(PDFCreatorHelper.endTableSeparator(mainColor));

        pdfPTable.setComplete(true);
        // Keep-together asks iText to move the whole table to the next page instead of splitting
        // it.
        pdfPTable.setKeepTogether(true);

        return pdfPTable;

    }

}
