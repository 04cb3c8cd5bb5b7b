/*
 * Shows one order's details, fetched with Retrofit from the order and business ids passed in as
 * intent extras. onCreate binds the views and starts three independent requests. The order
 * response then starts more requests: bill image, delivery associate, delivery address, inventory
 * lines and order image, each depending on which fields are present. Their callbacks fill fields
 * (orderImage, billImage, orderWithImage, orderNoteString) that the image popups, the rotate
 * buttons and the re-order path read later. Cancelling goes from a reason list through a confirm
 * or text dialog to a status change request, and then returns to HomePage. Re-ordering stores
 * values in the "LoginPrefs" preferences and opens ReviewSendPage, compressing the order image
 * first when one was downloaded.
 */
package com.elvoto.enmart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.ContentFrameLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoto.enmart.adapters.InventoryOrderInfoAdapter;
import com.elvoto.enmart.compressor.FileUtil;
import com.elvoto.enmart.services.ApiInterface;
import com.elvoto.enmart.services.Constants;
import com.elvoto.enmart.services.DateFormatter;
import com.elvoto.enmart.services.HttpApi;
import com.enmeds.model.BusinessVO;
import com.enmeds.model.OrderDetailsVO;
import com.enmeds.model.OrderVO;
import com.enmeds.model.UserAddressVO;
import com.enmeds.model.UserVO;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.makeramen.roundedimageview.RoundedImageView;

import id.zelory.compressor.Compressor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own click listener so that one onClick can serve all four collapsible
 * sections, whatever view id triggered it.
 */
@SuppressLint("SetTextI18n")
public class OrderInfoPage extends AppCompatActivity implements View.OnClickListener
{

    /**
     * Kept as a field because the item click lambda built inside showAlert must dismiss this same
     * dialog, and that lambda runs only after the dialog has been created and assigned.
     */
    private AlertDialog reasonListDialog;
    /**
     * The position picked in the reason list selects the case in showAlert. For positions 0 to 2
     * the reason sent is the same text as the label; position 3 opens a free text input instead.
     */
    private CharSequence[] values = {"Ordered by mistake","Can't wait for the delivery","Duplicate order","Other reasons"};
    private Button cancelOrder;
    /**
     * Becomes true only when the order image download returns a body, and false again on an
     * unsuccessful download. A re-order click made before the download finishes therefore takes
     * the path without an image.
     */
    private Boolean orderWithImage=false;
    /**
     * orderType comes from the order response, and its "INVENTORY" and "PRESCRIPTION" values
     * decide which sections appear. reason is set by a dialog button just before changeOrderStatus
     * runs. orderNoteString is set only when the order has a non-empty instruction and stays null
     * otherwise.
     */
    private String orderType,reason,businessIdFromExtra,orderNoteString;
    /**
     * Decoded downloads; each rotate method replaces its bitmap with the rotated copy, so later
     * popups and the re-order file use the rotated image.
     */
    private Bitmap orderImage, billImage;
    /**
     * Set each time a popup opens, by writing the current bitmap to a file; the rotate methods
     * query these Uris for an orientation value.
     */
    private Uri orderImageUri,billImageUri;
    /**
     * Screen position of the order image, taken on window focus changes. Both popups are placed
     * relative to it, so it is null until the first focus change.
     */
    private Point imageLocation;
    /**
     * layout is the root used for transitions and for most Snackbars; the other layouts are
     * sections whose visibility changes at runtime.
     */
    private LinearLayout additionalLayout,cancelReasonLayout,deliveryAddress,paymentDetails,orderImageLayout,layout,companyDetails,deliveryAssociateDetails;
    private RoundedImageView orderImageView,billImageView;
    private ImageButton expandDeliveryAddressButton, expandPaymentDetails, expandCompanyDetails,expandDeliveryAssociateDetails;
    private TextView deliveryName, mobileNumberText, orderIdTextView, orderStatus, orderCreatedDate, orderTotalAmount, additionalNote,cancelReason;
    private String orderIdStringFromExtra;
    private ImageView deliveryAssociateImageView;
    /**
     * Swapped onto each section's toggle button: expandLess while the section is open, expandMore
     * while it is closed.
     */
    private Drawable expandMore, expandLess;
    /**
     * Used only as the Snackbar anchor for the cancel status messages.
     */
    LinearLayout layoutSnackBar;
    private Bitmap deliveryAssociateImage;
    private LinearLayout recyclerViewLayout;
    private RecyclerView recyclerView;
    /**
     * Written from orderImage when re-order is clicked, then replaced by the compressed file. Its
     * string form is saved for ReviewSendPage; String.valueOf turns a null file into "null".
     */
    private File orderImageFile;


    /**
     * The activity only loads data when it was started with extras; without a bundle the views
     * keep their layout defaults.
     */
    @SuppressLint("CutPasteId")
    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info_page);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // Must run before any request starts, because every callback writes into the view fields
        // that findView assigns.
        findView();

        Bundle bundle = getIntent().getExtras();

        if( bundle != null )
        {
            orderIdStringFromExtra = bundle.getString("ORDER_ID",null);
            businessIdFromExtra = bundle.getString("BUSINESS_ID",null);
            // The three requests are enqueued together and their callbacks may arrive in any
            // order. Each one writes only to its own views.
            getOrderInfo(orderIdStringFromExtra);
            getBusinessAddress(businessIdFromExtra);
            getBusinessInfo(businessIdFromExtra);
        }
    }


    /**
     * Fills the business name and mobile number. An unsuccessful HTTP status leaves both texts
     * unchanged, and only a transport failure shows a Snackbar.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void getBusinessInfo(String businessId)
    {

        final TextView businessNameTV = findViewById(R.id.business_name_text_view);
        final TextView businessMobileTV = findViewById(R.id.business_mobile_text_view);

        HttpApi service=ApiInterface.getClient(this).create(HttpApi.class);
        Call<BusinessVO> call =service.getBusinessInfo(businessId);
        call.enqueue(new Callback<BusinessVO>() {
            @Override
            public void onResponse(@NonNull Call<BusinessVO> call, @NonNull Response<BusinessVO> response)
            {
                if( response.isSuccessful() )
                {
                    BusinessVO businessVO =response.body();
                    assert businessVO != null;
                    businessNameTV.setText(businessVO.getBusinessName());
                    businessMobileTV.setText(businessVO.getContactMobile());
                }
            }
            @Override
            public void onFailure(@NonNull Call<BusinessVO> call, @NonNull Throwable t)
            {
                Snackbar.make(layout,"Something went wrong",Snackbar.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Shows the business address. Unlike the other loaders, it reports a transport failure with a
     * Toast rather than a Snackbar.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void getBusinessAddress(String businessId)
    {
        final TextView deliveryAddressInfo = findViewById(R.id.business_address_info);

        HttpApi service=ApiInterface.getClient(this).create(HttpApi.class);
        Call<List<UserAddressVO>> call =service.getBusinessAddress(businessId);
        call.enqueue(new Callback<List<UserAddressVO>>() {
            @Override
            public void onResponse(@NonNull Call<List<UserAddressVO>> call, @NonNull Response<List<UserAddressVO>> response)
            {
                // A successful response with a null body throws here through requireNonNull rather
                // than falling through to the failure text.
                if( response.isSuccessful() && !Objects.requireNonNull(response.body()).isEmpty() )
                {
                    List<UserAddressVO> address= response.body();
                    // Only the first address of the business is shown. An empty list is shown as
                    // failed to load.
                    UserAddressVO userAddress = Objects.requireNonNull(address).get(0);
                    // Builds, for example, "12, Main St,\nWest Area, Chennai,\nTamil Nadu.\nPin
                    // code : 600001" from the first address's parts.
                    deliveryAddressInfo.setText(Objects.requireNonNull(userAddress).getDoorNumber() + ", " + userAddress.getStreetName() +
                            ",\n" + userAddress.getArea() + ", " + userAddress.getCity() + ",\n" + userAddress.getState() + ".\nPin code : " +
                            userAddress.getPinCode());
                }else
                {
                    // Covers both an unsuccessful status and a successful but empty list.
                    deliveryAddressInfo.setText(R.string.failed_to_load_address);
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<UserAddressVO>> call, @NonNull Throwable t)
            {
                Toast.makeText(OrderInfoPage.this, "Something went wrong",Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Requested only by getOrderInfo, and only when the order has a billed amount. The result is
     * kept in billImage for the bill popup and its rotate buttons.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void downloadBillImage(String orderId) {
        HttpApi service = ApiInterface.getClient(this).create(HttpApi.class);
        // The same endpoint also serves the order image; the first argument, "bill" here and
        // "order" in downloadOrderImages, picks which one.
        Call<ResponseBody> call = service.downloadOrderImage("bill",orderId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> responseBody) {
                if (responseBody.isSuccessful()) {
                    // BitmapFactory.decodeStream returns null when the bytes do not decode to an
                    // image, in which case the view is cleared.
                    billImage=BitmapFactory.decodeStream(Objects.requireNonNull(responseBody.body()).byteStream());
                    billImageView.setImageBitmap(billImage);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Snackbar.make(layout,"Something went wrong",Snackbar.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Binds the views, sets up the item list and wires every click handler. The expand and popup
     * handlers read fields that the network callbacks fill later.
     */
    @SuppressLint("SetTextI18n")
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void findView() {

        recyclerViewLayout = findViewById(R.id.recycler_view_layout);
        recyclerView=findViewById(R.id.my_inventory_order_info_recycler_view);
        // The list sits in a fixed-size RecyclerView with a vertical LinearLayoutManager; the
        // adapter is attached only when inventory lines arrive.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        layout = findViewById(R.id.order_info_layout);
        orderImageLayout = findViewById(R.id.order_image_layout);
        orderIdTextView = findViewById(R.id.order_id_order_info);
        orderStatus = findViewById(R.id.order_status);
        orderCreatedDate = findViewById(R.id.order_created_date_order_info);
        orderTotalAmount = findViewById(R.id.bill_total_amount);
        additionalNote = findViewById(R.id.additional_note_my_order);
        deliveryName = findViewById(R.id.delivery_name_text);
        mobileNumberText = findViewById(R.id.mobile_number_text);
        orderImageView = findViewById(R.id.order_image);
        billImageView = findViewById(R.id.bill_image_view);
        deliveryAssociateImageView = findViewById(R.id.delivery_associate_image_view);
        cancelOrder = findViewById(R.id.cancel_order);
        Button reOrderButton = findViewById(R.id.re_order_button);
        cancelReason = findViewById(R.id.cancel_reason_my_order);
        cancelReasonLayout = findViewById(R.id.cancel_reason_layout_my_order);
        expandLess = getResources().getDrawable(R.drawable.ic_expand_less);
        expandMore = getResources().getDrawable(R.drawable.ic_expand_more);
        ContentFrameLayout expandCompanyContentFrame = findViewById(R.id.expand_company_content_frame);
        ContentFrameLayout expandDeliveryAddressContentFrame = findViewById(R.id.expand_delivery_address_content_frame);
        ContentFrameLayout expandPaymentDetailsContentFrame = findViewById(R.id.expand_payment_content_frame);
        ContentFrameLayout expandDeliveryAssociateContentFrame = findViewById(R.id.expand_delivery_associate_content_frame);
        expandDeliveryAddressButton = findViewById(R.id.expand_delivery_address_image_view);
        deliveryAddress = findViewById(R.id.delivery_address_text_layout);
        paymentDetails = findViewById(R.id.payment_details_content_layout);
        expandPaymentDetails = findViewById(R.id.expand_payment_details);
        expandCompanyDetails = findViewById(R.id.expand_company_details);
        companyDetails = findViewById(R.id.comapany_details);
        deliveryAssociateDetails = findViewById(R.id.delivery_associate_info_layout);
        expandDeliveryAssociateDetails = findViewById(R.id.expand_delivery_associate_details);

        // Re-order takes one of two paths. With an order image, the bitmap is written to a file
        // and compressed, and reOrderMethod runs from the compression callback. Without one,
        // reOrderMethod runs at once.
        reOrderButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (orderWithImage)
                {
                    // orderImage may already be a rotated copy from the popup, so the re-order
                    // uses the orientation last shown.
                    orderImageFile = FileUtil.bitmapToFile(OrderInfoPage.this,orderImage);
                    Log.d("SIZE", "accept: " + getReadableFileSize(orderImageFile.length()));
                    // Compression runs asynchronously, so the next screen opens only after it
                    // emits a file.
                    compressSelectedImage(orderImageFile);
                } else {
                    reOrderMethod();
                }
            }
        });

        // Each section has a frame and a button, and both route to onClick(View), which decides by
        // view id.
        expandCompanyContentFrame.setOnClickListener(this);
        expandCompanyDetails.setOnClickListener(this);
        expandDeliveryAddressContentFrame.setOnClickListener(this);
        expandDeliveryAddressButton.setOnClickListener(this);
        expandPaymentDetailsContentFrame.setOnClickListener(this);
        expandPaymentDetails.setOnClickListener(this);
        expandDeliveryAssociateContentFrame.setOnClickListener(this);
        expandDeliveryAssociateDetails.setOnClickListener(this);

        layoutSnackBar = findViewById(R.id.order_info_linear_layout);

        // Both popups use the order image's screen position as their anchor, including the bill
        // popup.
        billImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {

                showPopupForBillImage(OrderInfoPage.this, imageLocation);

            }
        });

        orderImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {

                showPopupOrderImage(OrderInfoPage.this, imageLocation);

            }
        });

        // The cancel button becomes visible only for orders whose status is NEW.
        cancelOrder.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onClick(View v)
            {
                showAlert();

            }
        });

    }

    // Toggles the collapsible sections and swaps the expand/collapse icon
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View view) {

        // Ids that match no section change nothing. The animation below is still started for every
        // click.
        int id = view.getId();
        // Starts an animated transition so that the visibility changes below are animated within
        // layout.
        TransitionManager.beginDelayedTransition(layout);

        // Each section toggles only between VISIBLE and GONE; a section in any other state is left
        // as it is and its icon keeps its current look.
        if (id == R.id.expand_company_content_frame || id == R.id.expand_company_details) {
            if (companyDetails.getVisibility() == View.VISIBLE) {
                companyDetails.setVisibility(View.GONE);
                expandCompanyDetails.setBackground(expandMore);
            } else if (companyDetails.getVisibility() == View.GONE) {
                companyDetails.setVisibility(View.VISIBLE);
                // Asks the parent to give focus to the section just opened, which a scrolling
                // parent can use to bring it into view.
                companyDetails.getParent().requestChildFocus(companyDetails, companyDetails);
                expandCompanyDetails.setBackground(expandLess);
            }
        }
        if (id == R.id.expand_delivery_address_content_frame || id == R.id.expand_delivery_address_image_view) {
            if (deliveryAddress.getVisibility() == View.VISIBLE) {
                deliveryAddress.setVisibility(View.GONE);
                expandDeliveryAddressButton.setBackground(expandMore);
            } else if (deliveryAddress.getVisibility() == View.GONE) {
                deliveryAddress.setVisibility(View.VISIBLE);
                deliveryAddress.getParent().requestChildFocus(deliveryAddress, deliveryAddress);
                expandDeliveryAddressButton.setBackground(expandLess);
            }
        }
        if (id == R.id.expand_payment_content_frame || id == R.id.expand_payment_details) {
            if (paymentDetails.getVisibility() == View.VISIBLE) {
                paymentDetails.setVisibility(View.GONE);
                expandPaymentDetails.setBackground(expandMore);
            } else if (paymentDetails.getVisibility() == View.GONE) {
                paymentDetails.setVisibility(View.VISIBLE);
                paymentDetails.getParent().requestChildFocus(paymentDetails, paymentDetails);
                expandPaymentDetails.setBackground(expandLess);
            }
        }
        if (id == R.id.expand_delivery_associate_content_frame || id == R.id.expand_delivery_associate_details) {
            if (deliveryAssociateDetails.getVisibility() == View.VISIBLE) {
                deliveryAssociateDetails.setVisibility(View.GONE);
                expandDeliveryAssociateDetails.setBackground(expandMore);
            } else if (deliveryAssociateDetails.getVisibility() == View.GONE) {
                deliveryAssociateDetails.setVisibility(View.VISIBLE);
                expandDeliveryAssociateDetails.setBackground(expandLess);
                deliveryAssociateDetails.getParent().requestChildFocus(deliveryAssociateDetails, deliveryAssociateDetails);
            }
        }

    }

    /**
     * Hands the order's data to ReviewSendPage through the "LoginPrefs" preferences and intent
     * extras, then closes this page.
     */
    private void reOrderMethod()
    {
        // ORDER_TYPE holds the image flag, not the orderType string. ORDER_IMAGE_URI holds the
        // file path text, or "null" when no file was made.
        SharedPreferences.Editor editor = getSharedPreferences("LoginPrefs", MODE_PRIVATE).edit();
        editor.putBoolean("ORDER_TYPE",orderWithImage);
        editor.putString("ORDER_IMAGE_URI",String.valueOf(orderImageFile));
        editor.putString("ADDITIONAL_NOTES",orderNoteString);
        editor.putString("BUSINESS_ID",businessIdFromExtra);
        // apply writes the preferences asynchronously; the in-memory values are already updated
        // when the next activity starts and reads them.
        editor.apply();
        Intent reviewOrderIntent = new Intent(OrderInfoPage.this, ReviewSendPage.class);
        // The ids go under ONBACK_PRESS keys, and ACTIVITY_ID_TAG tells ReviewSendPage that it was
        // opened from this page.
        reviewOrderIntent.putExtra("ONBACK_PRESS_ORDER_ID",orderIdStringFromExtra);
        reviewOrderIntent.putExtra("ONBACK_PRESS_BUSINESS_ID",businessIdFromExtra);
        reviewOrderIntent.putExtra("ACTIVITY_ID_TAG",Constants.ORDER_INFO_PAGE);
        startActivity(reviewOrderIntent);
        // finish removes this page from the back stack, so returning from ReviewSendPage does not
        // come back here.
        finish();
        // Sets the transition animation for the switch that startActivity and finish just started.
        overridePendingTransition(R.anim.swipe_in_right,R.anim.swipe_out_right);
    }


    /**
     * Compresses the order image file, then starts the re-order with the compressed file.
     */
    @SuppressLint("CheckResult")
    private void compressSelectedImage(File orderCompressedImageFile) {

        // The Compressor library works on the io scheduler, and the result is observed on the main
        // thread because the consumer starts an activity. Only a success consumer is given.
        new Compressor(Objects.requireNonNull(OrderInfoPage.this))
                .compressToFileAsFlowable(orderCompressedImageFile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(new Consumer<File>()
                {
                    @Override
                    public void accept(File file) throws Exception
                    {
                        // Replaces the uncompressed file, so ORDER_IMAGE_URI points at the
                        // compressed copy.
                        orderImageFile=file;
                        Log.d("SIZE", "accept: " + getReadableFileSize(file.length()));
                        reOrderMethod();
                    }

                });
    }

    /**
     * Formats a byte count with base-1024 units and at most one decimal place.
     */
    public String getReadableFileSize(long size) {
        // Zero and negative sizes return "0" with no unit.
        if(size <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // The int cast floors the result: 1536 gives about 1.06, so 1 (KB); 500 gives about 0.9,
        // so 0 (B).
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        // For 1536 bytes this gives 1536 / 1024 = 1.5, so "1.5 KB"; 1048576 bytes gives "1 MB".
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }


    /**
     * Loads the order, maps its fields onto the page, and starts every dependent request for the
     * optional parts.
     */
    @SuppressLint("SetTextI18n")
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void getOrderInfo(String orderId) {

        HttpApi service=ApiInterface.getClient(this).create(HttpApi.class);
        Call<OrderVO> call =service.getOrderInfo(orderId);
        call.enqueue(new Callback<OrderVO>() {
            @Override
            public void onResponse(@NonNull Call<OrderVO> call, @NonNull Response<OrderVO> response) {

                // These views are looked up inside the callback because only this method changes
                // them.
                CardView paymentDetailsLayout,deliveryAssociateDetails;
                paymentDetailsLayout = findViewById(R.id.payment_details_layout);
                deliveryAssociateDetails = findViewById(R.id.delivery_associate_details_info);
                additionalLayout = findViewById(R.id.additional_note_layout_my_order);
                LinearLayout deliveredTimeLayout = findViewById(R.id.delivered_time_layout);
                TextView deliveredTimeTV = findViewById(R.id.delivered_time);
                TextView deliveredOnTV = findViewById(R.id.delivered_on);

                // Visibility changes made below in this callback are animated as one transition
                // inside layout.
                TransitionManager.beginDelayedTransition(layout);
                if (response.isSuccessful()) {

                    OrderVO orderVO = response.body();
                    // Stored for the section choices below and for the re-order check.
                    orderType = Objects.requireNonNull(orderVO).getOrderType();
                    // The id from the response is used for the bill download, while the inventory
                    // and order image requests use the id from the intent extra.
                    String orderId = Objects.requireNonNull(orderVO).getOrderId().toString();
                    orderIdTextView.setText(orderVO.getOrderNumber());

                    // Map the server status to the label shown to the user
                    String status = orderVO.getStatus();
                    if (status.equals("NEW")) {
                        orderStatus.setText("NEW ORDER");
                        // Only NEW orders show the cancel button; no other branch hides it, so it
                        // otherwise keeps its layout default.
                        cancelOrder.setVisibility(View.VISIBLE);
                    } else if (status.equals("USER_CANCELED")) {
                        orderStatus.setText("CANCELED");
                    } else if (status.equals("CANCELED")) {
                        orderStatus.setText("REJECTED");
                    } else if (status.equals("DELIVERED")) {
                        orderStatus.setText("ORDER " + orderVO.getStatus());
                    } else if (status.equals("DISPATCHED")) {
                        orderStatus.setText("READY FOR DELIVERY");
                    } else if (status.equals("PICKUP")) {
                        orderStatus.setText("OUT FOR DELIVERY");
                    } else {
                        orderStatus.setText("ORDER " + orderVO.getStatus());
                    }

                    // Re-order is offered only for finished prescription orders: delivered,
                    // rejected or cancelled by the user.
                    if ((status.equals("DELIVERED") || status.equals("CANCELED") || status.equals("USER_CANCELED")) && orderType.equals("PRESCRIPTION")) {
                        LinearLayout reOrderLayout = findViewById(R.id.re_order_button_layout);
                        reOrderLayout.setVisibility(View.VISIBLE);
                    }


                    // The date and the time are both taken from the same creation value passed
                    // through String.valueOf.
                    DateFormatter dateFormatter = new DateFormatter();
                    String date = dateFormatter.formatDateFromString(String.valueOf(orderVO.getCreatedDate()));
                    String time = dateFormatter.formatTimeFromString(String.valueOf(orderVO.getCreatedDate()));
                    orderCreatedDate.setText(date + "   " + time);

                    // StringUtils.isNotEmpty is false for both null and "", so either hides the
                    // note section and leaves orderNoteString unset.
                    if (StringUtils.isNotEmpty(orderVO.getAdditionalinstruction())) {
                        orderNoteString = orderVO.getAdditionalinstruction();
                        additionalNote.setText(orderVO.getAdditionalinstruction());
                        additionalLayout.setVisibility(View.VISIBLE);
                    } else {
                        additionalLayout.setVisibility(View.GONE);
                    }

                    // A billed amount means a bill exists: it shows the payment card and starts
                    // the bill image download.
                    if (orderVO.getBilledAmount() != null) {
                        String totalAmount = String.valueOf(orderVO.getBilledAmount());
                        orderTotalAmount.setText(totalAmount);
                        paymentDetailsLayout.setVisibility(View.VISIBLE);
                        // Passes the id taken from the response.
                        downloadBillImage(orderId);
                    } else
                        paymentDetailsLayout.setVisibility(View.GONE);


                    // PICKUP shows the pickup time with the "Pickedup on" prefix and hides the
                    // delivered-on label. DELIVERED below keeps that label and shows the time with
                    // no prefix.
                    if (orderVO.getStatus().equals("PICKUP")) {
                        deliveredTimeLayout.setVisibility(View.VISIBLE);
                        String delivaredTime = String.valueOf(orderVO.getDelivaryTime());
                        deliveredOnTV.setVisibility(View.GONE);
                        deliveredTimeTV.setText("Pickedup on " + dateFormatter.formatDateFromString(delivaredTime) + "    " + dateFormatter.formatTimeFromString(delivaredTime));
                    }
                    if (orderVO.getStatus().equals("DELIVERED")) {
                        deliveredTimeLayout.setVisibility(View.VISIBLE);

                        String delivaredTime = String.valueOf(orderVO.getDelivaryTime());
                        deliveredTimeTV.setText(dateFormatter.formatDateFromString(delivaredTime) + "    " + dateFormatter.formatTimeFromString(delivaredTime));
                    }

                    // Both cancel statuses, by the user or rejected, show the stored cancel
                    // reason.
                    if (orderVO.getStatus().equals("USER_CANCELED") || orderVO.getStatus().equals("CANCELED")) {

                        cancelReasonLayout.setVisibility(View.VISIBLE);
                        cancelReason.setText(orderVO.getCancelReason());
                    }
                    // With an assigned associate, the associate card is shown and its details and
                    // photo are fetched in two separate requests.
                    if (orderVO.getDeliveryAssociateId() != null) {
                        final String orderDeliveryAssociateId = String.valueOf(orderVO.getDeliveryAssociateId());
                        deliveryAssociateDetails.setVisibility(View.VISIBLE);
                        getDeliveryAssociateInfo(orderDeliveryAssociateId);
                        downloadDeliveryAssociateImage(orderDeliveryAssociateId);
                    } else {
                        deliveryAssociateDetails.setVisibility(View.GONE);
                    }
                    // The delivery address is requested for every order, using the order's address
                    // id as text.
                    getDeliveryAddress(String.valueOf(orderVO.getAddressId()));

                    // Inventory orders hide the image, note and payment content. This overrides
                    // the note visibility set above, and their items come from a separate list
                    // request.
                    if (orderType.equals("INVENTORY")) {
                            orderImageLayout.setVisibility(View.GONE);
                            additionalLayout.setVisibility(View.GONE);
                            paymentDetails.setVisibility(View.GONE);
                        // Uses the id from the intent extra, as does the order image download
                        // below.
                        getInventoryListOfOrder(orderIdStringFromExtra);
                    }
                    // This runs for inventory orders too, so a successful image download can show
                    // the image section again after it was hidden above.
                    if (orderVO.getImageURL() != null)
                        downloadOrderImages(orderIdStringFromExtra);
                    else
                        orderImageLayout.setVisibility(View.GONE);
                }else {
                    Snackbar.make(layout, "Operation failed", Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<OrderVO> call, @NonNull Throwable t) {
                Snackbar.make(layout,"Something went wrong!",Snackbar.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Fills the item list of an inventory order and shows the item count.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void getInventoryListOfOrder(String orderId)
    {

        HttpApi service=ApiInterface.getClient(this).create(HttpApi.class);
        Call<List<OrderDetailsVO>> call =service.getOrderDetailsListForOrder(orderId);
        call.enqueue(new Callback<List<OrderDetailsVO>>()
        {
            @Override
            public void onResponse(@NonNull Call<List<OrderDetailsVO>> call, @NonNull Response<List<OrderDetailsVO>> response) {

                if (response.isSuccessful())
                {
                    List<OrderDetailsVO> orderDetailsVO = response.body();
                    // A successful response with a null body leaves the list section hidden and
                    // shows no message.
                    if(orderDetailsVO!=null)
                    {
                        recyclerViewLayout.setVisibility(View.VISIBLE);
                        TextView totalItemsTextView =findViewById(R.id.total_items_view_inventory_order_info);
                        TextView totalAmount = findViewById(R.id.total_order_amount_txt_view);
                        // The count is the number of detail rows, for example 3 rows gives "3",
                        // whatever their quantities are.
                        totalItemsTextView.setText(String.valueOf(orderDetailsVO.size()));
                        // The adapter also receives the total amount view; the count is set here,
                        // and this method never writes that view itself.
                        InventoryOrderInfoAdapter orderInfoAdapter = new InventoryOrderInfoAdapter(OrderInfoPage.this, orderDetailsVO,totalAmount);
                        recyclerView.setAdapter(orderInfoAdapter);
                    }
                } else {
                    Snackbar.make(layout,"Something went wrong!", Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<OrderDetailsVO>> call, @NonNull Throwable t)
            {
                Snackbar.make(layout, "Something went wrong!", Snackbar.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * Fetches the associate's profile photo by user id and keeps the decoded bitmap in
     * deliveryAssociateImage.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void downloadDeliveryAssociateImage(String userId)
    {
        HttpApi service=ApiInterface.getClient(this).create(HttpApi.class);
        Call<ResponseBody> call =service.downloadProfileImage(userId);
        call.enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response)
            {

                if (response.isSuccessful())
                {
                    // An unsuccessful status leaves the image view unchanged and shows no message.
                    deliveryAssociateImage=BitmapFactory.decodeStream(Objects.requireNonNull(response.body()).byteStream());
                    deliveryAssociateImageView.setImageBitmap(deliveryAssociateImage);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t)
            {
                Snackbar.make(layout,"Something went wrong!",Snackbar.LENGTH_SHORT).show();

            }
        });
    }


    /**
     * Fills the associate's first name and mobile number.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void getDeliveryAssociateInfo(String userId)
    {

        // This local deliveryName hides the field of the same name; the field holds the buyer name
        // in the address section.
        final TextView deliveryName = findViewById(R.id.delivery_associate_name);
        final TextView contact = findViewById(R.id.delivery_associate_contact_text_view);

        HttpApi service=ApiInterface.getClient(this).create(HttpApi.class);
        Call<UserVO> call =service.getUserDatas(userId);
        call.enqueue(new Callback<UserVO>() {
            @Override
            public void onResponse(@NonNull Call<UserVO> call, @NonNull Response<UserVO> response)
            {
                if( response.isSuccessful() )
                {
                    UserVO userVO =response.body();
                    assert userVO != null;
                    deliveryName.setText(userVO.getFirstName());
                    contact.setText(userVO.getMobileNo());
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserVO> call, @NonNull Throwable t)
            {
                Snackbar.make(layout,"Something went wrong!",Snackbar.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Fetches the order image and keeps the orderWithImage flag in step with the result.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void downloadOrderImages(String orderId)
    {
        HttpApi service=ApiInterface.getClient(this).create(HttpApi.class);
        Call<ResponseBody> call =service.downloadOrderImage("order",orderId);
        call.enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response)
            {

                if (response.isSuccessful())
                {
                    // Only a decoded body shows the section and allows the image re-order path.
                    if (response.body() != null) {
                        orderImageLayout.setVisibility(View.VISIBLE);
                        orderImage=BitmapFactory.decodeStream(response.body().byteStream());
                        orderImageView.setImageBitmap(orderImage);
                        // Set after the bitmap is stored, so a re-order click that sees true also
                        // finds orderImage assigned.
                        orderWithImage=true;
                    }
                    else {
                        Snackbar.make(layout,"Something went wrong!",Snackbar.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    // An unsuccessful status clears the flag and hides the section, so re-order
                    // then goes without an image.
                    orderWithImage=false;
                    orderImageLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Snackbar.make(layout,"Something went wrong!",Snackbar.LENGTH_SHORT).show();
            }
        });

    }


    // Remembers where the order image sits on screen so the popups open near it
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change, both gaining and losing focus, and each time replaces
        // imageLocation with a new Point.
        int[] location = new int[2];

        ImageView imageView = findViewById(R.id.order_image);
        imageView.getLocationOnScreen(location);

        // getLocationOnScreen fills index 0 with x and index 1 with y, in pixels.
        imageLocation = new Point();
        imageLocation.x = location[0];
        imageLocation.y = location[1];

    }


    /**
     * Opens a full-screen zoomable viewer for the bill image, with rotate left, rotate right and
     * back buttons.
     */
    private void showPopupForBillImage(final Activity context, Point point)
    {

        int popupWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int popupHeight = ViewGroup.LayoutParams.MATCH_PARENT;

        // Inflate the image_pop_up_layout.xml
        LinearLayout viewGroup = context.findViewById(R.id.pop_up_layout);
        // When pop_up_layout is found in the activity, inflate attaches the new views to it and
        // returns that root; when it is null, the inflated view itself is returned.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);

        assert layoutInflater != null;
        // In either case the result may have a parent, which the removal step below handles before
        // the view becomes the popup's content.
        View layout = layoutInflater.inflate(R.layout.image_pop_up_layout, viewGroup);

        // Creating the PopupWindow
        final PopupWindow popup = new PopupWindow(context);
        final PhotoView photoView=layout.findViewById(R.id.imageView_popUp);

        //Getting views from popupView

        Button popupBackButton = layout.findViewById(R.id.pop_up_back_button);
        Button rotateLeftBtn = layout.findViewById(R.id.pop_up_rotate_left_button);
        Button rotateRightBtn = layout.findViewById(R.id.pop_up_rotate_right_button);

        // Writes the current bill bitmap to a file so that rotateOrderBillImage has a Uri to query
        // for an orientation.
        billImageUri=Uri.fromFile(FileUtil.bitmapToFile(this,billImage));

        // Both rotate buttons call the same method, which reads the clicked view's id to pick the
        // direction.
        rotateLeftBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Bitmap rotatedOrderBillImage = rotateOrderBillImage(v);
                if(rotatedOrderBillImage!=null)
                    photoView.setImageBitmap(rotatedOrderBillImage);
            }
        });
        rotateRightBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                Bitmap rotatedOrderBillImage = rotateOrderBillImage(v);
                if(rotatedOrderBillImage!=null)
                    photoView.setImageBitmap(rotatedOrderBillImage);

            }
        });
        popupBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                popup.dismiss();
            }
        });
        // A view that still has a parent cannot be added to the popup's own container, so it is
        // detached first.
        if (layout.getParent() != null) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }


        photoView.setImageBitmap(billImage);
        // Attaches the library's zoom and pan handling to the view, and update refreshes it for
        // the bitmap just set.
        PhotoViewAttacher photoViewAttacher=new PhotoViewAttacher(photoView);
        photoViewAttacher.update();

        // The popup is sized MATCH_PARENT in both directions, so it covers the window even though
        // it is placed relative to the image.
        popup.setContentView(layout);
        // Set content width and height
        popup.setWidth(popupWidth);
        popup.setHeight(popupHeight);

        // A focusable popup receives key and touch input, including the back key.
        popup.setFocusable(true);

        // Set background drawable
        popup.setBackgroundDrawable(new BitmapDrawable());

        // Show the popup at the specified location
        popup.showAtLocation(this.layout, Gravity.NO_GRAVITY, point.x + 30, point.y + 30);

    }

    /**
     * Same viewer as the bill popup, but for orderImage. It writes orderImageUri and rotates
     * through rotateOrderImage.
     */
    private void showPopupOrderImage(final Activity context, Point point)
    {

        int popupWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int popupHeight = ViewGroup.LayoutParams.MATCH_PARENT;

        // Inflate the image_pop_up_layout.xml
        LinearLayout viewGroup = context.findViewById(R.id.pop_up_layout);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);

        assert layoutInflater != null;
        View layout = layoutInflater.inflate(R.layout.image_pop_up_layout, viewGroup);

        // Creating the PopupWindow
        final PopupWindow popup = new PopupWindow(context);
        final PhotoView photoView=layout.findViewById(R.id.imageView_popUp);

        //Getting views from popupView

        Button popupBackButton = layout.findViewById(R.id.pop_up_back_button);
        Button rotateLeftBtn = layout.findViewById(R.id.pop_up_rotate_left_button);
        Button rotateRightBtn = layout.findViewById(R.id.pop_up_rotate_right_button);

       // Re-written on every open, so the Uri always points at a file of the bitmap as currently
       // rotated.
       orderImageUri=Uri.fromFile(FileUtil.bitmapToFile(this,orderImage));

        rotateLeftBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Bitmap rotatedOrderImage = rotateOrderImage(v);
                if(rotatedOrderImage!=null)
                    photoView.setImageBitmap(rotatedOrderImage);
            }
        });
        rotateRightBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                Bitmap rotatedOrderImage = rotateOrderImage(v);
                if(rotatedOrderImage!=null)
                    photoView.setImageBitmap(rotatedOrderImage);

            }
        });

        popupBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                popup.dismiss();
            }
        });
        // Detaches the returned view from any parent before it becomes the popup content, for the
        // same reason as in the bill popup.
        if (layout.getParent() != null) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }


        // Shows orderImage as it is now, including any rotation from an earlier opening of the
        // viewer.
        photoView.setImageBitmap(orderImage);
        PhotoViewAttacher photoViewAttacher=new PhotoViewAttacher(photoView);
        photoViewAttacher.update();

        popup.setContentView(layout);
        // Set content width and height
        popup.setWidth(popupWidth);
        popup.setHeight(popupHeight);

        popup.setFocusable(true);

        // Set background drawable
        popup.setBackgroundDrawable(new BitmapDrawable());

        // Show the popup at the specified location
        popup.showAtLocation(this.layout, Gravity.NO_GRAVITY, point.x + 30, point.y + 30);
    }

    /**
     * Rotates orderImage by 90 degrees, to the left or the right depending on which button was
     * pressed, and returns the new bitmap.
     */
    @SuppressLint("Recycle")
    private Bitmap rotateOrderImage(View v)
    {
        Matrix matrix = new Matrix();
        // Reads the ORIENTATION column of the media store's image columns for the file Uri.
        String[] receipt_orientation_column={MediaStore.Images.ImageColumns.ORIENTATION};
        // Queries the Uri set when the popup opened, so this must only run after
        // showPopupOrderImage.
        Cursor cursor = getContentResolver().query(orderImageUri,receipt_orientation_column, null,
                null,null);
        int rotation = 0; // Default value
        // A null or empty cursor leaves the base rotation at 0 degrees.
        if (cursor !=null && cursor.moveToFirst())
        {
            int columnIndex= cursor.getColumnIndex(receipt_orientation_column[0]);
            rotation= cursor.getInt(columnIndex);
        }
        // With a base of 0, left sets -90 and right sets +90. Any other view id leaves the matrix
        // as identity, so the copy below is unrotated.
        switch (v.getId()) {

            case R.id.pop_up_rotate_left_button:

                rotation=rotation-90;
                matrix.setRotate(rotation);
                break;

            case R.id.pop_up_rotate_right_button:
                rotation=rotation+90;
                matrix.setRotate(rotation);
                break;

        }
        // Each press rotates the current bitmap, so rotations add up: two left presses give -180
        // in total. The result replaces orderImage, which the re-order then uses.
        orderImage = Bitmap.createBitmap(orderImage, 0, 0, orderImage.getWidth(), orderImage.getHeight(), matrix, true);
        return orderImage;

    }

    /**
     * Same as rotateOrderImage, but it reads billImageUri and replaces billImage.
     */
    @SuppressLint("Recycle")
    private Bitmap rotateOrderBillImage(View v)
    {
        Matrix matrix = new Matrix();
        String[] receipt_orientation_column={MediaStore.Images.ImageColumns.ORIENTATION};
        // Queries the Uri set when the bill popup opened.
        Cursor cursor = getContentResolver().query(billImageUri,receipt_orientation_column, null,
                null,null);
        int rotation = 0; // Default value
        if (cursor !=null && cursor.moveToFirst())
        {
            int columnIndex= cursor.getColumnIndex(receipt_orientation_column[0]);
            rotation= cursor.getInt(columnIndex);
        }
        switch (v.getId()) {

            case R.id.pop_up_rotate_left_button:

                rotation=rotation-90;
                matrix.setRotate(rotation);
                break;

            case R.id.pop_up_rotate_right_button:
                rotation=rotation+90;
                matrix.setRotate(rotation);
                break;

        }
        // Replaces billImage, so reopening the bill viewer starts from the rotated image.
        billImage = Bitmap.createBitmap(billImage, 0, 0, billImage.getWidth(), billImage.getHeight(), matrix, true);
        return billImage;

    }


    /**
     * The toolbar's home arrow acts like the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, including ones this method does not handle.
        return true;

    }

    /**
     * Fills the buyer name, address and contact number from the order's delivery address.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void getDeliveryAddress(String addressId)
    {

        HttpApi service=ApiInterface.getClient(this).create(HttpApi.class);
        Call<UserAddressVO> call =service.getDeliveryAddress(addressId);
        call.enqueue(new Callback<UserAddressVO>() {
            @Override
            public void onResponse(@NonNull Call<UserAddressVO> call, @NonNull Response<UserAddressVO> response)
            {

                if (response.isSuccessful())
                {
                    // Unlike the business address, this format includes a landmark and leaves out
                    // the city.
                    assert response.body() != null;
                    UserAddressVO addressVO = response.body();
                    TextView userAddress=findViewById(R.id.address_text);
                    // For example: "4, Park Road,\nNorth Area, Kerala.\nLandmark: Near school\nPin
                    // code: 682001".
                    String address =  Objects.requireNonNull(addressVO).getDoorNumber() + ", " + addressVO.getStreetName() + ",\n" + addressVO.getArea() + ", " + addressVO.getState() + ".\nLandmark: " + addressVO.getLandmark() +"\nPin code: " + addressVO.getPinCode();
                    // Writes to the field deliveryName in the address section, not the associate
                    // name view.
                    deliveryName.setText(Objects.requireNonNull(addressVO).getBuyerName());
                    userAddress.setText(address);
                    mobileNumberText.setText(String.valueOf(addressVO.getContactNumber()));
                }
                else
                {
                    Snackbar.make(layout, "Operation failed", Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserAddressVO> call, @NonNull Throwable t)
            {
                Snackbar.make(layout,"Something went wrong!",Snackbar.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Sends a USER_CANCELED status with the chosen reason, then returns to the orders list after a
     * short delay.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void changeOrderStatus()
    {
        SharedPreferences sharedPreferences = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
        // The logged-in user's id is read from the same preferences file that reOrderMethod writes
        // to.
        String user_id = sharedPreferences.getString("USER_ID","");

        HttpApi service=ApiInterface.getClient(this).create(HttpApi.class);
        OrderVO orderVO=new OrderVO();
        // The order id must be valid UUID text; UUID.fromString throws IllegalArgumentException
        // otherwise.
        orderVO.setOrderId(UUID.fromString(orderIdStringFromExtra));
        orderVO.setStatus("USER_CANCELED");
        orderVO.setCancelReason(reason);
        // The logged-in user's id is sent in the delivery associate id field of the request.
        orderVO.setDeliveryAssociateId(UUID.fromString(user_id));
        // enqueue runs the request asynchronously even though showAlert calls this method from a
        // new thread. Retrofit on Android delivers the callbacks on the main thread, where the
        // Snackbars and the Handler are created.
        Call<OrderVO> call = service.changeStatus(orderVO);
        call.enqueue(new Callback<OrderVO>() {
            @Override
            public void onResponse(@NonNull Call<OrderVO> call, @NonNull Response<OrderVO> response)
            {

                if (response.isSuccessful())
                {
                    Snackbar.make(layoutSnackBar,"Order canceled successfully",Snackbar.LENGTH_SHORT).show();
                    Handler handler=new Handler();
                    // The 1500 ms delay leaves time to read the success Snackbar before backIntent
                    // closes the page.
                    handler.postDelayed(OrderInfoPage.this::backIntent,1500);
                }
                else
                {
                    Snackbar.make(layoutSnackBar, "Operation failed", Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<OrderVO> call, @NonNull Throwable t)
            {
                Snackbar.make(layoutSnackBar,"Something went wrong!",Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens HomePage with the MY_ORDERS tag and finishes this page, so back does not return to the
     * cancelled order.
     */
    final void backIntent()
    {

        // The tag selects which section HomePage opens on.
        Intent backToHomePage=new Intent(this, HomePage.class);
        backToHomePage.putExtra("ACTIVITY_ID_TAG",Constants.MY_ORDERS);
        startActivity(backToHomePage);
        finish();

    }


    /**
     * Shows the cancel reason list, a single-choice dialog with nothing preselected (-1). Each
     * pick opens a second dialog before anything is sent.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void showAlert()
    {

         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setTitle("Select cancel reason ");
        // Picks 0 to 2 open a confirm dialog with a fixed reason; pick 3 opens a text input. The
        // list closes after any pick.
        builder.setSingleChoiceItems(values, -1, (dialog, which) -> {

            // The cases follow the order of the values array; a change to that array must keep
            // these reason texts in step.
            switch(which) {

                case 0:

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OrderInfoPage.this);
                    alertDialogBuilder.setTitle("Cancel this order?");
                    alertDialogBuilder.setPositiveButton("confirm", (dialog1, which1) -> {

                        // Set before the thread starts, because changeOrderStatus reads this field
                        // when it builds the request.
                        reason = "Ordered by mistake";
                        // Runs the status change on a new thread; the Retrofit call inside it is
                        // itself asynchronous.
                        new Thread(this::changeOrderStatus).start();


                    });

                    // Dismiss only closes the confirm dialog; no request is sent and the reason
                    // list is already closed.
                    alertDialogBuilder.setNegativeButton(R.string.dismiss, (dialog12, which12) -> {

                        dialog12.cancel();

                    });
                    alertDialogBuilder.show();

                    break;

                case 1:

                    AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(OrderInfoPage.this);
                    alertDialogBuilder1.setTitle("Cancel this order?");
                    alertDialogBuilder1.setPositiveButton("confirm", (dialog13, which13) -> {

                        reason = "Can't wait for the delivery";
                        new Thread(this::changeOrderStatus).start();

                    });

                    alertDialogBuilder1.setNegativeButton(R.string.dismiss, (dialog14, which14) -> {

                        dialog14.cancel();
                    });

                    alertDialogBuilder1.show();

                    break;

                case 2:

                    AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(OrderInfoPage.this);
                    alertDialogBuilder2.setTitle("Cancel this order?");
                    alertDialogBuilder2.setPositiveButton("confirm", (dialog15, which15) -> {

                        reason = "Duplicate order";
                        new Thread(this::changeOrderStatus).start();


                    });

                    alertDialogBuilder2.setNegativeButton(R.string.dismiss, (dialog16, which16) -> {

                        dialog16.cancel();
                    });

                    alertDialogBuilder2.show();

                    break;

                // Free text path: the typed reason is sent only if it passes the length check
                // below.
                case 3:

                    AlertDialog.Builder reasonInputBuilder = new AlertDialog.Builder(OrderInfoPage.this);
                    reasonInputBuilder.setTitle("Enter reason");

                    final EditText edittext = new EditText(OrderInfoPage.this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    edittext.setLayoutParams(params);
                    reasonInputBuilder.setView(edittext);


                    // YES checks the trimmed text: "Too late" (8 characters) is sent, while "No
                    // need" (7) shows "Reason not valid" and sends nothing.
                    reasonInputBuilder.setPositiveButton("YES", (dialog17, which17) -> {
                        String typedReason = edittext.getText().toString().trim();
                        // Trimming comes first, so spaces around the text do not count toward the
                        // 8-character minimum.
                        if (!typedReason.equals("") && typedReason.length() > 7) {
                            reason = typedReason;
                            new Thread(this::changeOrderStatus).start();

                        }else
                            Toast.makeText(OrderInfoPage.this,"Reason not valid",Toast.LENGTH_SHORT).show();

                    });

                    // NO closes the input without sending anything.
                    reasonInputBuilder.setNegativeButton("NO", (dialog18, which18) -> dialog18.cancel());

                    reasonInputBuilder.show();

                    break;

            }
             // Closes the reason list after any pick, while the confirm or "Enter reason" dialog
             // stays open.
             reasonListDialog.dismiss();

        });

         // Assigned before show, so the field is set by the time the item click lambda runs and
         // dismisses it.
         reasonListDialog = builder.create();
         reasonListDialog.show();
    }



}
