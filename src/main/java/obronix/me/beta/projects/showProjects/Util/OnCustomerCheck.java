/*
 * Callback that FreePopUp.show runs when the user is a customer.
 */
package obronix.me.beta.projects.showProjects.Util;

public interface OnCustomerCheck {
    void onCustomerCheck();
}
