/*
 * Builds an accounting journal PDF off the UI thread, writes it to mPath and then asks the
 * presenter to upload it. onPreExecute shows the presenter's dialog, doInBackground builds the
 * whole document, and onPostExecute either uploads the file or hides the dialog. In doInBackground
 * a cover comes first. Then each journal entry with content gets its own page: a dated header,
 * then a table for each non-empty section (annotations, productions, equipment, workers,
 * materials, attachments, signs), then the attachment pages. The private table builders share the
 * letterhead and activity fields set by the constructor. Most failures are only logged, so a
 * partly written document is still closed and uploaded.
 */
package obronix.me.beta.accounting.pdf;

import obronix.me.beta.R;
import obronix.me.beta.accounting.AccountingPresenter;
import obronix.me.beta.accounting.model.Annotation;
import obronix.me.beta.accounting.model.Attachment;
import obronix.me.beta.accounting.model.Equipment;
import obronix.me.beta.accounting.model.PrintObject;
import obronix.me.beta.accounting.model.Sign;
import obronix.me.beta.accounting.model.Worker;
import obronix.me.beta.accounting.pdf.modelHelpers.PrintMaterial;
import obronix.me.beta.accounting.pdf.modelHelpers.PrintProduction;
import obronix.me.beta.accounting.pdf.printHelpers.JournalMaterialTable;
import obronix.me.beta.accounting.pdf.printHelpers.JournalProductionTable;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.reports.pdf.HeaderFooter;
import obronix.me.beta.reports.pdf.PDFCreatorHelper;
import obronix.me.beta.reports.pdfAttached.AttachmentsUtil;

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
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The first type argument is what execute receives; doInBackground takes no data from it and reads
 * everything from the fields. The String result only marks success (non-null) or a failed file
 * open (null).
 */
public class AsyncMakePdfAccJournal extends AsyncTask<ArrayList<ListItem>, Integer, String> {

    /**
     * Letterhead settings, passed to every PDFCreatorHelper call that takes them, including the
     * table headers, cover, page header and footer.
     */
    private LetterheadInfo letter;
    private String date, name;
    private AccountingPresenter mPresenter;
    private Activity mActivity;
    /**
     * Output file path: doInBackground writes the PDF here and onPostExecute hands the same path
     * to the presenter for upload.
     */
    private String mPath;
    /**
     * One PrintObject per journal entry, printed in list order; an empty list yields a single
     * placeholder page instead.
     */
    private ArrayList<PrintObject> currentAccountingDetails;
    private Project currentProject;

    /**
     * Fields take the argument values directly: accountingDays becomes currentAccountingDetails,
     * content becomes name, and dateDay becomes date.
     */
    public AsyncMakePdfAccJournal(AccountingPresenter presenter, LetterheadInfo informationLetter,
                                  Activity activity, String path, ArrayList<PrintObject> accountingDays,
                                  String dateDay, String content, Project project) {

        this.mActivity = activity;
        this.name = content;
        this.date = dateDay;
        this.mPresenter = presenter;
        this.mPath = path;
        this.letter = informationLetter;
        this.currentAccountingDetails = accountingDays;
        this.currentProject = project;

    }

    /**
     * Runs on a worker thread; the varargs parameter is ignored.
     */
    @Override
    protected String doInBackground(ArrayList<ListItem>... params) {
        BaseFont bfRegular = null;
        Resources resources = mActivity.getResources();

        //Titolo
        Font titleFont;
        //Contenuto blocchi
        Font headerFont;
        //Contenuto celle
        Font contentFont;

        try {
            // The font is embedded with ISO-8859-15 encoding; on failure the error is logged,
            // bfRegular stays null, and the fonts below are still built from it.
            bfRegular = BaseFont.createFont("res/font/roboto_regular.ttf", "ISO-8859-15", BaseFont.EMBEDDED);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        BaseColor mainColor = PDFCreatorHelper.getMainColor(letter);

        // Title and section text are 10 pt bold black, table header text is 9 pt bold white, and
        // cell content is 8 pt normal black.
        titleFont = new Font(bfRegular, 10, Font.BOLD, BaseColor.BLACK);
        headerFont = new Font(bfRegular, 9, Font.BOLD, BaseColor.WHITE);
        contentFont = new Font(bfRegular, 8, Font.NORMAL, BaseColor.BLACK);

        // A4 with 36 pt (half an inch) side margins and 72 pt (one inch) top and bottom margins.
        // The attachment step below restores these same values after each entry.
        Document document = new Document(PageSize.A4, 36, 36, 72, 72);
        document.addCreationDate();
        document.addAuthor("myOBRONIX");
        document.addCreator("myaedes.com");

        PdfWriter writer = null;
        try {
            // Opening the output stream can fail for a bad path; both failures are logged and
            // leave writer null.
            writer = PdfWriter.getInstance(document, new FileOutputStream(mPath));
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Returning null before document.open leaves no document to close, and onPostExecute then
        // hides the dialog instead of uploading.
        if (writer == null) {
            return null;
        }

        // The footer event is obtained from the writer before the document is opened, and its
        // footer switch is turned on only after the cover has been written.
        HeaderFooter event = PDFCreatorHelper.getFooter(mActivity, letter, bfRegular, mainColor, writer, false);
        document.open();

        //Aggiugo pagina di intestazione
        try {
            // Any failure while writing the cover is logged and generation goes on without it.
            PDFCreatorHelper.setCover(document, mActivity, currentProject, letter, bfRegular, mainColor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Footer
        event.setShowFooter(true);


        // Counts every entry in the list, skipped ones included, so it tracks list position rather
        // than the number of printed entries.
        int entryCount = 0;

        // With no entries, a blank PrintObject supplies the header and all seven sections. This
        // produces one page stating the journal is empty, with each table showing only its title,
        // column header and end separator.
        if ((currentAccountingDetails.size() == 0)) {
            PrintObject emptyPrintObject = new PrintObject();
            try {

                //Header del documento solo per indicare che non ci sono contabilità inserite
                journalDayHeader(resources, document, emptyPrintObject, bfRegular, mainColor, titleFont);

                //Create and add Annotations
                PdfPTable tableAnnotation = createAnnotationTable(mainColor,
                        resources.getString(R.string.acc_journal_pdf_annotation), titleFont,
                        emptyPrintObject.getAnnotations(), headerFont, contentFont,
                        resources.getString(R.string.acc_journal_pdf_note),
                        resources.getString(R.string.acc_journal_pdf_photo));
                document.add(tableAnnotation);

                //Create and add Productions
                PdfPTable tableProductions = createProductionsTable(mainColor,
                        resources.getString(R.string.acc_journal_pdf_productions), titleFont,
                        emptyPrintObject.getProductions(), headerFont, contentFont);
                document.add(tableProductions);

                //Create and add Equipments
                PdfPTable tableEquipments = createEquipmentsTable(mainColor,
                        resources.getString(R.string.acc_journal_pdf_equipments), titleFont,
                        emptyPrintObject.getEquipments(), headerFont, contentFont);
                document.add(tableEquipments);

                //Create and add Workers
                PdfPTable tableWorkers = createWorkersTable(mainColor,
                        resources.getString(R.string.acc_journal_pdf_workers), titleFont,
                        emptyPrintObject.getWorkers(), headerFont, contentFont);
                document.add(tableWorkers);

                //Create and add Materials
                PdfPTable tableMaterials = createMaterialsTable(mainColor,
                        resources.getString(R.string.acc_pdf_materials), titleFont,
                        emptyPrintObject.getMaterials(), headerFont, contentFont);
                document.add(tableMaterials);

                //Create and add Attachments
                PdfPTable tableAttachments = createAttachmentsTable(mainColor,
                        resources.getString(R.string.acc_journal_pdf_attachments), titleFont,
                        emptyPrintObject.getAttachments(), headerFont, contentFont,
                        resources.getString(R.string.acc_journal_pdf_attachments_num),
                        resources.getString(R.string.acc_journal_pdf_attachments_name),
                        resources.getString(R.string.acc_journal_pdf_attachments_desc));
                document.add(tableAttachments);

                //Create and add Signs
                PdfPTable tableSign = createSignsTable(mainColor,
                        resources.getString(R.string.acc_journal_pdf_signs), titleFont,
                        emptyPrintObject.getSigns(), headerFont, contentFont,
                        resources.getString(R.string.acc_journal_pdf_sign_name),
                        resources.getString(R.string.acc_journal_pdf_sign_role),
                        resources.getString(R.string.acc_journal_pdf_sign));
                document.add(tableSign);

            } catch (DocumentException e) {
                e.printStackTrace();
            }

        } else {

            for (PrintObject printObject : currentAccountingDetails) {
                entryCount++;
                // An entry is printed only if at least one of its seven lists has items; an entry
                // with every list empty produces no page at all.
                if ((printObject.getAnnotations().size() > 0) ||
                        (printObject.getProductions().size() > 0) ||
                        (printObject.getEquipments().size() > 0) ||
                        (printObject.getMaterials().size() > 0) ||
                        (printObject.getAttachments().size() > 0) ||
                        (printObject.getWorkers().size() > 0) ||
                        (printObject.getSigns().size() > 0)) {

                    try {
                        // The footer flag is set again for each printed entry because the event is
                        // also handed to AttachmentsUtil, which may leave it changed after an
                        // earlier entry's attachment pages.
                        event.setShowFooter(true);
                        // Every printed entry except one at list position 1 starts a new page. For
                        // example, with entries [empty, full], the second one still calls newPage,
                        // because entryCount is 2.
                        if (entryCount > 1) {
                            document.newPage();
                            event.setShowFooter(true);
                        }

                        //Header con data
                        journalDayHeader(resources, document, printObject, bfRegular, mainColor, titleFont);

                        //Stampa delle annotazioni
                        if (printObject.getAnnotations().size() > 0) {
                            PdfPTable tableAnnotation = createAnnotationTable(mainColor,
                                    resources.getString(R.string.acc_journal_pdf_annotation), titleFont,
                                    printObject.getAnnotations(), headerFont, contentFont,
                                    resources.getString(R.string.acc_journal_pdf_note),
                                    resources.getString(R.string.acc_journal_pdf_photo));
                            document.add(tableAnnotation);
                        }

                        //Stampa delle produzioni
                        if (printObject.getProductions().size() > 0) {
                            PdfPTable tableProductions = createProductionsTable(mainColor,
                                    resources.getString(R.string.acc_journal_pdf_productions), titleFont,
                                    printObject.getProductions(), headerFont, contentFont);
                            document.add(tableProductions);
                        }

                        //Stampa delle attrezzature
                        if (printObject.getEquipments().size() > 0) {
                            PdfPTable tableEquipments = createEquipmentsTable(mainColor,
                                    resources.getString(R.string.acc_journal_pdf_equipments), titleFont,
                                    printObject.getEquipments(), headerFont, contentFont);
                            document.add(tableEquipments);
                        }

                        //Stampa dei Lavoratori
                        if (printObject.getWorkers().size() > 0) {
                            PdfPTable tableWorkers = createWorkersTable(mainColor,
                                    resources.getString(R.string.acc_journal_pdf_workers), titleFont,
                                    printObject.getWorkers(), headerFont, contentFont);
                            document.add(tableWorkers);
                        }

                        //Stampa dei materiali
                        if (printObject.getMaterials().size() > 0) {
                            PdfPTable tableMaterials = createMaterialsTable(mainColor,
                                    resources.getString(R.string.acc_pdf_materials),
                                    titleFont, printObject.getMaterials(), headerFont, contentFont);
                            document.add(tableMaterials);
                        }

                        //Stampa degli allegati
                        if (printObject.getAttachments().size() > 0) {
                            // Attachments appear twice per entry: this table lists number, name
                            // and description, and the attachment pages added after the signs
                            // table carry the content itself.
                            PdfPTable tableAttachments = createAttachmentsTable(mainColor,
                                    resources.getString(R.string.acc_journal_pdf_attachments), titleFont,
                                    printObject.getAttachments(), headerFont, contentFont,
                                    resources.getString(R.string.acc_journal_pdf_attachments_num),
                                    resources.getString(R.string.acc_journal_pdf_attachments_name),
                                    resources.getString(R.string.acc_journal_pdf_attachments_desc));
                            document.add(tableAttachments);
                        }

                        //Stampa dei sign
                        if (printObject.getSigns().size() > 0) {
                            PdfPTable tableSign = createSignsTable(mainColor,
                                    resources.getString(R.string.acc_journal_pdf_signs), titleFont,
                                    printObject.getSigns(), headerFont, contentFont,
                                    resources.getString(R.string.acc_journal_pdf_sign_name),
                                    resources.getString(R.string.acc_journal_pdf_sign_role),
                                    resources.getString(R.string.acc_journal_pdf_sign));
                            document.add(tableSign);
                        }

                        //Stampa delle foto allegate
                        if (printObject.getAttachments().size() > 0) {
                            ArrayList<Attachment> attachments = printObject.getAttachments();

                            // Attachment pages come after every table of the entry, so the tables
                            // are never mixed into them.
                            AttachmentsUtil.addAttachments(attachments, writer, document, event);

                            // Restores the size and margins the document was created with. Any
                            // page started afterwards, such as the next entry's page, then uses
                            // the journal layout whatever the attachment pages set.
                            document.setPageSize(PageSize.A4);
                            document.setMargins(36, 36, 72, 72);
                        }

                    } catch (IOException | DocumentException | RuntimeException e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        // Closing the document ends writing to the file at mPath; it runs after every loop path,
        // including entries that failed.
        document.close();
        // The result string is empty, or null when the file could not be opened; onPostExecute
        // otherwise works from mPath.
        return "";
    }

    /**
     * Runs on the UI thread before doInBackground; the presenter's dialog stays up until
     * onPostExecute calls uploadPdf or hideDialog.
     */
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
        final int value = values[0];
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    @Override
    protected void onPostExecute(final String result) {
        super.onPostExecute(result);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs after every execution that isn't cancelled. The file at mPath holds
                // whatever doInBackground managed to write, since errors there are only logged.
                // A file that could not be opened is not uploaded, and the dialog is hidden.
                if (result != null)
                    mPresenter.uploadPdf(mPath, false);
                else
                    mPresenter.hideDialog();
            }
        });

    }

    /**
     * Column widths are relative: 1.5, 3.5 and five 1s sum to 10, so the description column takes
     * 35% of the width and each of the five numeric columns takes 10%. JournalProductionTable
     * fills the rows after the header row.
     */
    private PdfPTable createProductionsTable(BaseColor mainColor, String title, Font titleFont,
                                             ArrayList<PrintProduction> productions,
                                             Font headerFont, Font contentFont) {

        //Titolo
        PdfPTable table = PDFCreatorHelper.createSevenColumsTable(new float[]{1.5f, 3.5f, 1, 1, 1, 1, 1},
                title, titleFont);
        //Header
        PDFCreatorHelper.createHeaderSevenColumsTable(table, mainColor, letter,
                mActivity.getResources().getString(R.string.acc_pdf_productions_cod),
                mActivity.getResources().getString(R.string.acc_pdf_productions_desc),
                mActivity.getResources().getString(R.string.acc_journal_pdf_production_parug),
                mActivity.getResources().getString(R.string.acc_journal_pdf_production_len),
                mActivity.getResources().getString(R.string.acc_journal_pdf_production_width),
                mActivity.getResources().getString(R.string.acc_journal_pdf_production_hw),
                mActivity.getResources().getString(R.string.acc_pdf_productions_qta),
                headerFont);

        //Contenuto
        JournalProductionTable.createProductionsTable(mActivity, table, productions, mainColor, contentFont);

        return table;
    }

    /**
     * Widths 1.5 : 5.5 : 3 give code, description and quantity 15%, 55% and 30% of the table
     * width. JournalMaterialTable writes the rows.
     */
    private PdfPTable createMaterialsTable(BaseColor mainColor, String title, Font titleFont, ArrayList<PrintMaterial> materials, Font headerFont, Font contentFont) {
        //Titolo
        PdfPTable table = PDFCreatorHelper.createThreeColumsTable(new float[]{1.5f, 5.5f, 3f}, title, titleFont);
        //head
        PDFCreatorHelper.createHeaderThreeColumsTable(table, mainColor, letter,
                mActivity.getResources().getString(R.string.acc_pdf_materials_cod),
                mActivity.getResources().getString(R.string.acc_pdf_materials_desc),
                mActivity.getResources().getString(R.string.acc_pdf_materials_qta),
                headerFont);

        //Contenuto
        JournalMaterialTable.createMaterialsTable(mActivity, table, materials, mainColor, contentFont);
        return table;
    }

    /**
     * Two equal columns hold the note and its image. The row index and size let the helper tell
     * which row is last, and the annotation's image URL is also passed to the note cell.
     */
    private PdfPTable createAnnotationTable(BaseColor mainColor, String title, Font titleFont, ArrayList<Annotation> Annotations,
                                            Font headerFont, Font contentFont, String headerOne, String headerSecond) {
        int size;
        //Titolo
        PdfPTable table = PDFCreatorHelper.createTwoColumnsTable(new float[]{3f, 3f}, title, titleFont);
        //Header
        PDFCreatorHelper.createHeaderTwoColumsTable(table, mainColor, letter, headerOne, headerSecond, headerFont);

        //Contenuto
        size = Annotations.size();
        // The table fills cells row by row, so each annotation must add exactly two cells to keep
        // notes and images in their own columns.
        for (int i = 0; i < size; i++) {
            Annotation annotation = Annotations.get(i);
            //Colonna nota
            PdfPCell annotationCell = PDFCreatorHelper.createStringContentCell(annotation.getNote(), i, size,
                    contentFont, annotation.getImageCloudUrl());
            table.addCell(annotationCell);

            //Colonna immagine
            try {
                PdfPCell imageCell = PDFCreatorHelper.createImageContentCell(annotation.getImageCloudUrl(), i,
                        size, contentFont);
                table.addCell(imageCell);
            } catch (BadElementException e) {
                e.printStackTrace();
                // When the image cell cannot be built, an empty text cell takes its place. Without
                // it, the next note would shift into the image column and every later row would be
                // misaligned.
                table.addCell(PDFCreatorHelper.createStringContentCell("", i, size, contentFont, ""));
            } catch (IOException e) {
                e.printStackTrace();
                table.addCell(PDFCreatorHelper.createStringContentCell("", i, size, contentFont, ""));
            }
        }

        //Fine tabella
        PdfPCell endTable = PDFCreatorHelper.endTableSeparator(mainColor);
        // A closing separator row in the main color follows the last content row; completing the
        // table and keeping it together stops iText from splitting it across a page break when it
        // fits on one page.
        table.addCell(endTable);
        table.setComplete(true);

        table.setKeepTogether(true);

        return table;
    }

    /**
     * Widths 4 : 2 : 2 give the description half the table and the rental flag and hours a quarter
     * each.
     */
    private PdfPTable createEquipmentsTable(BaseColor mainColor, String title, Font titleFont, ArrayList<Equipment> equipments,
                                            Font headerFont, Font contentFont) {
        int size;
        //Titolo
        PdfPTable table = PDFCreatorHelper.createThreeColumsTable(new float[]{4, 2, 2}, title, titleFont);

        // Up to two decimals with trailing zeros dropped and thousands grouping; separators follow
        // the default locale. For example, 1234.5 prints as 1,234.5 with English symbols and 8.0
        // prints as 8.
        DecimalFormat dec = new DecimalFormat("#,###.##");

        //Header
        PDFCreatorHelper.createHeaderThreeColumsTable(table, mainColor, letter,
                mActivity.getResources().getString(R.string.acc_journal_pdf_equipments_desc),
                mActivity.getResources().getString(R.string.acc_journal_pdf_equipments_is_rental),
                mActivity.getResources().getString(R.string.acc_journal_pdf_equipments_workerd_hours),
                headerFont);

        //Contenuto
        size = equipments.size();
        for (int i = 0; i < size; i++) {
            Equipment equipment = equipments.get(i);

            //Aggiugo descrizione
            boolean lastRow;
            int borderColumns;
            // Every row except the last gets a bottom border, because the last one is followed by
            // the end separator. With 3 items, rows 0 and 1 use BOTTOM and row 2 uses 0.
            borderColumns = PdfPCell.BOTTOM;
            String isRental;
            lastRow = i == size - 1;
            if (lastRow)
                borderColumns = 0;

            // The rental column shows a localized yes or no text chosen from the boolean, not the
            // raw value.
            if (equipment.getIsRental())
                isRental = mActivity.getResources().getString(R.string.acc_journal_pdf_equipments_rental);
            else
                isRental = mActivity.getResources().getString(R.string.acc_journal_pdf_equipments_not_rental);
            PdfPCell description = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER, borderColumns, mainColor, equipment.getDescription(), lastRow, contentFont);
            table.addCell(description);
            PdfPCell equipmentIsRental = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER, borderColumns, mainColor, isRental, lastRow, contentFont);
            table.addCell(equipmentIsRental);
            // The third column prints the equipment's service life through the decimal format,
            // under the worked-hours header.
            PdfPCell equipmentServiceLife = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER, borderColumns, mainColor, dec.format(equipment.getServiceLife()), lastRow, contentFont);
            table.addCell(equipmentServiceLife);
        }
        //Fine tabella
        PdfPCell endTable = PDFCreatorHelper.endTableSeparator(mainColor);
        table.addCell(endTable);
        table.setComplete(true);
        table.setKeepTogether(true);

        return table;
    }

    /**
     * Same layout and border rules as the equipment table: name half the width, role and worked
     * hours a quarter each.
     */
    private PdfPTable createWorkersTable(BaseColor mainColor, String title, Font titleFont, ArrayList<Worker> workers,
                                         Font headerFont, Font contentFont) {
        int size;
        //Titolo
        PdfPTable table = PDFCreatorHelper.createThreeColumsTable(new float[]{4, 2, 2}, title, titleFont);

        DecimalFormat dec = new DecimalFormat("#,###.##");

        //Header
        PDFCreatorHelper.createHeaderThreeColumsTable(table, mainColor, letter,
                mActivity.getResources().getString(R.string.acc_pdf_workers_name),
                mActivity.getResources().getString(R.string.acc_pdf_workers_role),
                mActivity.getResources().getString(R.string.acc_pdf_workers_worked_hours),
                headerFont);

        //Contenuto
        size = workers.size();
        for (int i = 0; i < size; i++) {
            Worker worker = workers.get(i);

            //Aggiugo descrizione
            boolean lastRow;
            int borderColumns;
            borderColumns = PdfPCell.BOTTOM;
            lastRow = i == size - 1;
            if (lastRow)
                borderColumns = 0;

            // Each worker adds exactly three cells, one per column, so rows stay aligned.
            PdfPCell workerName = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER, borderColumns, mainColor, worker.getName(), lastRow, contentFont);
            table.addCell(workerName);
            PdfPCell workerRole = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER, borderColumns, mainColor, worker.getRole(), lastRow, contentFont);
            table.addCell(workerRole);
            // Worked hours go through the same two-decimal format. For example, 7.25 prints as
            // 7.25 and 40.0 prints as 40.
            PdfPCell workerWorkedHours = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER, borderColumns, mainColor, dec.format(worker.getWorkedHours()), lastRow, contentFont);
            table.addCell(workerWorkedHours);
        }
        //Fine tabella
        PdfPCell endTable = PDFCreatorHelper.endTableSeparator(mainColor);
        table.addCell(endTable);
        table.setComplete(true);
        table.setKeepTogether(true);

        return table;
    }

    /**
     * Widths 0.9 : 3 : 4 (sum 7.9) give the number column about 11%, the name about 38% and the
     * description about 51%. Unlike the other tables, this one is not kept together, so a long
     * list may break across pages.
     */
    private PdfPTable createAttachmentsTable(BaseColor mainColor, String title, Font titleFont, ArrayList<Attachment> attachments,
                                             Font headerFont, Font contentFont, String headerOne, String headerTwo, String headerThird) {
        int size;
        //Titolo
        PdfPTable table = PDFCreatorHelper.createThreeColumsTable(new float[]{0.9f, 3f, 4f}, title, titleFont);

        //Header
        PDFCreatorHelper.createHeaderThreeColumsTable(table, mainColor, letter, headerOne, headerTwo, headerThird,
                headerFont);

        //Contenuto
        size = attachments.size();
        for (int i = 0; i < size; i++) {
            Attachment attachment = attachments.get(i);

            //Colonna numerico
            PdfPCell numericCell = PDFCreatorHelper.createStringContentCell(String.valueOf(i + 1), i, size,
                    contentFont, "");
            table.addCell(numericCell);
            //Colonna nome
            PdfPCell nameCell = PDFCreatorHelper.createStringContentCell(attachment.getName(), i, size,
                    contentFont, "");
            table.addCell(nameCell);
            //Colonna desc
            PdfPCell descCell = PDFCreatorHelper.createStringContentCell(attachment.getDescription(), i, size,
                    contentFont, "");
            table.addCell(descCell);
        }

        //Fine tabella
        PdfPCell endTable = PDFCreatorHelper.endTableSeparator(mainColor);
        table.addCell(endTable);
        table.setComplete(true);

        return table;
    }

    /**
     * Widths 2 : 2 : 4 give name and role a quarter each and the signature image half of the
     * table.
     */
    private PdfPTable createSignsTable(BaseColor mainColor, String title, Font titleFont, ArrayList<Sign> signs,
                                       Font headerFont, Font contentFont, String headerOne, String headerTwo,
                                       String headerThird) {
        int size;
        //Titolo
        PdfPTable table = PDFCreatorHelper.createThreeColumsTable(new float[]{2, 2, 4}, title, titleFont);
        //Header
        PDFCreatorHelper.createHeaderThreeColumsTable(table, mainColor, letter, headerOne, headerTwo, headerThird,
                headerFont);

        //Contenuto
        size = signs.size();
        for (int i = 0; i < size; i++) {
            Sign sign = signs.get(i);

            //Colonna nome
            PdfPCell annotationCell = PDFCreatorHelper.createStringContentCell(sign.getName(), i, size,
                    contentFont, sign.getCloudUrl());
            table.addCell(annotationCell);

            //Colonna role
            PdfPCell roleCell = PDFCreatorHelper.createStringContentCell(sign.getRole(), i, size,
                    contentFont, sign.getCloudUrl());
            table.addCell(roleCell);

            //Colonna immagine
            try {
                PdfPCell imageCell = PDFCreatorHelper.createImageContentCell(sign.getCloudUrl(), i,
                        size, contentFont);
                table.addCell(imageCell);
            } catch (BadElementException e) {
                e.printStackTrace();
                // A failed signature image becomes an empty cell, so each sign still fills exactly
                // three cells and the next row starts in the name column.
                table.addCell(PDFCreatorHelper.createStringContentCell("", i, size, contentFont, ""));
            } catch (IOException e) {
                e.printStackTrace();
                table.addCell(PDFCreatorHelper.createStringContentCell("", i, size, contentFont, ""));
            }
        }

        //Fine tabella
        PdfPCell endTable = PDFCreatorHelper.endTableSeparator(mainColor);
        table.addCell(endTable);
        table.setComplete(true);

        table.setKeepTogether(true);

        return table;
    }

    /**
     * Writes the letterhead page header, then a right-aligned weather line and date line, using
     * the entry's accounting data when it exists.
     */
    private void journalDayHeader(Resources resources, Document document, PrintObject printObject, BaseFont bfRegular, BaseColor mainColor, Font titleFont) {
        try {
            // A failure in the letterhead header is logged and the date and weather block is still
            // added.
            PDFCreatorHelper.getHeader(mActivity, document, letter, resources.getString(R.string.acc_journal_pdf_title),
                    bfRegular, mainColor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Two columns at 5 : 2: the left one stays empty and the right one holds the text. The 50
        // pt spacing places the block below the letterhead header.
        PdfPTable headerTable = new PdfPTable(2);
        try {
            headerTable.setWidths(new float[]{5, 2});
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        headerTable.setSpacingBefore(50);

        PdfPCell emptyCell = new PdfPCell();
        // The date is shown only when both the accounting and the date are non-null; otherwise the
        // cell holds just the label and a space. The weather cell applies the same rule to the
        // accounting's weather.
        PdfPCell dateCell = new PdfPCell(new Phrase((resources.getString(R.string.acc_journal_pdf_date) + " " +
                (((printObject.getAccounting() != null) && (printObject.getDate() != null)) ? printObject.getDate() : "")),
                titleFont));
        PdfPCell weatherCell = new PdfPCell(new Phrase((resources.getString(R.string.acc_journal_pdf_weather) + " " +
                (((printObject.getAccounting() != null) && (printObject.getAccounting().getWeather() != null)) ? printObject.getAccounting().getWeather() : "")),
                titleFont));
        //Alini date, weather
        weatherCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        weatherCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        dateCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        dateCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        //cellre vuote e aggiunta contenuti
        emptyCell.setBorder(PdfPCell.NO_BORDER);
        dateCell.setBorder(PdfPCell.NO_BORDER);
        weatherCell.setBorder(PdfPCell.NO_BORDER);
        try {
            // Cells fill row by row, so row one is empty plus weather and row two is empty plus
            // date, which puts the weather above the date in the right column.
            headerTable.addCell(emptyCell);
            headerTable.addCell(weatherCell);
            headerTable.addCell(emptyCell);
            headerTable.addCell(dateCell);
            document.add(headerTable);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

}
