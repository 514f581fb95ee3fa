/*
 * Builds a journal report as a PDF on a background thread, writes it to the given file path, and
 * then hands that path to the presenter for upload. doInBackground sets up fonts, an A4 iText
 * document and a footer event, and adds a cover. Each journal entry with any content then gets a
 * header, date and weather lines, and one section per non-empty collection: tasks, observations,
 * presence, subcontractors, equipment, the attached-document list, signatures, and finally the
 * attached PDFs themselves. Each section copies its map into a TreeMap, so rows follow key order,
 * and private builders turn the entries into two- or three-column tables. The letterhead's
 * certification flag is read once and decides whether creator names and timestamps are printed
 * under rows, images and signatures.
 */
package obronix.me.beta.reports.journal_dm.pdf;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.profile.printSettings.model.PrintSettingModel;
import obronix.me.beta.reports.journal_dm.form.JournalDMFormPresenter;
import obronix.me.beta.reports.journal_dm.models.JournalAttachment;
import obronix.me.beta.reports.journal_dm.models.JournalEquipment;
import obronix.me.beta.reports.journal_dm.models.JournalObservation;
import obronix.me.beta.reports.journal_dm.models.JournalPresence;
import obronix.me.beta.reports.journal_dm.models.JournalPrintObject;
import obronix.me.beta.reports.journal_dm.models.JournalSign;
import obronix.me.beta.reports.journal_dm.models.JournalSubcontractor;
import obronix.me.beta.reports.journal_dm.models.JournalTask;
import obronix.me.beta.reports.pdf.HeaderFooter;
import obronix.me.beta.reports.pdf.PDFCreatorHelper;
import obronix.me.beta.reports.pdf.PDFCreatorUtil;
import obronix.me.beta.reports.pdf.model.RawObject;
import obronix.me.beta.reports.pdf.model.SeparateObject;
import obronix.me.beta.reports.pdfAttached.AttachmentsUtil;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.ListItem;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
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
import java.util.Map;
import java.util.TreeMap;

/**
 * The result string drives onPostExecute: an empty string means the document was written, and null
 * means the output file could not be opened for writing.
 */
public class AsyncMakePdfJournalDM extends AsyncTask<ArrayList<ListItem>, Integer, String> {
    /**
     * Tags passed to createTable to choose whether each entry is read as a JournalTask or a
     * JournalObservation. They are compared with equalsIgnoreCase.
     */
    private String TASK_TYPE = "TASK";
    private String OBSERVATION_TYPE = "OBSERVATION";
    private Activity mActivity;
    private String mPath;
    private JournalDMFormPresenter mPresenter;
    /**
     * Letterhead that supplies colours, header, footer and the certification flag. It is checked
     * for null before the flag is read, and a null letterhead turns certification off.
     */
    private LetterheadInfo letter;
    /**
     * Journals to print in list order. An entry whose seven collections are all empty produces no
     * output.
     */
    private ArrayList<JournalPrintObject> currentJournalsDetails;
    private Project currentProject;

    /**
     * Only stores references. Nothing is read from them until doInBackground runs.
     */
    public AsyncMakePdfJournalDM(JournalDMFormPresenter presenter, LetterheadInfo letterCurrent, Activity activity, String path,
                                 ArrayList<JournalPrintObject> currentJournalsDetails, Project currentProject) {
        this.mActivity = activity;
        this.mPath = path;
        this.mPresenter = presenter;
        this.letter = letterCurrent;
        this.currentJournalsDetails = currentJournalsDetails;
        this.currentProject = currentProject;
    }


    @Override
    protected String doInBackground(ArrayList<ListItem>... arrayLists) {
        // Source of every label string used in the report.
        Resources res = mActivity.getResources();
        BaseFont bf = null;

        try {
            // Roboto font with ISO-8859-15 encoding, embedded in the file. Every Font built below
            // derives from this base font.
            bf = BaseFont.createFont("res/font/roboto_regular.ttf", "ISO-8859-15", true);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        // One colour taken from the letterhead and reused for the footer, cover, headers, table
        // headers and closing separators.
        BaseColor letterColor = PDFCreatorHelper.getMainColor(letter);

        Font bold = new Font(bf, 10, Font.BOLD, BaseColor.BLACK);
        Font boldWhite = new Font(bf, 9, Font.BOLD, BaseColor.WHITE);
        Font caption = new Font(bf, 8, Font.NORMAL, BaseColor.BLACK);
        Font normal = new Font(bf, 10, Font.NORMAL, BaseColor.BLACK);
        Font subcaption = new Font(bf, 5, Font.NORMAL, BaseColor.BLACK);
        // A4 with 36-point left and right margins and 72-point top and bottom margins. The same
        // values are restored after attached PDFs are appended, so later journals keep this
        // layout.
        Document document = new Document(PageSize.A4, 36, 36, 72, 72);
        document.addCreationDate();
        document.addAuthor("DocAuthor");
        document.addCreator("docs.example");
        PdfWriter pdfWriter = null;
        try {
            // Binds the document to the output file. If the file cannot be created, the writer
            // stays null and the task returns null, which makes onPostExecute hide the dialog
            // without uploading.
            pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(mPath));
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (pdfWriter == null) {
            return null;
        }
        // The footer event is obtained from the writer before the document is opened, and later
        // steps only switch it on and off with setShowFooter.
        HeaderFooter event = PDFCreatorHelper.getFooter(mActivity, letter, bf, letterColor, pdfWriter, false);
        document.open();
        try {
            // The cover goes on the first page. A failure here is printed and generation continues
            // without it.
            PDFCreatorHelper.setJournalCover(document, mActivity, currentProject, letter, bf, letterColor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        event.setShowFooter(true);
        // Certification is evaluated once and passed to every table builder, so all sections of
        // all journals follow the same setting.
        boolean addCertification;
        if (letter != null) {
            addCertification = letter.isPdfCertification();
        } else {
            addCertification = false;
        }
        // Counts journals already rendered. Only entries that pass the content check below
        // increment it.
        int currentIndex = 0;
        for (JournalPrintObject pdmObject : currentJournalsDetails) {
            // A journal is printed if at least one of tasks, presence, equipment, observations,
            // subcontractors, attached PDFs or signatures is non-empty.
            if (pdmObject.getTasks().size() > 0 || pdmObject.getPresence().size() > 0 || pdmObject.getEquipment().size() > 0 || pdmObject.getObservations().size() > 0 ||
                    pdmObject.getSubcontractor().size() > 0 || pdmObject.getPdfAttached().size() > 0 || pdmObject.getSigns().size() > 0) {
                event.setShowFooter(true);
                try {
                    String title = res.getString(R.string.journal_dm_pdf_title);
                    // The header title comes from the resources unless the print settings hold a
                    // non-empty journal title, which replaces it.
                    PrintSettingModel print = DataRepository.getInstance().getPrintSettings();
                    if (print != null && !Util.isStringNull(print.getJournal())) {
                        title = print.getJournal();
                    }
                    PDFCreatorHelper.getHeader(mActivity, document, letter, title, bf, letterColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                float[] mainCellSizes = new float[]{5f};
                PdfPTable mainTable = new PdfPTable(1);
                try {
                    mainTable.setWidths(mainCellSizes);
                } catch (DocumentException e) {
                    e.printStackTrace();
                }

                mainTable.setSpacingBefore(20f);

                Paragraph tabDate = new Paragraph();
                Chunk dateTitle = new Chunk(res.getString(R.string.journal_dm_pdf_date) + " ", bold);
                Chunk date = new Chunk(pdmObject.getDate(), normal);
                tabDate.setTabSettings(new TabSettings(325f));
                tabDate.add(dateTitle);
                tabDate.add(date);
                tabDate.setSpacingAfter(-3f);
                tabDate.setIndentationLeft(52);

                Paragraph tabWeather = new Paragraph();
                // The weather line is built, and added below, only when the day has a non-empty
                // weather text. The same check is repeated before the add.
                if (pdmObject.getJournalDay().getWeather() != null && !pdmObject.getJournalDay().getWeather().equalsIgnoreCase("")) {
                    Chunk weatherTitle = new Chunk(res.getString(R.string.journal_dm_pdf_weather) + " ", bold);
                    Chunk weather = new Chunk(pdmObject.getJournalDay().getWeather(), normal);
                    tabWeather.setTabSettings(new TabSettings(325f));
                    tabWeather.add(weatherTitle);
                    tabWeather.add(weather);
                    tabWeather.setSpacingAfter(-3f);
                    tabWeather.setIndentationLeft(52);
                }

                try {
                    document.add(tabDate);
                    if (pdmObject.getJournalDay().getWeather() != null && !pdmObject.getJournalDay().getWeather().equalsIgnoreCase("")) {
                        document.add(tabWeather);
                    }
                } catch (DocumentException e) {
                    e.printStackTrace();
                }

                // Section and column labels are looked up once per journal and shared by the task
                // and observation tables.
                String addTask = res.getString(R.string.journal_dm_pdf_tasks);
                String addObservation = res.getString(R.string.journal_dm_pdf_observation);
                String addPresents = res.getString(R.string.journal_dm_pdf_presents);
                String addSub = res.getString(R.string.journal_dm_pdf_sub);
                String addEquip = res.getString(R.string.journal_dm_pdf_equip);

                String addDescription = res.getString(R.string.journal_dm_pdf_description);
                String addAttachments = res.getString(R.string.journal_dm_pdf_attachments);
                String addDocument = res.getString(R.string.journal_dm_pdf_attach);
                try {
                    if (pdmObject.getTasks().size() > 0) {
                        // Copying into a TreeMap orders rows by their string keys. For example,
                        // keys "b" and "a" print as a, then b, whatever order the source map had.
                        TreeMap<String, Object> taskCurrentMap = new TreeMap<>(pdmObject.getTasks());
                        createTable(document, addCertification, letterColor, addTask, bold, taskCurrentMap, TASK_TYPE, boldWhite, caption, addDescription, addAttachments, addDocument, subcaption);
                    }
                    if (pdmObject.getObservations().size() > 0) {
                        TreeMap<String, Object> observationCurrentMap = new TreeMap<>(pdmObject.getObservations());
                        createTable(document, addCertification, letterColor, addObservation, bold, observationCurrentMap, OBSERVATION_TYPE, boldWhite, caption, addDescription, addAttachments, addDocument, subcaption);
                    }
                    // Presence, subcontractors and equipment all go through createTwoColumnsTable,
                    // which tells the kinds apart by the runtime type of each value.
                    if (pdmObject.getPresence().size() > 0) {
                        document.add(createTwoColumnsTable(addCertification, letterColor, addPresents, res.getString(R.string.journal_dm_pdf_presents_name),
                                res.getString(R.string.journal_dm_pdf_presents_role), bold, new TreeMap<>(pdmObject.getPresence()), boldWhite, caption, subcaption));
                    }
                    if (pdmObject.getSubcontractor().size() > 0) {
                        TreeMap<String, Object> subCurrentMap = new TreeMap<>(pdmObject.getSubcontractor());
                        document.add(createTwoColumnsTable(addCertification, letterColor, addSub, res.getString(R.string.journal_dm_pdf_sub_company),
                                res.getString(R.string.journal_dm_pdf_sub_num), bold, subCurrentMap, boldWhite, caption, subcaption));
                    }

                    if (pdmObject.getEquipment().size() > 0) {
                        TreeMap<String, Object> eqCurrentMap = new TreeMap<>(pdmObject.getEquipment());
                        document.add(createTwoColumnsTable(addCertification, letterColor, addEquip, res.getString(R.string.journal_dm_pdf_equip_desc),
                                res.getString(R.string.journal_dm_pdf_equip_qta), bold, eqCurrentMap, boldWhite, caption, subcaption));
                    }

                    // This first step only lists the attached documents by number and name. The
                    // documents themselves are appended after the signatures.
                    if (pdmObject.getPdfAttached().size() > 0) {
                        TreeMap<String, Object> attachCurrentMap = new TreeMap<>(pdmObject.getPdfAttached());
                        PdfPTable tableAttached = createPdfAttachedTable(letterColor, res.getString(R.string.acc_journal_pdf_attachments), bold,
                                attachCurrentMap, boldWhite, caption, res.getString(R.string.acc_journal_pdf_attachments_num),
                                res.getString(R.string.acc_journal_pdf_attachments_name));
                        document.add(tableAttached);
                    }

                    if (pdmObject.getSigns().size() > 0) {
                        TreeMap<String, Object> signCurrentMap = new TreeMap<>(pdmObject.getSigns());
                        // more than two signatures are laid out three per row
                        if (pdmObject.getSigns().size() > 2) {
                            // Each signature becomes a RawObject holding description, image URL,
                            // creator and timestamp, the shape that addSignatures reads.
                            ArrayList<RawObject> objectSigns = new ArrayList<>();
                            for (Map.Entry<String, Object> entry : signCurrentMap.entrySet()) {
                                String k = entry.getKey();
                                Object object = entry.getValue();
                                objectSigns.add(new RawObject(((JournalSign) object).getDescription(),
                                        ((JournalSign) object).getCloudUrl(), ((JournalSign) object).getCreatorName(), ((JournalSign) object).getTimestamp()));
                            }
                            // An empty title is passed, so the signature grid shows only the
                            // signatures label in its header row.
                            addSignatures(document, objectSigns, "", res.getString(R.string.journal_dm_pdf_signs), letterColor,
                                    letter, addCertification, boldWhite, bold, caption, subcaption);
                        } else {
                            // One or two signatures use a two-column layout, with the description
                            // on the left and the signature image on the right.
                            document.add(createTableFewSigns(addCertification, letterColor, res.getString(R.string.journal_dm_pdf_signs), bold,
                                    new TreeMap<>(pdmObject.getSigns()),
                                    boldWhite, caption,
                                    res.getString(R.string.journal_dm_pdf_signs_name),
                                    res.getString(R.string.journal_dm_pdf_signs_sign), subcaption));
                        }
                    }

                    if (pdmObject.getPdfAttached().size() > 0) {
                        TreeMap<String, Object> attachmentsCurrentMap = new TreeMap<>(pdmObject.getPdfAttached());
                        // Appends the attached PDFs after every table of this journal, so the
                        // signature block comes before the attached pages.
                        AttachmentsUtil.addPdfAttached(attachmentsCurrentMap, pdfWriter, document, event);
                        // Restores the A4 size and the margins set at creation, whatever page size
                        // and margins the attachment step left set.
                        document.setPageSize(PageSize.A4);
                        document.setMargins(36, 36, 72, 72);
                    }

                    // A page break follows each rendered journal while the counter is below the
                    // list size, and the footer is switched on again for the new page.
                    currentIndex++;
                    if (currentIndex < currentJournalsDetails.size()) {
                        document.newPage();
                        event.setShowFooter(true);
                    }
                } catch (DocumentException e) {
                    // A DocumentException skips the remaining sections of this journal, and the
                    // loop moves on to the next entry.
                    e.printStackTrace();
                } catch (IOException e) {
                    // An IOException closes the document first, so what was written is finalised
                    // before the RuntimeException ends the task.
                    document.close();
                    throw new RuntimeException(e);
                }
            }
        }

        // Closing writes out the PDF. The empty return value signals success to onPostExecute,
        // which then uploads the file.
        document.close();
        return "";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The presenter's dialog is shown before the background work starts.
                mPresenter.showDialog();
            }
        });
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        final int value = (int) values[0];
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }


    @Override
    protected void onPostExecute(final String s) {
        super.onPostExecute(s);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A file that could not be opened is not uploaded, and the dialog is hidden.
                if (s != null)
                    mPresenter.uploadPdf(mPath);
                else
                    mPresenter.hideDialog();
            }
        });

    }

    /**
     * Splits a task or observation map into numbered text notes and numbered attachment images,
     * then renders a notes table followed by an images table. Example: entry one has the note
     * "Pour" and two photos, and entry two has an empty note and one photo. Notes get "1.Pour",
     * and images get addDocument + " 1.1", " 1.2" and " 2.1". Entry two uses up the number 2 even
     * though it adds no note.
     */
    private void createTable(Document document, boolean addCertification, BaseColor letterColor, String addIoT, Font boldBlue,
                             TreeMap<String, Object> taskCurrentMap, String type,
                             Font boldWhite, Font caption, String addDescription, String addAttachments, String addDocument,
                             Font subcaption) throws DocumentException {
        float[] twoCellSizes = new float[]{3f, 3f};
        PdfPTable table = PDFCreatorHelper.createTwoColumnsTable(twoCellSizes, addIoT, boldBlue);
        PDFCreatorHelper.createHeaderTwoColumsTable(table, letterColor, letter, addDescription, addAttachments, boldWhite);

        SeparateObject orderedObjectsCurrent = new SeparateObject();
        try {
            // A one-based item number shared by an entry's note and its attachment labels. It
            // advances once per entry at the end of the loop body.
            int[] listCount = new int[]{1};

            for (Map.Entry<String, Object> entry : taskCurrentMap.entrySet()) {
                String k = entry.getKey();
                Object object = entry.getValue();
                String note;
                if (type.equalsIgnoreCase(TASK_TYPE)) {
                    note = ((JournalTask) object).getDescription();
                } else {
                    note = ((JournalObservation) object).getDescription();
                }
                // The attachment map is chosen by runtime type, while the note, creator and
                // timestamp are chosen by the type tag.
                TreeMap<String, JournalAttachment> currentAttachments = new TreeMap<>(object instanceof JournalTask ?
                        ((JournalTask) object).getAttachments() : ((JournalObservation) object).getAttachments());
                String creator = type.equalsIgnoreCase(TASK_TYPE) ? ((JournalTask) object).getCreatorName() :
                        ((JournalObservation) object).getCreatorName();
                String timestamp = type.equalsIgnoreCase(TASK_TYPE) ? ((JournalTask) object).getTimestamp() :
                        ((JournalObservation) object).getTimestamp();

                // Blank or null notes add no row, but the item number still advances, so numbering
                // keeps matching the entries' positions in key order.
                if (note != null && !note.equalsIgnoreCase(""))
                    orderedObjectsCurrent.getItemsNotes().add(new RawObject(listCount[0] + "." + note, "", creator, timestamp));

                if (currentAttachments.size() > 0) {
                    // The attachment sub-number restarts at 1 for each entry, giving labels such
                    // as 3.1, 3.2.
                    int[] count = new int[]{1};
                    for (Map.Entry<String, JournalAttachment> entryPhoto : currentAttachments.entrySet()) {
                        String photo = entryPhoto.getKey();
                        JournalAttachment journalAttachment = entryPhoto.getValue();
                        orderedObjectsCurrent.getItemsImages().add(new RawObject(addDocument + " " + listCount[0] + "." + count[0],
                                journalAttachment.getCloudUrl(), journalAttachment.getCreatorName(), journalAttachment.getTimestamp()));
                        count[0] = count[0] + 1;
                    }
                    count[0] = 1;
                }
                listCount[0] = listCount[0] + 1;
            }
        } catch (Exception e) {
            // Any exception stops collecting. Notes and images gathered so far are still rendered
            // below.
            System.out.println(e.getLocalizedMessage());
        }

        if (orderedObjectsCurrent.getItemsNotes().size() > 0) {
            PDFCreatorUtil.addOnlyNotes(document, orderedObjectsCurrent.getItemsNotes(), addIoT, addDescription,
                    letterColor, letter, addCertification, boldWhite, boldBlue, caption, subcaption);
            // When notes were printed, the section title is cleared, so the images table that
            // follows does not repeat the heading. Without notes, the images table carries the
            // title.
            addIoT = "";
        }
        if (orderedObjectsCurrent.getItemsImages().size() > 0) {
            addImages(document, orderedObjectsCurrent.getItemsImages(), addIoT, addAttachments, letterColor, letter, addCertification, boldWhite,
                    boldBlue, subcaption);
        }

    }


    /**
     * Lays out images three per row. Each cell holds the downloaded picture, its centred label
     * and, when certification is on, the creator and timestamp. The font passed as caption is used
     * for both the label and the certification text.
     */
    private void addImages(Document document, ArrayList<RawObject> images, String title, String subtitle,
                           BaseColor letterColor, LetterheadInfo letter, boolean addCertification, Font boldWhite, Font normalBlue, Font caption) throws DocumentException {
        float[] threeCellSizes = new float[]{3f, 3f, 3f};
        PdfPTable table = PDFCreatorHelper.createThreeColumsTable(threeCellSizes, title, normalBlue);
        PDFCreatorHelper.createHeaderThreeColumsTable(table, letterColor, letter, "", subtitle, "", boldWhite);
        PdfPCell emptyCell = new PdfPCell();
        emptyCell.setBorder(Rectangle.NO_BORDER);

        int addedCells = 0;
        for (RawObject pair : images) {
            try {
                // The picture is downloaded and decoded, then re-encoded as PNG bytes so iText can
                // build an Image from memory.
                Bitmap bmp = PDFCreatorUtil.decodeFromUrl(new URL(pair.getUrl()));
                PdfPCell cellImage = new PdfPCell();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                Image image = Image.getInstance(byteArray);
                cellImage.setBorder(Rectangle.NO_BORDER);
                cellImage.addElement(image);
                Paragraph noteview = new Paragraph(pair.getNote(), caption);
                noteview.setAlignment(Paragraph.ALIGN_CENTER);
                cellImage.addElement(noteview);
                String creatorName = "";
                // The creator line is added only when certification is on and a name exists. With
                // a null name, only the timestamp is shown.
                if (addCertification && pair.getCreatorName() != null) {
                    String doubleNext = "\n";
                    creatorName = pair.getCreatorName() + doubleNext;
                }
                // With certification off, an empty paragraph is still added.
                Paragraph certifiedCreator = addCertification ? new Paragraph(creatorName + pair.getTimestamp(), caption) :
                        new Paragraph("", caption);
                certifiedCreator.setAlignment(Paragraph.ALIGN_CENTER);
                cellImage.addElement(certifiedCreator);

                table.addCell(cellImage);
                // Counted only after the cell is added, so an image whose download or decoding
                // throws is dropped, and the padding below counts only the cells actually present.
                addedCells++;
            } catch (Exception e) {

            }

        }
        // pad the last row with empty cells
        int missingCells = 3 - addedCells % 3;
        // addedCells % 3 gives how many cells sit in the last row. For example, 7 images gives
        // 3 - 1 = 2 empty cells, and 6 images gives 3, which means the row is already full.
        if (missingCells != 3)
            for (int i = 0; i < missingCells; i++)
                table.addCell(emptyCell);
        // The table is marked complete and asked to stay together on one page where iText can
        // manage it, then added to the document.
        table.setComplete(true);
        table.setKeepTogether(true);
        document.add(table);
    }


    /**
     * The same three-per-row grid as addImages, used when there are more than two signatures. A
     * signature without a URL gets a dashed placeholder instead of an image. The creator and
     * timestamp are added in the subcaption font only when certification is on.
     */
    private void addSignatures(Document document, ArrayList<RawObject> images, String title, String subtitle,
                               BaseColor letterColor, LetterheadInfo letter, boolean addCertification, Font boldWhite,
                               Font normalBlue, Font caption, Font subcaption) throws DocumentException {
        float[] threeCellSizes = new float[]{3f, 3f, 3f};
        PdfPTable table = PDFCreatorHelper.createThreeColumsTable(threeCellSizes, title, normalBlue);
        PDFCreatorHelper.createHeaderThreeColumsTable(table, letterColor, letter, "", subtitle, "", boldWhite);
        PdfPCell emptyCell = new PdfPCell();
        emptyCell.setBorder(Rectangle.NO_BORDER);

        int addedCells = 0;
        for (RawObject pair : images) {
            try {
                PdfPCell cellImage = new PdfPCell();
                cellImage.setBorder(Rectangle.NO_BORDER);
                // A null or empty URL skips the download entirely, so a missing signature still
                // takes a cell and counts towards the row padding.
                if (pair.getUrl() != null && !pair.getUrl().equalsIgnoreCase("")) {
                    Bitmap bmp = PDFCreatorUtil.decodeFromUrl(new URL(pair.getUrl()));
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    Image image = Image.getInstance(byteArray);
                    cellImage.addElement(image);
                } else {
                    // Blank lines around the dashes give the placeholder a height roughly
                    // comparable to an image cell.
                    String doubleNext = "\n\n---\n\n";
                    Paragraph noSig = new Paragraph(doubleNext, caption);
                    noSig.setAlignment(Paragraph.ALIGN_CENTER);
                    cellImage.addElement(noSig);
                }
                Paragraph noteview = new Paragraph(pair.getNote(), caption);
                noteview.setAlignment(Paragraph.ALIGN_CENTER);
                cellImage.addElement(noteview);
                if (addCertification) {
                    // Unlike addImages, the creator name is printed even when it is null, because
                    // no null check guards it here.
                    Paragraph certifiedCreator = new Paragraph("\n" + pair.getCreatorName() + "\n" + pair.getTimestamp(), subcaption);
                    certifiedCreator.setAlignment(Paragraph.ALIGN_CENTER);
                    cellImage.addElement(certifiedCreator);
                }
                table.addCell(cellImage);
                addedCells++;
            } catch (Exception e) {

            }

        }
        // pad the last row with empty cells
        int missingCells = 3 - addedCells % 3;
        if (missingCells != 3)
            for (int i = 0; i < missingCells; i++)
                table.addCell(emptyCell);
        table.setComplete(true);
        table.setKeepTogether(true);
        document.add(table);
    }

    /**
     * Two-column table for one or two signatures. The left cell holds the description plus
     * optional certification text, and the right cell holds the image loaded from the cloud URL.
     * The row index and the total row count are passed to every cell helper.
     */
    private PdfPTable createTableFewSigns(boolean addCertification, BaseColor letterColor, String text, Font boldBlue,
                                          TreeMap<String, JournalSign> attachments, Font boldWhite, Font caption, String
                                                  addDescription, String addAttachments, Font subcaption) {
        float[] twoCellSizes = new float[]{3f, 3f};
        PdfPTable table = PDFCreatorHelper.createTwoColumnsTable(twoCellSizes, text, boldBlue);
        PDFCreatorHelper.createHeaderTwoColumsTable(table, letterColor, letter, addDescription, addAttachments, boldWhite);
        int size = attachments.size();
        int[] count = new int[]{0};
        for (Map.Entry<String, JournalSign> entry : attachments.entrySet()) {
            String k = entry.getKey();
            JournalSign attachment = entry.getValue();
            if (addCertification) {
                String creator = "";
                // Certification text is added only when a creator name exists. With a null name,
                // the cell shows just the description even when certification is on.
                if (attachment.getCreatorName() != null)
                    creator = "\n" + attachment.getCreatorName() + "\n" + attachment.getTimestamp();
                table.addCell(PDFCreatorHelper.createStringContentCell(attachment.getDescription(),
                        creator, count[0], size, caption, subcaption, attachment.getCloudUrl()));
            } else {
                table.addCell(PDFCreatorHelper.createStringContentCell(attachment.getDescription(), "", count[0], size, caption, subcaption, attachment.getCloudUrl()));
            }
            try {
                // If the image cell cannot be built, an empty text cell takes its place, so each
                // row still has exactly two cells and later rows stay aligned.
                table.addCell(PDFCreatorHelper.createImageContentCell(attachment.getCloudUrl(), count[0], size, caption));
            } catch (BadElementException e) {
                e.printStackTrace();
                table.addCell(PDFCreatorHelper.createStringContentCell("", count[0], size, caption, ""));
            } catch (IOException e) {
                e.printStackTrace();
                table.addCell(PDFCreatorHelper.createStringContentCell("", count[0], size, caption, ""));
            }
            count[0] = count[0] + 1;
        }
        // A closing separator row in the letterhead colour ends the table.
        table.addCell(PDFCreatorHelper.endTableSeparator(letterColor));
        table.setComplete(true);
        table.setKeepTogether(true);
        return table;
    }

    /**
     * Shared two-column builder for presence, subcontractors and equipment. Fields are chosen by
     * runtime type: presence gives name and role, a subcontractor gives company name and number of
     * workers, and any other value is read as equipment, giving description and number.
     */
    private PdfPTable createTwoColumnsTable(boolean addCertification, BaseColor letterColor, String addPresents, String firstColPresents,
                                            String secondColPresents, Font boldBlue, TreeMap<String, Object> presenceCurrentMap,
                                            Font boldWhite, Font caption, Font subcaption) {
        float[] twoCellSizes = new float[]{3f, 3f};
        PdfPTable table = PDFCreatorHelper.createTwoColumnsTable(twoCellSizes, addPresents, boldBlue);
        PDFCreatorHelper.createHeaderTwoColumsTable(table, letterColor, letter, firstColPresents, secondColPresents, boldWhite);
        int size = presenceCurrentMap.size();
        int[] count = new int[]{0};
        for (Map.Entry<String, Object> entry : presenceCurrentMap.entrySet()) {
            String k = entry.getKey();
            Object object = entry.getValue();
            // The type test is repeated for each of the four fields, so all four values of a row
            // come from the same kind of object.
            boolean isPerson = object instanceof JournalPresence;
            String firstCol;
            if (isPerson)
                firstCol = ((JournalPresence) object).getName();
            else if (object instanceof JournalSubcontractor)
                firstCol = ((JournalSubcontractor) object).getCompanyName();
            else
                firstCol = ((JournalEquipment) object).getDescription();
            String secondCol;
            if (isPerson)
                secondCol = ((JournalPresence) object).getRole();
            else if (object instanceof JournalSubcontractor)
                secondCol = ((JournalSubcontractor) object).getNumberWorkers();
            else
                secondCol = ((JournalEquipment) object).getNumber();
            String timestamp;
            if (isPerson)
                timestamp = ((JournalPresence) object).getTimestamp();
            else if (object instanceof JournalSubcontractor)
                timestamp = ((JournalSubcontractor) object).getTimestamp();
            else
                timestamp = ((JournalEquipment) object).getTimestamp();
            String creatorName;
            if (isPerson)
                creatorName = ((JournalPresence) object).getCreatorName();
            else if (object instanceof JournalSubcontractor)
                creatorName = ((JournalSubcontractor) object).getCreatorName();
            else
                creatorName = ((JournalEquipment) object).getCreatorName();
            if (addCertification) {
                String creator = "";
                // Certification text is added only when a creator name is known. It is appended
                // only to the first column.
                if (creatorName != null)
                    creator = "\n" + creatorName + "\n" + timestamp;
                table.addCell(PDFCreatorHelper.createCenterStringContentCell(firstCol,
                        creator, count[0], size, caption, subcaption));
            } else {
                table.addCell(PDFCreatorHelper.createCenterStringContentCell(firstCol, "", count[0], size, caption, subcaption));
            }
            // The second column is always built without certification text.
            table.addCell(PDFCreatorHelper.createCenterStringContentCell(secondCol, "", count[0], size, caption, subcaption));
            count[0] = count[0] + 1;
        }
        table.addCell(PDFCreatorHelper.endTableSeparator(letterColor));
        table.setComplete(true);
        table.setKeepTogether(true);
        return table;
    }


    /**
     * Numbered list of attached documents, with a narrow number column (width ratio 0.9 to 5) and
     * the document name beside it. Each value is cast to the documents model Document, so the map
     * may hold only those objects.
     */
    private PdfPTable createPdfAttachedTable(BaseColor letterColor, String text, Font boldBlue,
                                             TreeMap<String, Object> attachments, Font boldWhite, Font caption, String addAttachments,
                                             String addDescription) {

        float[] twoCellSizes = new float[]{0.9f, 5f};
        PdfPTable table = PDFCreatorHelper.createTwoColumnsTable(twoCellSizes, text, boldBlue);
        PDFCreatorHelper.createHeaderTwoColumsTable(table, letterColor, letter, addAttachments, addDescription, boldWhite);
        int size = attachments.size();
        int[] count = new int[]{0};
        for (Map.Entry<String, Object> entry : attachments.entrySet()) {
            String k = entry.getKey();
            obronix.me.beta.documents.showDocuments.model.Document valueAttachment =
                    (obronix.me.beta.documents.showDocuments.model.Document) entry.getValue();
            // Adding 1 to the zero-based counter numbers the rows 1, 2, 3, while the counter
            // itself is what the cell helpers receive.
            table.addCell(PDFCreatorHelper.createCenterStringContentCell((Integer.toString(count[0] + 1)), count[0], size, caption));
            table.addCell(PDFCreatorHelper.createStringContentCell(valueAttachment.getName(), count[0], size, caption, ""));
            count[0] = count[0] + 1;
        }
        // As in the other builders, a separator in the letterhead colour closes the list before
        // the table is marked complete.
        table.addCell(PDFCreatorHelper.endTableSeparator(letterColor));
        table.setComplete(true);
        return table;
    }

}
