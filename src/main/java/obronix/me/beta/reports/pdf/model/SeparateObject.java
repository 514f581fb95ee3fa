/*
 * Plain mutable holder for three RawObject lists, for notes, images and complete items, with a
 * getter and setter for each.
 */
package obronix.me.beta.reports.pdf.model;

import java.util.ArrayList;

public class SeparateObject {

    private ArrayList<RawObject> itemsNotes;

    private ArrayList<RawObject> itemsImages;

    private ArrayList<RawObject> itemsComplete;

    /**
     * Starts with three empty lists, so the getters return non-null lists until a setter is given
     * null.
     */
    public SeparateObject() {

        itemsNotes = new ArrayList<>();

        itemsImages = new ArrayList<>();

        itemsComplete = new ArrayList<>();
    }

    /**
     * Keeps the caller's lists as they are, without copying, so later changes to them show up
     * here.
     */
    public SeparateObject(ArrayList<RawObject> itemsNotes, ArrayList<RawObject> itemsImages, ArrayList<RawObject> itemsComplete) {
        this.itemsNotes = itemsNotes;
        this.itemsImages = itemsImages;
        this.itemsComplete = itemsComplete;
    }

    public ArrayList<RawObject> getItemsNotes() {
        return itemsNotes;
    }

    public void setItemsNotes(ArrayList<RawObject> itemsNotes) {
        this.itemsNotes = itemsNotes;
    }

    public ArrayList<RawObject> getItemsImages() {
        return itemsImages;
    }

    public void setItemsImages(ArrayList<RawObject> itemsImages) {
        this.itemsImages = itemsImages;
    }

    public ArrayList<RawObject> getItemsComplete() {
        return itemsComplete;
    }

    public void setItemsComplete(ArrayList<RawObject> itemsComplete) {
        this.itemsComplete = itemsComplete;
    }
}
