/*
 * Builds note text that shows a production's typed expressions whenever they are not plain
 * numbers.
 */
package obronix.me.beta.accounting.pdf.printHelpers;

import obronix.me.beta.R;
import obronix.me.beta.accounting.model.Production;
import obronix.me.beta.accounting.search.util.UtilAccounting;

import android.app.Activity;

public class AccountingPrintUtils {

	//return the expression used
	public static String getExpressionString(Production production, Activity activity) {
		// The unit of measure picks the branch: the corpo case checks only the amount expression,
		// and the other case checks the four dimension expressions.
		boolean isACorpo = UtilAccounting.isACorpoProcess(production.getUnitOfMeasure());
		
		if (isACorpo) {
			try{
				// A value that Double.parseDouble accepts, such as "12.5", needs no text and falls
				// through to the empty return. Null or unparsable input throws, and the catch then
				// yields "" for null or empty text and "(*label = text)" otherwise, e.g. for
				// "2*3".
				Double.parseDouble(production.getAmountUsedExp());
			} catch (Exception e) {
				//exp error
				return (production.getAmountUsedExp() != null && !production.getAmountUsedExp().isEmpty()) ? "(*"+activity.getResources().getString(R.string.acc_pdf_productions_qta).toLowerCase()+" = "+production.getAmountUsedExp()+")" : "";
			}
		} else {

			String parUgEx;
			String lengthEx;
			String widthEx;
			String heightWeightEx;

			try{
				Double.parseDouble(production.getParUgExp());
				parUgEx = "";
			} catch (Exception e) {
				//exp error
				parUgEx = (production.getParUgExp() != null && !production.getParUgExp().isEmpty()) ? "(*"+activity.getResources().getString(R.string.acc_journal_pdf_production_parug).toLowerCase()+" = "+production.getParUgExp()+")" : "";
			}

			try{
				Double.parseDouble(production.getLengthExp());
				lengthEx = "";
			} catch (Exception e) {
				//exp error
				lengthEx = (production.getLengthExp() != null && !production.getLengthExp().isEmpty()) ? "(*"+activity.getResources().getString(R.string.acc_journal_pdf_production_len).toLowerCase()+" = "+production.getLengthExp()+")" : "";
			}

			try{
				Double.parseDouble(production.getWidthExp());
				widthEx = "";
			} catch (Exception e) {
				//exp error
				widthEx = (production.getWidthExp() != null && !production.getWidthExp().isEmpty()) ? "(*"+activity.getResources().getString(R.string.acc_journal_pdf_production_width).toLowerCase()+" = "+production.getWidthExp()+")" : "";
			}	

			try{
				Double.parseDouble(production.getHeightWeightExp());
				heightWeightEx = "";
			} catch (Exception e) {
				//exp error
				heightWeightEx = (production.getHeightWeightExp() != null && !production.getHeightWeightExp().isEmpty()) ? "(*"+activity.getResources().getString(R.string.acc_journal_pdf_production_hw).toLowerCase()+" = "+production.getHeightWeightExp()+")" : "";
			}

			// The four parts are joined with single spaces even when they are empty. With only a
			// length expression "4/2" the result is " (*label = 4/2)  ", and with none it is three
			// spaces.
			return ""+parUgEx+" "+lengthEx+" "+widthEx+" "+heightWeightEx;
		}
		
		return "";
	}

}
