/*
 * A public class with no members and no behaviour.
 */
package obronix.me.beta.checklist.pdf;

public class ChecklistPdfStructure {
}
