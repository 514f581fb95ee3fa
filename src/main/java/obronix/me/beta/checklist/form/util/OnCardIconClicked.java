package obronix.me.beta.checklist.form.util;

/**
 * Handles the on click options of the add icons shown for each type of
 * question or section
 */
public interface OnCardIconClicked {
    public void onSignatureClickedCustom();
    public void onSignatureImageClicked();
    public void onNoteClickedStandard();
    public void onTakePicClickedStandard();
    public void onTakePicClickedCustom();
}
