/*
 * Checks that the app's launch intent opens LoginActivity with its number, password and Login
 * controls, and that on a fresh install it immediately starts Register.
 */
package com.lorvodex.diamondludoking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsLoginAndOpensRegisterOnFreshInstall() {
        TestSupport.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertNotNull((EditText) login.findViewById(R.id.etMnoId));
        assertNotNull((EditText) login.findViewById(R.id.etPwdId));
        assertEquals("Login", ((Button) login.findViewById(R.id.btnLoginId)).getText().toString());
        // No is_regi flag has been stored, so LoginActivity forwards to Register as soon as it is
        // set up.
        assertEquals(Register.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
