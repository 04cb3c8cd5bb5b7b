/*
 * Robolectric tests for the order review screen (InventoryReview) and for the screen shown once an
 * order is placed. The review screen opens either for one product bought now or for the whole
 * cart. Each test starts TestServer and logs in, then builds screens from intents, clicks their
 * buttons and compares the totals, savings and delivery labels shown. Placed orders are read back
 * through the server API. The delivery address is shared through the CURRENT_ADDRESS key in the
 * LoginPrefs preferences and the cart through SharedPreference, so a test must commit the address
 * or fill the cart before it opens or submits the review.
 */
package com.elvoto.enmart;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elvoto.enmart.model.CartVO;
import com.elvoto.enmart.sharedpreference.SharedPreference;
import com.enmeds.model.InventoryVO;
import com.enmeds.model.OrderDetailsVO;
import com.enmeds.model.OrderVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    /**
     * Id returned by logging in; the order and address lookups go by it.
     */
    private String userId;

    @Before
    public void setUp() throws IOException {
        // Runs before each test: the server starts first, then the login sets userId before any
        // helper queries orders or addresses.
        TestServer.start();
        userId = TestServer.logIn("9876543210", "asha1234");
    }

    /**
     * These are the preferences the screens read, so writing CURRENT_ADDRESS here is how a test
     * picks the delivery address.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if root
     * does not contain that id.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Takes the first hit on page 0 of a name search, so the name must list that product first; an
     * empty result throws IndexOutOfBoundsException.
     */
    static InventoryVO product(String name) throws IOException {
        return TestServer.api().searchInventory(name, 0).execute().body().getInventoryVOS().get(0);
    }

    /**
     * Id of the user's first saved address, as a string ready for CURRENT_ADDRESS; the user must
     * have at least one address.
     */
    static String firstAddress(String userId) throws IOException {
        return TestServer.api().getAddressList(userId).execute().body().get(0).getAddressId().toString();
    }

    /** InventoryReview started as InventoryProductInfo (buy now, INTENT_ID 1) or Cart (INTENT_ID 2) starts it. */
    static InventoryReview review(InventoryVO product, int quantity, int rows) {
        // A null product means the cart path, and then PRODUCTID and QUANTITY are left out, so the
        // rows come from the stored cart.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InventoryReview.class).putExtra("INTENT_ID", product == null ? 2 : 1);
        if (product != null) intent.putExtra("PRODUCTID", product.getInventoryId().toString()).putExtra("QUANTITY", quantity);
        InventoryReview review = Robolectric.buildActivity(InventoryReview.class, intent).setup().get();
        RecyclerView list = review.findViewById(R.id.inventory_review_recycler);
        // Waits for the expected row count and any address text; "No address available" also
        // counts as text, so this returns whether or not an address was chosen.
        TestServer.await(() -> list.getChildCount() == rows && !text(review.getWindow().getDecorView(), R.id.business_address_inventory_review).isEmpty());
        return review;
    }

    /**
     * Finds the placed order by its number in the user's order list; a missing number fails the
     * test with an AssertionError instead of returning null.
     */
    static OrderVO order(String userId, String number) throws IOException {
        for (OrderVO order : TestServer.api().getOrderList(userId).execute().body()) if (number.equals(order.getOrderNumber())) return order;
        throw new AssertionError("no order " + number);
    }

    /**
     * Stores the product in the cart at the given quantity and fails the test unless storage
     * reports it added, so a duplicate or refused product stops the test here.
     */
    private static void addToCart(InventoryVO product, int quantity) {
        OrderDetailsVO line = new OrderDetailsVO();
        line.setQuantity(String.valueOf(quantity));
        assertEquals("Product added to Cart", new SharedPreference().addFavorite(RuntimeEnvironment.getApplication(), new CartVO(product, line)));
    }

    /**
     * One string per order line, as "inventoryId xquantity = total" (for example the vitamin's id
     * then " x3 = 540"), in the order the API returns them.
     */
    private static List<String> lines(OrderVO order) throws IOException {
        List<String> out = new ArrayList<>();
        for (OrderDetailsVO line : TestServer.api().getOrderDetailsListForOrder(order.getOrderId().toString()).execute().body())
            out.add(line.getInventoryId() + " x" + line.getQuantity() + " = " + line.getTotalAmount());
        return out;
    }

    /**
     * Checks every place a total appears: the bottom amount and the price-details amount must
     * match, the savings line has no space after the rupee sign, and free sets both delivery
     * labels.
     */
    private static void assertTotals(View screen, int total, int saving, boolean free) {
        assertEquals("\u20B9 " + total, text(screen, R.id.total_amount_inventory_review));
        assertEquals("\u20B9 " + total, text(screen, R.id.total_amount_price_details));
        assertEquals("You will save \u20B9" + saving + " on this order", text(screen, R.id.total_discount));
        assertEquals(free ? "Free Delivery" : "Applicable", text(screen, R.id.delivery_charge));
        assertEquals(free ? "Free Delivery" : "Delivery charge Applicable", text(screen, R.id.delivery_charge_bottom));
    }

    /**
     * row is a child index of the RecyclerView, not an adapter position; the two match while every
     * row is laid out, as with the one or two rows here.
     */
    private static void click(RecyclerView list, int row, int button) {
        list.getChildAt(row).findViewById(button).performClick();
    }

    /**
     * Submits the review and returns the order number from the success screen that
     * TestServer.follow reaches; an address and something to order must already be in place.
     */
    private String place(InventoryReview review) {
        review.findViewById(R.id.continue_btn_review).performClick();
        return text(TestServer.follow(OrderPlacedSuccess.class).getWindow().getDecorView(), R.id.order_id_text_view);
    }

    @Test
    public void buyNowNeedsAnAddressThenPlacesTheOrderAtTheQuantityShown() throws IOException {
        InventoryVO vitamin = product("Vitamin C Chewable");
        InventoryReview review = review(vitamin, 2, 1);
        View screen = review.getWindow().getDecorView();
        // No address has been chosen yet in this test, so the placeholder shows.
        assertEquals("No address available", text(screen, R.id.business_address_inventory_review));
        assertEquals("(1 Item)", text(screen, R.id.total_items_review_page));
        // Buying 2 at 180 each gives 360, with 2 × 20 = 40 saved against 200 each; 360 is at least
        // 250, so delivery is free.
        assertTotals(screen, 360, 40, true);

        // Submitting without an address prompts for one instead of placing the order, and the
        // button stays enabled for a second try.
        review.findViewById(R.id.continue_btn_review).performClick();
        TestServer.await(() -> TestServer.texts(screen).contains("Select a delivery address"));
        assertTrue(review.findViewById(R.id.continue_btn_review).isEnabled());

        String addressId = firstAddress(userId);
        // commit writes synchronously, so the address is stored before the later click places the
        // order.
        prefs().edit().putString("CURRENT_ADDRESS", addressId).commit();
        // Raising the quantity to 3 moves both totals: 3 × 180 = 540 and 3 × 20 = 60 saved.
        click(review.findViewById(R.id.inventory_review_recycler), 0, R.id.increase_quantity);
        assertTotals(screen, 540, 60, true);
        OrderVO order = order(userId, place(review));
        // The order carries the address chosen after the screen opened, so the review reads
        // CURRENT_ADDRESS when the order is placed.
        assertEquals(asList("INVENTORY", vitamin.getBusinessId(), addressId, "NEW"),
                asList(order.getOrderType(), order.getBusinessId(), order.getAddressId().toString(), order.getStatus()));
        // The quantity placed is the one on screen at submit time, 3, not the 2 from the intent.
        assertEquals(asList(vitamin.getInventoryId() + " x3 = 540"), lines(order));
    }

    @Test
    public void cartOrderOfTwoProductsPlacesTheirPricedLinesAndEmptiesTheCart() throws IOException {
        // The address is chosen before the review opens, so the screen shows it at once.
        prefs().edit().putString("CURRENT_ADDRESS", firstAddress(userId)).commit();
        InventoryVO paracetamol = product("Paracetamol 500"), cetirizine = product("Cetirizine 10");
        addToCart(paracetamol, 3);
        addToCart(cetirizine, 1);
        InventoryReview review = review(null, 0, 2);
        View screen = review.getWindow().getDecorView();
        assertTrue(text(screen, R.id.business_address_inventory_review).startsWith("Asha Rao\n21, 5th Cross"));
        assertEquals("(2 Items)", text(screen, R.id.total_items_review_page));
        // Paracetamol is 3 × 27 = 81 and cetirizine adds 38, giving 119 with 3 × 3 + 2 = 11 saved;
        // that is under 250, so delivery is charged.
        assertTotals(screen, 119, 11, false);

        // Paracetamol goes to 4: 119 + 27 = 146 and 11 + 3 = 14 saved, still under 250.
        click(review.findViewById(R.id.inventory_review_recycler), 0, R.id.increase_quantity);
        assertTotals(screen, 146, 14, false);
        OrderVO order = order(userId, place(review));
        // Placing from the cart empties it, and the stored cart then reads as null, not as an
        // empty list.
        assertNull(new SharedPreference().getFavorites(RuntimeEnvironment.getApplication()));
        // Line totals are quantity times the discounted unit price: 4 × 27 = 108 and 1 × 38.
        assertEquals(asList(paracetamol.getInventoryId() + " x4 = 108", cetirizine.getInventoryId() + " x1 = 38"), lines(order));
    }

    @Test
    public void deliveryIsChargedUnder250AndTotalsAndSavingsFollowEveryQuantityChange() throws IOException {
        InventoryVO thermometer = product("Digital Thermometer"), ibuprofen = product("Ibuprofen 400");
        addToCart(thermometer, 1);
        addToCart(ibuprofen, 2);
        InventoryReview review = review(null, 0, 2);
        View screen = review.getWindow().getDecorView();
        RecyclerView list = review.findViewById(R.id.inventory_review_recycler);
        // Rows follow cart order: child 0 is the thermometer and child 1 is ibuprofen.
        View thermometerRow = list.getChildAt(0), ibuprofenRow = list.getChildAt(1);
        // A discounted row shows the percent, the discounted subtotal and the full price; 250 less
        // 20% is 200.
        assertEquals(asList("20% Off", "Subtotal \u20B9200", "\u20B9250"), asList(text(thermometerRow, R.id.product_discount),
                text(thermometerRow, R.id.product_actual_price), text(thermometerRow, R.id.product_price)));
        // Ibuprofen has no discount: 2 × 25 = 50, and its percent and full-price views are hidden.
        assertEquals("Subtotal \u20B950", text(ibuprofenRow, R.id.product_actual_price));
        assertEquals(asList(View.GONE, View.GONE), asList(ibuprofenRow.findViewById(R.id.product_discount).getVisibility(),
                ibuprofenRow.findViewById(R.id.product_price).getVisibility()));
        // 200 + 50 = 250 with 50 saved, and exactly 250 already counts as free delivery.
        assertTotals(screen, 250, 50, true);

        // Ibuprofen at 3 makes 275; going back to 2 gives 250 again.
        click(list, 1, R.id.increase_quantity);
        assertTotals(screen, 275, 50, true);
        click(list, 1, R.id.decrease_quantity);
        assertTotals(screen, 250, 50, true);
        // Ibuprofen at 1 brings the total to 225, under 250, so delivery becomes charged.
        click(list, 1, R.id.decrease_quantity);
        assertTotals(screen, 225, 50, false);
        // A decrease at quantity 1 is ignored, so 1 is the floor.
        click(list, 1, R.id.decrease_quantity);
        assertEquals("1", text(ibuprofenRow, R.id.quantity_textview));
        assertTotals(screen, 225, 50, false);
        // A second thermometer adds 200 and 50 saved, giving 425 and 100.
        click(list, 0, R.id.increase_quantity);
        assertTotals(screen, 425, 100, true);
        click(list, 0, R.id.decrease_quantity);
        assertTotals(screen, 225, 50, false);
        click(list, 1, R.id.increase_quantity);
        assertTotals(screen, 250, 50, true);
        // Each click was written to the stored cart, which ends at thermometer 1 and ibuprofen 2.
        List<CartVO> cart = new SharedPreference().getFavorites(RuntimeEnvironment.getApplication());
        assertEquals(asList("1", "2"), asList(cart.get(0).getOrderDetailsVO().getQuantity(), cart.get(1).getOrderDetailsVO().getQuantity()));

        // Nothing saved: the savings line hides; 10 is the most a line takes.
        review = review(ibuprofen, 10, 1);
        screen = review.getWindow().getDecorView();
        // Ten ibuprofen at 25 each make 250 with nothing saved.
        assertEquals(View.GONE, screen.findViewById(R.id.total_discount).getVisibility());
        // A rise past 10 shows a toast and leaves both the quantity and the 250 total unchanged.
        click(review.findViewById(R.id.inventory_review_recycler), 0, R.id.increase_quantity);
        assertEquals("10 is maximum", ShadowToast.getTextOfLatestToast());
        assertEquals("\u20B9 250", text(screen, R.id.total_amount_inventory_review));
        assertEquals("Free Delivery", text(screen, R.id.delivery_charge));
    }

    @Test
    public void orderPlacedShowsTheNumberThenHomeOpensMyOrdersAndBackTheShops() {
        // The page is opened directly with ORDER_ID, and that number is shown as passed.
        Intent placed = new Intent(RuntimeEnvironment.getApplication(), OrderPlacedSuccess.class).putExtra("ORDER_ID", "ORD1042");
        OrderPlacedSuccess page = Robolectric.buildActivity(OrderPlacedSuccess.class, placed).setup().get();
        assertEquals("ORD1042", text(page.getWindow().getDecorView(), R.id.order_id_text_view));
        // Tapping the order number closes this page and opens HomePage, whose content frame then
        // holds MyOrders.
        page.findViewById(R.id.order_number_layout).performClick();
        assertTrue(page.isFinishing());
        HomePage home = TestServer.follow(HomePage.class);
        TestServer.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyOrders);

        // A fresh page is built for the back button, because the first one is already finishing.
        page = Robolectric.buildActivity(OrderPlacedSuccess.class, placed).setup().get();
        // Back also closes the page, but HomePage shows HomeScreen instead.
        page.findViewById(R.id.back_button_order_placed_page).performClick();
        assertTrue(page.isFinishing());
        HomePage shops = TestServer.follow(HomePage.class);
        TestServer.await(() -> shops.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeScreen);
    }

    @Test
    public void placingBeforeAnAddressOrWithNothingToOrderTellsTheUser() throws IOException {
        // Buy now for one unit of a product, with its id looked up while the server is still
        // reachable.
        Intent buyNow = new Intent(RuntimeEnvironment.getApplication(), InventoryReview.class).putExtra("INTENT_ID", 1)
                .putExtra("PRODUCTID", product("Zinc Tablet").getInventoryId().toString()).putExtra("QUANTITY", 1);
        InventoryReview[] review = new InventoryReview[1];
        // The screen is built inside offline, so its requests fail; the array lets the lambda pass
        // the activity out, and two toasts appear before it settles.
        TestServer.offline(() -> {
            review[0] = Robolectric.buildActivity(InventoryReview.class, buyNow).setup().get();
            TestServer.await(() -> ShadowToast.shownToastCount() == 2);
        });
        // With no address, the click sets an error on the address line and places nothing.
        review[0].findViewById(R.id.continue_btn_review).performClick();
        assertEquals("Select Delivery Address", ((TextView) review[0].findViewById(R.id.business_address_inventory_review)).getError());

        prefs().edit().putString("CURRENT_ADDRESS", firstAddress(userId)).commit();
        // With an address set, the click shows "No Orders !", because the product never loaded;
        // that makes three toasts in all.
        review[0].findViewById(R.id.continue_btn_review).performClick();
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("No Orders !", ShadowToast.getTextOfLatestToast());

        // An empty cart review has zero rows; opening it and clicking raise the toast count by
        // two, the latest again "No Orders !".
        InventoryReview cart = review(null, 0, 0);
        cart.findViewById(R.id.continue_btn_review).performClick();
        assertEquals(5, ShadowToast.shownToastCount());
        assertEquals("No Orders !", ShadowToast.getTextOfLatestToast());
        // No click in this test started another activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aPriceWithPaiseIsRoundedInTheReview() throws IOException {
        InventoryVO paracetamol = product("Paracetamol 500");
        // The price is changed on the local copy before it goes into the cart, so the review works
        // from 29.50.
        paracetamol.setProductPrice("29.50");
        addToCart(paracetamol, 2);
        InventoryReview review = review(null, 0, 1);
        View row = ((RecyclerView) review.findViewById(R.id.inventory_review_recycler)).getChildAt(0);
        // For two units the full price shows 60 (30 a unit) and the subtotal 54 (27 a unit).
        assertEquals(asList("Subtotal \u20B954", "\u20B960"), asList(text(row, R.id.product_actual_price), text(row, R.id.product_price)));
        // The total is 54 with 60 − 54 = 6 saved; that is under 250, so delivery is charged.
        assertTotals(review.getWindow().getDecorView(), 54, 6, false);
    }
}
