/*
 * Gathers static helpers for the accounting screens: recognising a-corpo units of measure, finding
 * an accounting by inspection id, and loading per-period detail from Firebase for printing. Both
 * loaders first keep only the accountings whose name falls in the date range, then read
 * accounting_detail/<inspectionID> once. Each child whose key matches a kept accounting id becomes
 * one PrintObject, and its grouped sub-nodes become typed lists, each item tagged with its
 * database key. Results reach the caller only through the listener, in a later callback, never as
 * a return value.
 */
package obronix.me.beta.accounting.search.util;

import obronix.me.beta.accounting.model.Accounting;
import obronix.me.beta.accounting.model.Annotation;
import obronix.me.beta.accounting.model.Attachment;
import obronix.me.beta.accounting.model.Equipment;
import obronix.me.beta.accounting.model.PrintObject;
import obronix.me.beta.accounting.model.Sign;
import obronix.me.beta.accounting.model.Worker;
import obronix.me.beta.accounting.pdf.modelHelpers.PrintMaterial;
import obronix.me.beta.accounting.pdf.modelHelpers.PrintProduction;
import obronix.me.beta.utils.Util;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class UtilAccounting {

    /**
     * One a-corpo label per language; isACorpoProcess accepts any of them regardless of case, so
     * the check does not depend on which language's label a record carries.
     */
    public static final String ACCOUNTING_UM_A_CORPO_DE = "ohne Maßnahmen";
    public static final String ACCOUNTING_UM_A_CORPO_IT = "a corpo";
    public static final String ACCOUNTING_UM_A_CORPO_EN = "no measures";
    public static final String ACCOUNTING_UM_A_CORPO_FR = "sans mesures";
    public static final String ACCOUNTING_UM_A_CORPO_ES = "ajuste alzado";

    /**
     * Restituisce la contabilità con l'id ispezione indicato, oppure null.
     */
    public static Accounting isIDcontained(ArrayList<Accounting> accountings, String id) {
        // Linear scan where the first match wins; the comparison ignores case, and each
        // accounting's inspection id must be non-null or equalsIgnoreCase throws. An empty list or
        // no match returns null.
        for (int i = 0; i < accountings.size(); i++) {
            if(accountings.get(i).getIdInspection().equalsIgnoreCase(id))
                return accountings.get(i);
        }

        return null;
    }

    /**
     * Recupera i dati di contabilità del periodo indicato da stampare.
     *
     * @param beginDate       Inizio periodo
     * @param finalDate       Fine periodo
     * @param accountingList     Lista delle contabilità
     */
    public static void retrieveAccountingDataToPrint(String beginDate, String finalDate, final String inspectionID,
                                                     final ArrayList<Accounting> accountingList, OnPrintAccountingObjectRetrievedListener onPrintAccountingObjectRetrievedListener) {

        // The accounting name is the string tested against the range, so format and inclusivity
        // are whatever Util.isDateInRange applies. Filtering up front means only in-period
        // accountings can be matched later.
        final ArrayList<Accounting> accountingIesime = new ArrayList<>();
        for (Accounting acc : accountingList) {
            if (Util.isDateInRange(beginDate, finalDate, acc.getName()))
                accountingIesime.add(acc);
        }

        // Declared outside the callback, filled only inside onDataChange, and handed whole to the
        // listener at its end.
        final ArrayList<PrintObject> printObjectList = new ArrayList<>();

        //Retrieve the detail of the current productions
        DatabaseReference userRef = FirebaseDatabase.getInstance().getReference().child("accounting_detail/" + inspectionID);

        // addListenerForSingleValueEvent delivers the current data once, and the callback runs
        // after this method has already returned.
        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for(DataSnapshot ispezioni : dataSnapshot.getChildren()) {
                    //Loop between all the inspections for the selected project
                    Accounting accountingItem = UtilAccounting.isIDcontained(accountingIesime, ispezioni.getKey());
                    if(accountingItem != null) {
                        // The printed date is the accounting name, the same string used for the
                        // range test.
                        PrintObject printObject = new PrintObject();
                        printObject.setDate(accountingItem.getName());
                        ArrayList<PrintProduction> productionArrayList = new ArrayList<>();
                        ArrayList<Worker> workerArrayList = new ArrayList<>();
                        ArrayList<Equipment> equipmentArrayList = new ArrayList<>();
                        ArrayList<PrintMaterial> materialArrayList = new ArrayList<>();
                        // Sub-nodes are sorted by key ignoring case; keys other than the four
                        // listed are ignored. All four lists are set even when empty, so the print
                        // side gets empty lists rather than nulls.
                        for(DataSnapshot lav : ispezioni.getChildren()) {

                            if (lav.getKey().equalsIgnoreCase("Processes")) {
                                //there is some production to show
                                for(DataSnapshot lav1 : lav.getChildren()) {
                                    // getValue maps the child onto the class by property name, and
                                    // the child key is then stored on the object; productions and
                                    // materials use the print helper classes, workers and
                                    // equipment the plain model classes.
                                    PrintProduction production = lav1.getValue(PrintProduction.class);
                                    production.setKey(lav1.getKey());
                                    productionArrayList.add(production);
                                }
                            } else if (lav.getKey().equalsIgnoreCase("Equipments")) {
                                //there is some equipments to show
                                for(DataSnapshot lav1 : lav.getChildren()) {
                                    Equipment equipment = lav1.getValue(Equipment.class);
                                    equipment.setId(lav1.getKey());
                                    equipmentArrayList.add(equipment);
                                }
                            } else if (lav.getKey().equalsIgnoreCase("Workers")) {
                                //there is some workers to show
                                for(DataSnapshot lav1 : lav.getChildren()) {
                                    Worker worker = lav1.getValue(Worker.class);
                                    worker.setId(lav1.getKey());
                                    workerArrayList.add(worker);
                                }
                            } else if (lav.getKey().equalsIgnoreCase("Materials")) {
                                //there is some materials to show
                                for(DataSnapshot lav1 : lav.getChildren()) {
                                    PrintMaterial material = lav1.getValue(PrintMaterial.class);
                                    material.setKey(lav1.getKey());
                                    materialArrayList.add(material);
                                }
                            }

                        }

                        printObject.setProductions(productionArrayList);
                        printObject.setWorkers(workerArrayList);
                        printObject.setEquipments(equipmentArrayList);
                        printObject.setMaterials(materialArrayList);

                        printObjectList.add(printObject);
                    }


                }

                // Called once per successful read, after every child is processed; with no matches
                // the list is empty.
                onPrintAccountingObjectRetrievedListener.onPrintAccountingObjectRetrieved(printObjectList);
            }

            // A cancelled read does nothing, so the listener is never called and the caller
            // receives no result.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Recupera i dati del giornale del periodo indicato da stampare.
     *
     * @param beginDate       Inizio periodo
     * @param finalDate       Fine periodo
     * @param journalList     Lista delle contabilità
     */
    public static void retrieveJournalDataToPrint(String beginDate, String finalDate, final String inspectionID,
                                                  final ArrayList<Accounting> journalList, OnPrintJournalObjectRetrievedListener onPrintJournalObjectRetrievedListener) {

        // Same date filter as the accounting loader; this version also keeps the Accounting itself
        // and three more groups.
        final ArrayList<Accounting> accountingIesime = new ArrayList<>();
        for (Accounting jouAcc : journalList) {
            if (Util.isDateInRange(beginDate, finalDate, jouAcc.getName()))
                accountingIesime.add(jouAcc);
        }

        final ArrayList<PrintObject> printObjectList = new ArrayList<>();

        //Retrieve the detail of the current productions
        DatabaseReference userRef = FirebaseDatabase.getInstance().getReference().child("accounting_detail/" + inspectionID);

        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for(DataSnapshot ispezioni : dataSnapshot.getChildren()) {
                    //Loop between all the inspections for the selected project
                    Accounting accountingItem = UtilAccounting.isIDcontained(accountingIesime, ispezioni.getKey());
                    if(accountingItem != null) {
                        PrintObject printObject = new PrintObject();

                        printObject.setDate(accountingItem.getName());
                        // The whole Accounting travels with its date so the journal print has its
                        // other fields as well.
                        printObject.setAccounting(accountingItem);
                        ArrayList<PrintProduction> productionArrayList = new ArrayList<>();
                        ArrayList<Worker> workerArrayList = new ArrayList<>();
                        ArrayList<Equipment> equipmentArrayList = new ArrayList<>();
                        ArrayList<PrintMaterial> materialArrayList = new ArrayList<>();
                        ArrayList<Annotation> annotationArrayList = new ArrayList<>();
                        ArrayList<Attachment> attachmentArrayList = new ArrayList<>();
                        ArrayList<Sign> signArrayList = new ArrayList<>();
                        // Same key dispatch as the accounting loader, plus Annotations,
                        // Attachments and Signs, each item tagged with its child key through
                        // setId.
                        for(DataSnapshot lav : ispezioni.getChildren()) {

                            if (lav.getKey().equalsIgnoreCase("Processes")) {
                                //there is some production to show
                                for(DataSnapshot lav1 : lav.getChildren()) {
                                    PrintProduction production = lav1.getValue(PrintProduction.class);
                                    production.setKey(lav1.getKey());
                                    productionArrayList.add(production);
                                }
                            } else if (lav.getKey().equalsIgnoreCase("Equipments")) {
                                //there is some equipments to show
                                for(DataSnapshot lav1 : lav.getChildren()) {
                                    Equipment equipment = lav1.getValue(Equipment.class);
                                    equipment.setId(lav1.getKey());
                                    equipmentArrayList.add(equipment);
                                }
                            } else if (lav.getKey().equalsIgnoreCase("Workers")) {
                                //there is some workers to show
                                for(DataSnapshot lav1 : lav.getChildren()) {
                                    Worker worker = lav1.getValue(Worker.class);
                                    worker.setId(lav1.getKey());
                                    workerArrayList.add(worker);
                                }
                            } else if (lav.getKey().equalsIgnoreCase("Materials")) {
                                //there is some materials to show
                                for(DataSnapshot lav1 : lav.getChildren()) {
                                    PrintMaterial material = lav1.getValue(PrintMaterial.class);
                                    material.setKey(lav1.getKey());
                                    materialArrayList.add(material);
                                }
                            } else if (lav.getKey().equalsIgnoreCase("Annotations")) {
                                //there is some annotations to show
                                for(DataSnapshot lav1 : lav.getChildren()) {
                                    Annotation annotation = lav1.getValue(Annotation.class);
                                    annotation.setId(lav1.getKey());
                                    annotationArrayList.add(annotation);
                                }
                            } else if (lav.getKey().equalsIgnoreCase("Attachments")) {
                                //there is some attachments to show
                                for(DataSnapshot lav1 : lav.getChildren()) {
                                    Attachment attachment = lav1.getValue(Attachment.class);
                                    attachment.setId(lav1.getKey());
                                    attachmentArrayList.add(attachment);
                                }
                            } else if (lav.getKey().equalsIgnoreCase("Signs")) {
                                //there is some signs to show
                                for(DataSnapshot lav1 : lav.getChildren()) {
                                    Sign sign = lav1.getValue(Sign.class);
                                    sign.setId(lav1.getKey());
                                    signArrayList.add(sign);
                                }
                            }

                        }

                        printObject.setProductions(productionArrayList);
                        printObject.setWorkers(workerArrayList);
                        printObject.setEquipments(equipmentArrayList);
                        printObject.setMaterials(materialArrayList);
                        printObject.setAnnotations(annotationArrayList);
                        printObject.setAttachments(attachmentArrayList);
                        printObject.setSigns(signArrayList);

                        printObjectList.add(printObject);
                    }


                }

                // Invoked once after every child is processed; an empty list means no detail node
                // matched an in-period journal entry.
                onPrintJournalObjectRetrievedListener.onPrintJournalObjectRetrieved(printObjectList);
            }

            // As in the accounting loader, a cancelled read leaves the listener uncalled.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * unitOfMeasure must be non-null. Only whole strings are matched, ignoring case: "A Corpo"
     * matches, while "a-corpo" or "a corpo " with a trailing space does not.
     */
    public static boolean isACorpoProcess(String unitOfMeasure) {
        return unitOfMeasure.equalsIgnoreCase(ACCOUNTING_UM_A_CORPO_IT) ||
                unitOfMeasure.equalsIgnoreCase(ACCOUNTING_UM_A_CORPO_DE) ||
                unitOfMeasure.equalsIgnoreCase(ACCOUNTING_UM_A_CORPO_EN) ||
                unitOfMeasure.equalsIgnoreCase(ACCOUNTING_UM_A_CORPO_FR) ||
                unitOfMeasure.equalsIgnoreCase(ACCOUNTING_UM_A_CORPO_ES);
    }
}
