/*
 * Robolectric tests that take a logged-in customer from a shop page through the image-and-note
 * upload step and the review screen to a placed order, then compare the order the server holds
 * with what was entered. setUp logs in a fixed account and saves its first address as
 * CURRENT_ADDRESS, and reviewFrom waits for that address to appear on the review screen. Each test
 * calls reviewFrom to reach a ReviewSendPage, acts on the review screen, and then calls placed to
 * read the order back. Preference, view-text and order lookups come from helpers in OrderTest.
 */
package com.elvoto.enmart;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.enmeds.model.BusinessVO;
import com.enmeds.model.OrderVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import static com.elvoto.enmart.OrderTest.prefs;
import static com.elvoto.enmart.OrderTest.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageOrderTest {
    /**
     * Set by setUp for each test; placed needs it to fetch the order under this customer.
     */
    private String userId;

    @Before
    public void setUp() throws IOException {
        TestServer.start();
        userId = TestServer.logIn("9876543210", "asha1234");
        // commit writes synchronously, so the address is stored before any activity reads it.
        // reviewFrom later waits for the delivery address to start with "Asha Rao".
        prefs().edit().putString("CURRENT_ADDRESS", OrderTest.firstAddress(userId)).commit();
    }

    /**
     * Searches only page 0 of the "ALL" business list. A name with no exact match fails the test
     * with an AssertionError that carries the name.
     */
    private static BusinessVO shop(String name) throws IOException {
        for (BusinessVO shop : TestServer.api().getBusinessListwithPageindex("ALL", 0).execute().body().getBusinessVOs())
            if (name.equals(shop.getBusinessName())) return shop;
        throw new AssertionError(name);
    }

    /**
     * Matches with isInstance, so a subclass of the wanted fragment also counts.
     */
    private static void awaitFragment(HomePage home, Class<?> fragment) {
        TestServer.await(() -> fragment.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
    }

    /** ShopsPage's upload button, then the image order's first step: an image if given, the note, Continue. */
    private static ReviewSendPage reviewFrom(BusinessVO shop, Uri image, String note) {
        // ShopsPage takes the shop's id as a string extra named BUSINESS_ID.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopsPage.class).putExtra("BUSINESS_ID", shop.getBusinessId().toString());
        ShopsPage shopsPage = Robolectric.buildActivity(ShopsPage.class, intent).setup().get();
        CollapsingToolbarLayout bar = shopsPage.findViewById(R.id.collapsing_toolbar);
        // Waits for the toolbar title to show this shop's name, so the upload button is only
        // pressed once the shop has loaded.
        TestServer.await(() -> shop.getBusinessName().equals(String.valueOf(bar.getTitle())));
        shopsPage.findViewById(R.id.upload_prescription_layout).performClick();
        // The upload button leads to HomePage, whose content frame must then hold the UploadImage
        // step.
        HomePage home = TestServer.follow(HomePage.class);
        awaitFragment(home, UploadImage.class);
        assertEquals("Send an image of your list", text(home.getWindow().getDecorView(), R.id.upload_image_heading));
        if (image != null) {
            // Both permissions are granted before the tap, so the pick button can go straight to a
            // chooser intent.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
            home.findViewById(R.id.upload_image_pick_button).performClick();
            Intent chooser = TestServer.nextActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // Answers the chooser with RESULT_OK and the image uri as its data, as if the user had
            // picked that image.
            shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
            // A non-null drawable shows that the picked uri was read and displayed.
            assertNotNull(((ImageView) home.findViewById(R.id.upload_image_view)).getDrawable());
        }
        ((EditText) home.findViewById(R.id.upload_image_note)).setText(note);
        // The note is set before Continue, so it is carried to the review screen.
        home.findViewById(R.id.upload_image_continue).performClick();
        ReviewSendPage review = TestServer.follow(ReviewSendPage.class);
        View screen = review.getWindow().getDecorView();
        // Waits for the delivery address to load, so callers get a review screen that is ready to
        // use.
        TestServer.await(() -> text(screen, R.id.delivery_address_text_view).startsWith("Asha Rao"));
        return review;
    }

    private OrderVO placed() throws IOException {
        OrderPlacedSuccess page = TestServer.follow(OrderPlacedSuccess.class);
        // The success screen shows the order number, which OrderTest.order resolves to the full
        // order for this user.
        return OrderTest.order(userId, text(page.getWindow().getDecorView(), R.id.order_id_text_view));
    }

    @Test
    public void imageOrderCarriesTheShopTheNoteEditedOnReviewAndTheImage() throws IOException {
        BusinessVO shop = shop("Green Cross Pharmacy");
        // Builds a 40x30 blue bitmap and compresses it to PNG bytes. The shadow content resolver
        // then serves these bytes for the content uri, so the app reads them like a gallery image.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri image = Uri.parse("content://media/external/images/media/42");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));

        ReviewSendPage review = reviewFrom(shop, image, "Two strips");
        assertNotNull(((ImageView) review.findViewById(R.id.prescription_image_view)).getDrawable());
        EditText note = review.findViewById(R.id.additional_note);
        assertEquals("Two strips", note.getText().toString());
        // The note carried over from the upload step is read-only until edit is tapped.
        assertFalse(note.isEnabled());
        // Sending before the checkbox is ticked puts an error on the checkbox instead of sending.
        review.findViewById(R.id.send_to_pharamcy).performClick();
        assertEquals("Please agree to pay the invoice upon receiving products", ((CheckBox) review.findViewById(R.id.checkBox)).getError());

        // The edit button enables the note for changes.
        review.findViewById(R.id.edit_without_prescription).performClick();
        assertTrue(note.isEnabled());
        note.setText("Two strips of Paracetamol 500");
        ((CheckBox) review.findViewById(R.id.checkBox)).setChecked(true);
        review.findViewById(R.id.send_to_pharamcy).performClick();
        OrderVO order = placed();
        // An order with an image still has type "PRESCRIPTION", and the note that is sent is the
        // edited one, not "Two strips".
        assertEquals(asList("PRESCRIPTION", shop.getBusinessId(), "Two strips of Paracetamol 500"),
                asList(order.getOrderType(), order.getBusinessId(), order.getAdditionalinstruction()));
        // ORDER_IMAGE_URI holds a local file path. Its bytes must be non-empty and equal to the
        // server's "order" image for this order, which shows the upload sent the file unchanged.
        byte[] file = Files.readAllBytes(Paths.get(prefs().getString("ORDER_IMAGE_URI", null)));
        assertTrue(file.length > 0);
        assertArrayEquals(file, TestServer.api().downloadOrderImage("order", order.getOrderId().toString()).execute().body().bytes());
    }

    @Test
    public void withoutAShopContinueLeadsToTheShopsAndATextOrderNeedsANote() throws IOException {
        // With ACTIVITY_ID_TAG 0, HomePage opens on the upload step with no shop chosen.
        HomePage home = Robolectric.buildActivity(HomePage.class, new Intent(RuntimeEnvironment.getApplication(), HomePage.class)
                .putExtra("ACTIVITY_ID_TAG", 0)).setup().get();
        awaitFragment(home, UploadImage.class);
        // Continue without a shop shows a toast and switches the frame to HomeScreen.
        home.findViewById(R.id.upload_image_continue).performClick();
        assertEquals("Choose a shop for your order", ShadowToast.getTextOfLatestToast());
        awaitFragment(home, HomeScreen.class);

        BusinessVO shop = shop("City Care Medicals");
        // A null image skips the picker, and the note is left empty.
        ReviewSendPage review = reviewFrom(shop, null, "");
        View screen = review.getWindow().getDecorView();
        // The prescription section stays hidden when there is no image.
        assertFalse(review.findViewById(R.id.prescription).isShown());
        ((CheckBox) review.findViewById(R.id.checkBox)).setChecked(true);
        review.findViewById(R.id.send_to_pharamcy).performClick();
        // With an empty note, sending is refused even though the checkbox is ticked.
        TestServer.await(() -> TestServer.texts(screen).contains("Your instruction is empty"));

        review.findViewById(R.id.edit_without_prescription).performClick();
        ((EditText) review.findViewById(R.id.additional_note)).setText("One pack of glucose powder");
        review.findViewById(R.id.send_to_pharamcy).performClick();
        OrderVO order = placed();
        // A text-only order also has type "PRESCRIPTION", and it has no image URL.
        assertEquals(asList("PRESCRIPTION", shop.getBusinessId(), "One pack of glucose powder"),
                asList(order.getOrderType(), order.getBusinessId(), order.getAdditionalinstruction()));
        assertNull(order.getImageURL());
    }

    @Test
    public void theEditedNoteOutlivesAnAddressChangeAndAFailedSendCanBeRetried() throws IOException {
        // Starts with the note "Bread", then edits it to "Brown bread" before leaving for the
        // address page.
        ReviewSendPage review = reviewFrom(shop("City Care Medicals"), null, "Bread");
        review.findViewById(R.id.edit_without_prescription).performClick();
        ((EditText) review.findViewById(R.id.additional_note)).setText("Brown bread");
        review.findViewById(R.id.change_delivery_address).performClick();
        // Going back from AddressPage opens a new ReviewSendPage to follow. That page must still
        // show the edited note, not the first one.
        TestServer.follow(AddressPage.class).onBackPressed();
        ReviewSendPage again = TestServer.follow(ReviewSendPage.class);
        View screen = again.getWindow().getDecorView();
        TestServer.await(() -> text(screen, R.id.delivery_address_text_view).startsWith("Asha Rao"));
        assertEquals("Brown bread", text(screen, R.id.additional_note));

        ((CheckBox) again.findViewById(R.id.checkBox)).setChecked(true);
        // While offline, the send fails with "Something went wrong!".
        TestServer.offline(() -> {
            again.findViewById(R.id.send_to_pharamcy).performClick();
            TestServer.await(() -> TestServer.texts(screen).contains("Something went wrong!"));
        });
        // The send button stays visible after the failure, so the same screen can retry once back
        // online.
        assertTrue(again.findViewById(R.id.send_to_pharamcy).isShown());
        again.findViewById(R.id.send_to_pharamcy).performClick();
        // The retried send places the order with the edited note.
        assertEquals("Brown bread", placed().getAdditionalinstruction());
    }
}
