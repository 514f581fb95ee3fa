/*
 * Writes the productions section of an accounting PDF into an iText table passed in by the caller,
 * and returns its total cost. Each PrintProduction group gets a header with tariff code,
 * description and a measures label. Then come one row per Production (note plus expression text,
 * multiplied dimensions, amount, price, cost), a subtotal row and a closing row. After the groups
 * it adds a grand-total row and two end separators, and marks the table complete. For corpo units
 * the amount is a percentage of the production's total price.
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

public class AccountingProductionTable {

	/**
	 * The order of cells is the layout. Each group adds twelve header cells, six per production,
	 * six for the subtotal and six closing ones, and the end adds six total cells, so in a
	 * six-column table each block fills whole rows. Both branches of the cost step add exactly two
	 * cells to keep each row six wide. An empty list gives only the zero total row and the
	 * separators, and returns 0.
	 */
	public static double createProductionsTable(Activity activity, PdfPTable table, ArrayList<PrintProduction> productions, BaseColor color, Font f) {
		
		DecimalFormat df = new DecimalFormat("#,###.##");
		
		// Sum of all group subtotals; it is printed in the final row and returned.
		double totalCost = 0; 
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
		
			// Subtotal of this group's costs, reset for each group.
			double totMaterial = 0;
			ArrayList<Production> productionlist = pm.getProductions();
			for (Production material : productionlist) {
				//empty
				PdfPCell c13 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.NO_BORDER, color, "", false, f);
				table.addCell(c13);
				//note
				
				String note = "";
				
				// A non-empty note goes on its own line ahead of the expression text. With no note
				// the cell shows only the result of getExpressionString, which may be just spaces.
				if ((material.getNote() != null && !material.getNote().isEmpty())) {
					note = "" + note + material.getNote() + "\n"; 
				} 				
				
				// The expression text is chosen by this production's own unit of measure, while
				// the cost branch below checks the group's unit.
				note = note + AccountingPrintUtils.getExpressionString(material, activity);
				
				
				PdfPCell c14 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_LEFT,Rectangle.BOTTOM, color, ""+note, false, f);
				table.addCell(c14);
				//qta
				PdfPCell c15 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, getMultTotalValue(material.getParUg(), material.getLength(), material.getWidth(), material.getHeightWeight()), false, f);
				table.addCell(c15);
				//amount
				
				double cost;
				
				// Corpo groups print the amount with a percent sign and leave the price cell
				// blank; other groups print the plain amount, then the unit price with the
				// currency.
				if (UtilAccounting.isACorpoProcess(pm.getUnitOfMeasure())) {
					
					PdfPCell cq = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, df.format(material.getAmountUsed())+" %", false, f);
					table.addCell(cq);
					
					// Cost is that percentage of the total price, e.g. 25 % of 200 costs 50.
					cost = material.getAmountUsed() * material.getTotalPrice() / 100;
					
					//price
					PdfPCell c16 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, "", false, f);
					table.addCell(c16);
				} else {
					//amount
					PdfPCell c16 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, ""+df.format(material.getAmountUsed()), false, f);
					table.addCell(c16);
					//price
					PdfPCell cq = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, df.format(material.getUnitPrice())+" "+ activity.getResources().getString(R.string.accounting_currency), false, f);
					table.addCell(cq);

					// Plain line cost, e.g. 3 × 12.5 = 37.5, printed as "37.5".
					cost = material.getAmountUsed() * material.getUnitPrice();

				}

				//cost
				totMaterial += cost;
				
				PdfPCell c17 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, df.format(cost)+" "+ activity.getResources().getString(R.string.accounting_currency), false, f);
				table.addCell(c17);
				
				

			}
			
			// Example: corpo lines of 25 % of 200 (50) and 10 % of 300 (30) give a subtotal of 80,
			// which is added to the grand total.
			totalCost += totMaterial;

			//empty
			PdfPCell c18 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, "", false, f);
			table.addCell(c18);

			
			//totMeasures
			PdfPCell c19 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_RIGHT,Rectangle.BOTTOM, color, activity.getResources().getString(R.string.acc_pdf_measuares_sum)+" "+pm.getUnitOfMeasure(), false, f);
			table.addCell(c19);
			
			//empty
			PdfPCell c20 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, "", false, f);
			table.addCell(c20);
			
			//empty
			PdfPCell c21 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, "", false, f);
			table.addCell(c21);

			//empty
			PdfPCell c22 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, "", false, f);
			table.addCell(c22);

			//value
			PdfPCell c23 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, df.format(totMaterial)+" "+ activity.getResources().getString(R.string.accounting_currency), false, f);
			table.addCell(c23);
			
			// True only for the last group. Its first closing cell then gets a bottom border
			// instead of none, and all six closing cells pass true to the helper.
			boolean isEnd =(i == size - 1); 
			
			//empty
			PdfPCell c24 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,(isEnd) ? Rectangle.BOTTOM : Rectangle.NO_BORDER, color, "", isEnd, f);
			table.addCell(c24);
			
			//empty
			PdfPCell c25 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_RIGHT,Rectangle.BOTTOM, color, "", isEnd, f);
			table.addCell(c25);
			
			//empty
			PdfPCell c26 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, "", isEnd, f);
			table.addCell(c26);
						
			//empty
			PdfPCell c27 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, "", isEnd, f);
			table.addCell(c27);

			
			//empty
			PdfPCell c28 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, "", isEnd, f);
			table.addCell(c28);

			
			//empty
			PdfPCell c29 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, "", isEnd, f);
			table.addCell(c29);

		}
		
		//empty

		PdfPCell e1 = PDFCreatorHelper.createLastAccountingContentCell("", f);
		table.addCell(e1);
		
		//empty

		PdfPCell e2 = PDFCreatorHelper.createLastAccountingContentCell("", f);
		table.addCell(e2);
		
		//empty
		PdfPCell e3 = PDFCreatorHelper.createLastAccountingContentCell("", f);
		table.addCell(e3);

		//empty
		PdfPCell e0 = PDFCreatorHelper.createLastAccountingContentCell("", f);
		table.addCell(e0);
		
		//Tot sum price
		PdfPCell e3b = PDFCreatorHelper.createLastAccountingContentCell(activity.getResources().getString(R.string.acc_pdf_tot_sum_price), f);
		table.addCell(e3b);

		//Totale value
		PdfPCell e4 = PDFCreatorHelper.createLastAccountingContentCell(df.format(totalCost)+" "+ activity.getResources().getString(R.string.accounting_currency), f);
		table.addCell(e4);

		//end table border
		PdfPCell endTableCell = PDFCreatorHelper.endTableSeparator(color);
		table.addCell(endTableCell); 
		// A second separator follows the first; this table ends with two, while the materials
		// tables end with one.
		PdfPCell endTableCell2 = PDFCreatorHelper.endTableSeparator(color);
		table.addCell(endTableCell2); 

		// Flags the table as complete for iText once every cell has been added.
		table.setComplete(true);
		 
		// Returns the unrounded sum; only the printed copies are rounded.
		return totalCost;
	}

	
	/**
	 * Prints the nonzero values joined by " x " without multiplying them. Zeros are skipped
	 * entirely, so the text does not show which dimension a number came from.
	 */
	private static String getMultTotalValue(double val1, double val2, double val3, double val4) {
		
		String ret = "";
		
		DecimalFormat df = new DecimalFormat("#,###.##");

		
		if(val1 != 0) {
			ret += "" + df.format(val1);
			ret += " x ";
		}
		
		if(val2 != 0) {
			ret += "" + df.format(val2);
			ret += " x ";
		}
		
		if(val3 != 0) {
			ret += "" + df.format(val3);
			ret += " x ";
		}
		
		if(val4 != 0) {
			ret += "" + df.format(val4);
			ret += " x ";
		}
		
		// Every kept value adds a trailing " x ". Cutting the last two characters removes "x " but
		// keeps the space, e.g. (2, 3, 0, 1.5) gives "2 x 3 x 1.5 ". With all zeros ret stays
		// empty and the guard leaves it as "".
		if(ret.length() > 2) { 
			ret = ret.substring(0, ret.length()-2);
		}
		
		return ret;
		
	}
	

}
