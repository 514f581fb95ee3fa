/*
 * Models an employee: personal details, a job title, an archived flag, creator details, a
 * timestamp, an optional company name and three lists, one of Attribute and two of Certificate
 * (current certificates and a history). Constructors and setters store the given lists by
 * reference, and getters hand back those same list objects, so a caller's later edits to them show
 * through. Equality matches on the id alone, ignoring case, and hashCode folds case so that it
 * stays consistent with it. clone copies the three lists into new ArrayLists but shares their
 * elements.
 */
package obronix.me.beta.attendences.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Employee implements Cloneable, Serializable {

    private String id;
    private String name;
    private String surname;
    private String cf;
    private String birthDate;
    private String jobTilte;
    private ArrayList<Attribute> attributes;
    private ArrayList<Certificate> certificates;
    private ArrayList<Certificate> certificationHistory;

    private boolean isArchived;

    private String idCreator;
    private String nameCreator;
    private String surnameCreator;

    private Object unixTimestamp;

    private String companyName;

    public Employee() {
    }

    /**
     * Creates an employee with no id or timestamp; equals will not match it against anything until
     * setId gives it a non-empty id.
     */
    public Employee(String name, String surname, String cf, String birthDate, String jobTilte, ArrayList<Attribute> attributes, ArrayList<Certificate> certificates, ArrayList<Certificate> certificationHistory, boolean isArchived, String idCreator, String nameCreator, String surnameCreator) {
        this.name = name;
        this.surname = surname;
        this.cf = cf;
        this.birthDate = birthDate;
        this.jobTilte = jobTilte;
        this.attributes = attributes;
        this.certificates = certificates;
        this.certificationHistory = certificationHistory;
        this.isArchived = isArchived;
        this.idCreator = idCreator;
        this.nameCreator = nameCreator;
        this.surnameCreator = surnameCreator;
    }

    public Employee(String id, String name, String surname, String cf, String birthDate, String jobTilte, ArrayList<Attribute> attributes, ArrayList<Certificate> certificates, ArrayList<Certificate> certificationHistory, boolean isArchived, String idCreator, String nameCreator, String surnameCreator, Object unixTimestamp) {
        this.id = id;
        this.name = name;
        this.surname = surname;
        this.cf = cf;
        this.birthDate = birthDate;
        this.jobTilte = jobTilte;
        this.attributes = attributes;
        this.certificates = certificates;
        this.certificationHistory = certificationHistory;
        this.isArchived = isArchived;
        this.idCreator = idCreator;
        this.nameCreator = nameCreator;
        this.surnameCreator = surnameCreator;
        this.unixTimestamp = unixTimestamp;
    }

    /**
     * Only this constructor and setCompanyName set companyName; the other constructors leave it
     * null.
     */
    public Employee(String id, String name, String surname, String cf, String birthDate, String jobTilte, ArrayList<Attribute> attributes, ArrayList<Certificate> certificates, ArrayList<Certificate> certificationHistory, boolean isArchived, String idCreator, String nameCreator, String surnameCreator, Object unixTimestamp, String companyName) {
        this.id = id;
        this.name = name;
        this.surname = surname;
        this.cf = cf;
        this.birthDate = birthDate;
        this.jobTilte = jobTilte;
        this.attributes = attributes;
        this.certificates = certificates;
        this.certificationHistory = certificationHistory;
        this.isArchived = isArchived;
        this.idCreator = idCreator;
        this.nameCreator = nameCreator;
        this.surnameCreator = surnameCreator;
        this.unixTimestamp = unixTimestamp;
        this.companyName = companyName;
    }

    /**
     * Sets only name, surname and birthDate. Every list stays null, so callers reading attributes,
     * certificates or certificationHistory must check for null before iterating.
     */
    public Employee(String name, String surname, String birthDate) {
        this.name = name;
        this.surname = surname;
        this.birthDate = birthDate;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getCf() {
        return cf;
    }

    public void setCf(String cf) {
        this.cf = cf;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getJobTilte() {
        return jobTilte;
    }

    public void setJobTilte(String jobTilte) {
        this.jobTilte = jobTilte;
    }

    public ArrayList<Attribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(ArrayList<Attribute> attributes) {
        this.attributes = attributes;
    }

    public ArrayList<Certificate> getCertificates() {
        return certificates;
    }

    public void setCertificates(ArrayList<Certificate> certificates) {
        this.certificates = certificates;
    }

    public ArrayList<Certificate> getCertificationHistory() {
        return certificationHistory;
    }

    public void setCertificationHistory(ArrayList<Certificate> certificationHistory) {
        this.certificationHistory = certificationHistory;
    }

    public boolean isArchived() {
        return isArchived;
    }

    /**
     * The flag is a plain boolean; nothing in this class moves certificates between the current
     * list and certificationHistory when it changes.
     */
    public void setArchived(boolean archived) {
        isArchived = archived;
    }

    public String getIdCreator() {
        return idCreator;
    }

    public void setIdCreator(String idCreator) {
        this.idCreator = idCreator;
    }

    public String getNameCreator() {
        return nameCreator;
    }

    public void setNameCreator(String nameCreator) {
        this.nameCreator = nameCreator;
    }

    public String getSurnameCreator() {
        return surnameCreator;
    }

    public void setSurnameCreator(String surnameCreator) {
        this.surnameCreator = surnameCreator;
    }

    public Object getUnixTimestamp() {
        return unixTimestamp;
    }

    public void setUnixTimestamp(Object unixTimestamp) {
        this.unixTimestamp = unixTimestamp;
    }

    @Override
    public boolean equals(Object obj) {

        if (obj != null && obj instanceof Employee) {
            Employee objEmployee = (Employee) obj;

            // The argument must carry a non-null, non-empty id, so two employees with null ids
            // compare false even when every other field matches, while ids such as "ab" and "AB"
            // count as the same employee.
            if (objEmployee.getId() != null && !objEmployee.getId().equalsIgnoreCase("")) {
                return this.getId() != null && this.getId().equalsIgnoreCase(objEmployee.getId());
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds case per character the same way equalsIgnoreCase compares, so equal ids hash alike.
        int hash = 0;
        // For the id "Ab", 'A' folds to 'a' (97), giving 97; then 'b' (98) gives 31*97+98 = 3105,
        // the same result as for "ab" or "AB". A null id hashes to 0.
        if (id != null) {
            for (int i = 0; i < id.length(); i++) {
                hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(id.charAt(i)));
            }
        }
        return hash;
    }

    @Override
    public Object clone() {
        try {
            // Object.clone first copies every field, including the scalars and the timestamp
            // reference; the three lists are replaced just below.
            Employee employee = (Employee) super.clone();
            // new ArrayList copies element references only. Adding or removing entries on the
            // clone leaves the original's lists alone, but editing an Attribute or Certificate
            // inside one is visible through both, and null lists stay null.
            employee.attributes = attributes != null ? new ArrayList<>(attributes) : null;
            employee.certificates = certificates != null ? new ArrayList<>(certificates) : null;
            employee.certificationHistory = certificationHistory != null ? new ArrayList<>(certificationHistory) : null;

            return employee;
        } catch (CloneNotSupportedException e) {
            // A CloneNotSupportedException becomes a null return, so callers handle no checked
            // exception.
            return null;
        }
    }

}
