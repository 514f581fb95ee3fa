package obronix.me.beta.chat.addImage;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the chat's add-image screen: an AppCompat activity, so the photo fragment goes through
 * its support fragment manager.
 */
public abstract class AddImageBaseActivity extends AppCompatActivity {
}
