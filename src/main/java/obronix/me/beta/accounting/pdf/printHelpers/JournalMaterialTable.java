/*
 * Writes the materials section of a journal PDF into an iText table passed in by the caller; it
 * shows quantities only and computes no cost. Each PrintMaterial group gets a header with tariff
 * code, description and a note label, one row per Material with its note and amount used, and a
 * row summing those amounts. After all groups it adds one end separator and marks the table
 * complete.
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

public class JournalMaterialTable {

	/**
	 * Cells go in threes: six header cells, three per material and three for the sum, so in a
	 * three-column table each block fills whole rows. An empty list adds only the separator.
	 */
	public static void createMaterialsTable(Activity activity, PdfPTable table, ArrayList<PrintMaterial> materials, BaseColor color, Font f) {
		
		DecimalFormat df = new DecimalFormat("#,###.##");
		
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
			
			//note
			PdfPCell c7 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_RIGHT,Rectangle.BOTTOM, color, ""+activity.getResources().getString(R.string.acc_pdf_materials_note), false, f);
			table.addCell(c7);
			
			//empty
			PdfPCell c8 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, "", false, f);
			table.addCell(c8);
			
			// Sum of the raw amounts used, not of costs, e.g. 1.5 and 2 give 3.5, printed without
			// a currency.
			double totMaterial = 0;
			ArrayList<Material> materialsList = pm.getMaterials();
			for (Material material : materialsList) {
				//empty
				PdfPCell c11 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.NO_BORDER, color, "", false, f);
				table.addCell(c11);
				//note
				PdfPCell c12 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_LEFT,Rectangle.BOTTOM, color, ""+((material.getNote() != null) ? material.getNote() : ""), false, f);
				// A null note prints as an empty cell.
				table.addCell(c12);
				
				//amount
				PdfPCell c13 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,Rectangle.BOTTOM, color, ""+df.format(material.getAmountUsed()), false, f);
				table.addCell(c13);

				totMaterial += material.getAmountUsed();
			}
						
			boolean isEnd =(i == size - 1); 
			// span holds the border for the sum row: NO_BORDER for the last group and BOTTOM for
			// every earlier one. Only the last group passes true to the helper.
			int span = ((isEnd) ? Rectangle.NO_BORDER : Rectangle.BOTTOM);
			
			//empty
			PdfPCell c17 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,span, color, "", isEnd, f);
			table.addCell(c17);

			
			//totMeasures
			PdfPCell c18 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_RIGHT,span, color, activity.getResources().getString(R.string.acc_pdf_materials_sum)+" "+pm.getUnitOfMeasure(), isEnd, f);
			table.addCell(c18);

			
			
			//value
			PdfPCell c21 = PDFCreatorHelper.createAccountingContentCell(PdfPCell.ALIGN_CENTER,span, color, df.format(totMaterial), isEnd, f);
			table.addCell(c21);
			
	
			
		}

		
		//end table border
		PdfPCell endTableCell = PDFCreatorHelper.endTableSeparator(color);
		table.addCell(endTableCell); 

		// Flags the table as complete once the separator is in; nothing is returned because no
		// cost is computed.
		table.setComplete(true);
		 
	}


}
