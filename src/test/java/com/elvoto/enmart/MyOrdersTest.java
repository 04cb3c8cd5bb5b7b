/*
 * Robolectric tests of the My Orders list on HomePage and of OrderInfoPage, for a fresh customer.
 * setUp creates the user and one address on the server. order, move and upload build orders,
 * change their status as the shop side would, and attach images, all through the API rather than
 * the UI. The tests then open the list (ACTIVITY_ID_TAG 3) or a details page through open, and
 * check labels, amounts, visibility and images against what was set up. The helpers text, shown,
 * tap, size and day read views and format dates so they can be compared with the screens.
 */
package com.elvoto.enmart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvoto.enmart.services.HttpApi;
import com.enmeds.model.BusinessVO;
import com.enmeds.model.InventoryOrderVO;
import com.enmeds.model.InventoryVO;
import com.enmeds.model.OrderDetailsVO;
import com.enmeds.model.OrderVO;
import com.enmeds.model.UserAddressVO;
import com.enmeds.model.UserVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static com.elvoto.enmart.TestServer.await;
import static com.elvoto.enmart.TestServer.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {
    private HttpApi api;
    private UserVO user;
    /**
     * The one address created in setUp; every order made by order is sent to it.
     */
    private UUID addressId;

    @Before
    public void setUp() throws IOException {
        TestServer.start();
        // A new user for each test, so the orders list starts empty.
        user = TestServer.newUser("Neha Das", "neha@example.com");
        api = TestServer.api();
        UserAddressVO address = new UserAddressVO();
        address.setUserId(user.getUserId());
        address.setBuyerName("Neha Das");
        address.setDoorNumber("7");
        address.setStreetName("Lake Road");
        address.setArea("Koramangala");
        address.setCity("Bengaluru");
        address.setState("Karnataka");
        address.setLandmark("Opposite the park");
        address.setPinCode(560034);
        address.setContactNumber(user.getMobileNo());
        // createAddress returns the saved address, and its id is kept for the orders.
        addressId = api.createAddress(address).execute().body().getAddressId();
    }

    /** A new order of the user at the shop: lines (product name, quantity, ...), or with none a PRESCRIPTION order with the note. */
    private OrderVO order(String shop, String note, Object... lines) throws IOException {
        OrderVO order = new OrderVO();
        // The shop must be listed on page 0 of "ALL"; otherwise the business id stays null and the
        // inventory lookup below cannot build its request.
        for (BusinessVO business : api.getBusinessListwithPageindex("ALL", 0).execute().body().getBusinessVOs())
            if (business.getBusinessName().equals(shop)) order.setBusinessId(business.getBusinessId());
        order.setBuyerId(user.getUserId());
        order.setAddressId(addressId);
        // lines alternate a product name and a quantity. For example, ("Paracetamol 500 Tablet",
        // 2, "Cetirizine 10 Tablet", 1) makes an INVENTORY order with two lines, while no lines
        // makes a PRESCRIPTION order.
        order.setOrderType(lines.length > 0 ? "INVENTORY" : "PRESCRIPTION");
        order.setAdditionalinstruction(note);
        List<OrderDetailsVO> details = new ArrayList<>();
        // Only products on inventory page 0 are matched, and a name that matches no product adds
        // no line.
        for (InventoryVO product : api.getInventoryListPagination(order.getBusinessId().toString(), 0).execute().body().getInventoryVOS()) {
            for (int i = 0; i < lines.length; i += 2) {
                if (product.getProductName().equals(lines[i])) {
                    OrderDetailsVO line = new OrderDetailsVO();
                    line.setInventoryId(product.getInventoryId());
                    // The quantity is sent as a string, so 2 becomes "2".
                    line.setQuantity(String.valueOf(lines[i + 1]));
                    details.add(line);
                }
            }
        }
        InventoryOrderVO in = new InventoryOrderVO();
        in.setOrderVO(order);
        in.setOrderDetailsVOs(details);
        // Returns the order as the server created it; tests use its id, order number and created
        // date.
        return api.createOrderwithInventory(in).execute().body();
    }

    /** Moves the order along as the shop side does. */
    private void move(OrderVO order, String status, String reason, UUID associate, Double billed) throws IOException {
        // A new OrderVO with only the order id and the given values; callers pass null for
        // whatever does not apply to the status.
        OrderVO change = new OrderVO();
        change.setOrderId(order.getOrderId());
        change.setStatus(status);
        change.setCancelReason(reason);
        change.setDeliveryAssociateId(associate);
        change.setBilledAmount(billed);
        assertTrue(api.changeStatus(change).execute().isSuccessful());
    }

    /** Uploads a width x height picture as the order's "order" or "bill" image. */
    private void upload(String type, OrderVO order, int width, int height) throws IOException {
        // The multipart file is named "<type>.png" and holds a width x height PNG. The same type
        // is passed as a parameter, which picks the "order" or "bill" image.
        MultipartBody.Part part = MultipartBody.Part.createFormData("uploadFileRequest", type + ".png", RequestBody.create(MediaType.parse("image/png"), TestServer.png(width, height)));
        assertTrue(api.uploadOrderImage(part, RequestBody.create(MediaType.parse("text/plain"), "uploadFileRequest"), type, order.getOrderId().toString()).execute().isSuccessful());
    }

    private static OrderInfoPage open(OrderVO order) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderInfoPage.class)
                .putExtra("ORDER_ID", order.getOrderId().toString()).putExtra("BUSINESS_ID", order.getBusinessId().toString());
        // After setup the window gets focus, then the helper waits until both status and delivery
        // name are filled, so the page's data has loaded.
        OrderInfoPage page = Robolectric.buildActivity(OrderInfoPage.class, intent).setup().windowFocusChanged(true).get();
        await(() -> text(page, R.id.order_status).length() > 0 && text(page, R.id.delivery_name_text).length() > 0);
        return page;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void tap(RecyclerView list, int position) {
        // The row at position must already be laid out; otherwise findViewByPosition returns null.
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Sends DOWN and then UP 50 ms later at the row's centre, so the tap goes through the
        // list's own touch handling.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The width and height of the picture an image view shows. */
    private static String size(View image) {
        Drawable drawable = ((ImageView) image).getDrawable();
        // Gives "widthxheight" from the drawable's intrinsic size, so a 90-degree rotation of a
        // 40x20 picture reads "20x40".
        return drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight();
    }

    private static String day(Date date) {
        // Uses the default locale with an abbreviated month, a two-digit day and a four-digit
        // year, to match the dates the rows show.
        return new SimpleDateFormat("MMM dd, yyyy").format(date);
    }

    @Test
    public void myOrdersListsTheUsersOrdersNewestFirstAndATapOpensOne() throws Exception {
        HomePage home = Robolectric.buildActivity(HomePage.class, new Intent().putExtra("ACTIVITY_ID_TAG", 3)).setup().get();
        // The new user has no orders yet, so the list screen shows "No orders found".
        await(() -> texts(home.getWindow().getDecorView()).contains("No orders found"));

        OrderVO first = order("Green Cross Pharmacy", null, "Paracetamol 500 Tablet", 2);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.myorders, 0);
        await(() -> home.findViewById(R.id.my_orders_list_view) != null && ((RecyclerView) home.findViewById(R.id.my_orders_list_view)).getChildCount() == 1);
        RecyclerView list = home.findViewById(R.id.my_orders_list_view);
        // The second order and the delivery of the first happen after the list has loaded, so only
        // a refresh can show them.
        OrderVO second = order("City Care Medicals", "Cough syrup, 100 ml");
        move(first, "DELIVERED", null, null, 54.0);
        View swipe = home.findViewById(R.id.my_orders_fragment_layout);
        long t = SystemClock.uptimeMillis();
        // Drags from y=20 to y=420 in 50-pixel MOVE steps, one every 50 ms, down the swipe layout
        // to pull it for a refresh.
        for (int y = 0; y <= 400; y += 50)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, y == 0 ? MotionEvent.ACTION_DOWN : y == 400 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, 20 + y, 0));
        // The spinner's animation ends as the screen draws, which Robolectric doesn't; its end starts the refresh.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // The spinner is whichever of the swipe layout's first two children is not the list.
        animationEnd.invoke(((ViewGroup) swipe).getChildAt(((ViewGroup) swipe).getChildAt(0) == list ? 1 : 0));
        await(() -> list.getChildCount() == 2);
        // Newest first: the new order is in row 0 with no price, and the delivered order in row 1
        // adds "₹" and the billed 54.0.
        assertEquals("\n" + second.getOrderNumber() + "\n" + day(second.getCreatedDate()) + "\nNEW ORDER\n", texts(list.getChildAt(0)));
        assertEquals("\n" + first.getOrderNumber() + "\n" + day(first.getCreatedDate()) + "\nDELIVERED\n₹\n54.0\n", texts(list.getChildAt(1)));

        // Tapping row 1 opens the first order's details page.
        tap(list, 1);
        OrderInfoPage page = TestServer.follow(OrderInfoPage.class);
        await(() -> text(page, R.id.order_id_order_info).equals(first.getOrderNumber()));
        assertEquals("ORDER DELIVERED", text(page, R.id.order_status));
    }

    @Test
    public void orderDetailsShowItemsBillAssociateAddressAndImagesThatRotate() throws IOException {
        OrderVO items = order("Green Cross Pharmacy", null, "Paracetamol 500 Tablet", 2, "Cetirizine 10 Tablet", 1);
        // The user id returned for 9000000001 becomes the delivery associate, whose name and
        // number the page shows later.
        UUID ravi = UUID.fromString(api.checkExistingUser("9000000001").execute().body());
        // PICKUP with a billed amount of 92.0 is shown as "OUT FOR DELIVERY" with a pickup time.
        move(items, "PICKUP", null, ravi, 92.0);
        upload("bill", items, 40, 20);
        OrderInfoPage page = open(items);
        RecyclerView lines = page.findViewById(R.id.my_inventory_order_info_recycler_view);
        // Waits for the associate, the bill image and both lines. Order is checked through
        // contains, so the lines' position in the list is not assumed.
        await(() -> text(page, R.id.delivery_associate_name).length() > 0 && ((ImageView) page.findViewById(R.id.bill_image_view)).getDrawable() != null
                && lines.getChildCount() == 2 && texts(lines).contains("Cetirizine 10 Tablet") && texts(lines).contains("Paracetamol 500 Tablet"));
        assertEquals(items.getOrderNumber(), text(page, R.id.order_id_order_info));
        assertEquals("OUT FOR DELIVERY", text(page, R.id.order_status));
        assertTrue(text(page, R.id.order_created_date_order_info).startsWith(day(items.getCreatedDate()) + "   "));
        assertTrue(text(page, R.id.delivered_time).startsWith("Pickedup on "));
        // Counts lines, not units: two lines with quantities 2 and 1 show "2", not 3.
        assertEquals("2", text(page, R.id.total_items_view_inventory_order_info));
        // The line subtotals are ₹27 x 2 = ₹54 and ₹38 x 1 = ₹38, together ₹92, which matches the
        // billed 92.0.
        assertEquals("₹92", text(page, R.id.total_order_amount_txt_view));
        // The row texts are passed as the assert message, so a failure shows what the list held.
        assertTrue(texts(lines), texts(lines).contains("Paracetamol 500 Tablet\nQTY 2\nSub Total \n₹27 X 2\n₹54\n10% Off\n"));
        assertTrue(texts(lines), texts(lines).contains("Cetirizine 10 Tablet\nQTY 1\nSub Total \n₹38 X 1\n₹38\n5% Off\n"));
        assertEquals("Ravi Kumar", text(page, R.id.delivery_associate_name));
        assertEquals("9000000001", text(page, R.id.delivery_associate_contact_text_view));
        assertEquals("Neha Das", text(page, R.id.delivery_name_text));
        assertTrue(text(page, R.id.address_text).startsWith("7, Lake Road,\nKoramangala"));
        assertEquals("Green Cross Pharmacy", text(page, R.id.business_name_text_view));

        // The address and payment sections start collapsed. Each expand tap toggles its section,
        // so a second tap on the address collapses it again.
        assertTrue(!shown(page, R.id.delivery_address_text_layout) && !shown(page, R.id.payment_details_content_layout));
        page.findViewById(R.id.expand_delivery_address_image_view).performClick();
        page.findViewById(R.id.expand_payment_details).performClick();
        assertTrue(shown(page, R.id.delivery_address_text_layout) && shown(page, R.id.payment_details_content_layout));
        // The payment section shows the billed amount as the double "92.0", while the header shows
        // "₹92".
        assertEquals("92.0", text(page, R.id.bill_total_amount));
        page.findViewById(R.id.expand_delivery_address_image_view).performClick();
        assertTrue(!shown(page, R.id.delivery_address_text_layout));

        // Tapping the bill opens a popup; rotating right swaps 40x20 to 20x40, and back dismisses
        // the popup.
        page.findViewById(R.id.bill_image_view).performClick();
        PopupWindow bill = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View billImage = bill.getContentView().findViewById(R.id.imageView_popUp);
        assertEquals("40x20", size(billImage));
        bill.getContentView().findViewById(R.id.pop_up_rotate_right_button).performClick();
        assertEquals("20x40", size(billImage));
        bill.getContentView().findViewById(R.id.pop_up_back_button).performClick();
        assertTrue(!bill.isShowing());

        // A PRESCRIPTION order shows its note and order image and hides the item list, the payment
        // section and the associate section. Rotating left also swaps its size, from 30x60 to
        // 60x30.
        OrderVO prescription = order("City Care Medicals", "Cough syrup, 100 ml");
        upload("order", prescription, 30, 60);
        OrderInfoPage second = open(prescription);
        await(() -> shown(second, R.id.order_image_layout));
        assertEquals("Cough syrup, 100 ml", text(second, R.id.additional_note_my_order));
        assertTrue(!shown(second, R.id.recycler_view_layout) && !shown(second, R.id.payment_details_layout) && !shown(second, R.id.delivery_associate_details_info));
        second.findViewById(R.id.order_image).performClick();
        PopupWindow image = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View orderImage = image.getContentView().findViewById(R.id.imageView_popUp);
        assertEquals("30x60", size(orderImage));
        image.getContentView().findViewById(R.id.pop_up_rotate_left_button).performClick();
        assertEquals("60x30", size(orderImage));
    }

    @Test
    public void cancelOrderNeedsAReasonOfMoreThanSevenCharactersThenTheServerHoldsIt() throws IOException {
        OrderVO order = order("Daily Fresh Grocery", "Two loaves of bread");
        OrderInfoPage page = open(order);
        assertTrue(shown(page, R.id.cancel_order));
        // " Changed " trims to 7 characters and is refused with a toast while the order stays NEW.
        // "Found it cheaper nearby" has 23 characters and cancels the order.
        for (String reason : new String[]{" Changed ", "Found it cheaper nearby"}) {
            page.findViewById(R.id.cancel_order).performClick();
            // List item 3 of the cancel dialog brings up a second dialog whose view is the reason
            // EditText.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
            AlertDialog enter = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(enter).getView()).setText(reason);
            enter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            if (reason.trim().length() == 7) {
                await(() -> "Reason not valid".equals(ShadowToast.getTextOfLatestToast()));
                assertEquals("NEW", api.getOrderInfo(order.getOrderId().toString()).execute().body().getStatus());
            }
        }
        await(() -> texts(page.getWindow().getDecorView()).contains("Order canceled successfully"));
        // After a cancel, the app returns to HomePage with the MyOrders fragment. The server holds
        // USER_CANCELED with the typed reason, and the row shows CANCELED.
        HomePage home = TestServer.follow(HomePage.class);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyOrders);
        OrderVO held = api.getOrderInfo(order.getOrderId().toString()).execute().body();
        assertEquals("USER_CANCELED", held.getStatus());
        assertEquals("Found it cheaper nearby", held.getCancelReason());
        RecyclerView list = home.findViewById(R.id.my_orders_list_view);
        await(() -> list.getChildCount() == 1);
        assertTrue(texts(list).contains("\nCANCELED\n"));
    }

    @Test
    public void reOrderOfADeliveredPrescriptionOpensTheReviewWithItsImageAndNote() throws IOException {
        OrderVO order = order("City Care Medicals", "Vitamin D drops");
        upload("order", order, 30, 60);
        move(order, "DELIVERED", null, null, null);
        OrderInfoPage page = open(order);
        // A delivered PRESCRIPTION order with an image shows the re-order button.
        await(() -> shown(page, R.id.order_image_layout) && shown(page, R.id.re_order_button_layout));
        page.findViewById(R.id.re_order_button).performClick();
        ReviewSendPage review = TestServer.follow(ReviewSendPage.class);
        // Re-order opens the review screen with intentPage 7, the old note and the 30x60 image.
        assertEquals(7, review.intentPage);
        assertEquals("Vitamin D drops", ((EditText) review.findViewById(R.id.additional_note)).getText().toString());
        assertEquals("30x60", size(review.findViewById(R.id.prescription_image_view)));
    }

    /**
     * The statuses for which the list shows a bill; eachStatusHasItsLabelColourAndActions moves
     * only these with a billed 92.0.
     */
    private static boolean billed(String status) {
        return status.equals("DISPATCHED") || status.equals("PICKUP") || status.equals("DELIVERED");
    }

    /** Rule: each status's label, colour and bill in the list (rows reused as it scrolls), and on the order page its label, cancel, re-order and reason. */
    @Test
    public void eachStatusHasItsLabelColourAndActions() throws IOException {
        // Each entry holds the server status, the list label and the details-page label. colours
        // lines up with these entries by index.
        String[][] statuses = {{"NEW", "NEW ORDER", "NEW ORDER"}, {"CONFIRMED", "CONFIRMED", "ORDER CONFIRMED"},
                {"DISPATCHED", "READY FOR DELIVERY", "READY FOR DELIVERY"}, {"PICKUP", "OUT FOR DELIVERY", "OUT FOR DELIVERY"},
                {"DELIVERED", "DELIVERED", "ORDER DELIVERED"}, {"CANCELED", "REJECTED", "REJECTED"}, {"USER_CANCELED", "CANCELED", "CANCELED"}};
        int[] colours = {R.color.lightGreen, R.color.yellow, R.color.order_place, R.color.colorPrimary, R.color.accent,
                R.color.textColorBlack, R.color.textColorBlack};
        List<OrderVO> orders = new ArrayList<>();
        for (String[] status : statuses) {
            OrderVO order = order("City Care Medicals", "Order in " + status[0]);
            // NEW orders are left as created, and the two cancel statuses get the reason "Out of
            // stock".
            if (!status[0].equals("NEW")) move(order, status[0], status[0].contains("CANCELED") ? "Out of stock" : null, null, billed(status[0]) ? 92.0 : null);
            orders.add(order);
        }
        HomePage home = Robolectric.buildActivity(HomePage.class, new Intent().putExtra("ACTIVITY_ID_TAG", 3)).setup().get();
        RecyclerView list = home.findViewById(R.id.my_orders_list_view);
        await(() -> list.getAdapter() != null);
        for (int i = 0; i < statuses.length; i++) {
            // The list is newest first, so the i-th order created is at position length-1-i; with
            // 7 statuses, NEW (i=0) is at position 6.
            int position = statuses.length - 1 - i;
            list.scrollToPosition(position);
            // Scrolling reuses rows, so the holder is looked up again after each scroll, and the
            // check covers rebound rows too.
            await(() -> list.findViewHolderForAdapterPosition(position) != null);
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            // The status name is the assert message, so a failure names the row.
            assertEquals(statuses[i][0], statuses[i][1], ((TextView) row.findViewById(R.id.order_status)).getText().toString());
            assertEquals(statuses[i][0], home.getResources().getColor(colours[i]),
                    ((ColorDrawable) row.findViewById(R.id.status_indicator_view).getBackground()).getColor());
            assertEquals(statuses[i][0], billed(statuses[i][0]), row.findViewById(R.id.rupee).isShown());
            assertEquals(statuses[i][0], billed(statuses[i][0]), texts(row).endsWith("\n₹\n92.0\n"));
        }
        for (int i = 0; i < statuses.length; i++) {
            OrderInfoPage page = open(orders.get(i));
            String status = statuses[i][0];
            assertEquals(status, statuses[i][2], text(page, R.id.order_status));
            // Cancel is shown only for NEW. Re-order is shown for DELIVERED and both cancel
            // statuses, and the reason only for the cancel statuses.
            assertEquals(status, status.equals("NEW"), shown(page, R.id.cancel_order));
            assertEquals(status, status.equals("DELIVERED") || status.contains("CANCELED"), shown(page, R.id.re_order_button_layout));
            assertEquals(status, status.contains("CANCELED"), shown(page, R.id.cancel_reason_layout_my_order));
        }
        OrderVO inventory = order("City Care Medicals", null, "Glucose Powder", 1);
        move(inventory, "DELIVERED", null, null, null);
        // A delivered order with lines (INVENTORY) shows no re-order button.
        assertTrue(!shown(open(inventory), R.id.re_order_button_layout));
    }

    @Test
    public void aRefreshThatFindsNoOrdersLeavesNoOldRowToTap() throws IOException {
        order("Green Cross Pharmacy", null, "Paracetamol 500 Tablet", 1);
        HomePage home = Robolectric.buildActivity(HomePage.class, new Intent().putExtra("ACTIVITY_ID_TAG", 3)).setup().get();
        RecyclerView list = home.findViewById(R.id.my_orders_list_view);
        // Starts with one row from the first user's order.
        await(() -> list.getChildCount() == 1);
        TestServer.newUser("Ravi Shah", "ravi@example.com");
        ((MyOrders) home.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
        await(() -> texts(home.getWindow().getDecorView()).contains("No orders found"));
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void aCancelThatFailsSaysSo() throws IOException {
        OrderVO order = order("Daily Fresh Grocery", "Two loaves of bread");
        OrderInfoPage page = open(order);
        page.findViewById(R.id.cancel_order).performClick();
        // Item 0 needs no reason text, so the positive button is pressed next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // While offline, the cancel fails with "Something went wrong!", and the server still holds
        // the order as NEW.
        TestServer.offline(() -> {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            await(() -> texts(page.getWindow().getDecorView()).contains("Something went wrong!"));
        });
        assertEquals("NEW", api.getOrderInfo(order.getOrderId().toString()).execute().body().getStatus());
    }
}
