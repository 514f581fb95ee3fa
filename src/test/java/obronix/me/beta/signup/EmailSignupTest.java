package obronix.me.beta.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obronix.me.beta.AppHost;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.mainActivity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class EmailSignupTest {
    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @Test
    public void signupCreatesAccountAndOpensFirstProject() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(AppHost.PROJECT, DataRepository.getInstance().getSelectedProject().getName());
    }
}
