/*
 * Shows each cart entry with its discounted unit price from CalculationUtils, a subtotal, a
 * struck-through list price and an image fetched by inventory id. totalCartPrice is fully
 * recomputed in the constructor and after a removal, and is adjusted by one discounted unit price
 * on each quantity click. Removal deletes the product from SharedPreference, reloads the whole
 * list from there, and switches the screen to its empty state when nothing is returned. The
 * holders and the adapter share constraintLayout, which each new holder overwrites, and it anchors
 * the Snackbar and the removal transition.
 */
package com.elvoto.enmart.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.elvoto.enmart.R;
import com.elvoto.enmart.model.CartVO;
import com.elvoto.enmart.services.ApiInterface;
import com.elvoto.enmart.services.HttpApi;
import com.elvoto.enmart.sharedpreference.SharedPreference;
import com.elvoto.enmart.utils.CalculationUtils;
import com.enmeds.model.InventoryVO;
import com.enmeds.model.OrderDetailsVO;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Binds cart entries and keeps a running total in totalAmountTextView. The quantity buttons change
 * the total, and each quantity change is saved through SharedPreference and in the row's entry.
 */
public class CartListAdapter extends RecyclerView.Adapter<CartListAdapter.CartListViewHolder> {

    private Context mCtx;
    private List<CartVO> cartVOS;
    /**
     * Assigned in CartListViewHolder's constructor, so it holds the layout of the most recently
     * created holder and is null before any holder exists.
     */
    private ConstraintLayout constraintLayout;
    private TextView totalAmountTextView;
    /**
     * Sum over entries of whole-number discounted unit price times quantity, in rupees.
     */
    private int totalCartPrice = 0;
    private CardView cardView;
    private CardView businessCardView;
    private Button continueBtn;
    private LinearLayout noOrderLayout;
    private RecyclerView recyclerView;
    private SharedPreference sharedPreference;

    public CartListAdapter(Context mCtx, List<CartVO> cartVOS, TextView totalAmount, CardView businessCardView, CardView cardView, Button continueBtn, RecyclerView recyclerView, LinearLayout noOrderLayout) {
        this.mCtx = mCtx;
        this.cartVOS = cartVOS;
        this.totalAmountTextView = totalAmount;
        this.businessCardView = businessCardView;
        this.cardView = cardView;
        this.continueBtn = continueBtn;
        this.noOrderLayout = noOrderLayout;
        this.recyclerView = recyclerView;
        sharedPreference = new SharedPreference();
        // Needs cartVOS and totalAmountTextView already set, because it iterates the list and
        // writes the total text.
        calculateTotalCartPrice();
    }

    @NonNull
    @Override
    public CartListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.cart_list_item_view, viewGroup, false);
        return new CartListViewHolder(view);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onBindViewHolder(@NonNull CartListViewHolder cartListViewHolder, int i) {
        CartVO cartVO = this.cartVOS.get(i);
        InventoryVO inventoryVO = null;
        // For a null entry binding is skipped, but the click listeners below are still attached
        // with a null inventory.
        if (cartVO != null) {
            OrderDetailsVO orderDetailsVO = cartVO.getOrderDetailsVO();
            inventoryVO = cartVO.getInventoryVO();
            // An entry without inventory switches the screen to the empty-cart layout.
            if (inventoryVO != null) {
                cartListViewHolder.productName.setText(inventoryVO.getProductName());
                cartListViewHolder.productDiscount.setText(inventoryVO.getProductDiscount() + "% Off");
                // Quantity is parsed as an int, so text that is not an integer throws
                // NumberFormatException here. The list price is rounded to a whole number.
                cartListViewHolder.quantity = Integer.parseInt(orderDetailsVO.getQuantity());

                cartListViewHolder.quantityTxtview.setText(String.valueOf(cartListViewHolder.quantity));
                // For example "99.6" becomes 100 here, while the next line keeps 99.6 for the
                // discount calculation.
                cartListViewHolder.price = Math.round(Float.parseFloat(inventoryVO.getProductPrice()));
                float price = Float.parseFloat((inventoryVO.getProductPrice()));
                float productDiscount = 0;
                // An empty or null discount counts as 0%. It also hides the discount label and the
                // struck-through original price, which a discount shows again on a reused row.
                if (StringUtils.isNotEmpty(inventoryVO.getProductDiscount())) {
                    productDiscount = Float.parseFloat(inventoryVO.getProductDiscount());
                    cartListViewHolder.productDiscount.setVisibility(View.VISIBLE);
                    cartListViewHolder.productPrice.setVisibility(View.VISIBLE);
                } else {
                    cartListViewHolder.productDiscount.setVisibility(View.GONE);
                    cartListViewHolder.productPrice.setVisibility(View.GONE);
                }

                // Whole-number discounted unit price; each quantity click uses it to adjust the
                // total.
                cartListViewHolder.actualPrice = new CalculationUtils().calculateDiscount(price, productDiscount);
                // Subtotal is unit price times quantity, so a unit price of 90 with quantity 3
                // shows 270.
                cartListViewHolder.productActualPrice.setText("Subtotal " + '\u20B9' + String.valueOf(cartListViewHolder.actualPrice * cartListViewHolder.quantity));
                cartListViewHolder.productPrice.setText(('\u20B9' + " ") + String.valueOf(cartListViewHolder.price * cartListViewHolder.quantity));
                // Fetches the product's details only to load its image into this row.
                cartListViewHolder.getProductInfo(String.valueOf(inventoryVO.getInventoryId()), cartListViewHolder);
            } else {
                noOrderLayout.setVisibility(View.VISIBLE);
                continueBtn.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

        }

        // A final copy lets the anonymous listeners capture the entry's inventory.
        InventoryVO finalInventoryVO = inventoryVO;
        cartListViewHolder.quantityIncrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Quantity is capped at 10. Each step adds one discounted unit price to the total,
                // so a total of 500 with a unit price of 90 becomes 590.
                if (cartListViewHolder.quantity < 10) {
                    cartListViewHolder.quantity++;
                    int actualPrice = (cartListViewHolder.actualPrice * cartListViewHolder.quantity);
                    cartListViewHolder.quantityTxtview.setText(String.valueOf(cartListViewHolder.quantity));
                    cartListViewHolder.productPrice.setText('\u20B9' + String.valueOf(cartListViewHolder.price * cartListViewHolder.quantity));
                    cartListViewHolder.productActualPrice.setText("Subtotal " + '\u20B9' + String.valueOf(actualPrice));
                    totalCartPrice = totalCartPrice + cartListViewHolder.actualPrice;
                    totalAmountTextView.setText("Total: " + '\u20B9' + String.valueOf(totalCartPrice));
                    if (finalInventoryVO != null) {
                        // Saves the new quantity under the inventory id and updates the in-memory
                        // entry, so a later full recalculation sees it.
                        sharedPreference.updateQuantity(String.valueOf(finalInventoryVO.getInventoryId()), String.valueOf(cartListViewHolder.quantity), mCtx);
                        cartVO.getOrderDetailsVO().setQuantity(String.valueOf(cartListViewHolder.quantity));
                    }
                } else {
                    // The Snackbar is anchored to the most recently created holder's layout.
                    Snackbar.make(constraintLayout, "10 is maximum", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        cartListViewHolder.quantityDecrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Quantity cannot fall below 1; at 1 the click does nothing and shows no message.
                if (cartListViewHolder.quantity > 1) {
                    cartListViewHolder.quantity--;
                    int actualPrice = cartListViewHolder.actualPrice * cartListViewHolder.quantity;
                    cartListViewHolder.quantityTxtview.setText(String.valueOf(cartListViewHolder.quantity));
                    cartListViewHolder.productPrice.setText('\u20B9' + String.valueOf(cartListViewHolder.price * cartListViewHolder.quantity));
                    cartListViewHolder.productActualPrice.setText("Subtotal " + '\u20B9' + String.valueOf(actualPrice));
                    // Subtracts one discounted unit price, the reverse of the increase handler.
                    totalCartPrice = totalCartPrice - cartListViewHolder.actualPrice;
                    totalAmountTextView.setText("Total: " + '\u20B9' + String.valueOf(totalCartPrice));
                    if (finalInventoryVO != null) {
                        sharedPreference.updateQuantity(String.valueOf(finalInventoryVO.getInventoryId()), String.valueOf(cartListViewHolder.quantity), mCtx);
                        cartVO.getOrderDetailsVO().setQuantity(String.valueOf(cartListViewHolder.quantity));
                    }
                }
            }
        });

        cartListViewHolder.productRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (finalInventoryVO != null) {
                    sharedPreference.removeProduct(String.valueOf(finalInventoryVO.getInventoryId()), mCtx);
                    // The list is replaced by a fresh read from SharedPreference rather than
                    // edited in place.
                    cartVOS = sharedPreference.getFavorites(mCtx);
                    TransitionManager.beginDelayedTransition(constraintLayout);

                    // A null read means there is no stored cart, so both cards are hidden and an
                    // empty list makes getItemCount return 0.
                    if (cartVOS == null) {
                        noOrderLayout.setVisibility(View.VISIBLE);
                        continueBtn.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        businessCardView.setVisibility(View.GONE);
                        cardView.setVisibility(View.GONE);
                        cartVOS = new ArrayList<>();
                    } else {
                        calculateTotalCartPrice();
                        noOrderLayout.setVisibility(View.GONE);
                        continueBtn.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    // The whole list is rebound because cartVOS was replaced, not just the removed
                    // row.
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Rebuilds the total from scratch. For example 90 × 2 plus 50 × 1 gives 230. Null entries are
     * skipped, but a non-null entry must carry inventory and order details, and its price,
     * discount and quantity must parse as numbers.
     */
    private void calculateTotalCartPrice() {
        totalCartPrice = 0;

        for (CartVO cartVO : cartVOS) {
            if (cartVO != null) {
                OrderDetailsVO orderDetailsVO = cartVO.getOrderDetailsVO();
                InventoryVO inventoryVO = cartVO.getInventoryVO();

                float price = Float.parseFloat((inventoryVO.getProductPrice()));
                float productDiscount = 0;
                if (StringUtils.isNotEmpty(inventoryVO.getProductDiscount())) {
                    productDiscount = Float.parseFloat(inventoryVO.getProductDiscount());

                }
                int actualPrice = new CalculationUtils().calculateDiscount(price, productDiscount);
                totalCartPrice = totalCartPrice + (actualPrice * Integer.parseInt(orderDetailsVO.getQuantity()));
            }
        }
        totalAmountTextView.setText("Total: " + '\u20B9' + " " + String.valueOf(totalCartPrice));

    }


    @Override
    public int getItemCount() {
        // Counts the current list, which is replaced after a removal.
        return cartVOS.size();
    }

    public class CartListViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView productImage;
        TextView productName;
        TextView productDiscount;
        TextView productActualPrice;
        TextView productPrice, quantityTxtview;
        Button quantityIncrease, quantityDecrease, productRemove;
        /**
         * Per-row state read by the row's click listeners; quantity changes on each click, while
         * price (rounded list price) and actualPrice (discounted) are fixed at bind time.
         */
        int quantity;
        int price;
        int actualPrice;
        /**
         * Filled only when getProductInfo gets a successful response.
         */
        InventoryVO inventoryVO;

        public CartListViewHolder(@NonNull View itemView) {
            super(itemView);
            productImage = itemView.findViewById(R.id.product_image_cart_list);
            productName = itemView.findViewById(R.id.product_name);
            productDiscount = itemView.findViewById(R.id.product_discount);
            productActualPrice = itemView.findViewById(R.id.product_actual_price);
            productPrice = itemView.findViewById(R.id.product_price);
            quantityTxtview = itemView.findViewById(R.id.quantity_textview);

            productRemove = itemView.findViewById(R.id.product_remove_btn);
            quantityIncrease = itemView.findViewById(R.id.increase_quantity);
            quantityDecrease = itemView.findViewById(R.id.decrease_quantity);

            // Writes the adapter-wide field, replacing the layout stored by any earlier holder.
            constraintLayout = itemView.findViewById(R.id.constraint_layout);
            // Strikes through the list price so it reads as the original price before the
            // discount.
            productPrice.setPaintFlags(productPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        }

        @RequiresApi(api = Build.VERSION_CODES.N)
        private void getProductInfo(String productID, final CartListViewHolder cartListViewHolder) {
            // Retrofit runs the request asynchronously; on Android its callbacks arrive on the
            // main thread, so Glide can be started directly there.
            HttpApi apiInterface = ApiInterface.getClient(mCtx).create(HttpApi.class);
            Call<InventoryVO> call = apiInterface.getProductInfo(productID);
            call.enqueue(new Callback<InventoryVO>() {
                @Override
                public void onResponse(Call<InventoryVO> call, Response<InventoryVO> response) {
                    // A response that is not successful is ignored without any message, and the
                    // row keeps no image.
                    if (response.isSuccessful()) {
                        cartListViewHolder.inventoryVO = response.body();
                        Glide.with(mCtx)
                                .asBitmap()
                                .load(cartListViewHolder.inventoryVO.getProductImageURL())
                                .into(cartListViewHolder.productImage);
                    }
                }

                @Override
                public void onFailure(Call<InventoryVO> call, Throwable t) {
                    // Only network or conversion failures reach this toast.
                    Toast.makeText(mCtx, "Something went Wrong !", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }
}
