/*
 * Writes the accounting PDF on a background thread. It starts with a header block holding the
 * project name, place, date and author, then adds per PrintObject a table for each group of
 * productions, workers, equipment and materials, then the grand total and an optional signature.
 * Each create*Table helper adds its rows' cost to one of four running sums, which doInBackground
 * resets first and reads only after every table is built. onPreExecute shows the presenter's
 * dialog. onPostExecute either uploads the finished file or hides the dialog, depending on whether
 * doInBackground got a writer.
 */
package obronix.me.beta.accounting.pdf;

import obronix.me.beta.R;
import obronix.me.beta.accounting.AccountingPresenter;
import obronix.me.beta.accounting.model.Equipment;
import obronix.me.beta.accounting.model.PrintObject;
import obronix.me.beta.accounting.model.Worker;
import obronix.me.beta.accounting.pdf.modelHelpers.PrintMaterial;
import obronix.me.beta.accounting.pdf.modelHelpers.PrintProduction;
import obronix.me.beta.accounting.pdf.printHelpers.AccountingMaterialsTable;
import obronix.me.beta.accounting.pdf.printHelpers.AccountingProductionTable;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.reports.pdf.PDFCreatorHelper;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;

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
import java.text.DecimalFormat;
import java.util.ArrayList;

public class AsyncMakePdfAccounting extends AsyncTask<ArrayList<com.itextpdf.text.ListItem>, Integer, String> {

    /**
     * These are running totals for the whole document, one per group. Each is increased only by
     * its matching create*Table method, and the grand total is their sum.
     */
    private double sumProductions = 0;
    private double sumWorkers = 0;
    private double sumEquipments = 0;
    private double sumMaterials = 0;

    private Activity mActivity;
    private AccountingPresenter mPresenter;
    private ArrayList<PrintObject> currentAccountingDetails;
    private String mPath;
    private String date;
    private String name;
    private String projecteName;
    private String projectPlace;
    private String signPath;
    private LetterheadInfo letter;

    /**
     * Only stores references; nothing is read or written until the task executes.
     */
    public AsyncMakePdfAccounting(AccountingPresenter accountingPresenter, LetterheadInfo letter, Activity activity, String filePath,
                           ArrayList<PrintObject> accounting, String date, String name, String projecteName, String projectPlace,
                           String signPath) {
        this.mActivity = activity;
        this.name = name;
        this.projecteName = projecteName;
        this.projectPlace = projectPlace;
        this.date = date;
        this.currentAccountingDetails = accounting;
        this.mPresenter = accountingPresenter;
        this.mPath = filePath;
        this.signPath = signPath;
        this.letter = letter;
    }

    @Override
    protected String doInBackground(ArrayList<com.itextpdf.text.ListItem>... projectList) {
        Resources res = this.mActivity.getResources();
        // The sums must start at zero here, because every table built below only adds to them.
        sumProductions = 0;
        sumWorkers = 0;
        sumEquipments = 0;
        sumMaterials = 0;

        BaseColor mainColor;
        PdfWriter write = null;
        //Create fonts header
        BaseFont baseFont = null;
        try {
            // The font is embedded with ISO-8859-15 encoding. If loading fails, baseFont stays null and
            // the fonts below are built with it anyway.
            baseFont = BaseFont.createFont("res/font/roboto_regular.ttf", "ISO-8859-15", BaseFont.EMBEDDED);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        //Get color from letterhead
        mainColor = PDFCreatorHelper.getMainColor(letter);

        Font title = new Font(baseFont, 10, com.itextpdf.text.Font.BOLD, BaseColor.BLACK);
        Font whiteHeader = new Font(baseFont, 9, Font.BOLD, BaseColor.WHITE);
        Font content = new Font(baseFont, 8, Font.NORMAL, BaseColor.BLACK);

        // A4 page with 36-point left and right margins and 72-point top and bottom margins; iText
        // measures in points, 72 per inch.
        Document document = new Document(PageSize.A4, 36, 36, 72, 72);
        document.addCreationDate();
        document.addAuthor("SampleApp");
        document.addCreator("sampleapp.example");
        try {
            // If opening the output stream or creating the writer fails, write stays null and the
            // task ends before any page is written.
            write = PdfWriter.getInstance(document, new FileOutputStream(this.mPath));
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (write == null) {
            return null;
        }

        PDFCreatorHelper.getFooter(mActivity, letter, baseFont, mainColor, write, false);
        document.open();

            try {
                // A header failure is only printed; the rest of the PDF is still written without
                // it.
                PDFCreatorHelper.getHeader(mActivity, document, letter, res.getString(R.string.acc_pdf_title), baseFont, mainColor);
            } catch (Exception e) {
                e.printStackTrace();
            }

        // Two equal columns (widths 3:3). Cells fill left to right, row by row, so the adding
        // order below gives project name | created by on the first row and project place | date on
        // the second.
        PdfPTable nameTable = new PdfPTable(2);
        try {
            nameTable.setWidths(new float[]{3, 3});
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        nameTable.setSpacingBefore(50.0f);        // Space Before table starts, like margin-top in CSS

        String projName = res.getString(R.string.acc_pdf_project_name) + " " + this.projecteName;
        String projPlace = res.getString(R.string.acc_pdf_project_place) + " " + this.projectPlace;
        String _date = res.getString(R.string.acc_pdf_date) + " " + this.date;
        String _name = res.getString(R.string.acc_pdf_created_by) + " " + this.name;

        PdfPCell cell1 = new PdfPCell(new Phrase(projName, title));
        PdfPCell cell2 = new PdfPCell(new Phrase(projPlace, title));
        PdfPCell cell3 = new PdfPCell(new Phrase(_date, title));
        PdfPCell cell4 = new PdfPCell(new Phrase(_name, title));

        // The right-hand cells sit at the bottom right of their row.
        cell4.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell3.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell3.setHorizontalAlignment(Element.ALIGN_RIGHT);

        cell1.setBorder(Rectangle.NO_BORDER);
        cell2.setBorder(Rectangle.NO_BORDER);
        cell3.setBorder(Rectangle.NO_BORDER);
        cell4.setBorder(Rectangle.NO_BORDER);

        try {
            nameTable.addCell(cell1);
            nameTable.addCell(cell4);
            nameTable.addCell(cell2);
            nameTable.addCell(cell3);
            document.add(nameTable);
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        //Add content
        for (PrintObject item : this.currentAccountingDetails) {
            try {
                if (item.getProductions() != null && item.getProductions().size() == 0 &&
                        item.getWorkers() != null && item.getWorkers().size() == 0 &&
                        item.getEquipments() != null && item.getEquipments().size() == 0 &&
                        item.getMaterials() != null && item.getMaterials().size() == 0) {

                    document.add(createProductionsTable(mainColor, res.getString(R.string.acc_pdf_productions), title, item.getProductions(), whiteHeader, content));
                    document.add(createWorkersTable(mActivity, mainColor, res.getString(R.string.acc_pdf_workers), title, item.getWorkers(), whiteHeader, content));
                    document.add(createEquipmentsTable(mActivity, mainColor, res.getString(R.string.acc_pdf_equipments), title, item.getEquipments(), whiteHeader, content));
                    document.add(createMaterialsTable(mainColor, res.getString(R.string.acc_pdf_materials), title, item.getMaterials(), whiteHeader, content));

                } else {

                    if (item.getProductions() != null && item.getProductions().size() > 0) {
                        document.add(createProductionsTable(mainColor, res.getString(R.string.acc_pdf_productions), title, item.getProductions(), whiteHeader, content));
                    }

                    if (item.getWorkers() != null && item.getWorkers().size() > 0) {
                        document.add(createWorkersTable(mActivity, mainColor, res.getString(R.string.acc_pdf_workers), title, item.getWorkers(), whiteHeader, content));
                    }

                    if (item.getEquipments() != null && item.getEquipments().size() > 0) {
                        document.add(createEquipmentsTable(mActivity, mainColor, res.getString(R.string.acc_pdf_equipments), title, item.getEquipments(), whiteHeader, content));
                    }

                    if (item.getMaterials() != null && item.getMaterials().size() > 0) {
                        document.add(createMaterialsTable(mainColor, res.getString(R.string.acc_pdf_materials), title, item.getMaterials(), whiteHeader, content));
                    }
                }

            } catch (DocumentException e) {
                e.printStackTrace();
            }
        }

        // The grand total must come after the loop, because only then do the four sums hold every
        // table's cost.
        PdfPTable totalSumTable = new PdfPTable(2);
        try {
            totalSumTable.setWidths(new float[]{3, 3});
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        totalSumTable.setSpacingBefore(20.0f);        // Space Before table starts, like margin-top in CSS

        // Groups thousands and keeps at most two decimals with the default half-even rounding. For
        // example, 1234.567 becomes 1,234.57 with an English locale's separators, and 500.0
        // becomes 500.
        DecimalFormat df = new DecimalFormat("#,###.##");
        String totSum = res.getString(R.string.acc_pdf_sum_tot) + " " + df.format(sumProductions + sumEquipments + sumWorkers + sumMaterials) + " " + this.mActivity.getResources().getString(R.string.accounting_currency);

        // The empty left cell pushes the total into the right column.
        PdfPCell cellEmptyTot = new PdfPCell(new Phrase("", title));
        PdfPCell cellTot = new PdfPCell(new Phrase(totSum, title));

        cellEmptyTot.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cellEmptyTot.setHorizontalAlignment(Element.ALIGN_LEFT);

        cellTot.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cellTot.setHorizontalAlignment(Element.ALIGN_RIGHT);

        cellEmptyTot.setBorder(Rectangle.NO_BORDER);
        cellTot.setBorder(Rectangle.NO_BORDER);

        try {
            totalSumTable.addCell(cellEmptyTot);
            totalSumTable.addCell(cellTot);
            document.add(totalSumTable);

            //Add sign
            if (this.signPath != null) {
                PdfPTable sign = PDFCreatorHelper.getAccountingSign(this.signPath, this.name, content);
                document.add(sign);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // close() finishes writing the PDF into the stream opened above. It is reached even when
        // the header, tables, totals or signature failed.
        document.close();

        return "";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // AsyncTask already calls onPreExecute on the main thread, so runOnUiThread runs the
        // dialog call at once.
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
        values[0].intValue();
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
                // Runs after doInBackground returns, so the file at mPath is already closed. A file
                // that could not be opened is not uploaded, and the dialog is hidden.
                if (result != null)
                    mPresenter.uploadPdf(mPath, true);
                else
                    mPresenter.hideDialog();
            }
        });
    }

    /**
     * The six relative column widths sum to 9.3, so the description column gets 3.5/9.3, about 38%
     * of the table width. Header labels come from resource strings in column order, and
     * AccountingProductionTable builds the rows.
     */
    private PdfPTable createProductionsTable(BaseColor color, String title, Font fontTitle, ArrayList<PrintProduction> productionList, Font header, Font content) {
        PdfPTable table = PDFCreatorHelper.createSixColumsTable(new float[]{(float) 1.5, (float) 3.5, (float) 1.5, (float) 1, (float) 0.8, (float) 1}, title, fontTitle);

        PDFCreatorHelper.createHeaderSixColumsTable(table, color, letter,
                this.mActivity.getResources().getString(R.string.acc_pdf_productions_cod),
                this.mActivity.getResources().getString(R.string.acc_pdf_productions_desc),
                this.mActivity.getResources().getString(R.string.acc_pdf_productions_measure),
                this.mActivity.getResources().getString(R.string.acc_pdf_productions_qta),
                this.mActivity.getResources().getString(R.string.acc_pdf_pu),
                this.mActivity.getResources().getString(R.string.acc_pdf_tot_price),
                header);

        //Build table content
        sumProductions += AccountingProductionTable.createProductionsTable(this.mActivity, table, productionList, color, content);
        // sumProductions is increased by the row builder's return value.
        return table;
    }

    /**
     * The five relative widths sum to 9.5, so the description column gets 3.5/9.5, about 37%.
     * AccountingMaterialsTable builds the rows, and its return value is added to sumMaterials.
     */
    private PdfPTable createMaterialsTable(BaseColor color, String title, Font fontTitle, ArrayList<PrintMaterial> materialList, Font header, Font content) {
        PdfPTable table = PDFCreatorHelper.createFiveColumsTable(new float[]{(float) 1.5, (float) 3.5, (float) 1.5, (float) 1.5, (float) 1.5}, title, fontTitle);

        PDFCreatorHelper.createHeaderFiveColumsTable(table, color, letter,
                this.mActivity.getResources().getString(R.string.acc_pdf_materials_cod),
                this.mActivity.getResources().getString(R.string.acc_pdf_materials_desc),
                this.mActivity.getResources().getString(R.string.acc_pdf_materials_qta),
                this.mActivity.getResources().getString(R.string.acc_pdf_pu),
                this.mActivity.getResources().getString(R.string.acc_pdf_tot_price),
                header);

        //Build table content
        sumMaterials += AccountingMaterialsTable.createMaterialsTable(this.mActivity, table, materialList, color, content);
        return table;
    }

    /**
     * Adds a header, one row per worker and a closing total row. Each worker's cost goes both into
     * workersTableSum, printed in this table's total row, and into sumWorkers, which feeds the
     * document's grand total. An empty list gives a table with only the header, a zero total and
     * the separator.
     */
    private PdfPTable createWorkersTable(Activity activity, BaseColor color, String title, Font fontTitle, ArrayList<Worker> workersList, Font header, Font content) {
        PdfPTable table = PDFCreatorHelper.createFiveColumsTable(new float[]{(float) 3.5, (float) 1.5, (float) 1.8, (float) 2, (float) 2}, title, fontTitle);

        DecimalFormat df = new DecimalFormat("#,###.##");
        PDFCreatorHelper.createHeaderFiveColumsTable(table, color, letter,
                this.mActivity.getResources().getString(R.string.acc_pdf_workers_name),
                this.mActivity.getResources().getString(R.string.acc_pdf_workers_role),
                this.mActivity.getResources().getString(R.string.acc_pdf_workers_worked_hours),
                this.mActivity.getResources().getString(R.string.acc_pdf_workers_cost_per_hour),
                this.mActivity.getResources().getString(R.string.acc_pdf_tot_price),
                header);

        int currentWorker = 0;
        double workersTableSum = 0;
        for (Worker worker : workersList) {
            // isLast is true only for the final worker (index size - 1), and the cell helper
            // receives it for every cell of that row.
            boolean isLast = currentWorker == (workersList.size() - 1);
            // The cost comes from Util.getTotalHoursDoubleCost with cost per hour and worked
            // hours. The same value is printed in the row and added to both sums, so the row costs
            // and the totals agree.
            double toalHourCostDouble = Util.getTotalHoursDoubleCost(worker.getCostPerHour(), worker.getWorkedHours());
            sumWorkers += toalHourCostDouble;
            workersTableSum += toalHourCostDouble;

            table.addCell(PDFCreatorHelper.createAccountingContentCell(1, 2, color, worker.getName(), isLast, content));
            table.addCell(PDFCreatorHelper.createAccountingContentCell(1, 2, color, worker.getRole(), isLast, content));
            table.addCell(PDFCreatorHelper.createAccountingContentCell(1, 2, color, df.format(worker.getWorkedHours()), isLast, content));
            table.addCell(PDFCreatorHelper.createAccountingContentCell(1, 2, color, df.format(worker.getCostPerHour()) + " " + activity.getResources().getString(R.string.accounting_currency), isLast, content));
            table.addCell(PDFCreatorHelper.createAccountingContentCell(1, 2, color, df.format(toalHourCostDouble) + " " + activity.getResources().getString(R.string.accounting_currency), isLast, content));

            currentWorker++;

        }

        //Total cell
        table.addCell(PDFCreatorHelper.createLastAccountingContentCell("", content));
        table.addCell(PDFCreatorHelper.createLastAccountingContentCell("", content));
        table.addCell(PDFCreatorHelper.createLastAccountingContentCell("", content));
        table.addCell(PDFCreatorHelper.createLastAccountingContentCell(this.mActivity.getResources().getString(R.string.acc_pdf_tot_sum_price), content));
        table.addCell(PDFCreatorHelper.createLastAccountingContentCell(df.format(workersTableSum) + " " + activity.getResources().getString(R.string.accounting_currency), content));
        //Close table
        table.addCell(PDFCreatorHelper.endTableSeparator(color));
        // setComplete marks that no more rows follow. setKeepTogether asks iText to move the table
        // to a new page rather than split it, as long as it fits on one page.
        table.setComplete(true);
        table.setKeepTogether(true);

        return table;
    }

    /**
     * Same layout as the workers table, but the cost is computed from hourly fee and service life,
     * and service life fills the hours column. Each row's cost goes into equipmentsTableSum and
     * sumEquipments.
     */
    private PdfPTable createEquipmentsTable(Activity activity, BaseColor color, String title, Font fontTitle, ArrayList<Equipment> equipmentsList, Font header, Font content) {
        PdfPTable table = PDFCreatorHelper.createFiveColumsTable(new float[]{(float) 3.5, (float) 1.5, (float) 1.8, (float) 2, (float) 2}, title, fontTitle);

        DecimalFormat df = new DecimalFormat("#,###.##");
        PDFCreatorHelper.createHeaderFiveColumsTable(table, color, letter,
                this.mActivity.getResources().getString(R.string.acc_pdf_equipments_desc),
                this.mActivity.getResources().getString(R.string.acc_pdf_equipments_is_rental),
                this.mActivity.getResources().getString(R.string.acc_pdf_equipments_workerd_hours),
                this.mActivity.getResources().getString(R.string.acc_pdf_equipments_cost_per_hour),
                this.mActivity.getResources().getString(R.string.acc_pdf_tot_price),
                header);

        int currentEquipment = 0;
        double equipmentsTableSum = 0;
        for (Equipment equipment : equipmentsList) {
            double toalHourCostDouble = Util.getTotalHoursDoubleCost(equipment.getHourlyFee(), equipment.getServiceLife());
            sumEquipments += toalHourCostDouble;
            equipmentsTableSum += toalHourCostDouble;
            // The rental column shows one of two resource strings, chosen by getIsRental.
            String rental = equipment.getIsRental() ? this.mActivity.getResources().getString(R.string.acc_pdf_equipments_rental) : this.mActivity.getResources().getString(R.string.acc_pdf_equipments_not_rental);
            boolean isLast = currentEquipment == (equipmentsList.size() - 1);

            table.addCell(PDFCreatorHelper.createAccountingContentCell(1, 2, color, equipment.getDescription(), isLast, content));
            table.addCell(PDFCreatorHelper.createAccountingContentCell(1, 2, color, rental, isLast, content));
            table.addCell(PDFCreatorHelper.createAccountingContentCell(1, 2, color, df.format(equipment.getServiceLife()), isLast, content));
            table.addCell(PDFCreatorHelper.createAccountingContentCell(1, 2, color, df.format(equipment.getHourlyFee()) + " " + activity.getResources().getString(R.string.accounting_currency), isLast, content));
            table.addCell(PDFCreatorHelper.createAccountingContentCell(1, 2, color, df.format(toalHourCostDouble) + " " + activity.getResources().getString(R.string.accounting_currency), isLast, content));

            currentEquipment++;

        }

        //Total cell
        table.addCell(PDFCreatorHelper.createLastAccountingContentCell("", content));
        table.addCell(PDFCreatorHelper.createLastAccountingContentCell("", content));
        table.addCell(PDFCreatorHelper.createLastAccountingContentCell("", content));
        table.addCell(PDFCreatorHelper.createLastAccountingContentCell(this.mActivity.getResources().getString(R.string.acc_pdf_tot_sum_price), content));
        table.addCell(PDFCreatorHelper.createLastAccountingContentCell(df.format(equipmentsTableSum) + " " + activity.getResources().getString(R.string.accounting_currency), content));
        //Close Table
        table.addCell(PDFCreatorHelper.endTableSeparator(color));
        table.setComplete(true);
        table.setKeepTogether(true);

        return table;
    }
}
