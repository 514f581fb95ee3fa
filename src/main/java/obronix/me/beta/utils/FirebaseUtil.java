/*
 * Builds back-end addresses for the cloud functions from a string resource and the current
 * Firebase project, and names the function endpoints. It also reads a user's account creation time
 * from Firebase Auth, returning 0 when that time cannot be read.
 */
package obronix.me.beta.utils;

import obronix.me.beta.R;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Objects;

public class FirebaseUtil {
    private static final String PROD_FIREBASE_CLOUD_FUNCTION_URL = "functions/";
    private static final String DEV_FIREBASE_CLOUD_FUNCTION_URL = "functions-dev/";

    public static final String DUPLICATE_CHECKLIST_END_POINT = "duplicateChecklist";
    public static final String UPDATE_WORKER_END_POINT = "updateWorkers";
    public static final String UPDATE_EQUIPMENT_END_POINT = "updateEquipment";
    public static final String UPDATE_MATERIAL_END_POINT = "updateMaterials";
    public static final String UPDATE_PROCESS_END_POINT = "updateProcesses";

    public static final String DELETE_WORKER_END_POINT = "deleteWorker";
    public static final String DELETE_EQUIPMENT_END_POINT = "deleteEquipment";
    public static final String DELETE_MATERIAL_END_POINT = "deleteMaterials";
    public static final String DELETE_PROCESS_END_POINT = "deleteProcess";

    public static final String getCloudFunctionUrl() {
        FirebaseApp app = FirebaseApp.getInstance();
        // The project id chooses between the dev and prod function paths; any id other than the
        // dev one gets <base>functions/.
        if (app.getOptions().getProjectId().equalsIgnoreCase("YOUR_DEV_FIREBASE_PROJECT_ID")) {
            return getBackendUrl() + DEV_FIREBASE_CLOUD_FUNCTION_URL;
        } else {
            return getBackendUrl() + PROD_FIREBASE_CLOUD_FUNCTION_URL;
        }

    }

    /** Base address of the app's HTTP back ends: the setting backend_base_url (ends with "/"). */
    public static String getBackendUrl() {
        return FirebaseApp.getInstance().getApplicationContext().getString(R.string.backend_base_url);
    }

    public static long getUserCreationTimestamp(AuthResult authResult){
        try {
            // A null user, null metadata or any other exception maps to 0, so callers cannot tell
            // a missing value from the epoch.
            return Objects.requireNonNull(Objects.requireNonNull(authResult.getUser()).getMetadata()).getCreationTimestamp();
        } catch (Exception e){
            return 0L;
        }
    }

    public static long getUserCreationTimestamp(FirebaseAuth firebaseAuth){
        try {
            // Same rule for the currently signed-in user, so the result is 0 when nobody is signed
            // in.
            return Objects.requireNonNull(Objects.requireNonNull(firebaseAuth.getCurrentUser()).getMetadata()).getCreationTimestamp();
        } catch (Exception e){
            return 0L;
        }
    }

}
