/*
 * Data holder for a user's letterhead, which ChecklistFormInteractor reads from
 * letterhead_Info/<userId> with getValue. It needs the public no-argument constructor and a getter
 * and setter per field for that mapping. The full constructor sets every field except hour, which
 * can only be set through setHour.
 */
package obronix.me.beta.data.source.model;

/**
 * The letterhead printed on the PDF reports: colour, table header style, company data, logo
 * (cloud and local path) and the cover page / timestamp / PDF certification flags.
 */
public class LetterheadInfo {

    /**
     * Kept as a string; no format is checked here.
     */
    private String color;
    private String tableHeaderStyle;
    private String city;
    private String address;
    private String province;
    private String email;
    private String vat;
    private String companyName;
    private String name;
    private String surname;
    /**
     * date and hour are separate strings, and neither is parsed here.
     */
    private String date;
    private String hour;
    /**
     * Both logo paths are plain strings; nothing here keeps the cloud and device copies in step.
     */
    private String imageCloudPath;
    private String imageLocalPath;
    /**
     * Primitive booleans stay false when the stored node lacks them, so an older letterhead reads
     * as false for cover page, timestamp and certification.
     */
    private boolean coverPage;
    /**
     * Exposed through isTimestamp and setTimestamp, which the database mapping reads as the
     * property timestamp.
     */
    private boolean timestamp;
    private boolean pdfCertification;

    public LetterheadInfo() {
    }

    /**
     * Order matters across the sixteen values: date is followed directly by imageCloudPath, and
     * there is no hour parameter.
     */
    public LetterheadInfo(String color, String tableHeaderStyle, String city, String address, String province, String email, String vat, String companyName, String name, String surname, String date, String imageCloudPath, String imageLocalPath, boolean coverPage, boolean timestamp, boolean pdfCertification) {
        this.color = color;
        this.tableHeaderStyle = tableHeaderStyle;
        this.city = city;
        this.address = address;
        this.province = province;
        this.email = email;
        this.vat = vat;
        this.companyName = companyName;
        this.name = name;
        this.surname = surname;
        this.date = date;
        this.imageCloudPath = imageCloudPath;
        this.imageLocalPath = imageLocalPath;
        this.coverPage = coverPage;
        this.timestamp = timestamp;
        this.pdfCertification = pdfCertification;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTableHeaderStyle() {
        return tableHeaderStyle;
    }

    public void setTableHeaderStyle(String tableHeaderStyle) {
        this.tableHeaderStyle = tableHeaderStyle;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getVat() {
        return vat;
    }

    public void setVat(String vat) {
        this.vat = vat;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getImageCloudPath() {
        return imageCloudPath;
    }

    public void setImageCloudPath(String imageCloudPath) {
        this.imageCloudPath = imageCloudPath;
    }

    public String getImageLocalPath() {
        return imageLocalPath;
    }

    public void setImageLocalPath(String imageLocalPath) {
        this.imageLocalPath = imageLocalPath;
    }

    public boolean isCoverPage() {
        return coverPage;
    }

    public void setCoverPage(boolean coverPage) {
        this.coverPage = coverPage;
    }

    public boolean isTimestamp() {
        return timestamp;
    }

    public void setTimestamp(boolean timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isPdfCertification() {
        return pdfCertification;
    }

    public void setPdfCertification(boolean pdfCertification) {
        this.pdfCertification = pdfCertification;
    }
}
