/*
 * Records a newly uploaded photo for the selected project in the Firebase Realtime Database. It
 * reads the project, user and admin from the DataRepository singleton and builds a map from
 * database paths to values. A single updateChildren call writes the gallery entry and the optional
 * admin notification together. Each call also writes a gallery-photo tag through SendinBlueUtils.
 */
package obronix.me.beta.gallery.util;

import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.documents.showDocuments.model.NotificationObject;
import obronix.me.beta.gallery.model.PhotoGallery;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.SendinBlueUtils;
import obronix.me.beta.utils.Util;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class GalleryUtilInteractor {

    /**
     * Aggiunge la foto nella gallery su firebase
     */
    public static void addToPhotoFolder(final String id, final String photo_name, final String urlImage,
                                        final String thumb_img,
                                        final boolean sendNotification) {
        HashMap<String, Object> rawMap = new HashMap<>();

        Project selectedProject = DataRepository.getInstance().getSelectedProject();
        User mPhotoUser = DataRepository.getInstance().getUser();
        // push().getKey() makes a unique key locally without writing anything. This key is only
        // set as the Document's content id.
        String idDocument = FirebaseDatabase.getInstance().getReference().push().getKey();
        String id_user = DataRepository.getInstance().getDynamicUserID();
        String id_project = selectedProject.getId();

        //Admin ID
        String admin_id = DataRepository.getInstance().getAuthPermission().getId_admin();
        // When the auth permission has no admin id, the photo's own user receives the
        // notification.
        if(Util.isStringNull(admin_id)) admin_id = mPhotoUser.getId();

        String current_date = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
        String current_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());

        Random random_request = new Random();
        // Three random values from 0 to 999 are appended as decimal text after the timestamp. For
        // example, draws of 7, 42 and 913 add "742913". The resulting name is used only in the
        // notification.
        String nameFile = current_time + random_request.nextInt(1000) + random_request.nextInt(1000) + random_request.nextInt(1000);

        // The Document is never written to the database; only its name is used, as a field of the
        // notification.
        Document file_upload = new Document(nameFile + ".png", current_date, mPhotoUser.getName() + " " + mPhotoUser.getSurname(), mPhotoUser.getId(), urlImage, ".png", "", photo_name, false);
        file_upload.setIdContent(idDocument);

        //gallery
        String idGallery = FirebaseDatabase.getInstance().getReference().push().getKey();
        // ServerValue.TIMESTAMP is a placeholder that the database replaces with its own server
        // time when the write is applied.
        PhotoGallery photoGallery = new PhotoGallery(ServerValue.TIMESTAMP, urlImage, mPhotoUser.getName(), mPhotoUser.getSurname(), mPhotoUser.getId(), photo_name, thumb_img);
        // Gallery photos are stored per user and then per project, under a freshly generated key.
        rawMap.put("gallery/" + id_user + "/" + id_project + "/" + idGallery, photoGallery);

        String id_notification = Util.getRandomKey();
        //esegue una notifica solo se richiesta
        if (sendNotification) {
            NotificationObject notificationObject = new NotificationObject(id_notification, mPhotoUser.getId(), selectedProject.getId(), Costants.INSPECTION_FOLDER, idGallery, selectedProject.getName(), "Gallery", file_upload.getName(), "image/png", "Gallery", true, ServerValue.TIMESTAMP, mPhotoUser.getName(), mPhotoUser.getSurname(), urlImage);
            // The notification goes into the admin's updates_list, keyed by the random
            // notification id.
            rawMap.put("updates_list/" + admin_id + "/" + id_notification, notificationObject);
        }

        SendinBlueUtils.writeTagToSB(SendinBlueUtils.GALLERY_PIC_TAKEN);

        // updateChildren applies every map entry as one atomic multi-path update. Its result is
        // neither awaited nor checked.
        FirebaseDatabase.getInstance().getReference().updateChildren(rawMap);
    }
}
