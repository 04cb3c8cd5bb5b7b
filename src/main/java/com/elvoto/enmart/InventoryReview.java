/*
 * Shows the order review screen and places an inventory order from it. The INTENT_ID extra picks
 * the source of the lines: 1 fetches a single product by id from the server with a quantity from
 * the extras, and any other value reads the cart list from the local SharedPreference store. Both
 * paths end in adapter(), which binds the lines and the total text views. The stored delivery
 * address is fetched in parallel and shown. Placing an order turns the shown lines into an
 * InventoryOrderVO, posts it, then opens the success screen or re-enables the button.
 */
package com.elvoto.enmart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.TransitionManager;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoto.enmart.adapters.InventoryReviewListAdapter;
import com.elvoto.enmart.model.CartVO;
import com.elvoto.enmart.services.ApiInterface;
import com.elvoto.enmart.services.HttpApi;
import com.elvoto.enmart.sharedpreference.SharedPreference;
import com.enmeds.model.InventoryOrderVO;
import com.enmeds.model.InventoryVO;
import com.enmeds.model.OrderDetailsVO;
import com.enmeds.model.OrderVO;
import com.enmeds.model.UserAddressVO;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InventoryReview extends AppCompatActivity {

    private TextView currentAddressTextView, totalDiscount, totalProductItems, totalAmount, totalAmountPriceDetails,
            deliveryCharge, deliveryChargeBottom;
    private Button addChangeAddress, placeOrder;
    private String productId;
    /**
     * Filled either by getProductInfo with a one-entry list or by getListOfProductsInCart from the
     * preference store; placeOrder reads it when intentCode is not 2.
     */
    private List<CartVO> cartVOS;
    private RecyclerView recyclerView;
    private AlertDialog progressDialog;
    private InventoryReviewListAdapter inventoryReviewListAdapter;
    /**
     * Both values are passed to the adapter and forwarded to AddressPage, so the mode and quantity
     * travel with the user when changing address.
     */
    private int quantity, intentCode;
    private InventoryVO inventoryVO;
    private LinearLayout linearLayout;

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_review);
        // requireNonNull throws here if the activity's theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        findView();
        Bundle bundle = getIntent().getExtras();
        // With no extras nothing is loaded, the adapter stays null and Place Order only shows the
        // "No Orders" toast.
        if (bundle != null) {
            intentCode = bundle.getInt("INTENT_ID");
            // getInt returns 0 when INTENT_ID is absent, so a missing mode falls into the cart
            // branch.
            if (intentCode == 1) {
                quantity = bundle.getInt("QUANTITY");
                productId = bundle.getString("PRODUCTID");
                quantity = bundle.getInt("QUANTITY", 0);
                getProductInfo(productId);
            } else {
                getListOfProductsInCart();
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void findView() {
        placeOrder = findViewById(R.id.continue_btn_review);
        linearLayout = findViewById(R.id.layout);
        totalDiscount = findViewById(R.id.total_discount);
        totalProductItems = findViewById(R.id.total_items_review_page);
        totalAmount = findViewById(R.id.total_amount_inventory_review);
        deliveryCharge = findViewById(R.id.delivery_charge);
        deliveryChargeBottom = findViewById(R.id.delivery_charge_bottom);
        totalAmountPriceDetails = findViewById(R.id.total_amount_price_details);
        addChangeAddress = findViewById(R.id.add_change_address);
        currentAddressTextView = findViewById(R.id.business_address_inventory_review);
        recyclerView = findViewById(R.id.inventory_review_recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // LoginPrefs is the same file Login writes USER_ID and credentials into.
        SharedPreferences prefs = Objects.requireNonNull(this.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE));

        // Animates the next layout changes inside linearLayout, such as the address text filled in
        // by the callback below.
        TransitionManager.beginDelayedTransition(linearLayout);
        // The stored address id is sent to the server; a non-success reply shows the "no address"
        // text and relabels the button to add an address.
        displayCurrentDeliveryAddress(prefs.getString("CURRENT_ADDRESS", ""));
        // Forwards exactly the three extras onCreate reads, then finishes so this screen is
        // rebuilt fresh when reopened.
        addChangeAddress.setOnClickListener(v -> {
            startActivity(new Intent(InventoryReview.this, AddressPage.class)
                    .putExtra("PRODUCTID", productId)
                    .putExtra("INTENT_ID", intentCode)
                    .putExtra("QUANTITY", quantity));
            finish();
        });
        // The progress dialog is shown before the checks, so every branch that does not reach
        // placeOrder must dismiss it itself.
        placeOrder.setOnClickListener(v -> {
            showProgressDialog();
            // isEmpty is true for both a missing key (null) and an empty string.
            if (StringUtils.isEmpty(getSharedPreferences("LoginPrefs", MODE_PRIVATE).getString("CURRENT_ADDRESS", null))) {
                progressDialog.dismiss();
                Snackbar.make(linearLayout, "Select a delivery address", BaseTransientBottomBar.LENGTH_SHORT).show();
                currentAddressTextView.setError("Select Delivery Address");
            } else if (inventoryReviewListAdapter == null) {
                progressDialog.dismiss();
                Toast.makeText(this, "No Orders !", Toast.LENGTH_SHORT).show();
            } else {
                // Disabled before the request so a second tap cannot send a second order; both
                // failure callbacks re-enable it.
                placeOrder.setEnabled(false);
                placeOrder();
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void placeOrder() {
        SharedPreferences loginPrefs = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        OrderVO orderVO = new OrderVO();
        orderVO.setOrderType("INVENTORY");
        // UUID.fromString throws on a null or malformed string, so USER_ID and CURRENT_ADDRESS
        // must hold UUID text; the address was just checked non-empty by the caller.
        orderVO.setBuyerId(UUID.fromString(loginPrefs.getString("USER_ID", null)));
        orderVO.setAddressId(UUID.fromString(loginPrefs.getString("CURRENT_ADDRESS", null)));
        Date date = new Date();
        orderVO.setCreatedDate(date);
        orderVO.setUpdateDate(date);
        orderVO.setCreatedBy("USER");
        orderVO.setUpdateBy("USER");
        orderVO.setMessage("ORDER PLACED");
        orderVO.setMessageType("EMAIL");
        orderVO.setStatus("NEW");

        SharedPreference preference = new SharedPreference();
        // Read in both modes, but only the cart mode (2) builds lines from it; it is also the
        // store cleared after success.
        List<CartVO> favorites = preference.getFavorites(InventoryReview.this);

        List<OrderDetailsVO> orderDetailsVOList = new ArrayList<>();
        // Ends up holding the inventory of the last line, whose business id is used for the whole
        // order; if no line is added the fresh empty InventoryVO supplies it.
        InventoryVO lineInventoryVO = new InventoryVO();
        if (intentCode == 2) {
            for (CartVO cartVO : favorites) {
                OrderDetailsVO lineDetailsVO;
                // Null cart entries are skipped, and each line's quantity comes from the entry's
                // own stored OrderDetailsVO.
                if (cartVO != null) {
                    lineInventoryVO = cartVO.getInventoryVO();
                    OrderDetailsVO orderDetailsVO = cartVO.getOrderDetailsVO();
                    lineDetailsVO = new OrderDetailsVO();
                    lineDetailsVO.setInventoryId(lineInventoryVO.getInventoryId());
                    lineDetailsVO.setQuantity(orderDetailsVO.getQuantity());
                    // Discount is only set when the text is non-empty, so null or "" leaves the
                    // line's discount unset.
                    if (StringUtils.isNotEmpty(lineInventoryVO.getProductDiscount())) {
                        lineDetailsVO.setDiscount(lineInventoryVO.getProductDiscount());
                    }
                    orderDetailsVOList.add(lineDetailsVO);
                }
            }
        } else {
            for (CartVO cartVO : cartVOS) {
                OrderDetailsVO lineDetailsVO;
                lineInventoryVO = cartVO.getInventoryVO();
                lineDetailsVO = new OrderDetailsVO();
                lineDetailsVO.setInventoryId(lineInventoryVO.getInventoryId());
                // Quantity is taken from the adapter, where the user may have changed it, not from
                // the CartVO entry.
                lineDetailsVO.setQuantity(String.valueOf(inventoryReviewListAdapter.getQuantity()));
                if (StringUtils.isNotEmpty(lineInventoryVO.getProductDiscount())) {
                    lineDetailsVO.setDiscount(lineInventoryVO.getProductDiscount());
                }
                orderDetailsVOList.add(lineDetailsVO);
            }
        }
        orderVO.setBusinessId(lineInventoryVO.getBusinessId());
        InventoryOrderVO inventoryOrderVO = new InventoryOrderVO();
        inventoryOrderVO.setOrderVO(orderVO);
        inventoryOrderVO.setOrderDetailsVOs(orderDetailsVOList);
        ApiInterface.getClient(this).create(HttpApi.class).
                createOrderwithInventory(inventoryOrderVO).enqueue(new Callback<OrderVO>() {
            @Override
            public void onResponse(Call<OrderVO> call, Response<OrderVO> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    // Only the cart flow clears the stored cart, so a direct single-product order
                    // leaves the cart untouched.
                    if (intentCode == 2) {
                        preference.removePref(InventoryReview.this);
                    }
                    // requireNonNull throws if a successful response carries no body.
                    String orderNumber = (Objects.requireNonNull(response.body())).getOrderNumber();
                    startActivity(new Intent(InventoryReview.this, OrderPlacedSuccess.class)
                            .putExtra("ORDER_ID", orderNumber));
                    // Finishing keeps back navigation from returning to an already-placed order.
                    finish();
                } else {
                    placeOrder.setEnabled(true);
                    Snackbar.make(linearLayout, "Failed", BaseTransientBottomBar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<OrderVO> call, Throwable t) {
                progressDialog.dismiss();
                placeOrder.setEnabled(true);
                Snackbar.make(linearLayout, "Something went wrong!", BaseTransientBottomBar.LENGTH_SHORT).show();
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public void getListOfProductsInCart() {
        SharedPreference preference = new SharedPreference();
        // A null result shows the toast and builds no adapter, which later makes Place Order show
        // "No Orders !".
        cartVOS = preference.getFavorites(this);
        if (cartVOS != null) {
            adapter();
        } else {
            Toast.makeText(this, "No Orders !", Toast.LENGTH_SHORT).show();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void displayCurrentDeliveryAddress(String currentAddress) {
        ApiInterface.getClient(this).create(HttpApi.class)
                .getDeliveryAddress(currentAddress)
                .enqueue(new Callback<UserAddressVO>() {
                    @Override
                    public void onResponse(Call<UserAddressVO> call, Response<UserAddressVO> response) {
                        if (response.isSuccessful()) {
                            UserAddressVO userAddressVO = response.body();
                            // Formats the address over several lines with labels; requireNonNull
                            // throws if a successful reply has an empty body.
                            String s = Objects.requireNonNull(userAddressVO).getBuyerName() + "\n"
                                    + Objects.requireNonNull(userAddressVO).getDoorNumber() + ", "
                                    + userAddressVO.getStreetName() + ",\n"
                                    + userAddressVO.getArea() + ", "
                                    + userAddressVO.getCity() + ",\n"
                                    + userAddressVO.getState() + ".\n"
                                    + "Landmark: " + userAddressVO.getLandmark() + "\n"
                                    + "Pin code: " + userAddressVO.getPinCode() + "\n"
                                    + "Mobile: " + userAddressVO.getContactNumber();
                            currentAddressTextView.setText(s);
                        } else {
                            currentAddressTextView.setText(R.string.no_address_available);
                            addChangeAddress.setText(R.string.add_address);
                        }
                    }

                    @Override
                    public void onFailure(Call<UserAddressVO> call, Throwable t) {
                        Toast.makeText(InventoryReview.this, "Delivery address loading failed", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void getProductInfo(String productId) {
        ApiInterface.getClient(this).create(HttpApi.class)
                .getProductInfo(productId)
                .enqueue(new Callback<InventoryVO>() {
                    @Override
                    public void onResponse(Call<InventoryVO> call, Response<InventoryVO> response) {
                        if (response.isSuccessful()) {
                            // Each successful reply replaces cartVOS with a one-entry list built
                            // from the fetched product and the quantity extra; non-success replies
                            // leave the list empty with no message.
                            inventoryVO = response.body();
                            OrderDetailsVO orderDetailsVO = new OrderDetailsVO();
                            orderDetailsVO.setQuantity(String.valueOf(quantity));
                            cartVOS = new ArrayList<>();
                            CartVO cartVO = new CartVO(inventoryVO, orderDetailsVO);
                            cartVOS.add(cartVO);
                            if (inventoryVO != null)
                                adapter();
                        }
                    }

                    @Override
                    public void onFailure(Call<InventoryVO> call, Throwable t) {
                        Toast.makeText(InventoryReview.this, "Wrong !", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so all menu selections are treated as handled.
        return true;
    }

    /**
     * Passes the total text views so the adapter can write totals into them; each call replaces
     * any earlier adapter.
     */
    private void adapter() {
        inventoryReviewListAdapter = new InventoryReviewListAdapter(InventoryReview.this, cartVOS, totalAmount,
                totalAmountPriceDetails, totalProductItems, totalDiscount, deliveryCharge, deliveryChargeBottom, quantity, intentCode);
        recyclerView.setAdapter(inventoryReviewListAdapter);
    }

    /**
     * A new dialog is created on each call and the field points to the latest one, which the
     * callbacks dismiss.
     */
    private void showProgressDialog() {
        progressDialog = new SpotsDialog(InventoryReview.this, R.style.Custom);
        progressDialog.show();
    }
}
