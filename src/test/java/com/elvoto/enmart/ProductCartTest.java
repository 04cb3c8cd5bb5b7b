/*
 * Robolectric tests for the product detail screen, the cart screen, the stored cart behind them
 * and the discount arithmetic. Tests open InventoryProductInfo or Cart from intents and click the
 * quantity, add and remove buttons. They then read back both the shown texts and the lines kept by
 * SharedPreference, whose getFavorites gives null for an empty cart. Each test first starts
 * TestServer and logs in, and product data comes from the server's inventory search, so screens
 * are awaited until the fetched values appear. CalculationUtils is checked on its own for the
 * discounted price.
 */
package com.elvoto.enmart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvoto.enmart.model.CartVO;
import com.elvoto.enmart.sharedpreference.SharedPreference;
import com.elvoto.enmart.utils.CalculationUtils;
import com.enmeds.model.InventoryVO;
import com.enmeds.model.OrderDetailsVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductCartTest {
    /**
     * Application context passed to every SharedPreference call, so the test and the screens reach
     * the same stored cart.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreference cart = new SharedPreference();

    @Before
    public void setUp() throws IOException {
        // Runs before each test, so the server is up and the user logged in before any screen is
        // built.
        TestServer.start();
        TestServer.logIn("9876543210", "asha1234");
    }

    /**
     * Returns only the page-0 search result whose name equals name exactly, and fails the test
     * when none matches.
     */
    static InventoryVO product(String name) throws IOException {
        for (InventoryVO product : TestServer.api().searchInventory(name, 0).execute().body().getInventoryVOS()) {
            if (product.getProductName().equals(name)) return product;
        }
        throw new AssertionError(name);
    }

    static InventoryProductInfo open(String name) throws IOException {
        // The screen gets only the product id and must fetch the rest itself.
        Intent intent = new Intent().putExtra("PRODUCTID", String.valueOf(product(name).getInventoryId()));
        // After setup the window is given focus, and the screen is returned only once the fetched
        // name is displayed.
        InventoryProductInfo screen = Robolectric.buildActivity(InventoryProductInfo.class, intent).setup().windowFocusChanged(true).get();
        TestServer.await(() -> name.equals(text(screen.getWindow().getDecorView(), R.id.product_name_info)));
        return screen;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * All texts TestServer gathers from the window as one string, searched with contains.
     */
    static String shown(Activity screen) {
        return TestServer.texts(screen.getWindow().getDecorView());
    }

    /**
     * Clicks the view the given number of times; a count of 0 does nothing.
     */
    static void click(Activity screen, int id, int times) {
        for (int i = 0; i < times; i++) screen.findViewById(id).performClick();
    }

    /**
     * A cart line for the product, with only the quantity set on its order details.
     */
    static CartVO line(InventoryVO product, int quantity) {
        OrderDetailsVO details = new OrderDetailsVO();
        details.setQuantity(String.valueOf(quantity));
        return new CartVO(product, details);
    }

    /**
     * Each cart line as name=quantity; in stored order, such as "Zinc Tablet=3;"; since an empty
     * cart reads as null, call this only while the cart holds lines.
     */
    private String quantities() {
        StringBuilder out = new StringBuilder();
        List<CartVO> lines = cart.getFavorites(app);
        for (CartVO line : lines) out.append(line.getInventoryVO().getProductName()).append('=').append(line.getOrderDetailsVO().getQuantity()).append(';');
        return out.toString();
    }

    /**
     * Compares only the class of the next activity TestServer reports; the extras are not checked.
     */
    private void awaitStarted(Class<?> screen) {
        assertEquals(screen.getName(), TestServer.nextActivity().getComponent().getClassName());
    }

    @Test
    public void productDetailsShowPricesQuantityDescriptionAndImage() throws IOException {
        InventoryProductInfo vitamin = open("Vitamin C Chewable Tablet");
        View root = vitamin.getWindow().getDecorView();
        assertEquals("Bottle of 60", text(root, R.id.product_label_info));
        // Full price 200 less 10% gives the 180 shown first, and the full price is struck through.
        assertEquals("₹180", text(root, R.id.product_actual_price_info));
        assertEquals("₹200", text(root, R.id.product_price_info));
        assertTrue((((TextView) root.findViewById(R.id.product_price_info)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("10% Off", text(root, R.id.product_discount_info));

        // Nine rises from 1 reach 10; the tenth only shows a toast.
        click(vitamin, R.id.increase_quantity, 9);
        assertEquals("10", text(root, R.id.quantity_textview));
        click(vitamin, R.id.increase_quantity, 1);
        TestServer.await(() -> shown(vitamin).contains("10 is maximum"));
        assertEquals("10", text(root, R.id.quantity_textview));
        // Ten decreases from 10 stop at 1, and the last one is ignored.
        click(vitamin, R.id.decrease_quantity, 10);
        assertEquals("1", text(root, R.id.quantity_textview));

        // The description starts collapsed, and the expand button toggles it.
        assertFalse(root.findViewById(R.id.product_description_info).isShown());
        click(vitamin, R.id.description_expand_btn, 1);
        assertTrue(root.findViewById(R.id.product_description_info).isShown());
        assertEquals(product("Vitamin C Chewable Tablet").getProductDescription(), text(root, R.id.product_description_info));
        click(vitamin, R.id.description_expand_btn, 1);
        assertFalse(root.findViewById(R.id.product_description_info).isShown());

        // The image loads later; once its drawable is set, a tap opens a popup window.
        TestServer.await(() -> ((ImageView) root.findViewById(R.id.product_image_info)).getDrawable() != null);
        click(vitamin, R.id.product_image_info, 1);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // A product with no discount shows only its price, and the full price and percent stay
        // hidden.
        View calcium = open("Calcium D3 Tablet").getWindow().getDecorView();
        assertEquals("₹120", text(calcium, R.id.product_actual_price_info));
        assertFalse(calcium.findViewById(R.id.product_price_info).isShown());
        assertFalse(calcium.findViewById(R.id.product_discount_info).isShown());
    }

    @Test
    public void addToCartAddsOnceAndAsksBeforeMixingShops() throws IOException {
        InventoryProductInfo zinc = open("Zinc Tablet");
        // Two rises from 1 make the quantity 3, which is what gets stored.
        click(zinc, R.id.increase_quantity, 2);
        click(zinc, R.id.add_to_card_btn, 1);
        TestServer.await(() -> shown(zinc).contains("Product added to Cart"));
        awaitStarted(Cart.class);
        assertEquals("Zinc Tablet=3;", quantities());
        // A second add is refused with a toast and keeps quantity 3, yet Cart still opens.
        click(zinc, R.id.add_to_card_btn, 1);
        TestServer.await(() -> shown(zinc).contains("Product already added"));
        awaitStarted(Cart.class);
        assertEquals("Zinc Tablet=3;", quantities());

        InventoryProductInfo rice = open("Basmati Rice");
        // The cart refuses rice next to the zinc line (see the storage test below), so the screen
        // asks before replacing the cart.
        click(rice, R.id.add_to_card_btn, 1);
        assertTrue(TestServer.dialogTexts().contains("Refresh your Cart?"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Declining leaves the cart as it was.
        assertEquals("Zinc Tablet=3;", quantities());
        click(rice, R.id.add_to_card_btn, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting replaces the whole cart with the new product at quantity 1 and opens Cart.
        awaitStarted(Cart.class);
        assertEquals("Basmati Rice=1;", quantities());
    }

    @Test
    public void cartShowsLinesChangesQuantitiesRemovesAndContinues() throws IOException {
        // Lines are stored before the screen opens; adapter position 0 is calcium and 1 is
        // vitamin, the order they were added.
        cart.addFavorite(app, line(product("Calcium D3 Tablet"), 1));
        cart.addFavorite(app, line(product("Vitamin C Chewable Tablet"), 2));
        Cart screen = Robolectric.buildActivity(Cart.class).setup().get();
        RecyclerView lines = screen.findViewById(R.id.cart_recycler);
        TestServer.await(() -> shown(screen).contains("Green Cross Pharmacy") && shown(screen).contains("MG Road"));
        // The vitamin line shows a subtotal of 2 × 180 = 360 and a full price of 2 × 200 = 400;
        // the total is 120 + 360 = 480.
        assertTrue(shown(screen), TestServer.texts(lines).contains("Vitamin C Chewable Tablet\nSubtotal ₹360\n₹ 400\n10% Off\n"));
        assertTrue(shown(screen), TestServer.texts(lines).contains("Calcium D3 Tablet\nSubtotal ₹120\n"));
        assertEquals("Total:₹480", total(screen));

        // Rows are taken by adapter position rather than by child index.
        View calcium = lines.findViewHolderForAdapterPosition(0).itemView, vitamin = lines.findViewHolderForAdapterPosition(1).itemView;
        // Vitamin goes to 3: 3 × 180 = 540, and the total becomes 120 + 540 = 660.
        vitamin.findViewById(R.id.increase_quantity).performClick();
        assertEquals("3", text(vitamin, R.id.quantity_textview));
        assertEquals("Subtotal ₹540", text(vitamin, R.id.product_actual_price));
        assertEquals("Total:₹660", total(screen));
        // A decrease at quantity 1 is ignored.
        calcium.findViewById(R.id.decrease_quantity).performClick();
        assertEquals("1", text(calcium, R.id.quantity_textview));
        // Nine rises reach 10 and the tenth shows a toast; 10 × 120 + 540 = 1740, and both
        // quantities are written to storage.
        for (int i = 0; i < 10; i++) calcium.findViewById(R.id.increase_quantity).performClick();
        TestServer.await(() -> shown(screen).contains("10 is maximum"));
        assertEquals("Total:₹1740", total(screen));
        assertEquals("Calcium D3 Tablet=10;Vitamin C Chewable Tablet=3;", quantities());

        // Continue opens the review in its cart mode, INTENT_ID 2.
        screen.findViewById(R.id.continue_btn_review_inventory).performClick();
        Intent review = TestServer.nextActivity();
        assertEquals(InventoryReview.class.getName(), review.getComponent().getClassName());
        assertEquals(2, review.getIntExtra("INTENT_ID", 0));

        // Removing calcium leaves one row and a 540 total, and the remaining row shows its 600
        // full price.
        calcium.findViewById(R.id.product_remove_btn).performClick();
        TestServer.await(() -> lines.getChildCount() == 1 && TestServer.texts(lines).contains("Subtotal"));
        assertTrue(TestServer.texts(lines), TestServer.texts(lines).contains("Vitamin C Chewable Tablet\nSubtotal ₹540\n₹ 600\n10% Off\n"));
        assertEquals("Total:₹540", total(screen));
        // Removing the last line empties storage to null, shows the empty message and hides the
        // place-order bar.
        lines.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.product_remove_btn).performClick();
        assertNull(cart.getFavorites(app));
        assertTrue(shown(screen).contains("Your cart is empty"));
        assertFalse(screen.findViewById(R.id.place_order_layout).isShown());
        // Continue shopping opens HomePage with ACTIVITY_ID_TAG 1.
        screen.findViewById(R.id.continue_shopping).performClick();
        Intent shops = TestServer.nextActivity();
        assertEquals(HomePage.class.getName(), shops.getComponent().getClassName());
        assertEquals(1, shops.getIntExtra("ACTIVITY_ID_TAG", 0));
    }

    private static String total(Activity screen) {
        // Spaces are removed, so the comparison does not depend on how the amount is spaced.
        return text(screen.getWindow().getDecorView(), R.id.total_amount_cart).replace(" ", "");
    }

    @Test
    public void discountIsThePriceLessThePercentRounded() {
        // calculateDiscount(price, percent) returns the price less the percent, rounded: 30 less
        // 15% is 25.5, which comes out as 26, and 0% returns the price unchanged.
        CalculationUtils utils = new CalculationUtils();
        assertEquals(180, utils.calculateDiscount(200, 10));
        assertEquals(26, utils.calculateDiscount(30, 15));
        assertEquals(171, utils.calculateDiscount(180, 5));
        assertEquals(120, utils.calculateDiscount(120, 0));
    }

    @Test
    public void cartHoldsOneShopEachProductOnceAndItsQuantities() throws IOException {
        InventoryVO zinc = product("Zinc Tablet"), cotton = product("Cotton Bandage"), rice = product("Basmati Rice");
        // An empty cart reads as null.
        assertNull(cart.getFavorites(app));
        assertEquals("Product added to Cart", cart.addFavorite(app, line(zinc, 1)));
        assertEquals("Product added to Cart", cart.addFavorite(app, line(cotton, 2)));
        // A product already held is refused even at a new quantity, and its stored quantity stays
        // 1.
        assertEquals("Product already added", cart.addFavorite(app, line(zinc, 5)));
        // Rice is refused while the zinc and cotton lines are held.
        assertEquals("BUSINESS DOES NOT EXIST", cart.addFavorite(app, line(rice, 1)));
        // updateQuantity takes the inventory id as a string and the new quantity as text.
        cart.updateQuantity(String.valueOf(zinc.getInventoryId()), "4", app);
        assertEquals("Zinc Tablet=4;Cotton Bandage=2;", quantities());
        cart.removeProduct(String.valueOf(zinc.getInventoryId()), app);
        assertEquals("Cotton Bandage=2;", quantities());
        cart.removeProduct(String.valueOf(cotton.getInventoryId()), app);
        assertNull(cart.getFavorites(app));
        // Once the cart is emptied, it accepts the product it refused before.
        assertEquals("Product added to Cart", cart.addFavorite(app, line(rice, 1)));
    }

    @Test
    public void beforeItsProductArrivesTheScreenAddsNothingToTheCartAndCanBeLeft() throws IOException {
        Intent intent = new Intent().putExtra("PRODUCTID", String.valueOf(product("Zinc Tablet").getInventoryId()));
        // The screen is only created, not fully set up, and is clicked at once, so the tap comes
        // before the product arrives.
        ActivityController<InventoryProductInfo> screen = Robolectric.buildActivity(InventoryProductInfo.class, intent).create();
        click(screen.get(), R.id.add_to_card_btn, 1);
        // The screen is destroyed, then 2000 passes via ShopsTest.pass so a late response has time
        // to land; the cart must still be empty.
        screen.destroy();
        ShopsTest.pass(2000);
        assertNull(cart.getFavorites(app));
    }

    @Test
    public void aRowScrolledAwayAndBackKeepsItsNewQuantityAndAPriceWithPaiseRounds() throws IOException {
        InventoryVO paracetamol = product("Paracetamol 500 Tablet");
        // The price is changed on the local copy only, so the cart line holds 29.50.
        paracetamol.setProductPrice("29.50");
        cart.addFavorite(app, line(paracetamol, 1));
        // Adds every product from the shop's first two pages so the list is long enough to scroll;
        // the results are ignored, so repeats are simply refused.
        for (int page = 0; page < 2; page++)
            for (InventoryVO product : TestServer.api().getInventoryListPagination(String.valueOf(paracetamol.getBusinessId()), page).execute().body().getInventoryVOS())
                cart.addFavorite(app, line(product, 1));
        Cart screen = Robolectric.buildActivity(Cart.class).setup().get();
        RecyclerView lines = screen.findViewById(R.id.cart_recycler);
        TestServer.await(() -> lines.findViewHolderForAdapterPosition(0) != null);
        View first = lines.findViewHolderForAdapterPosition(0).itemView;
        // At 29.50, one unit shows a full price of 30 and a discounted subtotal of 27.
        assertEquals("Subtotal ₹27", text(first, R.id.product_actual_price));
        assertEquals("₹ 30", text(first, R.id.product_price));
        // The first row is raised to 2 before it scrolls out of view.
        first.findViewById(R.id.increase_quantity).performClick();

        // To the end of the list and back, as a finger scrolls it.
        for (int dy : new int[]{100, -100}) for (int i = 0; i < 25; i++) lines.scrollBy(0, dy);
        // Row 0 is bound again after the scroll and must still show quantity 2 and 2 × 27 = 54, so
        // the change is kept in the list's data, not only in the old view.
        first = lines.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("2", text(first, R.id.quantity_textview));
        assertEquals("Subtotal ₹54", text(first, R.id.product_actual_price));
    }
}
