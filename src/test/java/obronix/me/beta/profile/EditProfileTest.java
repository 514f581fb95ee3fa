/*
 * Follows the profile screen into EditProfileActivity, first saving with an empty name to get the
 * field error and no write, then filling every field, answering the image pick with a real PNG and
 * saving again. Afterwards it checks the users node in the database, the uploaded profile picture
 * in Storage and the success dialog.
 */
package obronix.me.beta.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.google.firebase.standin.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.profile.editProfile.EditProfileActivity;
import obronix.me.beta.profile.editProfile.EditProfileView;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {
    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void editProfileSavesFieldsAndUploadsPicture() throws Exception {
        // openProfile signs up, restarts and opens the profile, so DataRepository already holds
        // the user whose id keys users/uid.
        ProfileActivity profile = ProfileTest.openProfile();
        String uid = DataRepository.getInstance().getUser().getId();
        profile.findViewById(R.id.editProfile).performClick();
        EditProfileActivity edit = AppHost.follow(profile, EditProfileActivity.class).get();

        EditText name = edit.findViewById(R.id.profileNameEditText);
        assertEquals(AppHost.NAME, name.getText().toString());
        name.setText("");
        edit.findViewById(R.id.save_button).performClick();
        // An empty name is rejected with name_error on the field, and users/uid still holds the
        // sign-up name, so nothing was written.
        assertEquals(edit.getString(R.string.name_error), String.valueOf(name.getError()));
        assertEquals(AppHost.NAME, ((Map<String, Object>) AppHost.read("users/" + uid)).get("name"));

        name.setText("Luigi");
        ((EditText) edit.findViewById(R.id.profileSurnameEditText)).setText("Verdi");
        ((EditText) edit.findViewById(R.id.profileTelEditText)).setText("+393337654321");
        ((EditText) edit.findViewById(R.id.profileCompanyEditText)).setText("Edil Verdi Srl");

        // The image tap starts an ACTION_PICK for result with request code PICK_IMAGE; that
        // recorded request is then answered with a file Uri as if the gallery had returned it.
        edit.findViewById(R.id.profileImage).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(EditProfileView.PICK_IMAGE, pick.requestCode);
        File picture = new File(edit.getCacheDir(), "gallery.png");
        // A real 40 by 30 PNG is written so the app gets decodable image data to upload.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "png", picture);
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        edit.findViewById(R.id.save_button).performClick();
        // Saving finishes asynchronously, so the user name in DataRepository is polled before the
        // stored map is read.
        AppHost.waitFor("profile saved", () -> "Luigi".equals(DataRepository.getInstance().getUser().getName()));
        Map<String, Object> stored = (Map<String, Object>) AppHost.read("users/" + uid);
        assertEquals("Luigi", stored.get("name"));
        assertEquals("Verdi", stored.get("surname"));
        assertEquals("+393337654321", stored.get("phoneNumber"));
        assertEquals("Edil Verdi Srl", stored.get("company"));
        // The email is not edited, so the sign-up address must still be stored beside the new
        // fields.
        assertEquals(AppHost.EMAIL, stored.get("email"));
        // urlImage is mapped back to its storage path, which must lie under the uid folder inside
        // a profile_image folder, and the stored file must be non-empty.
        String path = Backend.storagePathOf((String) stored.get("urlImage"));
        assertNotNull(path);
        assertTrue(path, path.startsWith(uid + "/") && path.contains("/profile_image/"));
        assertTrue(new File(Backend.storageDir(), path).length() > 0);
        // The last dialog shown must contain the profile_success_titile_updated text.
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(message.getWindow().getDecorView()).contains(edit.getString(R.string.profile_success_titile_updated)));
    }
}
