/*
 * Robolectric tests that drive the shop list, the shop page and product search against the local
 * test server, checking what the lists show, how scrolling adds pages, and which screen a tap or
 * button opens. Before each test the server is started and a fixed user logs in, so requests carry
 * a token stored in LoginPrefs. The static helpers tap rows, scroll a list to its end and let
 * emulated time pass by running the main looper through TestServer.await. Some tests use
 * HomeScreenAdapter and InventoryListAdapterHomeScreen directly, outside any screen, to check
 * loading footers and image binding.
 */
package com.elvoto.enmart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elvoto.enmart.adapters.HomeScreenAdapter;
import com.elvoto.enmart.adapters.InventoryListAdapterHomeScreen;
import com.elvoto.enmart.sharedpreference.SharedPreference;
import com.enmeds.model.BusinessPageVO;
import com.enmeds.model.BusinessVO;
import com.makeramen.roundedimageview.RoundedDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopsTest {
    /**
     * start creates the server only on its first call and always re-points the API URL at it, so
     * running it before every test is cheap; the login then stores a fresh token for
     * TestServer.api() and the screens.
     */
    @Before
    public void setUp() throws IOException {
        TestServer.start();
        TestServer.logIn("9876543210", "asha1234");
    }

    /**
     * Searches only the first page of the ALL listing for an exact name match, so a shop on a
     * later page is not found; an unknown name fails the test with an AssertionError carrying that
     * name.
     */
    static String shopId(String name) throws IOException {
        for (BusinessVO shop : TestServer.api().getBusinessListwithPageindex("ALL", 0).execute().body().getBusinessVOs()) {
            if (shop.getBusinessName().equals(name)) return String.valueOf(shop.getBusinessId());
        }
        throw new AssertionError(name);
    }

    /** A finger's tap on the row at position. */
    static void tap(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers
        // must first bring the row on screen, as the search test does by scrolling back and
        // waiting.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // getLeft and getTop are relative to the RecyclerView, so this point is the row's centre
        // in the list's own coordinates, which is what dispatchTouchEvent on the list expects.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // A down at time 0 and an up 50 ms later at the same point make a short press with no
        // movement, that is, a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Scrolls to the end of the list and lets two seconds pass. */
    static void scrollToEnd(RecyclerView list) {
        // The tests expect bringing the last item into view to make the screen ask for its next
        // page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Waiting on emulated uptime instead of a condition gives the page request time to finish;
        // await advances the looper 100 ms a round, so two seconds takes about twenty rounds.
        long until = SystemClock.uptimeMillis() + 2000;
        TestServer.await(() -> SystemClock.uptimeMillis() > until);
    }

    /**
     * An image counts as arrived once its ImageView holds any drawable.
     */
    static boolean hasImage(View root, int id) {
        return ((ImageView) root.findViewById(id)).getDrawable() != null;
    }

    @Test
    public void shopListShowsShopsWithAreaAndImageAndATapOpensTheShop() throws IOException {
        HomePage home = Robolectric.buildActivity(HomePage.class, new Intent().putExtra("ACTIVITY_ID_TAG", 1)).setup().get();
        RecyclerView list = home.findViewById(R.id.business_list_view);
        // Both the area text and the second row's image arrive asynchronously, so the test waits
        // for the last of them before reading the list.
        TestServer.await(() -> TestServer.texts(list).contains("Koramangala") && hasImage(list.getChildAt(1), R.id.business_image_home_screen));
        String shown = TestServer.texts(list);
        // texts() ends each TextView with a newline, so name, area and city each end in one; area
        // and city keep their trailing comma and full stop.
        assertTrue(shown, shown.contains("Green Cross Pharmacy\nIndiranagar,\nBengaluru.\n"));
        assertTrue(shown, shown.contains("Daily Fresh Grocery\nKoramangala,\nBengaluru.\n"));
        // Four items means the four shops of the ALL page and no loading footer left at the end.
        assertEquals(4, list.getAdapter().getItemCount());

        // Position 1 is Daily Fresh Grocery, the second shop in the listing.
        tap(list, 1);
        Intent shop = TestServer.nextActivity();
        assertEquals(ShopsPage.class.getName(), shop.getComponent().getClassName());
        assertEquals(shopId("Daily Fresh Grocery"), shop.getStringExtra("BUSINESS_ID"));
    }

    @Test
    public void shopPageShowsTheShopAndItsProductsPageByPageThenCallsOrOrdersByImage() throws IOException {
        String id = shopId("Green Cross Pharmacy");
        ShopsPage page = Robolectric.buildActivity(ShopsPage.class, new Intent().putExtra("BUSINESS_ID", id)).setup().get();
        RecyclerView grid = page.findViewById(R.id.product_list);
        // Ready means ten products plus a loading footer (11 items), the shop image set and the
        // address filled, all of which load separately.
        TestServer.await(() -> grid.getAdapter().getItemCount() == 11 && hasImage(page.getWindow().getDecorView(), R.id.buyer_image_view)
                && ((TextView) page.findViewById(R.id.buyer_address_txt_view)).length() > 0);
        assertEquals("Green Cross Pharmacy", ((CollapsingToolbarLayout) page.findViewById(R.id.collapsing_toolbar)).getTitle());
        assertEquals("MG Road,\nIndiranagar, Bengaluru", ((TextView) page.findViewById(R.id.buyer_address_txt_view)).getText().toString());
        // Products are laid out two to a grid row.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertTrue(TestServer.texts(grid), TestServer.texts(grid).contains("Paracetamol 500 Tablet\n₹27\n10% Off\nCetirizine 10 Tablet\n₹38\n5% Off\n"));
        // View type 1 at position 10 is the loading footer that follows the first ten products.
        assertEquals(1, grid.getAdapter().getItemViewType(10));

        // Two scrolls to the end take the count from 11 to 14: four more products, and position 13
        // is now a product (type 0), so no footer is left after the last page.
        scrollToEnd(grid);
        scrollToEnd(grid);
        assertEquals(14, grid.getAdapter().getItemCount());
        assertEquals(0, grid.getAdapter().getItemViewType(13));
        assertTrue(TestServer.texts(grid).contains("Hand Sanitizer\n₹81\n10% Off\n"));

        // Calling first asks for confirmation in a dialog that names the shop.
        page.findViewById(R.id.call_business).performClick();
        assertTrue(TestServer.dialogTexts(), TestServer.dialogTexts().contains("Green Cross Pharmacy\nDo you want to make a call"));
        // Uploading a prescription reopens HomePage with ACTIVITY_ID_TAG 0 and INTENT_CODE 11 and
        // stores the shop's id and name in LoginPrefs.
        page.findViewById(R.id.upload_prescription_layout).performClick();
        Intent upload = TestServer.nextActivity();
        assertEquals(HomePage.class.getName(), upload.getComponent().getClassName());
        assertEquals(0, upload.getIntExtra("ACTIVITY_ID_TAG", -1));
        assertEquals(11, upload.getIntExtra("INTENT_CODE", -1));
        SharedPreferences prefs = page.getSharedPreferences("LoginPrefs", 0);
        assertEquals(id, prefs.getString("BUSINESS_ID", null));
        assertEquals("Green Cross Pharmacy", prefs.getString("BUSINESS_NAME", null));
    }

    @Test
    public void emptyShopOffersAnImageOrder() throws IOException {
        String id = shopId("Sunrise Bakery");
        ShopsPage page = Robolectric.buildActivity(ShopsPage.class, new Intent().putExtra("BUSINESS_ID", id)).setup().get();
        // A shop with no products shows an Empty Inventory dialog instead of a grid; its positive
        // button starts the same upload but with INTENT_CODE 10.
        TestServer.await(() -> TestServer.dialogTexts().contains("Empty Inventory"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent upload = TestServer.nextActivity();
        assertEquals(HomePage.class.getName(), upload.getComponent().getClassName());
        assertEquals(10, upload.getIntExtra("INTENT_CODE", -1));
        assertEquals(id, page.getSharedPreferences("LoginPrefs", 0).getString("BUSINESS_ID", null));
    }

    @Test
    public void searchNeedsThreeCharactersPagesResultsKeepsHistoryAndOpensAProduct() {
        HomePage home = Robolectric.buildActivity(HomePage.class, new Intent().putExtra("ACTIVITY_ID_TAG", 1)).setup().get();
        // The search field exists only after the search action is chosen, hence the wait for it.
        shadowOf(home).clickMenuItem(R.id.action_search);
        TestServer.await(() -> home.findViewById(R.id.search_editext) != null);
        AutoCompleteTextView field = home.findViewById(R.id.search_editext);
        RecyclerView results = home.findViewById(R.id.search_inventory_list_view);
        // A two-letter query sends no request, so the results list never gets an adapter.
        field.setText("ta");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(results.getAdapter());

        // A query with no match shows the not-found image.
        field.setText("nothing like it");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestServer.await(() -> home.findViewById(R.id.search_not_found_image).isShown());

        // The upper-case query still finds the Tablet products: ten results plus a footer make 11.
        // Search rows show the price as "30 ₹" and the discount as "10 % Off", unlike the shop
        // grid's "₹27" and "10% Off".
        field.setText("TABLET");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestServer.await(() -> results.isShown() && results.getAdapter().getItemCount() == 11);
        assertFalse(home.findViewById(R.id.search_not_found_image).isShown());
        assertTrue(TestServer.texts(results), TestServer.texts(results).contains("Paracetamol 500 Tablet\n30 ₹\n10 % Off\n"));
        // Passing false sets the text without filtering the suggestions; no search action follows,
        // so the paging below must still page the TABLET results.
        field.setText("Cough Syrup", false);
        scrollToEnd(results);
        scrollToEnd(results);
        // Twelve: one more result beyond the first ten, and position 11 is a result, not the
        // footer.
        assertEquals(12, results.getAdapter().getItemCount());
        assertEquals(0, results.getAdapter().getItemViewType(11));

        Set<String> suggested = new HashSet<>();
        ListAdapter suggestions = field.getAdapter();
        for (int i = 0; i < suggestions.getCount(); i++) suggested.add((String) suggestions.getItem(i));
        // History holds just the submitted queries: the two-letter one was refused and Cough Syrup
        // was never submitted, and the dropdown's suggestions match the stored history.
        assertEquals(new HashSet<>(Arrays.asList("TABLET", "nothing like it")), suggested);
        assertEquals(suggested, SharedPreference.getSearchHistory(home));

        // After the scrolls the first rows are no longer laid out, so the list goes back to the
        // top and waits for row 1 to be bound before tap looks it up.
        results.scrollToPosition(0);
        TestServer.await(() -> results.findViewHolderForAdapterPosition(1) != null);
        tap(results, 1);
        Intent product = TestServer.nextActivity();
        assertEquals(InventoryProductInfo.class.getName(), product.getComponent().getClassName());
        // The product screen gets the tapped result's id as a string under PRODUCTID.
        assertEquals(String.valueOf(((InventoryListAdapterHomeScreen) results.getAdapter()).getInventoryVOList().get(1).getInventoryId()),
                product.getStringExtra("PRODUCTID"));
    }

    @Test
    public void shopPagesKeepEachShopWithItsOwnAddressAcrossTheLoadingFooter() throws IOException {
        Activity activity = Robolectric.setupActivity(Activity.class);
        HomeScreenAdapter adapter = new HomeScreenAdapter(activity);
        // A footer added to an empty adapter is not counted, so the count stays 0.
        adapter.addLoadingFooter();
        assertEquals(0, adapter.getItemCount());
        adapter.addAll(TestServer.api().getBusinessListwithPageindex("PHARMACY", 0).execute().body());
        // The two PHARMACY shops plus the footer make 3, with the footer's type 1 at position 2.
        adapter.addLoadingFooter();
        assertEquals(3, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(2));
        // Once the footer is off, the GROCERY page appends a shop at position 2 (type 0).
        adapter.removeLoadingFooter();
        adapter.addAll(TestServer.api().getBusinessListwithPageindex("GROCERY", 0).execute().body());
        assertEquals(0, adapter.getItemViewType(2));

        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        TestServer.await(() -> TestServer.texts(list).contains("Koramangala"));
        // Shops from both pages list in order, each with its own area, across where the footer had
        // been.
        assertTrue(TestServer.texts(list), TestServer.texts(list).contains("Green Cross Pharmacy\nIndiranagar,\nBengaluru.\nCity Care Medicals\nShanthala Nagar,\nBengaluru.\n"
                + "Daily Fresh Grocery\nKoramangala,\nBengaluru.\n"));
    }

    @Test
    public void retryAfterAnOfflineStartLoadsTheShops() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network is kept so it can be restored; with no active network the home
        // page shows a connection dialog.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        HomePage home = Robolectric.buildActivity(HomePage.class, new Intent().putExtra("ACTIVITY_ID_TAG", 1)).setup().get();
        assertTrue(TestServer.dialogTexts(), TestServer.dialogTexts().contains("Please check your data connection"));
        // The network is restored before the dialog's positive button is pressed, so the retry
        // reaches the server and fills the list.
        shadowOf(cm).setActiveNetworkInfo(online);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> TestServer.texts(home.findViewById(R.id.business_list_view)).contains("Koramangala"));
    }

    /** Lets that many milliseconds pass. */
    static void pass(long millis) {
        // Same timed wait as scrollToEnd, without scrolling.
        long until = SystemClock.uptimeMillis() + millis;
        TestServer.await(() -> SystemClock.uptimeMillis() > until);
    }

    /** Scrolls back to the top, then to the end again. */
    static void scrollAgain(RecyclerView list) {
        // Waiting for row 0 to be bound makes the following scroll to the end a new move that
        // brings the last item into view again.
        list.scrollToPosition(0);
        TestServer.await(() -> list.findViewHolderForAdapterPosition(0) != null);
        scrollToEnd(list);
    }

    static Bitmap image(RecyclerView.ViewHolder row) {
        // The row image is expected to be a RoundedDrawable; its source bitmap lets two rows'
        // images be compared as objects.
        return ((RoundedDrawable) ((ImageView) row.itemView.findViewById(R.id.business_image_home_screen)).getDrawable()).getSourceBitmap();
    }

    @Test
    public void aShopPageThatFailedToLoadIsAskedForAgainOnTheNextScroll() throws IOException {
        ShopsPage page = Robolectric.buildActivity(ShopsPage.class, new Intent().putExtra("BUSINESS_ID", shopId("Green Cross Pharmacy"))).setup().get();
        RecyclerView grid = page.findViewById(R.id.product_list);
        TestServer.await(() -> grid.getAdapter().getItemCount() == 11);
        // offline points the app at an unreachable port while the block runs, so the page request
        // fails with a toast; start then restores the server URL.
        TestServer.offline(() -> {
            scrollToEnd(grid);
            assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        });
        // With an expired token the next scroll's request also fails; only after a fresh login
        // does a scroll load the missing page, reaching 14 as in normal paging.
        page.getSharedPreferences("LoginPrefs", 0).edit().putString("authorization", "expired").commit();
        scrollAgain(grid);
        TestServer.logIn("9876543210", "asha1234");
        scrollAgain(grid);
        assertEquals(14, grid.getAdapter().getItemCount());
    }

    @Test
    public void aSearchPageThatFailedToLoadIsAskedForAgainOnTheNextScroll() {
        HomePage home = Robolectric.buildActivity(HomePage.class, new Intent().putExtra("ACTIVITY_ID_TAG", 1)).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_search);
        TestServer.await(() -> home.findViewById(R.id.search_editext) != null);
        AutoCompleteTextView field = home.findViewById(R.id.search_editext);
        RecyclerView results = home.findViewById(R.id.search_inventory_list_view);
        field.setText("TABLET");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestServer.await(() -> results.isShown() && results.getAdapter().getItemCount() == 11);
        // The page that failed while offline is asked for again on the next scroll, giving the 12
        // of a normal second page.
        TestServer.offline(() -> scrollToEnd(results));
        scrollAgain(results);
        assertEquals(12, results.getAdapter().getItemCount());
    }

    @Test
    public void loadingFootersComeOffOnlyWhereAddedAndARefreshDropsThem() throws IOException {
        Activity activity = Robolectric.setupActivity(Activity.class);
        InventoryListAdapterHomeScreen products = new InventoryListAdapterHomeScreen(activity);
        // Removing a footer that was never added takes nothing off: all ten TABLET results remain.
        products.removeLoadingFooter();
        products.addAll(TestServer.api().searchInventory("TABLET", 0).execute().body().getInventoryVOS());
        products.removeLoadingFooter();
        assertEquals(10, products.getItemCount());

        HomeScreenAdapter shops = new HomeScreenAdapter(activity);
        BusinessPageVO page = TestServer.api().getBusinessListwithPageindex("ALL", 0).execute().body();
        shops.addAll(page);
        shops.addLoadingFooter();
        // refreshList also drops the footer, so after re-adding the page position 3 is a shop, and
        // a later removeLoadingFooter leaves all four shops.
        shops.refreshList();
        shops.addAll(page);
        assertEquals(0, shops.getItemViewType(3));
        shops.removeLoadingFooter();
        assertEquals(4, shops.getItemCount());
    }

    @Test
    public void aShopImageGoesOnlyToARowStillShowingThatShopAndAFailedOneIsNotAskedForAgain() throws IOException {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout rows = new FrameLayout(activity);
        activity.setContentView(rows);
        HomeScreenAdapter adapter = new HomeScreenAdapter(activity);
        adapter.addAll(TestServer.api().getBusinessListwithPageindex("ALL", 0).execute().body());
        // Holders are created and bound by hand inside a FrameLayout, so the test decides which
        // shop each row shows and when.
        RecyclerView.ViewHolder first = adapter.createViewHolder(rows, 0), second = adapter.createViewHolder(rows, 0), third = adapter.createViewHolder(rows, 0);
        rows.addView(first.itemView);
        rows.addView(second.itemView);
        rows.addView(third.itemView);
        adapter.bindViewHolder(first, 1);
        TestServer.await(() -> hasImage(first.itemView, R.id.business_image_home_screen));
        // Rebinding the second row from shop 0 to shop 1 at once means shop 0's image must not
        // land on it; after two seconds it shows the very same bitmap object as the first row.
        adapter.bindViewHolder(second, 0);
        adapter.bindViewHolder(second, 1);
        pass(2000);
        assertSame(image(first), image(second));

        // The third row's image request fails while offline; two more seconds with the network
        // back still leave it without an image, so the failed image is not requested again.
        TestServer.offline(() -> {
            adapter.bindViewHolder(third, 2);
            pass(1000);
        });
        pass(2000);
        assertFalse(hasImage(third.itemView, R.id.business_image_home_screen));
    }
}
