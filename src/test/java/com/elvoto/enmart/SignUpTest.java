/*
 * Robolectric tests of sign-up, password reset and the password and phone rules shared by their
 * screens, each walking the screens in order through TestServer.follow or nextActivity and
 * checking field errors and whether the resulting password logs in. verify reads the six-digit
 * code from the last FirebaseAuth log entry, then enters a short code, a wrong one and the right
 * one. logIn, newMobile and newUser come from LaunchTest.
 */
package com.elvoto.enmart;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.elvoto.enmart.LaunchTest.logIn;
import static com.elvoto.enmart.LaunchTest.newMobile;
import static com.elvoto.enmart.LaunchTest.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * Only the server is started here; unlike the shop tests, no user is logged in first.
     */
    @Before
    public void setUp() {
        TestServer.start();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Reads the EditText's own error, whereas layoutError reads the error set on a
     * TextInputLayout.
     */
    private static CharSequence error(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getError();
    }

    /**
     * Gives a String or null so it compares directly with a literal or with null.
     */
    private static String layoutError(Activity screen, int id) {
        CharSequence error = ((TextInputLayout) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** Enters a short code, a wrong code, then the code the Firebase stand-in "sent" to phone (as logged). */
    private static void verify(VerifyPhoneActivity verify, String phone) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAuth");
        // The last FirebaseAuth entry must read "Verification code NNNNNN sent to <phone>"; group
        // 1 is the code, group 2 the number.
        Matcher sent = Pattern.compile("Verification code (\\d{6}) sent to (.*)").matcher(logs.get(logs.size() - 1).msg);
        assertTrue(sent.matches());
        assertEquals(phone, sent.group(2));
        // Three digits are refused on the screen itself with "Enter code...".
        type(verify, R.id.editTextCode, "123");
        verify.findViewById(R.id.buttonSignIn).performClick();
        assertEquals("Enter code...", error(verify, R.id.editTextCode));
        // The wrong code is the right one plus one, wrapped at a million and padded to six digits:
        // 123456 gives 123457, 999999 gives 000000.
        type(verify, R.id.editTextCode, String.format("%06d", (Integer.parseInt(sent.group(1)) + 1) % 1000000));
        verify.findViewById(R.id.buttonSignIn).performClick();
        // The failure text appears asynchronously, so the helper waits before entering the right
        // code; callers then follow to the next screen.
        TestServer.await(() -> TestServer.texts(verify.getWindow().getDecorView()).contains("OTP verification failed"));
        type(verify, R.id.editTextCode, sent.group(1));
        verify.findViewById(R.id.buttonSignIn).performClick();
    }

    @Test
    public void signUpChecksTheNumberVerifiesThePhoneAndLogsTheNewUserIn() throws Exception {
        EnterMobileNo enter = Robolectric.buildActivity(EnterMobileNo.class).setup().get();
        type(enter, R.id.editTextPhone, "98765");
        enter.findViewById(R.id.buttonContinue).performClick();
        // Five digits fail the local check at once, without a request.
        assertEquals("Valid number is required", error(enter, R.id.editTextPhone));
        type(enter, R.id.editTextPhone, "9876543210");
        enter.findViewById(R.id.buttonContinue).performClick();
        // A registered number is refused only after the server answers; String.valueOf turns a
        // still-missing error into "null" so the check simply waits.
        TestServer.await(() -> "Mobile number already exist".equals(String.valueOf(error(enter, R.id.editTextPhone))));

        String mobile = newMobile();
        type(enter, R.id.editTextPhone, mobile);
        enter.findViewById(R.id.buttonContinue).performClick();
        // A new number goes on to verification, with +91 put in front.
        verify(TestServer.follow(VerifyPhoneActivity.class), "+91" + mobile);

        SignUp signUp = TestServer.follow(SignUp.class);
        type(signUp, R.id.first_name, "Meera");
        type(signUp, R.id.email, "meera@example.com");
        type(signUp, R.id.password, "meera123");
        type(signUp, R.id.confirm_password, "meera124");
        signUp.findViewById(R.id.sign_up_button).performClick();
        // Mismatched passwords show the error on the confirm-password layout, not on the field.
        assertEquals("Password and Confirm password doesn't match", layoutError(signUp, R.id.confirm_password_text_layout));
        type(signUp, R.id.confirm_password, "meera123");
        signUp.findViewById(R.id.sign_up_button).performClick();
        // Sign-up ends at SplashScreen and then HomePage, and the new account logs in with its
        // password.
        TestServer.follow(SplashScreen.class);
        TestServer.follow(HomePage.class);
        assertTrue(logIn(mobile, "meera123").isSuccessful());
    }

    @Test
    public void forgottenPasswordIsReplacedAfterThePhoneIsVerified() throws Exception {
        String mobile = newUser("old12345");
        ForgotPasswordEnterMobileNo enter = Robolectric.buildActivity(ForgotPasswordEnterMobileNo.class).setup().get();
        type(enter, R.id.editTextPhone, newMobile());
        enter.findViewById(R.id.buttonContinue).performClick();
        // The reset screen refuses a number with no account, the opposite check from sign-up.
        TestServer.await(() -> "Mobile number does not exist".equals(String.valueOf(error(enter, R.id.editTextPhone))));
        type(enter, R.id.editTextPhone, mobile);
        enter.findViewById(R.id.buttonContinue).performClick();
        Intent intent = TestServer.nextActivity();
        // INTENT_CODE 1 sends verification on to the reset flow; the test starts the verify screen
        // itself from that intent.
        assertEquals(1, intent.getIntExtra("INTENT_CODE", 0));
        verify(Robolectric.buildActivity(VerifyPhoneActivity.class, intent).setup().get(), "+91" + mobile);

        EnterNewPassword change = TestServer.follow(EnterNewPassword.class);
        type(change, R.id.password, "new12345");
        type(change, R.id.confirm_password, "new12346");
        change.findViewById(R.id.change_password_button).performClick();
        assertEquals("Password and Confirm password doesn't match", layoutError(change, R.id.confirm_password_text_layout));
        type(change, R.id.password, "new1");
        type(change, R.id.confirm_password, "new1");
        change.findViewById(R.id.change_password_button).performClick();
        // A four-character password is refused before any request, so no progress dialog is
        // showing.
        assertFalse("a too short password is not sent", ShadowDialog.getLatestDialog().isShowing());
        type(change, R.id.password, "new12345");
        type(change, R.id.confirm_password, "new12345");
        change.findViewById(R.id.change_password_button).performClick();
        Intent home = TestServer.nextActivity();
        assertEquals(HomePage.class.getName(), home.getComponent().getClassName());
        // The new password logs in and the old one no longer does.
        assertTrue(logIn(mobile, "new12345").isSuccessful());
        assertFalse(logIn(mobile, "old12345").isSuccessful());
    }

    @Test
    public void refusedPasswordChangeEndsTheSpinnerAndSaysSo() {
        // Verification passes, but no account has the number, so the server refuses the change.
        String phone = "+91" + newMobile(); // verified, but no account has this number
        verify(Robolectric.buildActivity(VerifyPhoneActivity.class, new Intent().putExtra("MOBILE_NO_WITH_CODE", phone).putExtra("INTENT_CODE", 1)).setup().get(), phone);
        EnterNewPassword change = TestServer.follow(EnterNewPassword.class);
        type(change, R.id.password, "abc1234");
        type(change, R.id.confirm_password, "abc1234");
        change.findViewById(R.id.change_password_button).performClick();
        TestServer.await(() -> TestServer.texts(change.getWindow().getDecorView()).contains("Something went wrong!"));
        // The failure is reported on screen and the progress dialog is closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void passwordRulesGiveTheSameErrorsOnBothPasswordForms() {
        // Each case pairs a password with its expected error, null meaning accepted: under six
        // characters, letters only, digits only, a valid one, then empty.
        String[][] cases = {{"ab1", "Password must have at least 6 characters"}, {"abcdefg", "Password must contain characters and digits"},
                {"1234567", "Password must contain characters and digits"}, {"abc1234", null}, {"", "Enter password"}};
        EnterNewPassword change = Robolectric.buildActivity(EnterNewPassword.class).setup().get();
        SignUp signUp = Robolectric.buildActivity(SignUp.class, new Intent().putExtra("MOBILE_NO", newMobile())).setup().get();
        // The blank name and the incomplete email make every sign-up press fail, so the loop can
        // press it each round without leaving the screen.
        type(signUp, R.id.first_name, " ");
        type(signUp, R.id.email, "meera@example");
        for (String[] c : cases) {
            type(change, R.id.password, c[0]);
            // EnterNewPassword shows its error as soon as text is typed, with no button press.
            assertEquals(c[0], c[1], (layoutError(change, R.id.password_text_layout)));
            type(signUp, R.id.password, c[0]);
            // The confirm field always differs, another reason sign-up never goes through.
            type(signUp, R.id.confirm_password, c[0] + "x");
            signUp.findViewById(R.id.sign_up_button).performClick();
            assertEquals(c[0], c[1], (layoutError(signUp, R.id.password_text_layout)));
        }
        // The name and email errors are checked once after the loop, since every press set them.
        assertEquals("Enter first name", (layoutError(signUp, R.id.first_name_text_layout)));
        assertEquals("Enter valid email", (layoutError(signUp, R.id.email_text_layout)));
    }

    @Test
    public void phoneRuleTakesTenDigitsNotStartingWithZero() {
        for (String phone : new String[]{"9876543210", "1234567890"}) {
            // Ten digits not starting with zero pass both screens' checks.
            assertTrue(EnterMobileNo.isValidPhone(phone) && ForgotPasswordEnterMobileNo.isValidPhone(phone));
        }
        // A leading zero, nine or eleven digits, a country code, a space, letters and empty each
        // fail both checks.
        for (String phone : new String[]{"0987654321", "987654321", "98765432101", "+919876543210", "98765 4321", "98765abcde", ""}) {
            assertFalse(phone, EnterMobileNo.isValidPhone(phone) || ForgotPasswordEnterMobileNo.isValidPhone(phone));
        }
    }
}
