package obronix.me.beta.employees_module.models;

import obronix.me.beta.attendences.model.Certificate;
import obronix.me.beta.attendences.model.Employee;

import java.io.Serializable;

/**
 * One row of the certificates list: a certificate together with the employee who holds it.
 * Serializable, so it can travel in an Intent extra.
 */
public class CertificateExpanded implements Serializable {

    private Employee employee;
    private Certificate certificate;

    /**
     * A new certificate: an empty certificate held by an empty employee, filled in by the form.
     */
    public CertificateExpanded() {
        this.employee = new Employee();
        this.certificate = new Certificate();
    }

    public CertificateExpanded(Employee employee, Certificate certificate) {
        this.employee = employee;
        this.certificate = certificate;
    }

    public Employee getEmployee() {
        return employee;
    }

    public void setEmployee(Employee employee) {
        this.employee = employee;
    }

    public Certificate getCertificate() {
        return certificate;
    }

    public void setCertificate(Certificate certificate) {
        this.certificate = certificate;
    }
}
