package fr.belvenix.invaders;

import android.app.Activity;

import fr.belvenix.invaders.activities.Activity_Login;

import stubs.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallOpensLogin() throws Exception {
        Activity activity = Host.launch();
        assertEquals(Activity_Login.class, activity.getClass());
        assertNotNull(activity.findViewById(R.id.btn_login));
    }
}
