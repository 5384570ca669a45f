/*
 * Checks what a fresh start with no stored user shows. Host launches the launcher activity and
 * follows the screens the app opens; the test then expects the login screen with the phone field
 * and the three social sign-in buttons visible.
 */
package com.dorvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dorvolio.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void freshInstallEndsOnLoginWithPhoneAndSocialSignIn() {
        Host.launch();
        // The condition never holds, so the run lasts the full four seconds, and whichever screen
        // is current at the end is the one checked.
        Activity shown = Host.run(4000);
        assertEquals(LoginActivity.class, shown.getClass());
        assertTrue(shown.findViewById(R.id.et_phone_number).isShown());
        for (int id : new int[]{R.id.tv_login_qq, R.id.tv_login_weixin, R.id.tv_login_weibo}) {
            View button = shown.findViewById(id);
            assertTrue(button.isShown());
        }
    }
}
