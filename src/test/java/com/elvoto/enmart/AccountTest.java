/*
 * Robolectric tests of the signed-in drawer screens, run against TestServer. setUp registers a
 * user and uploads a 30x30 profile photo, so every test starts from a known name, email and photo.
 * Helpers read the drawer header as one string, open drawer items and wait for the content frame's
 * fragment to change. The tests cover the account page's loading, validation and saves, the static
 * pages and Back, and drawer navigation and sign-out, reading server-side results back through the
 * same HttpApi.
 */
package com.elvoto.enmart;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvoto.enmart.services.HttpApi;
import com.enmeds.model.UserVO;
import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static com.elvoto.enmart.TestServer.await;
import static com.elvoto.enmart.TestServer.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * api is the client used to seed data and to read back what the app saved.
     */
    private HttpApi api;
    private UserVO user;

    @Before
    public void setUp() throws IOException {
        // The server is started before the user is created or a client is taken from it.
        TestServer.start();
        user = TestServer.newUser("Kiran Shah", "kiran@example.com");
        api = TestServer.api();
        // The form field is named uploadFileRequest. The 30x30 PNG size is what the header and
        // account-page checks later compare against.
        MultipartBody.Part part = MultipartBody.Part.createFormData("uploadFileRequest", "me.png", RequestBody.create(MediaType.parse("image/png"), TestServer.png(30, 30)));
        // If this upload fails, the test stops here, before any activity starts, since every photo
        // check depends on it.
        assertTrue(api.uploadProfileImage(part, user.getUserId().toString()).execute().isSuccessful());
    }

    /**
     * Gives a drawable's intrinsic size as WIDTHxHEIGHT, or none when the ImageView has no
     * drawable, so photo checks compare plain strings.
     */
    private static String size(Drawable drawable) {
        return drawable == null ? "none" : drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight();
    }

    /** The drawer header's name, email and photo size. */
    private static String header(Activity activity) {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Header view 0 holds the name, email and photo. Joining them with | lets a single equals
        // check cover all three, giving for example name|mail|30x30.
        return ((TextView) drawer.getHeaderView(0).findViewById(R.id.profile_name)).getText() + "|"
                + ((TextView) drawer.getHeaderView(0).findViewById(R.id.profile_mail_id)).getText() + "|"
                + size(((ImageView) drawer.getHeaderView(0).findViewById(R.id.user_profile_image)).getDrawable());
    }

    /** HomePage as Login opens it, once its drawer header has loaded. */
    private HomePage home() {
        // setup runs the activity through create, start and resume and makes it visible, so the
        // drawer exists before the header is read.
        HomePage home = Robolectric.buildActivity(HomePage.class, new Intent().putExtra("ACTIVITY_ID_TAG", 1)).setup().get();
        // The header fills in after the activity starts, so the test waits for the whole string
        // instead of reading it at once.
        await(() -> header(home).equals("Kiran Shah|kiran@example.com|30x30"));
        return home;
    }

    /** Picks a drawer item and waits until the page it opens is there. */
    private static Fragment pick(HomePage home, int item, Class<? extends Fragment> page) {
        // The current fragment is captured before the click so that shows can tell a new fragment
        // from the one already there, even if both are of the same class.
        Fragment before = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return shows(home, page, before);
    }

    /** Waits until a page of that class other than before shows in the content frame. */
    private static Fragment shows(HomePage home, Class<? extends Fragment> page, Fragment before) {
        // A one-element array lets the lambda store the fragment it found, since a lambda can only
        // capture effectively final locals.
        Fragment[] shown = new Fragment[1];
        // All three conditions must hold: a different instance, the wanted class, and resumed.
        // This keeps a page that is still attaching from being returned.
        await(() -> (shown[0] = home.getSupportFragmentManager().findFragmentById(R.id.content_frame)) != before
                && page.isInstance(shown[0]) && shown[0].isResumed());
        return shown[0];
    }

    private static SharedPreferences prefs() {
        // This is the session preferences file. The tests read it to check what sign-out removes
        // and write it to choose a shop before the review page opens.
        return RuntimeEnvironment.getApplication().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
    }

    @Test
    public void myAccountShowsTheProfileAndSavesNameEmailAndANewPhoto() throws IOException {
        HomePage home = home();
        // The shop list shown first is kept so shows can see that tapping the header photo
        // replaced it.
        Fragment shops = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        home.findViewById(R.id.user_profile_image).performClick();
        shows(home, MyAccount.class, shops);
        // pick waits for a fragment other than the current one, so choosing My Account while it is
        // already shown must still produce a fresh instance.
        pick(home, R.id.myaccount, MyAccount.class);
        EditText name = home.findViewById(R.id.my_account_name), email = home.findViewById(R.id.my_account_email);
        ImageView photo = home.findViewById(R.id.my_account_image);
        // Name and photo arrive after the page shows, so the test waits for both before reading
        // any field.
        await(() -> name.getText().length() > 0 && photo.getDrawable() != null);
        assertEquals("Kiran Shah", name.getText().toString());
        assertEquals("kiran@example.com", email.getText().toString());
        assertEquals(user.getMobileNo(), ((TextView) home.findViewById(R.id.my_account_mobile)).getText().toString());
        assertEquals("30x30", size(photo.getDrawable()));

        // Two spaces count as an empty name: the save is refused with the first-name error.
        name.setText("  ");
        home.findViewById(R.id.my_account_save).performClick();
        assertEquals("Enter first name", name.getError().toString());
        name.setText("Kiran S");
        email.setText("kiran.s@example.com");
        home.findViewById(R.id.my_account_save).performClick();
        // The confirmation is found in the whole window's text. The header must then show the new
        // name and email with the photo unchanged.
        await(() -> texts(home.getWindow().getDecorView()).contains("Profile updated"));
        assertEquals("Kiran S|kiran.s@example.com|30x30", header(home));
        // Reading the user back through the API confirms the save reached the server, not only the
        // screen.
        UserVO held = api.getUserDatas(user.getUserId().toString()).execute().body();
        assertEquals("Kiran S", held.getFirstName());
        assertEquals("kiran.s@example.com", held.getEmailId());

        // Both permissions are granted up front so the permission check passes without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        photo.performClick();
        // The intent from TestServer.nextActivity is started as the Dexter activity so that its
        // permission callback can run.
        Robolectric.buildActivity(DexterActivity.class, TestServer.nextActivity()).setup();
        ShadowActivity.IntentForResult[] chooser = new ShadowActivity.IntentForResult[1];
        await(() -> (chooser[0] = shadowOf(home).getNextStartedActivityForResult()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].intent.getAction());
        // The result carries a 24x16 Bitmap under the data extra. That size differs from the 30x30
        // upload, so the later checks can show the new photo replaced the old one.
        shadowOf(home).callOnActivityResult(chooser[0].requestCode, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888)));
        await(() -> texts(home.getWindow().getDecorView()).contains("Profile photo updated"));
        // Both the account image and the header must switch to 24x16, and the server must now
        // return non-empty bytes for the photo.
        assertEquals("24x16", size(photo.getDrawable()));
        assertEquals("Kiran S|kiran.s@example.com|24x16", header(home));
        assertTrue(api.downloadProfileImage(user.getUserId().toString()).execute().body().bytes().length > 0);
    }

    @Test
    public void staticPagesOpenFromTheDrawerAndBackReturnsToTheShopList() {
        HomePage home = home();
        // Each row holds the drawer item id, the fragment class it must open, and the text the
        // page's view must start with.
        Object[][] pages = {{R.id.cssupport, About.class, "Customer support\n"}, {R.id.privacypolicy, Privacy.class, "Privacy policy: "},
                {R.id.termsandconditions, Terms.class, "Terms and conditions: "}};
        for (Object[] page : pages) {
            // The cast is unchecked; it holds because the table lists only Fragment classes.
            Fragment shown = pick(home, (Integer) page[0], (Class<? extends Fragment>) page[1]);
            assertTrue(texts(shown.getView()).startsWith((String) page[2]));
            // Back from a static page must bring the shop list (HomeScreen) back without finishing
            // HomePage.
            home.onBackPressed();
            // Passing the static page as before makes shows wait for a HomeScreen other than that
            // page.
            shows(home, HomeScreen.class, shown);
            assertTrue(!home.isFinishing());
        }
    }

    @Test
    public void drawerHeaderAndItemsOpenTheirPagesAndSignOutEndsTheSession() throws IOException {
        HomePage home = home();
        // The test waits for the seeded shop's name in the list before navigating, so the first
        // page has loaded.
        await(() -> texts(home.findViewById(R.id.content_frame)).contains("Green Cross Pharmacy"));
        pick(home, R.id.myorders, MyOrders.class);
        await(() -> texts(home.getWindow().getDecorView()).contains("No orders found"));
        // Each pick must replace the content frame: Home opens UploadImage, and inventory goes
        // back to HomeScreen.
        pick(home, R.id.Home, UploadImage.class);
        pick(home, R.id.myaccount, MyAccount.class);
        await(() -> ((EditText) home.findViewById(R.id.my_account_name)).getText().length() > 0);
        pick(home, R.id.inventory, HomeScreen.class);
        await(() -> texts(home.findViewById(R.id.content_frame)).contains("Green Cross Pharmacy"));
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.signout, 0);
        // follow is given Login, the activity that sign-out must open, and HomePage must then be
        // finishing.
        TestServer.follow(Login.class);
        assertTrue(home.isFinishing());
        // Sign-out must remove USER_ID and authorization, and the same user call that worked
        // before now gets 401.
        assertNull(prefs().getString("USER_ID", null));
        assertNull(prefs().getString("authorization", null));
        assertEquals(401, api.getUserDatas(user.getUserId().toString()).execute().code());

        // Logging in again restores a session for the review-page checks that follow.
        TestServer.logIn(user.getMobileNo(), "pass1234");
        // The first shop from page 0 of the ALL listing is stored as BUSINESS_ID before
        // ReviewSendPage starts, so that page has a shop to use.
        prefs().edit().putString("BUSINESS_ID", api.getBusinessListwithPageindex("ALL", 0).execute().body().getBusinessVOs().get(0).getBusinessId().toString()).commit();
        ReviewSendPage review = Robolectric.buildActivity(ReviewSendPage.class).setup().get();
        // ReviewSendPage has its own drawer, whose header must show the same profile.
        await(() -> header(review).equals("Kiran Shah|kiran@example.com|30x30"));
        ((NavigationView) review.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.myorders, 0);
        // My Orders from that drawer must start HomePage with MyOrders as its page; before is null
        // because HomePage is new. The review page then finishes.
        shows(TestServer.follow(HomePage.class), MyOrders.class, null);
        assertTrue(review.isFinishing());
        // A fresh review page checks sign-out from its drawer too, which must also clear
        // authorization.
        ReviewSendPage again = Robolectric.buildActivity(ReviewSendPage.class).setup().get();
        ((NavigationView) again.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.signout, 0);
        TestServer.follow(Login.class);
        assertNull(prefs().getString("authorization", null));
    }
}
