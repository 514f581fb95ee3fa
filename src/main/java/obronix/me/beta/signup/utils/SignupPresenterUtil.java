package obronix.me.beta.signup.utils;

import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;

public class SignupPresenterUtil {

    public static void onFirstProjectCreated(Project project) {
        DataRepository dataRepository = DataRepository.getInstance();

        //Save in the application the selected project
        dataRepository.setSelectedProject(project);
        //Set dynamic id
        setDyanamicUserID(dataRepository);

        //Check if the popup needs to be shown
        dataRepository.setIsFromSignupInspection(true);
        dataRepository.setIsFromSignupCSE(true);
        dataRepository.setIsFromSignupCovid(true);
        dataRepository.setIsFromSignupAccJournal(true);
    }

    /**
     * Method to set the dynamic user id.
     *
     * @param dataRepository The single ton object
     */
    private static void setDyanamicUserID(DataRepository dataRepository) {
        User user = dataRepository.getUser();
        String myDynamicUserID = dataRepository.getSelectedProject().getProjectCreatorId();
        if (myDynamicUserID != null && !myDynamicUserID.equalsIgnoreCase("")) {
            dataRepository.setDynamicUserID(myDynamicUserID);
        } else {
            dataRepository.setDynamicUserID(user.getId());
        }
    }
}
