/*
 * Plain holder of four feature flags: inspection, cse, gallery and journal. Each stays false until
 * its setter is called. AuthPermission carries one instance through getFeaturesAuth.
 */
package obronix.me.beta.splash.model;

public class FeaturesAuth {

    /**
     * No constructor is declared, so the default one leaves all four flags false.
     */
    private boolean inspection;
    private boolean cse;
    private boolean gallery;
    private boolean journal;

    public boolean isInspection() {
        return inspection;
    }

    public void setInspection(boolean inspection) {
        this.inspection = inspection;
    }

    public boolean isCse() {
        return cse;
    }

    public void setCse(boolean cse) {
        this.cse = cse;
    }

    public boolean isJournal() {
        return journal;
    }

    public void setJournal(boolean journal) {
        this.journal = journal;
    }

    public boolean isGallery() {
        return gallery;
    }

    public void setGallery(boolean gallery) {
        this.gallery = gallery;
    }
}
