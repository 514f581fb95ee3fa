/*
 * Writes a list of workers to a single-sheet .xlsx file in the public Downloads folder, using
 * Apache POI. The header row holds localized titles, and each worker gets one row beneath it with
 * date, name, role, sub-company, worked hours and cost per hour. All the work happens in
 * saveExcelFile, reached through doInBackground. Afterwards it hides the view's loader, and on
 * success opens AttendanceUtil's popup that links to the downloads list.
 */
package obronix.me.beta.accounting.util;

import obronix.me.beta.R;
import obronix.me.beta.accounting.AccountingContract;
import obronix.me.beta.accounting.AccountingView;
import obronix.me.beta.accounting.model.Worker;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class AsyncExcel extends AsyncTask<Uri, Void, String> {
    private Context context;
    private AccountingView accountingView;
    private ArrayList<Worker> workers = new ArrayList<>();
    private ProgressDialog progressDialog;
    private String startDate, endDate;
    private AccountingContract.Presenter presenter;
    /**
     * When true, every row's date cell holds the whole range "startDate - endDate" instead of the
     * worker's own date.
     */
    private boolean isAggregated;

    public AsyncExcel(AccountingView accountingView, ArrayList<Worker> workers, String startDate, String endDate, boolean isAggregated) {
        this.context = accountingView.getContext();
        this.accountingView = accountingView;
        this.workers = workers;
        this.startDate = startDate;
        this.endDate = endDate;
        this.isAggregated = isAggregated;
        this.presenter = presenter;
    }

    @Override
    protected String doInBackground(Uri... uri) {
        //write the workers to the Excel file
        saveExcelFile(context, workers);
        // The result is always null; outcomes are reported through toasts, the loader and the
        // popup.
        return null;
    }

    private void saveExcelFile(Context context, ArrayList<Worker> workers) {
        String fileName = "myOBRONIX" + "_" +
                context.getString(R.string.attendance_title_2);
        // The random suffix gives each export its own name, e.g. "myOBRONIX_<title>0.4187….xlsx", so
        // earlier files are not overwritten.
        fileName = fileName.concat("" + Math.random());
        fileName = fileName.concat(".xlsx");

        //Create Workbook instance holding reference to .xlsx file
        XSSFWorkbook workbook = new XSSFWorkbook();

        //Create a blank sheet
        XSSFSheet sheet = workbook.createSheet("Employee Data");

        // The header takes row 0; data rows start at rowCount 1, so three workers fill rows 1 to
        // 3.
        int rownum = 0;
        Row row = sheet.createRow(rownum++);
        int cellnum = 0;
        Cell cell ;

        // Header columns must stay in the same order as the cells written for each worker below.
        cell = row.createCell(cellnum++);
        cell.setCellValue(context.getString(R.string.accounting_date));

        cell = row.createCell(cellnum++);
        cell.setCellValue(context.getString(R.string.acc_pdf_workers_name));

        cell = row.createCell(cellnum++);
        cell.setCellValue(context.getString(R.string.acc_pdf_workers_role));

        cell = row.createCell(cellnum++);
        cell.setCellValue(context.getString(R.string.accounting_sub_company));

        cell = row.createCell(cellnum++);
        cell.setCellValue(context.getString(R.string.acc_pdf_workers_worked_hours));

        cell = row.createCell(cellnum++);
        cell.setCellValue(context.getString(R.string.acc_pdf_workers_cost_per_hour));

        int rowCount = 1;
        for (Worker worker : workers) {

            cellnum = 0;
            row = sheet.createRow(rowCount ++);

            cell = row.createCell(cellnum++);
            if(isAggregated) {
                cell.setCellValue(startDate + " - " + endDate);
            } else {
                cell.setCellValue(worker.getDate());
            }

            cell = row.createCell(cellnum++);
            // A null name or role is written as an empty string so the cell still exists.
            cell.setCellValue(worker.getName() != null ? worker.getName() : "");

            cell = row.createCell(cellnum++);
            cell.setCellValue(worker.getRole() != null ? worker.getRole() : "");

            cell = row.createCell(cellnum++);
            cell.setCellValue(worker.getCompany() != null ? worker.getCompany() : worker.getCompany());

            cell = row.createCell(cellnum++);
            // Hours and cost go in as numeric cells, so spreadsheet formulas can use them.
            cell.setCellValue(worker.getWorkedHours());

            cell = row.createCell(cellnum++);
            cell.setCellValue(worker.getCostPerHour());
        }

        // The toast with the full path is shown before writing, so it appears even when the write
        // then fails.
        File downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(downloadsFolder, fileName);
        Toast.makeText(context, file.getPath()+"", Toast.LENGTH_LONG).show();
        FileOutputStream fout  = null;
        //open the file outputStream
        try {
            // On any failure the error is logged and shown, the loader is hidden, and the
            // open-file popup does not run.
            fout = new FileOutputStream(file);
            // If write throws, close is skipped here and the finally block closes the stream;
            // after a successful close the second close has no effect.
            workbook.write(fout);
            fout.close();

            /// Hide loader
            accountingView.hideLoader();

            // The open-file popup runs only after the file was written and closed without error.
            AttendanceUtil.showOpenFilePopup(context);

        } catch(IOException ie) {
            Log.w("FileUtils", "Error writing " + file, ie);
            accountingView.hideLoader();
            Toast.makeText(context, context.getString(R.string.general_text_error), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.w("FileUtils", "Failed to save file", e);
            accountingView.hideLoader();
            Toast.makeText(context, context.getString(R.string.general_text_error), Toast.LENGTH_LONG).show();
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException ce) {
                    Log.w("FileUtils", "Error closing " + file, ce);
                }
            }
        }
    }

    protected void onPostExecute() {
    }
}
