/*
 * Builds a PDF report of one checklist on a background thread and then passes the file path to the
 * presenter for upload. The constructor loads the font, derives every font variant and the main
 * colour, and these fields are shared by all the table builders. doInBackground opens a writer on
 * the target path, adds footer and header, then writes each section by its type: header fields, a
 * custom or input table, simple text, signatures, or a numbered question table. Custom, input and
 * question tables are each followed by a grid of their attached images. onPreExecute shows the
 * presenter's dialog, and onPostExecute either reports failure with code 500 or starts the upload.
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
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The String result is the success signal: an empty string when every section was written, null
 * when the output file could not be opened or any section threw.
 */
public class AsyncMakePdfChecklist extends AsyncTask<ArrayList<ListItem>, Integer, String> {

    private Activity mActivity;
    private Checklist mChecklist;
    private ChecklistFormPresenter mPresenter;
    private String mPath;
    /**
     * Stays null when the font file cannot be loaded, since the constructor only logs that failure
     * and still builds every Font from it.
     */
    private BaseFont baseFont = null;
    private LetterheadInfo letter;
    /**
     * Derived from the letterhead in the constructor and reused for the footer, the header, the
     * table header rows and the end separators.
     */
    private BaseColor mainColor;
    private String projectName;
    private String projectPlace;
    private Resources resources;

    /**
     * Five variants of the one base font: 10 pt bold black for labels and titles, 9 pt bold white
     * for header rows, 8 pt for cell text, 10 pt regular for values and 5 pt for the small
     * signature text.
     */
    private Font regularBold ;
    private Font regularBoldHeader;
    private Font regularContent ;
    private Font regularHeading ;
    private Font regularCertification ;

    /**
     * Everything the background work needs (resources, fonts, colour) is prepared here, so the
     * constructor must be called with a live activity before execute.
     */
    public AsyncMakePdfChecklist(ChecklistFormPresenter presenter, LetterheadInfo letter, Activity
                                 activity, String path, Checklist checklist, String projectName,
                                 String projectPlace) {
        this.mActivity = activity;
        this.mChecklist = checklist;
        this.mPresenter = presenter;
        this.mPath = path;
        this.letter = letter;
        this.projectName = projectName;
        this.projectPlace = projectPlace;

        try {
            // ISO-8859-15 is a single-byte encoding, so text outside that character set cannot be
            // drawn with this font; true embeds the font in the output file.
            baseFont = BaseFont.createFont("res/font/roboto_regular.ttf", "ISO-8859-15", true);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        resources = mActivity.getResources();
        mainColor = PDFCreatorHelper.getMainColor(letter);
        regularBold = new Font(baseFont, 10.0f, Font.BOLD, BaseColor.BLACK);
        regularBoldHeader = new Font(baseFont, 9.0f, Font.BOLD,BaseColor.WHITE);
        regularContent = new Font(baseFont, 8.0f, Font.NORMAL, BaseColor.BLACK);
        regularHeading = new Font(baseFont, 10.0f, Font.NORMAL, BaseColor.BLACK);
        regularCertification= new Font(baseFont, 5.0f, Font.NORMAL, BaseColor.BLACK);
    }


    /**
     * Steps run in a fixed order: create the writer, register the footer, open the document, add
     * the header, add project lines if there is no header section, write the sections, and close.
     */
    @Override
    protected String doInBackground(ArrayList<ListItem>... arrayLists) {

        // Stays empty unless a section throws; onPostExecute treats null as failure.
        String stringSuccess = "";

        // A4 with margins in points (left, right, top, bottom); the bottom margin is twice the
        // others.
        Document document = new Document(PageSize.A4, 36, 36, 36, 72);
        document.addCreationDate();
        document.addAuthor("myOBRONIX");
        document.addCreator("myaedes.com");

        PdfWriter docWriter = null;
        try {
            // If the output file cannot be created, the task returns null before the document is
            // ever opened.
            docWriter = PdfWriter.getInstance(document, new FileOutputStream(mPath));
        } catch (DocumentException de) {
            de.printStackTrace();
            return null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        // Called before document.open() so that whatever it sets on the writer already covers the
        // first page. docWriter is set here, since a failure to open the output file returns above.
        PDFCreatorHelper.getFooter(mActivity, letter, baseFont, mainColor, docWriter, false);

        // Content can only be added after open(); every document.add below depends on this call.
        document.open();

        //headers
        try {
            // A failing header is only logged, and the body is still written without it.
            PDFCreatorUtil.getHeader(mActivity, document, letter, mChecklist.getTemplateName(), baseFont, mainColor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        PdfPTable table = new PdfPTable(1);
        try {
            table.setWidths(new float[]{5f});
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        table.setSpacingBefore(20);


        //check if there's no header
        boolean hasHeader = false;
        // Any section whose type is "header", compared without case, replaces the default project
        // lines; its fields are printed later, inside the section loop.
        for(Map.Entry<String, Section> entry : mChecklist.sectionsMap().entrySet()) {
            Section newSection = entry.getValue();
            if(newSection.getType() != null && newSection.getType().equalsIgnoreCase("header")) {
                hasHeader = true;
            }
        }

        // Default block of three label and value lines. Each is indented 52 points, and a spacing
        // of -3 after each paragraph draws the lines closer together.
        if(!hasHeader) {
            Chunk chunkName = new Chunk(resources.getString(R.string.checklist_pdf_project_name) + " ", regularBold);
            Chunk contentName = new Chunk(projectName, regularHeading);
            Paragraph paragraphName = new Paragraph();
            paragraphName.setTabSettings(new TabSettings(325f));
            paragraphName.add(chunkName);
            paragraphName.add(contentName);
            paragraphName.setSpacingAfter(-3f);
            paragraphName.setIndentationLeft(52);

            Chunk chunkDate = new Chunk(resources.getString(R.string.checklist_pdf_project_date) + " ", regularBold);
            // The date line takes its value from the checklist's instance name.
            Chunk contentDate = new Chunk(mChecklist.getInstanceName(), regularHeading);
            Paragraph paragraphDate = new Paragraph();
            paragraphDate.setTabSettings(new TabSettings(325f));
            paragraphDate.add(chunkDate);
            paragraphDate.add(contentDate);
            paragraphDate.setSpacingAfter(-3f);
            paragraphDate.setIndentationLeft(52);

            Chunk chunkPlace = new Chunk(resources.getString(R.string.checklist_pdf_project_place) + " ", regularBold);
            Chunk contentPlace = new Chunk(projectPlace, regularHeading);
            Paragraph paragraphPlace = new Paragraph();
            paragraphPlace.setTabSettings(new TabSettings(325f));
            paragraphPlace.add(chunkPlace);
            paragraphPlace.add(contentPlace);
            paragraphPlace.setSpacingAfter(-3f);
            paragraphPlace.setIndentationLeft(52);

            try {
                document.add(paragraphName);
                document.add(paragraphDate);
                document.add(paragraphPlace);
            } catch (DocumentException e) {
                e.printStackTrace();
            }
        }


        // Numbers only the question sections, starting at 1, because it advances only in the final
        // else branch. With sections header, question, simpleText, question, the two question
        // tables are titled "1." and "2.", and their image captions use the same numbers.
        int index = 1;


        // Each section has its own catch, so an exception skips only the rest of that section. The
        // document is still closed, but the result is null, so onPostExecute does not upload it.
        try {
            // Sections are written in the iteration order of sectionsMap, and each Section
            // receives its map key as its id.
            Iterator<Map.Entry<String, Section>> sections = mChecklist.sectionsMap().entrySet().iterator();
            while (sections.hasNext()) {

                Map.Entry<String, Section> thisEntry = sections.next();
                Section section = thisEntry.getValue();
                section.setId(thisEntry.getKey());

                try {

                // Header section: only its first custom object is read, and each of that object's
                // fields becomes a line with the same layout as the default project lines.
                if(section.getType() != null && section.getType().equalsIgnoreCase("header")) {
                    try {
                        Set<Map.Entry<String, CustomObject>> entry = section.getCustomObjects().entrySet();
                        if(entry != null && entry.iterator().hasNext()) {
                            Map.Entry<String, CustomObject> entryCustom = entry.iterator().next();

                            Iterator<Map.Entry<String, Field>> fields = entryCustom.getValue().getFields().entrySet().iterator();
                            while (fields.hasNext()) {
                                Map.Entry<String, Field> thisField = fields.next();
                                String id = thisField.getKey();
                                Field thatField = thisField.getValue();

                                Chunk chunkNameF = new Chunk(thatField.getName() + " ", regularBold);
                                Chunk contentNameF = new Chunk(thatField.getValue(), regularHeading);
                                Paragraph paragraphNameF = new Paragraph();
                                paragraphNameF.setTabSettings(new TabSettings(325f));
                                paragraphNameF.add(chunkNameF);
                                paragraphNameF.add(contentNameF);
                                paragraphNameF.setSpacingAfter(-3f);
                                paragraphNameF.setIndentationLeft(52);
                                document.add(paragraphNameF);

                            }
                        }


                    } catch (DocumentException e) {
                        e.printStackTrace();
                    }

                } else if(section.getType() != null && (section.getType().equalsIgnoreCase("custom")
                        || section.getType().equalsIgnoreCase("input"))) {
                    // A custom or input section with no print params or no custom objects is
                    // skipped entirely, with no table and no attachment grid.
                    if (section.getPrintParams() != null) {
                        if (section.getCustomObjects().size() > 0) {

                            // Column widths come from the section's print params, and the header
                            // row is built from the section's field definitions.
                            PdfPTable tableCustom =  ChecklistPdfCreatorUtil.createChecklistColumsTable(ChecklistPdfCreatorUtil.getPrintParams(section.getPrintParams()),
                                    "", section.getName(), regularBold);

                            ChecklistPdfCreatorUtil.createCustomHeaderColumsTable(tableCustom, mainColor, letter, regularBoldHeader, section.getFields());

                            // rowIndex counts every custom object, even one that added no cells.
                            // It goes to the cell helper together with the total so each cell
                            // receives its row's position out of all rows.
                            int rowIndex = 0;
                            int size = section.getCustomObjects().size();

                            Iterator<Map.Entry<String, CustomObject>> iteratorC = section.getCustomObjects().entrySet().iterator();
                            while (iteratorC.hasNext()) {
                                Map.Entry<String, CustomObject> thisEntryC = iteratorC.next();
                                String idCO = thisEntryC.getKey();
                                CustomObject customObject = thisEntryC.getValue();
                                customObject.setId(idCO);
                                // Without alignment params no cells are added for this object.
                                // Alignments are indexed by field order, so the array needs at
                                // least as many entries as the object has fields. Otherwise the
                                // exception ends this section.
                                if(section.getPrintAlignmentParams() != null) {
                                    int[] alignmentParams = ChecklistPdfCreatorUtil.getPrintAlignmentsParams(section.getPrintAlignmentParams());
                                    int index2 = 0;
                                    Iterator<Map.Entry<String, Field>> entries = customObject.getFields().entrySet().iterator();
                                    while (entries.hasNext()) {
                                        Map.Entry<String, Field> entry = entries.next();
                                        String id = entry.getKey();
                                        Field field = entry.getValue();
                                        field.setId(id);
                                        tableCustom.addCell(ChecklistPdfCreatorUtil.createStringContentCell(field.getValue(), alignmentParams[index2], rowIndex, size, regularContent));
                                        index2++;
                                    }
                                }
                                rowIndex++;
                            }



                            // The closing separator row goes in before the table is marked
                            // complete. With splitLate false and splitRows true, a row that does
                            // not fit is split across pages rather than moved whole to the next
                            // page.
                            tableCustom.addCell(PDFCreatorHelper.endTableSeparator(mainColor));

                            tableCustom.setComplete(true);
                            tableCustom.setSplitLate(false);
                            tableCustom.setSplitRows(true);
                            document.add(tableCustom);
                            // Passes 0 as the section index because captions for custom objects
                            // are numbered by object, not by section.
                            document.add(createAttachedImages(0, section));
                        }
                    }


                } else if(section.getType() != null && section.getType().equalsIgnoreCase("simpleText")) {
                    // Free text is written as a justified table in the content font.
                    PdfPTable simpleText = PDFCreatorHelper.writeText(section.getSimpleText(), regularContent , Element.ALIGN_JUSTIFIED);
                    document.add(simpleText);
                } else if(section.getType() != null && section.getType().equalsIgnoreCase("signs")){
                    createSignsTable(document, section);
                } else {
                    // Any other type, including a null type, is drawn as a question table.
                    // createTable reads four alternatives by position, so a section with fewer
                    // than four throws here, and the catch below turns that into a null result.
                    PdfPTable table1 = createTable(section.getName(), index + ".", section.getChecklistQuestions(), new ArrayList<>(section.getAlternatives().values()));
                    document.add(table1);
                    document.add(createAttachedImages(index, section));


                    index++;
                }

                } catch (Exception e) {
                    // The message is logged, and the stack trace follows.
                    Log.i("EERRR", "" + e.getLocalizedMessage());
                    e.printStackTrace();
                    stringSuccess = null;
                }

            }

        } catch (Exception e) {
            Log.i("EERRR", "" + e.getLocalizedMessage());
            e.printStackTrace();
            stringSuccess = null;
        }

        // Reached on every path after open(), so whatever was written before a failure is still
        // flushed to the file.
        document.close();
        return stringSuccess;
    }


    /**
     * Lays out every attachment of the section in a three-column grid with a caption under each
     * image. Each image is downloaded synchronously on this thread and re-encoded as PNG. An
     * image that fails is skipped and the remaining images are still added.
     */
    private PdfPTable createAttachedImages(int indexSection, Section section) {

        // Three equal columns; images fill the grid left to right, row by row.
        PdfPTable tableAttachedImages = new PdfPTable(3);
        PdfPCell cell;

        try {

            tableAttachedImages.setSpacingBefore(5);
            try {
                tableAttachedImages.setWidths(new float[]{3f, 3f, 3f});
            } catch (DocumentException e) {
                e.printStackTrace();
            }
            tableAttachedImages.setSplitRows(true);
            // The table stays incomplete while cells are added and is marked complete at the end,
            // after the filler cells.
            tableAttachedImages.setComplete(false);

            // One borderless empty cell, added once for each filler needed to finish the last row.
            cell = new PdfPCell();
            cell.setBorder(PdfPCell.NO_BORDER);

            // Advances with i, and gives the question's position within the section for question
            // captions.
            int questionIndex = 0;
            int size = 0;
            boolean wasCustom = false;

            String[] list;
            if(section.getType() != null && (section.getType().equalsIgnoreCase("custom")
                    || section.getType().equalsIgnoreCase("input"))) {
                size = section.getCustomObjects().size();
                // Custom and input sections take attachments from their custom objects; every
                // other section takes them from its questions.
                list   = section.getCustomObjects().keySet().toArray(new String[0]);
                wasCustom = true;
            } else {
                size = section.getChecklistQuestions().size();
                list   = section.getChecklistQuestions().keySet().toArray(new String[0]);
            }

            int imageIndex = 0; //total number of images, used to fill the last row

            for (int i = 0; i < size;i++) {
                Iterator<Map.Entry<String, ChecklistAttachment>> iterator = null;
                if(wasCustom) {
                    // Looks up each object or question by its key. One whose url map is null
                    // leaves iterator null and contributes no images.
                    if(section.getCustomObjects().get(list[i]).getUrls() != null) {
                        iterator = section.getCustomObjects().get(list[i]).getUrls().entrySet().iterator();
                    }
                } else {
                    if(section.getChecklistQuestions().get(list[i]).getUrls() != null) {
                        iterator = section.getChecklistQuestions().get(list[i]).getUrls().entrySet().iterator();
                    }
                }


                // Numbers attachments within one object or question from 1, and advances even
                // after a skipped image, so later captions keep their numbers. For the second
                // question of question section 3, the first image is captioned "3.2 - " followed
                // by the attachment label and " 1".
                int index = 1;
                while (iterator != null && iterator.hasNext()) {

                    imageIndex++;

                    try {
                        Map.Entry<String, ChecklistAttachment> thisEntry4 = iterator.next();
                        String idImage = thisEntry4.getKey();
                        ChecklistAttachment attachment = thisEntry4.getValue();
                        attachment.setId(idImage);
                        // decodeFromUrl returns null for data it cannot decode. The compress call
                        // then throws, and this image is skipped.
                        Bitmap thisImage = PDFCreatorUtil.decodeFromUrl(new URL(attachment.getUrl()));
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // PNG is lossless, so Android ignores the quality value of 100 for this
                        // format.
                        thisImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        Image imageTaked = Image.getInstance(byteArray);
                        PdfPCell thisCell = new PdfPCell();
                        thisCell.setBorder(PdfPCell.NO_BORDER);
                        thisCell.addElement(imageTaked);
                        Paragraph paragraphPhoto;

                        if(wasCustom) {
                            // Captions for custom objects are numbered by object position (i + 1)
                            // and then attachment number, without the section index.
                            paragraphPhoto = new Paragraph(mActivity.getResources().getString(R.string.checklist_pdf_attachment) + " " + (i + 1) + "." + (index), regularContent);
                        } else {
                            paragraphPhoto = new Paragraph(indexSection + "." + (questionIndex + 1) + " - " + mActivity.getResources().getString(R.string.checklist_pdf_attachment) + " " + (index), regularContent);
                        }

                        paragraphPhoto.setAlignment(Element.ALIGN_CENTER);
                        thisCell.addElement(paragraphPhoto);
                        tableAttachedImages.addCell(thisCell);
                    } catch (Exception e) {
                        // A skipped image takes no cell, so it is not counted for the fillers.
                        imageIndex--;
                        e.printStackTrace();
                    }
                    index++;
                }
                questionIndex++;
            }
            // With 4 images this adds 2 cells to finish the row. With 3 or 0 images it adds none.
            int amountFillers = (3 - ( imageIndex % 3)) % 3;
            for (int i = 0; i < amountFillers ; i++) {
                tableAttachedImages.addCell(cell);
            }

        } catch (Exception  exc) {
            exc.printStackTrace();
        }

        tableAttachedImages.setComplete(true);
        return tableAttachedImages;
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
        int progress = values[0];
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result == null) {
            mPresenter.hideDialog();
            mPresenter.onUploadFileCompleted(500, null);
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs once the output file was opened and every section was written.
                mPresenter.uploadPdf(mPath);
            }
        });
    }

    /**
     * Builds one question table with columns for number, question text, one mark column per
     * non-empty alternative, and note. Every row must add exactly as many cells as there are
     * widths, or rows shift.
     */
    private PdfPTable createTable(String title, String index, Map<String, Question> questions, ArrayList<String> alternatives) {

        Resources resources = mActivity.getResources();

        PdfPTable table;

        String title1 = resources.getString(R.string.checklist_pdf_header_1);
        String title2 = resources.getString(R.string.checklist_pdf_header_2);
        int nullSections = 0;
        // Counts alternatives that are empty strings; each one removes a mark column. Alternatives
        // ["Yes", "No", "", ""] give 2, so the table has five columns.
        for(int i = 0; i < alternatives.size() ; i++) {
            String thisAlternative = alternatives.get(i);
            if(thisAlternative.equalsIgnoreCase("")) {
                nullSections++;
            }
        }

        float[] columnWidths = null;

        // Empty alternatives always drop the last mark columns, so they must sit at the end of the
        // list for the marks to land under the right headers. Three or four empty alternatives
        // both leave one mark column.
        if(nullSections == 0) {
            columnWidths   = new float[] { 0.47f , 3.42f,  0.8f , 0.8f , 0.8f, 0.8f, 2f };
        } else if(nullSections == 1) {
            columnWidths   = new float[] { 0.47f , 3.92f,  0.8f , 0.8f , 0.8f, 2.3f };
        } else if(nullSections == 2) {
            columnWidths   = new float[] { 0.47f , 4.0f,  0.8f , 0.8f , 2.3f };
        } else {
            columnWidths   = new float[] { 0.47f , 5.03f,  0.8f , 2.7f };
        }

        table = ChecklistPdfCreatorUtil.createChecklistColumsTable(columnWidths,
                title, index, regularBold );


        // Passes all four alternative labels along with the count of empty ones, so the header row
        // matches the columns chosen above.
        ChecklistPdfCreatorUtil.createHeaderChecklistColumsTable(table, mainColor, letter,
                "", title1, alternatives.get(0), alternatives.get(1), alternatives.get(2), alternatives.get(3), title2,
                regularBoldHeader, nullSections );

        int size =  questions.size();
        int currentRow = 0;

        // Rows follow the map's iteration order and are numbered from 1 within this table. Each
        // question gets its map key as its id.
        for(Map.Entry<String, Question> entry : questions.entrySet()) {
            String idQ = entry.getKey();
            Question question = entry.getValue();
            question.setId(idQ);

            currentRow++;
            // In iText, alignment 1 is ALIGN_CENTER and 0 is ALIGN_LEFT, so the row number is
            // centred and the question text is left-aligned.
            setBodyCell(table, 1, currentRow +".");
            setBodyCell(table, 0 ,"" +question.getQuestion());

            PdfPCell cellC;
            PdfPCell cellB ;
            PdfPCell cellR;
            PdfPCell cellNA;
            // The selection is compared without case against the alternatives in order, and the
            // first match gets the X. With alternatives ["Yes", "No", "", ""] and an empty
            // selection, the X goes to cellR, which this layout does not add, so the row shows no
            // mark.
            String thisSelection = question.getSelected();
            if(thisSelection != null && thisSelection.equalsIgnoreCase(alternatives.get(0))) {
                cellC = new PdfPCell(new Phrase("X", regularContent));
                cellB = new PdfPCell(new Phrase("", regularContent));
                cellR = new PdfPCell(new Phrase("", regularContent));
                cellNA = new PdfPCell(new Phrase("", regularContent));
            } else if(thisSelection != null && thisSelection.equalsIgnoreCase(alternatives.get(1))) {
                cellC = new PdfPCell(new Phrase("", regularContent));
                cellB = new PdfPCell(new Phrase("X", regularContent));
                cellR = new PdfPCell(new Phrase("", regularContent));
                cellNA = new PdfPCell(new Phrase("", regularContent));
            } else if(thisSelection != null && thisSelection.equalsIgnoreCase(alternatives.get(2))) {
                cellC = new PdfPCell(new Phrase("", regularContent));
                cellB = new PdfPCell(new Phrase("", regularContent));
                cellR = new PdfPCell(new Phrase("X", regularContent));
                cellNA = new PdfPCell(new Phrase("", regularContent));
            } else if(thisSelection != null && thisSelection.equalsIgnoreCase(alternatives.get(3))) {
                cellC = new PdfPCell(new Phrase("", regularContent));
                cellB = new PdfPCell(new Phrase("", regularContent));
                cellR = new PdfPCell(new Phrase("", regularContent));
                cellNA = new PdfPCell(new Phrase("X", regularContent));
            } else {
                cellC = new PdfPCell(new Phrase("", regularContent));
                cellB = new PdfPCell(new Phrase("", regularContent));
                cellR = new PdfPCell(new Phrase("", regularContent));
                cellNA = new PdfPCell(new Phrase("", regularContent));
            }

            // Only the first 4 - nullSections mark cells are added, which keeps the cell count
            // equal to the column count.
            if(nullSections == 0) {
                setBodyWithCell(table, cellC );
                setBodyWithCell(table, cellB );
                setBodyWithCell(table, cellR );
                setBodyWithCell(table, cellNA );
            } else if(nullSections == 1) {
                setBodyWithCell(table, cellC );
                setBodyWithCell(table, cellB );
                setBodyWithCell(table, cellR );
            } else if(nullSections == 2) {
                setBodyWithCell(table, cellC );
                setBodyWithCell(table, cellB );
            } else {
                setBodyWithCell(table, cellC );
            }

            // An empty cell is always added when there is no note, because the row still needs its
            // last cell.
            String thisComment = question.getNote();
            setBodyCell(table, 0 , (thisComment != null && !thisComment.equalsIgnoreCase("")) ? question.getNote() : "");

        }

        // Same page-splitting settings as the custom tables: rows may break across pages instead
        // of moving whole.
        table.setComplete(true);
        table.setSplitLate(false);
        table.setSplitRows(true);

        return table;
    }

    /**
     * Text cell in the content font, with the alignment chosen by the caller and narrow side
     * padding.
     */
    private void setBodyCell(PdfPTable mainTable, int alignment, String textContent) {
        Font bodyFont = regularContent;
        PdfPCell headerCell = new PdfPCell(new Phrase(textContent, bodyFont));
        headerCell.setHorizontalAlignment(alignment);
        headerCell.setPaddingLeft(5f);
        headerCell.setPaddingRight(5f);
        headerCell.setPaddingBottom(8f);
        headerCell.setPaddingTop(4f);
        headerCell.setVerticalAlignment(Element.ALIGN_TOP);
        mainTable.addCell(headerCell);
    }

    /**
     * Mark cell: centred, with wider side padding than text cells and the same top and bottom
     * padding.
     */
    private void setBodyWithCell(PdfPTable mainTable, PdfPCell headerCell) {
        headerCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        headerCell.setPaddingLeft(15f);
        headerCell.setPaddingRight(15f);
        headerCell.setPaddingBottom(8f);
        headerCell.setPaddingTop(4f);
        headerCell.setVerticalAlignment(Element.ALIGN_TOP);
        mainTable.addCell(headerCell);
    }

    /**
     * More than two signers go to the shared multi-signature layout, one or two to a two-column
     * table, and none add nothing. Only DocumentException is caught here; any other exception
     * reaches the section catch in doInBackground.
     */
    private void  createSignsTable(Document mainDocument, Section section) {

        PdfPTable table;

        try {
            if (section.getCustomObjects().size() > 0) {

                if (section.getCustomObjects().size() > 2) {
                    // Each signer becomes a RawObject built from the value of its first field and
                    // the url of its first attachment. Either one stays an empty string when the
                    // object has no fields or no attachments.
                    ArrayList<RawObject> objects = new ArrayList<>();
                    for (Map.Entry<String, CustomObject> entry : section.getCustomObjects().entrySet()) {
                        String id = entry.getKey();
                        CustomObject customObject = entry.getValue();
                        customObject.setId(id);
                        String name = "";
                        String url = "";
                        if(customObject.getFields() != null && customObject.getFields().entrySet().iterator().hasNext()) {
                            Map.Entry<String,Field> entryField = customObject.getFields().entrySet().iterator().next();
                            name = entryField.getValue().getValue();
                        }
                        if(customObject.getUrls() != null && customObject.getUrls().entrySet().iterator().hasNext()) {
                            Map.Entry<String,ChecklistAttachment> entryAttachment = customObject.getUrls().entrySet().iterator().next();
                            url = entryAttachment.getValue().getUrl();
                        }

                        objects.add(new RawObject(name,url, "", ""));

                    }

                    PDFCreatorUtil.addSignatures(mainDocument, objects, "", resources.getString(R.string.inspection_pdf_signs),
                            mainColor, letter, false, regularBoldHeader, regularBold, regularContent,
                            regularCertification);
                } else {

                    table = createTableFewSigns(false, resources.getString(R.string.inspection_pdf_signs), section.getCustomObjects(),
                            resources.getString(R.string.inspection_pdf_sign_name), resources.getString(R.string.inspection_pdf_sign));

                    mainDocument.add(table);
                }
            }

        } catch (DocumentException exc) {
            exc.printStackTrace();
        }
    }


    /**
     * One row per signer: a text cell from the first field's value, which is also given the first
     * attachment url, and an image cell loaded from that url.
     */
    private PdfPTable createTableFewSigns(boolean singleSign, String title,
                                          Map<String, CustomObject> map,
                                          String firstHeader, String secondHeader) {

        PdfPTable table;
        float[] colWidths = {3f, 3f};
        table = PDFCreatorHelper.createTwoColumnsTable( colWidths, title, regularBold);
        PDFCreatorHelper.createHeaderTwoColumsTable(table, mainColor, letter,
                firstHeader, secondHeader, regularBoldHeader);

        // index and loopSize give each cell helper the row's position out of all signers.
        int index = 0;
        int loopSize = map.size();
        for (Map.Entry<String, CustomObject> entry : map.entrySet()) {
            String id = entry.getKey();
            CustomObject customObject = entry.getValue();
            customObject.setId(id);
            table.addCell(PDFCreatorHelper.createStringContentCell(
                    customObject.getFields()!= null && customObject.getFields().entrySet().iterator().hasNext()
                            ? customObject.getFields().entrySet().iterator().next().getValue().getValue() : "",
                     "" , index, loopSize, regularContent, regularCertification,
                    customObject.getUrls()!= null && customObject.getUrls().entrySet().iterator().hasNext()
                    ? customObject.getUrls().entrySet().iterator().next().getValue().getUrl(): ""));
            // A signature image that cannot be loaded is logged and replaced by an empty cell, so
            // the row stays aligned.
            try {
                String url = "";
                if(customObject.getUrls()!= null && customObject.getUrls().entrySet().iterator().hasNext()) {
                    url = customObject.getUrls().entrySet().iterator().next().getValue().getUrl();
                }
                table.addCell(PDFCreatorHelper.createImageContentCell( url, index, loopSize, regularContent));
            } catch (BadElementException e) {
                e.printStackTrace();
                table.addCell(new PdfPCell(new Phrase("", regularContent)));
            } catch (IOException e) {
                e.printStackTrace();
                table.addCell(new PdfPCell(new Phrase("", regularContent)));
            }
            index++;
        }

        // The separator closes the table. setKeepTogether asks iText to move the whole table to
        // the next page rather than split it.
        table.addCell(PDFCreatorHelper.endTableSeparator(mainColor));

        table.setComplete(true);

        table.setKeepTogether(true);
        return table;
    }

}
