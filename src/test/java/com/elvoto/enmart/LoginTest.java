/*
 * A Robolectric test of the Login screen with the fixed account 9876543210 / asha1234. Empty
 * fields get an error on each input layout. A wrong password shows a "Login failed!" dialog and
 * stores no authorization. The right password opens HomePage and stores an authorization value in
 * LoginPrefs.
 */
package com.elvoto.enmart;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void blankFieldsAndWrongPasswordAreRefusedThenLoginOpensTheShopList() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Both field errors come from a single tap, so both fields are checked before anything is
        // sent.
        login.findViewById(R.id.loginbutton).performClick();
        assertEquals("Enter mobile number", ((TextInputLayout) login.findViewById(R.id.mobile_number_input_layout)).getError());
        assertEquals("Enter password", ((TextInputLayout) login.findViewById(R.id.password_input_layout)).getError());

        ((EditText) login.findViewById(R.id.username)).setText("9876543210");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.loginbutton).performClick();
        TestServer.await(() -> TestServer.dialogTexts().contains("Login failed!"));
        // A failed login must leave "authorization" unset in LoginPrefs.
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE).getString("authorization", null));

        ((EditText) login.findViewById(R.id.password)).setText("asha1234");
        login.findViewById(R.id.loginbutton).performClick();
        HomePage home = TestServer.follow(HomePage.class);
        assertNotNull(RuntimeEnvironment.getApplication().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE).getString("authorization", null));
        assertNotNull(home);
    }
}
