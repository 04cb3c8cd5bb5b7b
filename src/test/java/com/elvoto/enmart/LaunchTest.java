/*
 * Robolectric tests of how the app starts: SplashScreen when there is no network, when a login is
 * stored, and on the first run with onboarding, plus the update screen. setUp starts the test
 * server for each test. The static helpers prefs, newMobile, newUser and logIn have package
 * visibility, and newUser signs up through the login client so a test can have a fresh account.
 */
package com.elvoto.enmart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvoto.enmart.introactivity.OnBoardingActivity;
import com.elvoto.enmart.services.ApiInterface;
import com.elvoto.enmart.services.HttpApi;
import com.elvoto.enmart.services.LoginSignUpInterface;
import com.elvoto.enmart.services.LoginVO;
import com.enmeds.model.UserVO;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() {
        TestServer.start();
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static String newMobile() {
        // The offset 100000000 plus nextInt(900000000) falls in 100000000..999999999, which is
        // always nine digits. With the "7" prefix the result has ten digits; for example, nextInt
        // returning 0 gives "7100000000".
        return "7" + (100000000 + new Random().nextInt(900000000));
    }

    /** A new customer on the server, with a number no one else has. */
    static String newUser(String password) throws Exception {
        String mobile = newMobile();
        UserVO user = new UserVO();
        user.setMobileNo(mobile);
        user.setPassword(password);
        user.setFirstName("Test");
        // The test fails if the server rejects the sign-up.
        assertTrue(LoginSignUpInterface.getClient().create(HttpApi.class).signUp(user).execute().isSuccessful());
        return mobile;
    }

    static Response<?> logIn(String mobile, String password) throws Exception {
        // Returns the raw Response without asserting on it, so callers can check both failed and
        // successful logins.
        return LoginSignUpInterface.getClient().create(HttpApi.class).logIn(new LoginVO(mobile, password)).execute();
    }

    @Test
    public void offlineLaunchSaysSoAndCloses() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network tells SplashScreen there is no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals("Please check your data connection", ShadowToast.getTextOfLatestToast());
        // Once the toast is shown, the splash must finish without starting any other activity.
        TestServer.await(splash::isFinishing);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void storedLoginLogsInAgainSendsTheFirebaseTokenAndOpensTheShops() throws Exception {
        String mobile = newUser("pass1234");
        // A stored username with a wrong password makes the splash fall back to Login and leaves
        // no authorization stored.
        prefs("LoginPrefs").edit().putString("USER_NAME", mobile).putString("USER_PASS", "wrong123").commit();
        Robolectric.buildActivity(SplashScreen.class).setup();
        TestServer.follow(Login.class);
        assertNull(prefs("LoginPrefs").getString("authorization", null));

        prefs("LoginPrefs").edit().putString("USER_PASS", "pass1234").commit();
        Robolectric.buildActivity(SplashScreen.class).setup();
        // With the right password, the next started activity must be HomePage with ACTIVITY_ID_TAG
        // 1. The default of 0 makes a missing extra fail the check.
        Intent home = TestServer.nextActivity();
        assertEquals(HomePage.class.getName(), home.getComponent().getClassName());
        assertEquals(1, home.getIntExtra("ACTIVITY_ID_TAG", 0));
        // HomePage is built from the captured intent, because Robolectric does not launch started
        // activities by itself.
        HomePage page = Robolectric.buildActivity(HomePage.class, home).setup().get();
        TestServer.await(() -> TestServer.texts(page.getWindow().getDecorView()).contains("Green Cross Pharmacy"));
        UserVO user = ApiInterface.getClient(page).create(HttpApi.class)
                .getUserDatas(prefs("LoginPrefs").getString("USER_ID", null)).execute().body();
        // The server's record for the stored USER_ID must hold this device's Firebase token, which
        // shows the stored-login path sent it.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), user.getFireBaseToken());
    }

    @Test
    public void onboardingPagesThroughFourPagesAndIsShownOnlyOnce() {
        Robolectric.buildActivity(SplashScreen.class).setup();
        // With no IntroPref stored, the splash opens the onboarding first.
        OnBoardingActivity intro = TestServer.follow(OnBoardingActivity.class);
        View previous = intro.findViewById(R.id.previous_button), forward = intro.findViewById(R.id.forward_button);
        View finish = intro.findViewById(R.id.finish_button);
        assertPage(intro, 0);
        assertEquals(View.GONE, previous.getVisibility());
        // Three forward taps move through pages 1 to 3. On the last page, forward is hidden and
        // finish is shown; going back to page 2 swaps them again.
        for (int page = 1; page <= 3; page++) {
            forward.performClick();
            assertPage(intro, page);
        }
        assertEquals(View.GONE, forward.getVisibility());
        assertEquals(View.VISIBLE, finish.getVisibility());
        previous.performClick();
        assertPage(intro, 2);
        assertEquals(View.GONE, finish.getVisibility());
        assertEquals(View.VISIBLE, forward.getVisibility());
        forward.performClick();
        finish.performClick();
        // Finish stores "TRUE" under INTRO_SHARED, opens Login and finishes the intro.
        assertEquals("TRUE", prefs("IntroPref").getString("INTRO_SHARED", null));
        TestServer.follow(Login.class);
        assertTrue(intro.isFinishing());

        // A second launch goes straight to Login, which checks that onboarding is shown only once.
        Robolectric.buildActivity(SplashScreen.class).setup();
        TestServer.follow(Login.class);
    }

    /** The pager shows page and only that page's dot of four is lit. */
    private static void assertPage(Activity intro, int page) {
        assertEquals(page, ((ViewPager) intro.findViewById(R.id.intro_page_view_pager)).getCurrentItem());
        LinearLayout dots = intro.findViewById(R.id.dot_view_layout);
        assertEquals(4, dots.getChildCount());
        // Every dot is compared with the lit colour, so only the current page's dot may have it
        // and the other three must not.
        int lit = intro.getResources().getColor(R.color.textColorWhite);
        for (int i = 0; i < 4; i++) {
            assertEquals(i == page, ((TextView) dots.getChildAt(i)).getCurrentTextColor() == lit);
        }
    }

    @Test
    public void updateScreenShowsItsMessage() {
        UpdateScreen screen = Robolectric.buildActivity(UpdateScreen.class).setup().get();
        assertTrue(TestServer.texts(screen.getWindow().getDecorView()).contains("A new version of the app is available"));
    }
}
