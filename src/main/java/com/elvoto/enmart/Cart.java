/*
 * Shows the saved shopping cart and, above it, a header with the shop's name, address and image.
 * onCreate binds the views, and getListOfProductsInCart reads the cart list from SharedPreference.
 * With a list, it takes the business id from the first item, starts three independent asynchronous
 * requests whose callbacks each fill one header view, and hands the list and the total, card,
 * button, list and empty-state views to CartListAdapter; with null, it shows the empty-cart screen
 * instead. The three responses may arrive in any order. The continue button opens InventoryReview,
 * while the continue-shopping button and menu item return to HomePage.
 */
package com.elvoto.enmart;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.TransitionManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoto.enmart.adapters.CartListAdapter;
import com.elvoto.enmart.model.CartVO;
import com.elvoto.enmart.services.ApiInterface;
import com.elvoto.enmart.services.Constants;
import com.elvoto.enmart.services.HttpApi;
import com.elvoto.enmart.sharedpreference.SharedPreference;
import com.enmeds.model.BusinessVO;
import com.enmeds.model.UserAddressVO;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Cart extends AppCompatActivity {

    // Initializing the views
    private RecyclerView recyclerView;
    /**
     * Shown only in the empty-cart state, and also handed to the adapter.
     */
    private Button continueShopping;
    private TextView totalAmount, businessName;
    private LinearLayout noOrdersLayout, layout;
    /**
     * cardView holds the place-order section and businesscardView the shop header; both are hidden
     * when the cart is empty.
     */
    private CardView cardView, businesscardView;

    /**
     * Marked for API 24 because it calls methods that carry the same annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        // requireNonNull throws if the theme provides no action bar; the up arrow it enables
        // arrives in onOptionsItemSelected as android.R.id.home.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        totalAmount = findViewById(R.id.total_amount_cart);
        // Must follow setContentView, since every findViewById in findView searches the layout
        // just inflated.
        findView();
    }

    // Method for finding views
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void findView() {

        // Root for the delayed transition started in getListOfProductsInCart, so it has to be
        // found before that call below.
        layout = findViewById(R.id.read_card1);
        noOrdersLayout = findViewById(R.id.no_orders_layout);

        businessName = findViewById(R.id.business_name_cart);
        businessName.requestFocus();
        businesscardView = findViewById(R.id.businessname_layout);
        cardView = findViewById(R.id.place_order_layout);
        totalAmount = findViewById(R.id.total_amount_cart);
        Button continueButton;
        continueButton = findViewById(R.id.continue_btn_review_inventory);
        recyclerView = findViewById(R.id.cart_recycler);
        continueShopping = findViewById(R.id.continue_shopping);

        // Load the cart data. If cart is empty
        // display an empty cart screen

        recyclerView.setHasFixedSize(true);
        // The layout manager is set before getListOfProductsInCart attaches the adapter, so the
        // list can lay out as soon as it has data.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Runs only after every view it toggles has been looked up; calling it earlier would hand
        // null views to the adapter.
        getListOfProductsInCart();


        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes INTENT_ID as 2 for InventoryReview to read.
                startActivity(new Intent(Cart.this, InventoryReview.class).putExtra("INTENT_ID", 2));
            }
        });

        continueShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP removes every activity above an existing HomePage, this cart included,
                // so going home does not stack a second home screen over the cart.
                startActivity(new Intent(Cart.this, HomePage.class)
                        .putExtra("ACTIVITY_ID_TAG", Constants.HOME)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                // Called right after startActivity so the slide-in and fade animations replace the
                // default ones for this switch.
                overridePendingTransition(R.anim.swipe_in_left, R.anim.fade_out);
            }
        });
    }

    /**
     * Public, and it rebuilds the adapter from storage on each call, so a repeat call reflects the
     * cart currently saved.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void getListOfProductsInCart() {

        // Shared preference for saving cart data in SharedPref
        SharedPreference sharedPreference = new SharedPreference();
        // A null result means no saved cart; the non-null branch reads vo.get(0), so it relies on
        // a stored list holding at least one item.
        List<CartVO> vo = sharedPreference.getFavorites(this);

        // Any visibility change made below inside layout is animated rather than applied in one
        // jump.
        TransitionManager.beginDelayedTransition(layout);
        if (vo != null) {
            // Calling business info method for displaying business data to the views
            String businessId = String.valueOf(vo.get(0).getInventoryVO().getBusinessId());
            // Each of these three calls enqueues its own request and returns at once; none waits
            // for another.
            getBusinessInfo(businessId);
            getBusinessAddress(businessId);
            downloadBusinessProfileImage(businessId);
            CartListAdapter mAdapter = new CartListAdapter(this, vo, totalAmount, businesscardView, cardView, continueShopping, recyclerView, noOrdersLayout);
            recyclerView.setAdapter(mAdapter);
            continueShopping.setVisibility(View.GONE);
            noOrdersLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            businesscardView.setVisibility(View.VISIBLE);
            cardView.setVisibility(View.VISIBLE);

        } else {
            // Empty cart: only the continue-shopping button and the no-orders layout stay visible.
            continueShopping.setVisibility(View.VISIBLE);
            noOrdersLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            businesscardView.setVisibility(View.GONE);
            cardView.setVisibility(View.GONE);
        }
    }

    // For displaying Business name in views
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void getBusinessInfo(String businessId) {
        Call<BusinessVO> call;
        // A new service proxy is created for each request from the shared client.
        HttpApi httpApi = ApiInterface.getClient(this).create(HttpApi.class);
        call = httpApi.getBusinessInfo(businessId);
        call.enqueue(new Callback<BusinessVO>() {
            @Override
            public void onResponse(Call<BusinessVO> call, Response<BusinessVO> response) {
                // A non-success status leaves the name unchanged with no message; only a network
                // failure reaches the toast in onFailure. requireNonNull throws if a successful
                // response has no body.
                if (response.isSuccessful()) {
                    BusinessVO businessVO = response.body();
                    businessName.setText((Objects.requireNonNull(businessVO)).getBusinessName());
                }
            }

            @Override
            public void onFailure(Call<BusinessVO> call, Throwable t) {
                Toast.makeText(Cart.this, "Something went wrong !", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // For getting business address from server
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void getBusinessAddress(String businessId) {
        Call<List<UserAddressVO>> call;
        HttpApi httpApi = ApiInterface.getClient(this).create(HttpApi.class);
        call = httpApi.getBusinessAddress(businessId);
        call.enqueue(new Callback<List<UserAddressVO>>() {
            @Override
            public void onResponse(Call<List<UserAddressVO>> call, Response<List<UserAddressVO>> response) {

                // Looked up inside the callback, which Retrofit runs on the main thread on
                // Android, so the view can be changed directly.
                TextView add = findViewById(R.id.business_address_inventory_review);
                if (response.isSuccessful() && !response.body().isEmpty()) {
                    UserAddressVO addressVO = response.body().get(0);
                    // Only the first address is used; for street "Main St", area "North" and city
                    // "Springfield" the text becomes "Main St," then a line break, then "North,
                    // Springfield".
                    String address = addressVO.getStreetName() + ",\n" + addressVO.getArea() + ", " + addressVO.getCity();
                    add.setText(address);
                } else {
                    // Both an error status and an empty list show the fixed failure string.
                    add.setText(R.string.failed_to_load_address);
                }
            }

            @Override
            public void onFailure(Call<List<UserAddressVO>> call, Throwable t) {
                Toast.makeText(Cart.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // To download the business profile image from the server
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void downloadBusinessProfileImage(String businessId) {
        Call<ResponseBody> call;
        HttpApi httpApi = ApiInterface.getClient(this).create(HttpApi.class);
        call = httpApi.downloadBusinessImage(businessId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                RoundedImageView ri = findViewById(R.id.busienss_image_cart);
                if (response.isSuccessful()) {
                    // The whole stream is decoded before the body is closed; decodeStream returns
                    // null when the bytes are not an image, and setImageBitmap(null) then clears
                    // the view.
                    Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    // Closing releases the response's connection; it must come after decoding,
                    // which reads the stream.
                    response.body().close();
                    ri.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, Throwable t) {
                Toast.makeText(Cart.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed so it gets the same exit animation as the back
        // key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Same destination, flags and animation as the continue-shopping button.
        if (item.getItemId() == R.id.continue_shopping) {
            startActivity(new Intent(Cart.this, HomePage.class)
                    .putExtra("ACTIVITY_ID_TAG", Constants.HOME)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            overridePendingTransition(R.anim.swipe_in_left, R.anim.fade_out);
        }
        // Returns true for every item, so no item is passed on to the default handling.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_cart, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed finishes the activity, so it applies to that exit.
        overridePendingTransition(R.anim.swipe_in_left, R.anim.fade_out);
    }
}
