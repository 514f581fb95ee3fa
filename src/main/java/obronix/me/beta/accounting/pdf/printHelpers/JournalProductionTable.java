/*
 * Writes the productions section of a journal PDF into an iText table passed in by the caller,
 * listing dimensions and amounts without prices. Each PrintProduction group gets a header with
 * tariff code, description and a measures label. Then comes one row per Production: its note and
 * expression text, each dimension in its own cell, and the amount. A row summing the amounts
 * closes the group, and corpo units print amounts with a percent sign. After the groups it adds
 * two end separators and marks the table complete.
 */
package obronix.me.beta.accounting.pdf.printHelpers;

import obronix.me.beta.R;
import obronix.me.beta.accounting.model.Production;
import obronix.me.beta.accounting.pdf.modelHelpers.PrintProduction;
import obronix.me.beta.accounting.search.util.UtilAccounting;
import obronix.me.beta.reports.pdf.PDFCreatorHelper;

import android.app.Activity;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Font;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class JournalProductionTable {

	/**
	 * The order of cells is the layout: fourteen header cells, seven per production and seven for
	 * the sum, so in a seven-column table each block fills whole rows. Adding or dropping a cell
	 * shifts every later cell. An empty list adds only the two separators.
	 */
	public static void createProductionsTable(Activity activity, PdfPTable table, ArrayList<PrintProduction> productions, BaseColor color, Font f) {
		
		DecimalFormat df = new DecimalFormat("#,###.##");
		
		int size = productions.size();
		for (int i = 0; i < size; i++) {
			
			PrintProduction pm = productions.get(i);

			//code
			PdfPCell c1 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.NO_BORDER, color, pm.getTariffCode(), false, f);
			table.addCell(c1);
			
			//description
			PdfPCell c2 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_LEFT,Rectangle.NO_BORDER, color, pm.getDescription(), false, f);
			table.addCell(c2);
			
			//empty
			PdfPCell c3 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.NO_BORDER, color, "", false, f);
			table.addCell(c3);
			
			//empty
			PdfPCell c4 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.NO_BORDER, color, "", false, f);
			table.addCell(c4);
			
			//empty
			PdfPCell c5 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.NO_BORDER, color, "", false, f);
			table.addCell(c5);
			
			//empty
			PdfPCell c6 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.NO_BORDER, color, "", false, f);
			table.addCell(c6);

			
			//empty
			PdfPCell c7 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.NO_BORDER, color, "", false, f);
			table.addCell(c7);
			
			//empty
			PdfPCell c7b = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.NO_BORDER, color, "", false, f);
			table.addCell(c7b);
			
			//note
			PdfPCell c8 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_RIGHT,Rectangle.BOTTOM, color, ""+activity.getResources().getString(R.string.acc_pdf_measuares_text), false, f);
			table.addCell(c8);
			
			//empty
			PdfPCell c9 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, "", false, f);
			table.addCell(c9);
			
			//empty
			PdfPCell c10 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, "", false, f);
			table.addCell(c10);
			
			//empty
			PdfPCell c11 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, "", false, f);
			table.addCell(c11);
			
			//empty
			PdfPCell c12 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, "", false, f);
			table.addCell(c12);
			
			//empty
			PdfPCell c13 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, "", false, f);
			table.addCell(c13);
		
			// Sum of the amounts used across the group, whatever each production's unit, e.g. 30
			// and 20 give 50.
			double totMaterial = 0;
			ArrayList<Production> productionlist = pm.getProductions();
			for (Production material : productionlist) {
				//empty
				PdfPCell c14 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.NO_BORDER, color, "", false, f);
				table.addCell(c14);
				//note
				
				String note = "";
				
				// A non-empty note goes on its own line ahead of the expression text from
				// getExpressionString.
				if ((material.getNote() != null && !material.getNote().isEmpty())) {
					note = "" + note + material.getNote() + "\n"; 
				} 
				
				note = note + AccountingPrintUtils.getExpressionString(material, activity);

				PdfPCell c15 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_LEFT,Rectangle.BOTTOM, color, ""+note, false, f);
				table.addCell(c15);
				//qta
				
				PdfPCell c16 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, (material.getParUg() != 0) ? df.format(material.getParUg()) : "", false, f);
				// Each dimension has its own column and a zero prints as a blank cell, so every
				// row stays seven cells wide. The accounting productions table instead joins only
				// the nonzero dimensions into one cell.
				table.addCell(c16);
				
				PdfPCell c161 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, (material.getLength() != 0) ? df.format(material.getLength()) : "", false, f);
				table.addCell(c161);
				
				PdfPCell c162 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, (material.getWidth() != 0) ? df.format(material.getWidth()) : "", false, f);
				table.addCell(c162);
				
				PdfPCell c163 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, (material.getHeightWeight() != 0) ? df.format(material.getHeightWeight()) : "", false, f);
				table.addCell(c163);

				// The amount is added to the total before the percent check, so percentages and
				// plain amounts are summed alike.
				double amount = material.getAmountUsed();
				
				totMaterial += amount;

				//amount
				if (UtilAccounting.isACorpoProcess(material.getUnitOfMeasure())) {
					// The percent sign here depends on this production's own unit of measure,
					// while the sum row below checks the group's unit.
					PdfPCell c17 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, df.format(amount) + " %", false, f);
					table.addCell(c17);
				} else {
					PdfPCell c17 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, ""+df.format(amount), false, f);
					table.addCell(c17);
				}
				

			}
						
			boolean isEnd =(i == size - 1); 
			// span holds the border for the sum row: NO_BORDER for the last group and BOTTOM for
			// earlier ones. Only the last group passes true to the helper.
			int span = ((isEnd) ? Rectangle.NO_BORDER : Rectangle.BOTTOM);
			
			//empty
			PdfPCell c24 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,span, color, "", isEnd, f);
			table.addCell(c24);

			
			//totMeasures
			PdfPCell c25 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_RIGHT,span, color, activity.getResources().getString(R.string.acc_pdf_measuares_sum)+" "+pm.getUnitOfMeasure(), isEnd, f);
			table.addCell(c25);
			
			//empty
			PdfPCell c26 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,span, color, "", isEnd, f);
			table.addCell(c26);
			
			//empty
			PdfPCell c27 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,span, color, "", isEnd, f);
			table.addCell(c27);

			//empty
			PdfPCell c28 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,span, color, "", isEnd, f);
			table.addCell(c28);

			//empty
			PdfPCell c28b = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,span, color, "", isEnd, f);
			table.addCell(c28b);

			//value
			if (UtilAccounting.isACorpoProcess(pm.getUnitOfMeasure())) {
				// Example: a corpo group with amounts 30 and 20 shows "50 %"; any other group
				// shows "50".
				PdfPCell c29 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,span, color, df.format(totMaterial)+" %", isEnd, f);
				table.addCell(c29);
			} else {
				PdfPCell c29 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,span, color, ""+df.format(totMaterial), isEnd, f);
				table.addCell(c29);
			}
			
							

		}

		//end table border
		PdfPCell endTableCell = PDFCreatorHelper.endTableSeparator(color);
		table.addCell(endTableCell); 
		// A second separator follows the first, as in the accounting productions table.
		PdfPCell endTableCell2 = PDFCreatorHelper.endTableSeparator(color);
		table.addCell(endTableCell2); 

		// Flags the table as complete once every cell has been added; no total is returned.
		table.setComplete(true);
		 
	}


}
