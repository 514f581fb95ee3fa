/*
 * Logs three named app events through the Facebook events logger, one of them with a type
 * parameter. Each method builds a new logger per call and drops any exception, so logging never
 * fails its caller.
 */
package obronix.me.beta.utils;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

public class FacebookEventManager {

    public static void writeRegistrationEvent(Activity activity) {
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(activity);
            logger.logEvent("myaedes_user_registration");
        } catch (Exception exc) {
            // Returning here drops the failure silently; nothing reports that the event was not
            // logged.
            return;
        }
    }

    public static void writeOpenProjectEvent(Activity activity) {
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(activity);
            logger.logEvent("myaedes_project_opened");
        } catch (Exception exc) {
            return;
        }
    }

    public static void writeCreatePDFEvent(Activity activity, String type) {
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(activity);
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            logger.logEvent("myaedes_PDF_created", bundle);
        } catch (Exception exc) {
            return;
        }
    }


}
