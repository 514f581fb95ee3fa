/*
 * Holds a place, a date and a creator id as strings, eight lists of CheckObject entries and one
 * list of TextAndImage entries, with a getter and setter for each field and no validation or
 * conversion anywhere. The no-argument constructor fills every field with an empty value, while
 * the full constructor stores exactly the references it is given, so the two construction paths
 * differ in whether getters can return null.
 */
package obronix.me.beta.reports.CovidReport.model;

import java.util.ArrayList;

public class CovidDetail {
    private String place;
    private String date;
    private String createdById;
    /**
     * The eight section lists share one element type; nothing in this class links an entry to a
     * section except which list holds it.
     */
    private ArrayList<CheckObject> section1;
    private ArrayList<CheckObject> section2;
    private ArrayList<CheckObject> section3;
    private ArrayList<CheckObject> section4;
    private ArrayList<CheckObject> section5;
    private ArrayList<CheckObject> section6;
    private ArrayList<CheckObject> section7;
    private ArrayList<CheckObject> section8;
    private ArrayList<TextAndImage> signs;

    /**
     * Every string starts as "" and every list as a new empty ArrayList, so on an instance built
     * this way no getter returns null until a setter passes one in.
     */
    public CovidDetail() {
        this.place = "";
        this.date = "";
        this.createdById = "";
        this.section1 = new ArrayList<>();
        this.section2 = new ArrayList<>();
        this.section3 = new ArrayList<>();
        this.section4 = new ArrayList<>();
        this.section5 = new ArrayList<>();
        this.section6 = new ArrayList<>();
        this.section7 = new ArrayList<>();
        this.section8 = new ArrayList<>();
        this.signs = new ArrayList<>();
    }

    /**
     * Each argument is stored as given, with no copy and no null check: a null here comes back
     * from the matching getter, and later changes to a passed list show up in this object.
     */
    public CovidDetail(String place, String date, String createdById, ArrayList<CheckObject> section1, ArrayList<CheckObject> section2, ArrayList<CheckObject> section3, ArrayList<CheckObject> section4, ArrayList<CheckObject> section5, ArrayList<CheckObject> section6, ArrayList<CheckObject> section7, ArrayList<CheckObject> section8, ArrayList<TextAndImage> signs) {
        this.place = place;
        this.date = date;
        this.createdById = createdById;
        this.section1 = section1;
        this.section2 = section2;
        this.section3 = section3;
        this.section4 = section4;
        this.section5 = section5;
        this.section6 = section6;
        this.section7 = section7;
        this.section8 = section8;
        this.signs = signs;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    /**
     * Returns the stored list itself rather than a copy, so adding to or clearing the result
     * changes this object; the same holds for every list getter below.
     */
    public ArrayList<CheckObject> getSection1() {
        return section1;
    }

    /**
     * Replaces the reference outright; a list obtained earlier from getSection1 is no longer part
     * of this object after this call.
     */
    public void setSection1(ArrayList<CheckObject> section1) {
        this.section1 = section1;
    }

    public ArrayList<CheckObject> getSection2() {
        return section2;
    }

    public void setSection2(ArrayList<CheckObject> section2) {
        this.section2 = section2;
    }

    public ArrayList<CheckObject> getSection3() {
        return section3;
    }

    public void setSection3(ArrayList<CheckObject> section3) {
        this.section3 = section3;
    }

    public ArrayList<CheckObject> getSection4() {
        return section4;
    }

    public void setSection4(ArrayList<CheckObject> section4) {
        this.section4 = section4;
    }

    public ArrayList<CheckObject> getSection5() {
        return section5;
    }

    public void setSection5(ArrayList<CheckObject> section5) {
        this.section5 = section5;
    }

    public ArrayList<CheckObject> getSection6() {
        return section6;
    }

    public void setSection6(ArrayList<CheckObject> section6) {
        this.section6 = section6;
    }

    public ArrayList<CheckObject> getSection7() {
        return section7;
    }

    public void setSection7(ArrayList<CheckObject> section7) {
        this.section7 = section7;
    }

    public ArrayList<CheckObject> getSection8() {
        return section8;
    }

    public void setSection8(ArrayList<CheckObject> section8) {
        this.section8 = section8;
    }

    /**
     * Like the section getters, this hands out the live list, so callers can add entries without
     * calling setSigns.
     */
    public ArrayList<TextAndImage> getSigns() {
        return signs;
    }

    public void setSigns(ArrayList<TextAndImage> signs) {
        this.signs = signs;
    }
}
