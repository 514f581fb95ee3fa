/*
 * Turns an employee's certificates into a status code: 0 when fine or when there are none, 1 when
 * the earliest expiration is less than 10 days away, 2 when it has passed.
 */
package obronix.me.beta.attendences;

import obronix.me.beta.attendences.model.Certificate;
import obronix.me.beta.attendences.model.Employee;
import obronix.me.beta.utils.Util;

import java.util.ArrayList;
import java.util.Date;

public class UtilAttendance {
    public static int getStatusEmployee(Employee employee){
        //se nessun certificato si è in stato OK
        ArrayList<Certificate> certificates = employee.getCertificates();
        if (certificates == null || certificates.size() == 0){
            return 0;
        }else {
            //se presente almeno un certificato
            // nel caso in cui è in scadenza
            String earliestDate = "";
            if (certificates.size() > 0) {
                earliestDate = certificates.get(0).getExpirationDate();
            }
            // Each date is parsed and compared with the current earliest; on a tie the strict
            // comparison keeps the earlier entry.
            for (Certificate certificate : certificates) {
                String compDateString = certificate.getExpirationDate();
                Date compDate = Util.getDateFromString(compDateString);
                Date compEarliestDate = Util.getDateFromString(earliestDate);
                if (compDate.compareTo(compEarliestDate) < 0)
                    earliestDate = compDateString;
            }
            // For example, an earliest expiration 4 days ahead gives 1, one 10 or more days ahead
            // gives 0, and one a day past gives -1 and so 2. A blank date skips the check and
            // gives 0.
            if (!Util.isStringNull(earliestDate)) {
                int days = Util.getDaysBetweenDate2(Util.getCurrentDateddMMyyyy(), earliestDate);
                //giorni mancanti alla scadenza < 0 → scad.
                if (days < 0) {
                    return 2;
                }
                else if (days < 10) {
                    return 1;
                }
            }
            return 0;
        }
    }
}
