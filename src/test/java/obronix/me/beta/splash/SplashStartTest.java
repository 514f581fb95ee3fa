package obronix.me.beta.splash;

import static org.junit.Assert.assertNotNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obronix.me.beta.AppHost;
import obronix.me.beta.projects.MyProjectsActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {
    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @Test
    public void freshInstallOpensLogin() {
        assertNotNull(AppHost.startToLogin().get());
    }

    @Test
    public void signedInRestartOpensProjectList() {
        AppHost.signUpAndOpenProject();
        MyProjectsActivity projects = AppHost.restartSignedIn().get();
        assertNotNull(projects);
    }
}
