/*
 * Writes the materials section of an accounting PDF into an iText table passed in by the caller,
 * and returns the section's total cost. Each PrintMaterial group gets a header with tariff code,
 * description and a note label, then one row per Material with its amount, unit price and line
 * cost, a subtotal row and a closing row. After all groups it adds a grand-total row and an end
 * separator, then marks the table complete. The formatter and the running totals are local, so
 * separate calls share no state.
 */
package obronix.me.beta.accounting.pdf.printHelpers;

import obronix.me.beta.R;
import obronix.me.beta.accounting.model.Material;
import obronix.me.beta.accounting.pdf.modelHelpers.PrintMaterial;
import obronix.me.beta.reports.pdf.PDFCreatorHelper;

import android.app.Activity;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Font;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AccountingMaterialsTable {

	/**
	 * The table fills left to right, so the order of cells is the layout. Each group adds ten
	 * header cells, five per material, five for the subtotal and five closing ones, and the end
	 * adds five total cells. In a five-column table each block fills whole rows, and adding or
	 * dropping one cell shifts every later cell into the wrong column. An empty list yields only
	 * the total row showing 0 and the separator, and returns 0.
	 */
	public static double createMaterialsTable(Activity activity, PdfPTable table, ArrayList<PrintMaterial> materials, BaseColor color, Font f) {
		
		// Keeps at most two decimals and groups thousands with the default locale's symbols, e.g.
		// 1234.567 becomes "1,234.57" in an English locale and 5.0 becomes "5".
		DecimalFormat df = new DecimalFormat("#,###.##");

		
		// Running sum of every group's subtotal; it is printed in the final row and also returned.
		double totalCost = 0; 
		int size = materials.size();
		for (int i = 0; i < size; i++) {
			
			PrintMaterial pm = materials.get(i);
		
			//code
			PdfPCell c1 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.NO_BORDER, color, pm.getTariffCode(), false, f);
			table.addCell(c1);
			
			//objectName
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
			
			//note
			PdfPCell c7 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_RIGHT,Rectangle.BOTTOM, color, ""+activity.getResources().getString(R.string.acc_pdf_materials_note), false, f);
			table.addCell(c7);
			
			//empty
			PdfPCell c8 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, "", false, f);
			table.addCell(c8);
			
			//empty
			PdfPCell c9 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, "", false, f);
			table.addCell(c9);
			
			//empty
			PdfPCell c10 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, "", false, f);
			table.addCell(c10);
			
			// Per-group subtotal, reset for each group so it covers only this group's materials.
			double totMaterial = 0;
			ArrayList<Material> materialsList = pm.getMaterials();
			for (Material material : materialsList) {
				//empty
				PdfPCell c11 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.NO_BORDER, color, "", false, f);
				table.addCell(c11);
				//note
				PdfPCell c12 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_LEFT,Rectangle.BOTTOM, color, ""+((material.getNote() != null) ? material.getNote() : ""), false, f);
				table.addCell(c12);
				//amount
				PdfPCell c13 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, ""+df.format(material.getAmountUsed()), false, f);
				table.addCell(c13);
				//unitCost
				PdfPCell c14 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, df.format(material.getUnitPrice())+" "+ activity.getResources().getString(R.string.accounting_currency), false, f);
				table.addCell(c14);
				//cost
				double cost = material.getAmountUsed() * material.getUnitPrice();
				
				// Line cost is amount used times unit price, e.g. 2.5 × 4 = 10, printed as "10"
				// followed by a space and the currency string; only the text is rounded, and the
				// unrounded value goes into the subtotal.
				PdfPCell c15 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, df.format(cost)+" "+ activity.getResources().getString(R.string.accounting_currency), false, f);
				table.addCell(c15);
				
				totMaterial += cost;
			}
			
			totalCost += totMaterial;

			//empty
			PdfPCell c16 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, "", false, f);
			table.addCell(c16);

			
			//sum label
			PdfPCell c17 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_RIGHT,Rectangle.BOTTOM, color, activity.getResources().getString(R.string.acc_pdf_materials_sum)+" "+pm.getUnitOfMeasure(), false, f);
			table.addCell(c17);
			
			//empty
			PdfPCell c18 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, "", false, f);
			table.addCell(c18);
			
			//empty
			PdfPCell c19 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, "", false, f);
			table.addCell(c19);


			//value
			PdfPCell c20 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, df.format(totMaterial)+" "+ activity.getResources().getString(R.string.accounting_currency), false, f);
			table.addCell(c20);
			
			// True only for the last group. That group's first closing cell gets a bottom border
			// instead of none, and all five of its closing cells pass true to the helper.
			boolean isEnd =(i == size - 1); 
			
			//empty
			PdfPCell c21 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,(isEnd) ? Rectangle.BOTTOM : Rectangle.NO_BORDER, color, "", isEnd, f);
			table.addCell(c21);
			
			//empty
			PdfPCell c22 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_RIGHT,Rectangle.BOTTOM, color, "", isEnd, f);
			table.addCell(c22);
			
			//empty
			PdfPCell c23 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, "", isEnd, f);
			table.addCell(c23);
						
			//empty
			PdfPCell c24 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, "", isEnd, f);
			table.addCell(c24);

			
			//empty
			PdfPCell c25 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, "", isEnd, f);
			table.addCell(c25);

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

		//Tot sum price
		PdfPCell e3b = PDFCreatorHelper.createLastAccountingContentCell(activity.getResources().getString(R.string.acc_pdf_tot_sum_price), f);
		table.addCell(e3b);

		//Totale value
		PdfPCell e4 = PDFCreatorHelper.createLastAccountingContentCell(df.format(totalCost)+" "+ activity.getResources().getString(R.string.accounting_currency), f);
		table.addCell(e4);

		//end table border
		PdfPCell endTableCell = PDFCreatorHelper.endTableSeparator(color);
		table.addCell(endTableCell); 

		// Flags the table as complete for iText once every cell, the separator included, has been
		// added.
		table.setComplete(true);
		 
		// Returns the unrounded grand total; the final row shows the same value formatted.
		return totalCost;
	}


}
