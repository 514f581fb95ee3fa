package obronix.me.beta.checklist.form.util;

/**
 * Custom interface implemented in order to handle back all of the bottom sheet
 * item clicks
 */
public interface OnBottomSheetClickHandler {
    /**
     * tag is the zero-based position of the chosen option: 0 or 1 in the two-action sheet.
     */
    public void onBottomSheetClicked(int tag);
}
