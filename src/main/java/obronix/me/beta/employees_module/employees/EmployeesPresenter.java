/*
 * Sits between the employee list fragment and the data layer. It shows the loader and asks the
 * interactor to read employees. When the interactor reports back, it hides the loader and passes
 * the list to the view. It also supplies the admin id that scopes the database read.
 */
package obronix.me.beta.employees_module.employees;

import obronix.me.beta.attendences.model.Employee;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.User;

import androidx.core.util.Preconditions;

import java.util.ArrayList;

public class EmployeesPresenter implements EmployeesContract.Presenter {

    private EmployeesView mView;
    private DataSource mDataRepository;
    private EmployeesInteractor interactor;

    public EmployeesPresenter(DataSource dataSource, EmployeesView view) {
        mView = Preconditions.checkNotNull(view);
        mDataRepository = Preconditions.checkNotNull(dataSource);
        // Because the presenter registers itself on the view here, callers need not call
        // setPresenter separately.
        mView.setPresenter(this);
        interactor = new EmployeesInteractor(this);
    }

    @Override
    public void start() {
        retrieveEmployee();
    }

    @Override
    public void retrieveEmployee() {
        mView.showLoader();
        interactor.retrieveEmployee();
    }

    @Override
    public void onEmployeeRetrieved(ArrayList<Employee> employees) {
        mView.hideLoader();
        mView.onEmployeeRetrieved(employees);
    }

    @Override
    public String getAdminID() {
        // If the admin id is null or empty, the current user's id is used instead, so an account
        // without an admin reads its own node.
        String id_admin = mDataRepository.getAuthPermission().getId_admin();
        if(id_admin!=null && !id_admin.equalsIgnoreCase("")){
            return id_admin;
        } else {
            return getCurrentUser().getId();
        }
    }

    @Override
    public User getCurrentUser() {
        return mDataRepository.getUser();
    }
}
