/*
 * Robolectric tests of choosing and adding delivery addresses, run against TestServer with a new
 * user and a product from OrderTest. Addresses are saved through the API first, then the tests
 * drive AddressPage and AddAddressPage. They check CURRENT_ADDRESS in preferences, the fields the
 * server stored, and the extras carried back to InventoryReview. One test replaces the geocoder
 * with a shadow and feeds a location through the LocationManager shadow.
 */
package com.elvoto.enmart;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.enmeds.model.InventoryVO;
import com.enmeds.model.UserAddressVO;
import com.enmeds.model.UserVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import static com.elvoto.enmart.OrderTest.prefs;
import static com.elvoto.enmart.OrderTest.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    private UserVO user;
    private InventoryVO syrup;

    /** The device's geocoder: one address for any place. */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        /**
         * While this shadow is active, getFromLocation ignores the coordinates and maxResults and
         * always returns this one address. Its street, area, city, state and pin are the values
         * the form test expects to see filled in.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setThoroughfare("Park Street");
            address.setSubLocality("Shivajinagar");
            address.setLocality("Bengaluru");
            address.setAdminArea("Karnataka");
            address.setPostalCode("560051");
            return Collections.singletonList(address);
        }
    }

    @Before
    public void setUp() throws IOException {
        TestServer.start();
        user = TestServer.newUser("Meera Nair", "meera@example.com");
        syrup = OrderTest.product("Cough Syrup");
    }

    /**
     * Builds an address with a fixed street, area, city, state and landmark, varying only name,
     * door and pin. It saves the address for this user through the API and returns the response
     * body, whose addressId the tests use.
     */
    private UserAddressVO saved(String name, String door, int pin) throws IOException {
        UserAddressVO address = new UserAddressVO();
        address.setUserId(user.getUserId());
        address.setBuyerName(name);
        address.setDoorNumber(door);
        address.setStreetName("Hill Road");
        address.setArea("Bandra");
        address.setCity("Mumbai");
        address.setState("Maharashtra");
        address.setLandmark("Near the church");
        address.setPinCode(pin);
        address.setContactNumber(user.getMobileNo());
        return TestServer.api().createAddress(address).execute().body();
    }

    /**
     * Sends a down and an up through the list's own dispatch, so listeners attached to the
     * RecyclerView receive them as a tap.
     */
    private static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // The row must be bound and laid out before it is measured; otherwise its position and
        // size could still be unset.
        TestServer.await(() -> list.findViewHolderForAdapterPosition(position) != null && !list.isLayoutRequested());
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Aims at the row's centre. getX and getY are relative to the list, which is the
        // coordinate space findChildViewUnder uses.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, well under the long-press timeout, so it counts as a
        // single tap and not a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void confirmingASavedAddressMakesItCurrentAndReturnsToTheReview() throws IOException {
        // The two addresses differ in name, door and pin, so the dialog text shows which row was
        // tapped.
        UserAddressVO home = saved("Meera Home", "11", 400050), office = saved("Meera Office", "22", 400051);
        // The home address is made current before the review opens, so AddressPage shows it as the
        // selected address.
        prefs().edit().putString("CURRENT_ADDRESS", home.getAddressId().toString()).commit();
        InventoryReview review = OrderTest.review(syrup, 2, 1);
        review.findViewById(R.id.add_change_address).performClick();
        AddressPage page = TestServer.follow(AddressPage.class);
        RecyclerView list = page.findViewById(R.id.address_list);
        TestServer.await(() -> list.getAdapter() != null && text(page.getWindow().getDecorView(), R.id.selected_address_text).startsWith("Meera Home\n11, Hill Road"));
        // Both saved addresses appear in the list, the current one included.
        assertEquals(2, list.getAdapter().getItemCount());

        // Row 1 holds the office address, the second one saved.
        tap(list, 1);
        String dialog = TestServer.dialogTexts();
        // The dialog lists the whole address: name, then door and street, area and city, landmark,
        // and pin, each on its own line.
        assertTrue(dialog, dialog.contains("Selected Address") && dialog.contains("Meera Office\n22, Hill Road,\nBandra, Mumbai.\nLandmark: Near the church\nPin code: 400051"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming must store the office id as current and return to the review with the
        // INTENT_ID, product and quantity it came from.
        review = TestServer.follow(InventoryReview.class);
        assertEquals(office.getAddressId().toString(), prefs().getString("CURRENT_ADDRESS", null));
        assertEquals(asList(1, syrup.getInventoryId().toString(), 2), asList(review.getIntent().getIntExtra("INTENT_ID", 0),
                review.getIntent().getStringExtra("PRODUCTID"), review.getIntent().getIntExtra("QUANTITY", 0)));
        View screen = review.getWindow().getDecorView();
        // The review's address text must refresh to the address just chosen.
        TestServer.await(() -> text(screen, R.id.business_address_inventory_review).startsWith("Meera Office\n22, Hill Road"));
    }

    @Test
    @Config(shadows = OneAddressGeocoder.class)
    public void newAddressRefusesABadPinFillsFromTheLocationAndBecomesCurrent() throws IOException {
        // Opens AddressPage as the review would, with product, INTENT_ID 1 and quantity 2, so that
        // saving later can return to that review.
        Intent fromReview = new Intent(RuntimeEnvironment.getApplication(), AddressPage.class)
                .putExtra("PRODUCTID", syrup.getInventoryId().toString()).putExtra("INTENT_ID", 1).putExtra("QUANTITY", 2);
        AddressPage addresses = Robolectric.buildActivity(AddressPage.class, fromReview).setup().get();
        // The new user has no saved addresses, so the empty-state layout must show.
        TestServer.await(() -> addresses.findViewById(R.id.address_not_available_layout).isShown());
        addresses.findViewById(R.id.add_address).performClick();
        AddAddressPage page = TestServer.follow(AddAddressPage.class);
        // The form pre-fills the contact number with the user's mobile.
        assertEquals(user.getMobileNo(), ((EditText) page.findViewById(R.id.contact_number)).getText().toString());

        ((EditText) page.findViewById(R.id.delivery_name_text_view)).setText("Meera Nair");
        ((EditText) page.findViewById(R.id.pin_code)).setText("5600");
        // A four-digit pin and a missing door number must both be reported on the same save, and
        // the button stays enabled for another try.
        page.findViewById(R.id.save_address).performClick();
        assertEquals("Enter valid pin code", ((TextInputLayout) page.findViewById(R.id.pincode_layout)).getError());
        assertEquals("Enter door number", ((TextInputLayout) page.findViewById(R.id.door_number_layout)).getError());
        assertTrue(page.findViewById(R.id.save_address).isEnabled());

        // Location permissions are granted before the button is pressed, so no prompt blocks the
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        page.findViewById(R.id.get_current_location_btn).performClick();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(12.98);
        here.setLongitude(77.60);
        here.setTime(System.currentTimeMillis());
        // The fix is delivered to the form's network-provider listener; the shadow geocoder then
        // returns its one address whatever the coordinates are.
        shadowOf((LocationManager) page.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        View form = page.getWindow().getDecorView();
        // The test waits for the pin to arrive, then checks the other four fields against the
        // geocoder's values.
        TestServer.await(() -> text(form, R.id.pin_code).equals("560051"));
        assertEquals(asList("Park Street", "Shivajinagar", "Bengaluru", "Karnataka"), asList(text(form, R.id.street_name),
                text(form, R.id.area_name), text(form, R.id.city_name), text(form, R.id.state_name)));

        ((EditText) page.findViewById(R.id.door_number)).setText("7A");
        ((EditText) page.findViewById(R.id.landmark_name)).setText("Opposite the museum");
        page.findViewById(R.id.save_address).performClick();
        TestServer.await(() -> TestServer.texts(form).contains("Address added successfully"));
        InventoryReview review = TestServer.follow(InventoryReview.class);
        // The user had no addresses before, so get(0) is the one just added, and its pin comes
        // back as the int 560051.
        UserAddressVO saved = TestServer.api().getAddressList(user.getUserId().toString()).execute().body().get(0);
        assertEquals(asList("7A", "Park Street", "Opposite the museum", 560051), asList(saved.getDoorNumber(), saved.getStreetName(), saved.getLandmark(), saved.getPinCode()));
        // CURRENT_ADDRESS must hold the new id, and the review must get the product extra back.
        assertEquals(saved.getAddressId(), UUID.fromString(prefs().getString("CURRENT_ADDRESS", "")));
        assertEquals(syrup.getInventoryId().toString(), review.getIntent().getStringExtra("PRODUCTID"));
        View screen = review.getWindow().getDecorView();
        // The review's address text must start with the saved name, door and street.
        TestServer.await(() -> text(screen, R.id.business_address_inventory_review).startsWith("Meera Nair\n7A, Park Street"));
    }

    @Test
    public void leavingTheFormEndsTheLocationUpdates() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<AddAddressPage> form = Robolectric.buildActivity(AddAddressPage.class).setup();
        form.get().findViewById(R.id.get_current_location_btn).performClick();
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Pressing the location button must register exactly one network-provider request.
        assertEquals(1, shadowOf(location).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
        form.get().onBackPressed();
        // The controller moves the activity through pause, stop and destroy explicitly; after that
        // the request list must be empty, so the form removes its listener when it goes away.
        form.pause().stop().destroy();
        assertTrue(shadowOf(location).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }
}
