/*
 * Sits between the employee form and the interactor. start loads the attribute list, which comes
 * back through onAttributesRetrieved and goes on to the view. Saving stamps the employee with
 * creator details before handing it on. Both database paths rely on getAdminID, which comes from
 * the stored permission or falls back to the current user.
 */
package obronix.me.beta.employees_module.newEmployee;

import obronix.me.beta.attendences.model.Attribute;
import obronix.me.beta.attendences.model.Employee;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.User;

import androidx.core.util.Preconditions;

import com.google.firebase.database.ServerValue;

import java.util.ArrayList;

public class NewEmployeePresenter implements NewEmployeeContract.Presenter {

    private DataSource mDataRepository;

    private NewEmployeeView mView;

    private NewEmployeeInteractor interactor;

    public NewEmployeePresenter(DataSource dataRepository,
                                NewEmployeeView view) {
        // A null view or repository fails here at once rather than on first use.
        mView = Preconditions.checkNotNull(view);
        mDataRepository = Preconditions.checkNotNull(dataRepository);
        mView.setPresenter(this);
        interactor = new NewEmployeeInteractor(this);
    }

    @Override
    public void start() {
        retrieveAttributes();
    }

    @Override
    public void retrieveAttributes() {
        interactor.retrieveAttributes();
    }

    @Override
    public void onAttributesRetrieved(ArrayList<Attribute> attributes) {
        mView.onAttributesRetrieved(attributes);
    }

    @Override
    public String getAdminID() {

        // Example: an empty admin id in the permission falls back to the user's own id, so a user
        // with no admin reads and writes under their own node.
        String idAdmin = mDataRepository.getAuthPermission().getId_admin();

        if (idAdmin == null || idAdmin.equalsIgnoreCase("")) {
            idAdmin = getCurrentUser().getId();
        }

        return idAdmin;
    }

    @Override
    public User getCurrentUser() {
        return mDataRepository.getUser();
    }

    @Override
    public void saveEmployee(Employee newEmployee) {
        newEmployee.setNameCreator(getCurrentUser().getName());
        newEmployee.setSurnameCreator(getCurrentUser().getSurname());
        // ServerValue.TIMESTAMP is a placeholder the database replaces with its own time on write,
        // so the device clock plays no part.
        newEmployee.setUnixTimestamp(ServerValue.TIMESTAMP);
        newEmployee.setIdCreator(getCurrentUser().getId());

        interactor.saveEmployee(newEmployee);
    }
}
