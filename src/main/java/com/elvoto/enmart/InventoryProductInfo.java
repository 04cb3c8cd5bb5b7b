/*
 * Shows one product fetched by the id in the "PRODUCTID" extra, with a quantity stepper, buy-now
 * and add-to-cart actions, a collapsible description and a zoomable full-screen image popup.
 * onCreate wires the views first and then starts the request, and a successful response fills
 * inventoryVO and productImageUrl, which add-to-cart and the popup read later. The quantity field
 * is shared by the stepper buttons and both purchase actions. onWindowFocusChanged stores the
 * image's screen position in p, which anchors the popup.
 */
package com.elvoto.enmart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.transition.TransitionManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.elvoto.enmart.model.CartVO;
import com.elvoto.enmart.services.ApiInterface;
import com.elvoto.enmart.services.HttpApi;
import com.elvoto.enmart.sharedpreference.SharedPreference;
import com.elvoto.enmart.utils.CalculationUtils;
import com.enmeds.model.InventoryVO;
import com.enmeds.model.OrderDetailsVO;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InventoryProductInfo extends AppCompatActivity implements View.OnClickListener {
    /**
     * Stays null when the intent has no extras, and in that case no request is made.
     */
    private String productId;
    /**
     * Kept within 1 to 10 by the increase and decrease handlers.
     */
    private int quantity = 1;
    private LinearLayout descriptionLayout;
    private ConstraintLayout parentLayout;
    private ImageButton descriptionButton;
    /**
     * Null until a successful response arrives.
     */
    private InventoryVO inventoryVO;
    private ImageView productImage;
    private ArrayList<String> arrPackage;
    private String productImageUrl;
    /**
     * Top-left screen position of the product image, recorded on each window focus change.
     */
    private Point p;

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_product_info);
        // Throws if the activity has no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // Views are looked up before the request starts, because the response handler writes into
        // productImage.
        findView();
        final Bundle bundle_intent = getIntent().getExtras();
        if (bundle_intent != null) {
            productId = bundle_intent.getString("PRODUCTID");
            getProductInfo(productId);
        }
    }

    private void findView(){
        productImage = findViewById(R.id.product_image_info);
        arrPackage = new ArrayList<String>();
        parentLayout = findViewById(R.id.description_constraint_layout);
        Button increaseButton = findViewById(R.id.increase_quantity);
        Button decreaseButton = findViewById(R.id.decrease_quantity);
        final Button buyNowButton = findViewById(R.id.buy_now_btn);
        Button addToCartButton = findViewById(R.id.add_to_card_btn);
        descriptionButton = findViewById(R.id.description_expand_btn);
        descriptionLayout = findViewById(R.id.description_layout);
        descriptionButton.setOnClickListener(this);

        productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes p as it is at click time, and showPopup reads its coordinates.
                showPopup(InventoryProductInfo.this, p);
            }
        });

        buyNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quantity is sent as an int, and INTENT_ID 1 is passed along to
                // InventoryReview.
                startActivity(new Intent(InventoryProductInfo.this, InventoryReview.class).putExtra("PRODUCTID", productId).putExtra("QUANTITY",quantity).putExtra("INTENT_ID", 1));
            }
        });

        addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to add until the product has loaded.
                if (inventoryVO == null) return;
                final SharedPreference sharedPreference = new SharedPreference();
                final OrderDetailsVO orderDetailsVO = new OrderDetailsVO();
                // The order details store the quantity as a string.
                orderDetailsVO.setQuantity(String.valueOf(quantity));
                final CartVO cartVO = new CartVO(inventoryVO, orderDetailsVO);

                // addFavorite returns a status string. Only the exact value "BUSINESS DOES NOT
                // EXIST" opens the refresh dialog, and any other string is shown in a snackbar
                // before the cart opens.
                String message = sharedPreference.addFavorite(InventoryProductInfo.this, cartVO);
                if(message.equals("BUSINESS DOES NOT EXIST")) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(InventoryProductInfo.this);
                    builder.setTitle("Refresh your Cart?");
                    builder.setMessage("You are selected different shops, refresh your Cart to continue");
                    builder.setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On OKAY the cart is refreshed with this item and the Cart screen
                            // opens.
                            sharedPreference.refreshCart(InventoryProductInfo.this, cartVO);
                            cartIntent();
                        }
                    });
                    // Declining only dismisses the dialog, leaving the cart unchanged and the Cart
                    // screen closed.
                    builder.setNegativeButton("NO, Thanks", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }else{
                    Snackbar.make(parentLayout, message, Snackbar.LENGTH_SHORT).show();
                    // The Cart screen starts one second after the snackbar is shown.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cartIntent();
                        }
                    }, 1000);
                }
            }
        });

        increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check allows steps up to 10; for example, 9 becomes 10, and any press at 10
                // shows the limit message instead.
                if(quantity<=9) {
                    quantity = quantity + 1;
                    display(quantity);
                }else{
                    Snackbar.make(parentLayout, "10 is maximum", Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press at 1 does nothing, so the quantity never drops below 1.
                if(quantity>1) {

                    quantity = quantity - 1;
                    display(quantity);
                }
            }
        });
    }

    public void cartIntent(){
        final Intent cart = new Intent(InventoryProductInfo.this, Cart.class);
        startActivity(cart);
    }

    @Override
    public void onClick(View v) {
        // Any of the three ids toggles the description, and all other ids fall through with no
        // effect.
        switch (v.getId()) {
            case R.id.description_expand_btn:
            case R.id.product_description_drop_down_info:
            case R.id.description_frame_layout:
                if (descriptionLayout.getVisibility() == View.VISIBLE) {
                    // Starting the transition before the visibility change animates the layout
                    // change, and the arrow icon flips to match the new state.
                    TransitionManager.beginDelayedTransition(parentLayout);
                    descriptionLayout.setVisibility(View.GONE);
                    descriptionButton.setBackgroundResource(R.drawable.ic_arrow_drop_down);
                } else {
                    TransitionManager.beginDelayedTransition(parentLayout);
                    descriptionLayout.setVisibility(View.VISIBLE);
                    descriptionButton.setBackgroundResource(R.drawable.ic_arrow_drop_up);
                }
        }
    }

    /**
     * Looks the text view up on every call and shows the given number.
     */
    private void display(int number) {
        TextView quantityTextView = findViewById(
                R.id.quantity_textview);
        quantityTextView.setText(String.valueOf(number));
    }

    /**
     * Runs on every focus change, gained or lost, and replaces p with the image's current screen
     * coordinates.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        int[] location = new int[2];
        ImageView imageView = findViewById(R.id.product_image_info);
        imageView.getLocationOnScreen(location);
        p = new Point();
        p.x = location[0];
        p.y = location[1];
    }

    private void showPopup(final Activity context, Point p) {
        int popupWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int popupHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        LinearLayout viewGroup = context.findViewById(R.id.inventory_pop_up_layout);
        LayoutInflater layoutInflater = (LayoutInflater) Objects.requireNonNull(context
                .getSystemService(LAYOUT_INFLATER_SERVICE));
        @SuppressLint("InflateParams") View popupLayout = layoutInflater.inflate(R.layout.inventory_product_popup, viewGroup);
        final PopupWindow popup = new PopupWindow(context);
        PhotoView imageView = popupLayout.findViewById(R.id.product_imageView_popUp);
        // Loads the URL saved from the response, which is still null if the product has not
        // loaded.
        Glide.with(getApplication()).load(productImageUrl).into(imageView);
        // The attacher is placed on the popup's PhotoView, and update is called after the image
        // load has been requested.
        PhotoViewAttacher pAttacher = new PhotoViewAttacher(imageView);
        pAttacher.update();
        popup.setContentView(popupLayout);
        popup.setWidth(popupWidth);
        popup.setHeight(popupHeight);
        popup.setFocusable(true);
        int OFFSET_X = 30;
        int OFFSET_Y = 30;
        Drawable d = new BitmapDrawable();
        popup.setBackgroundDrawable(d);
        // The popup fills the parent and is placed 30 px right of and below the image's recorded
        // corner; for example, p = (40, 200) places it at (70, 230).
        popup.showAtLocation(parentLayout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void getProductInfo(String id){
        final HttpApi httpApi = ApiInterface.getClient(this).create(HttpApi.class);
        httpApi.getProductInfo(id).enqueue(new Callback<InventoryVO>() {
            @Override
            public void onResponse(Call<InventoryVO> call, Response<InventoryVO> response) {
                // The screen may have been left before the product arrived.
                if (isDestroyed()) return;
                final TextView productName = findViewById(R.id.product_name_info);
                final TextView productLabel = findViewById(R.id.product_label_info);
                final TextView productFinalPrice = findViewById(R.id.product_price_info);
                final TextView productDiscount = findViewById(R.id.product_discount_info);
                TextView productPrice = findViewById(R.id.product_actual_price_info);
                TextView productDescription = findViewById(R.id.product_description_info);

                // The view named productFinalPrice is struck through. In the discount branch it
                // holds the undiscounted price, while productPrice shows the computed one.
                productFinalPrice.setPaintFlags(productFinalPrice.getPaintFlags() |
                        Paint.STRIKE_THRU_TEXT_FLAG);
                if(response.isSuccessful()){
                    inventoryVO = response.body();
                    // Throws if a successful response has no body.
                    productImageUrl = Objects.requireNonNull(inventoryVO).getProductImageURL();
                    Glide.with(InventoryProductInfo.this).asBitmap().load(inventoryVO.getProductImageURL()).into(productImage);
                    productName.setText(Objects.requireNonNull(inventoryVO).getProductName());
                    Objects.requireNonNull(getSupportActionBar()).setTitle(inventoryVO.getProductName());
                    productLabel.setText(inventoryVO.getProductLabel());
                    // Both strings are parsed with Float.parseFloat, which throws on non-numeric
                    // text, and the discounted value comes from
                    // CalculationUtils.calculateDiscount.
                    if(StringUtils.isNotEmpty(inventoryVO.getProductDiscount())) {
                        productDiscount.setText(inventoryVO.getProductDiscount()+"% Off");
                        float price = Float.parseFloat(inventoryVO.getProductPrice());
                        float discount = Float.parseFloat(inventoryVO.getProductDiscount());
                        CalculationUtils calculationUtils = new CalculationUtils();
                        productPrice.setText("₹"+String.valueOf(calculationUtils.calculateDiscount(price, discount)));
                        productFinalPrice.setText("₹"+inventoryVO.getProductPrice());
                    } else {
                        // Without a discount, the percentage and struck price are hidden, and
                        // productPrice shows the plain price.
                        productDiscount.setVisibility(View.GONE);
                        productFinalPrice.setVisibility(View.GONE);
                        productPrice.setText("₹"+inventoryVO.getProductPrice());
                    }
                    productDescription.setText(inventoryVO.getProductDescription());
                }
            }
            @Override
            public void onFailure(Call<InventoryVO> call, Throwable t) {
                // Only a toast is shown, and the views keep their layout defaults.
                Toast.makeText(InventoryProductInfo.this,"Something went Wrong !",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //respond to menu item selection
        if (id == android.R.id.home) {
            // The up arrow behaves like the system back button.
            onBackPressed();
        }
        if(id == R.id.action_cart){
            Intent cart = new Intent(InventoryProductInfo.this, Cart.class);
            startActivity(cart);
        }
        // Returns true for every item, including ones not matched above.
        return true;
    }
}
