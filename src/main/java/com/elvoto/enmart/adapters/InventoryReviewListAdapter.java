/*
 * Shows the cart items under review as a list and keeps a set of passed-in summary TextViews
 * (total, item count, savings, delivery status) in step with them. The constructor computes the
 * starting totals once from every cart entry. After that, each row's plus and minus buttons move
 * the running totals by one unit's price instead of recomputing the whole cart. Per-row prices and
 * quantity live on the view holder, while the totals and the last changed quantity are adapter
 * fields shared by all rows. When intentCode is 2, each quantity change is also written back
 * through SharedPreference, keyed by inventory id.
 */
package com.elvoto.enmart.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.elvoto.enmart.R;
import com.elvoto.enmart.model.CartVO;
import com.elvoto.enmart.sharedpreference.SharedPreference;
import com.elvoto.enmart.utils.CalculationUtils;
import com.enmeds.model.InventoryVO;
import com.enmeds.model.OrderDetailsVO;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class InventoryReviewListAdapter extends RecyclerView.Adapter<InventoryReviewListAdapter.InventoryReviewViewHolder> {


    /**
     * Cart entries in display order; the list's size drives both the row count and the item label.
     */
    private List<CartVO> cartVOS;
    private TextView deliveryCharge;
    private TextView deliveryChargeBottom;
    private TextView totalAmountTextView;
    private TextView totalItems;
    private TextView totalAmountPriceDetailsTxt;
    private TextView discountTextView;
    /**
     * Discounted cart total, set by calculateTotalCartPrice and then moved up or down by one
     * unit's discounted price per button click.
     */
    private int totalActualCartPrice = 0;
    /**
     * Sum of rounded list price times quantity, used to derive the starting savings.
     */
    private int totalWithOutOffer =0;
    /**
     * Scratch value for the entry being summed in calculateTotalCartPrice.
     */
    private int  actualPrice = 0;
    /**
     * Savings shown to the user: the list total minus the discounted total, then adjusted on each
     * click by a row's per-unit saving.
     */
    private int totalSaving = 0;
    /**
     * Net count of increments minus decrements across all rows, starting from the value passed in.
     */
    private int quantityActivity;
    /**
     * Quantity of the row bound or changed most recently, not a cart-wide total.
     */
    private int quantity = 1;
    /**
     * Only the value 2 enables writing quantity changes to SharedPreference.
     */
    private int intentCode = 0;

    private Context mCtx;
    private SharedPreference sharedPreference;


    /**
     * The summary TextViews must already be non-null, because the constructor fills them at once
     * through calculateTotalCartPrice.
     */
    public InventoryReviewListAdapter(Context mCtx, List<CartVO> cartVOS, TextView totalAmountTextView, TextView totalAmountPriceDetailsTxt,  TextView totalItems,  TextView discountTextView, TextView deliveryCharge, TextView deliveryChargeBottom, int quantityActivity, int intentCode) {
        this.totalAmountTextView =  totalAmountTextView;
        this.totalAmountPriceDetailsTxt = totalAmountPriceDetailsTxt;
        this.totalItems = totalItems;
        this.discountTextView = discountTextView;
        this.quantityActivity = quantityActivity;
        this.deliveryChargeBottom = deliveryChargeBottom;
        this.deliveryCharge = deliveryCharge;
        this.mCtx = mCtx;
        this.cartVOS = cartVOS;
        this.intentCode = intentCode;
        this.sharedPreference = new SharedPreference();
        calculateTotalCartPrice();

    }

    /**
     * Returns the quantity of the most recently bound or clicked row, so with several rows the
     * value depends on scroll and click order.
     */
    public int getQuantity() {
        return quantity;
    }



    @NonNull
    @Override
    public InventoryReviewViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.inventory_product_review_list, viewGroup, false);
        return new InventoryReviewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InventoryReviewListAdapter.InventoryReviewViewHolder holder, int i) {

        InventoryVO inventoryVO = null;
        float productPrice;
        float productDiscount;
        CartVO cartVO = cartVOS.get(i);

        if (cartVO != null) {
            OrderDetailsVO orderDetailsVO = cartVO.getOrderDetailsVO();
            inventoryVO = cartVO.getInventoryVO();


            if (inventoryVO != null) {
                    holder.productName.setText(inventoryVO.getProductName());
                    holder.productDiscount.setText(inventoryVO.getProductDiscount() + "% Off");
                    // Quantity goes through Integer.parseInt, so a value like "12.5" throws
                    // NumberFormatException; the list price is rounded to a whole number. A
                    // non-null inventoryVO also requires a non-null orderDetailsVO.
                    holder.quantity = Integer.parseInt(orderDetailsVO.getQuantity());
                    // Records this row as the latest quantity for getQuantity, so binding a row
                    // while scrolling also changes that value.
                    quantity = holder.quantity;
                    holder.quantityTxtview.setText(String.valueOf(holder.quantity));
                    // List unit price rounded to a whole number, e.g. "99.6" becomes 100; used for
                    // the struck-through price and the per-unit saving.
                    holder.price = Math.round(Float.parseFloat(inventoryVO.getProductPrice()));

                    productPrice = Float.parseFloat(inventoryVO.getProductPrice());
                    productDiscount = 0.0f;
                    // With no discount, the rate is 0 and both the discount label and the
                    // struck-through list price are hidden; a discount shows them again on a
                    // reused row.
                    if (StringUtils.isNotEmpty(inventoryVO.getProductDiscount())) {
                        productDiscount = Float.parseFloat(inventoryVO.getProductDiscount());
                        holder.productDiscount.setVisibility(View.VISIBLE);
                        holder.productPrice.setVisibility(View.VISIBLE);
                    }
                    else {
                        holder.productDiscount.setVisibility(View.GONE);
                        holder.productPrice.setVisibility(View.GONE);
                    }

                    CalculationUtils calculationUtils = new CalculationUtils();
                    // If calculateDiscount returns 90 for a list price of 100, the per-unit saving
                    // is 10, and a quantity of 2 shows a subtotal of 180 over a struck-through
                    // 200.
                    holder.actualPrice = calculationUtils.calculateDiscount(productPrice, productDiscount);
                    holder.productSaving = holder.price - holder.actualPrice;
                    holder.productActualPrice.setText("Subtotal \u20B9" + String.valueOf(holder.actualPrice * holder.quantity));
                    holder.productPrice.setText("\u20B9" + String.valueOf(holder.price * holder.quantity));
                    // Glide loads the image asynchronously into the row's image view, tied to the
                    // adapter's context.
                    Glide.with(mCtx).asBitmap().load(inventoryVO.getProductImageURL()).into(holder.productImage);

            }
            else {
                Toast.makeText(mCtx, "No orders", Toast.LENGTH_SHORT).show();
            }
        }

        // Captured for the click listeners below; it stays null when the cart entry or its
        // inventory is null, and then no SharedPreference update is made.
        final InventoryVO finalInventoryVO = inventoryVO;

        // Listeners are reattached on every bind, so a reused holder acts on the entry it now
        // shows; they read the holder's fields at click time.
        holder.quantityIncrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Caps a row at 10; pressing plus at 10 only shows a toast.
                if (holder.quantity < 10) {
                    holder.quantity++;
                    quantityActivity++;
                    int price = holder.actualPrice * holder.quantity;
                    holder.quantityTxtview.setText(String.valueOf(holder.quantity));
                    holder.productPrice.setText("\u20B9" + String.valueOf(holder.price * holder.quantity));
                    holder.productActualPrice.setText("Subtotal \u20B9" + String.valueOf(price));

                    // Adds one discounted unit instead of recomputing, so the totals match the
                    // rows only while they grow from the values calculateTotalCartPrice set for
                    // this same list.
                    totalActualCartPrice += holder.actualPrice;
                    totalAmountTextView.setText("\u20B9 " + String.valueOf(totalActualCartPrice));
                    totalAmountPriceDetailsTxt.setText("\u20B9 " + String.valueOf(totalActualCartPrice));

                    // Delivery is free at 250 or more: a total of 240 plus a unit of 20 gives 260
                    // and switches both labels to Free Delivery.
                    if (totalActualCartPrice < 250) {
                        deliveryCharge.setText("Applicable");
                        deliveryChargeBottom.setText("Delivery charge Applicable");
                    }
                    else {
                        deliveryCharge.setText("Free Delivery");
                        deliveryChargeBottom.setText("Free Delivery");
                    }

                    totalSaving += holder.productSaving;
                    String message = "You will save \u20B9" + String.valueOf(totalSaving) + " on this order";
                    discountTextView.setText(message);
                    quantity = holder.quantity;
                    // Persists the new quantity only in the intentCode 2 flow and only when the
                    // row had inventory data.
                    if (finalInventoryVO != null && intentCode == 2) {
                        sharedPreference.updateQuantity(String.valueOf(finalInventoryVO.getInventoryId()), String.valueOf(holder.quantity), mCtx);
                    }
                }
                else {
                    Toast.makeText(mCtx, "10 is maximum", Toast.LENGTH_SHORT).show();
                }
            }
        });


        holder.quantityDecrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floor is 1; pressing minus at 1 does nothing and shows no message.
                if (holder.quantity > 1) {
                    holder.quantity--;
                    quantityActivity--;
                    int price = holder.actualPrice * holder.quantity;

                    holder.quantityTxtview.setText(String.valueOf(holder.quantity));
                    holder.productPrice.setText("\u20B9" + String.valueOf(holder.price * holder.quantity));
                    holder.productActualPrice.setText("Subtotal \u20B9" + String.valueOf(price));

                    // Mirrors the increase path: takes off one discounted unit and one unit's
                    // saving, then checks the 250 threshold again.
                    totalActualCartPrice -= holder.actualPrice;
                    totalAmountTextView.setText("\u20B9 " + String.valueOf(totalActualCartPrice));
                    totalAmountPriceDetailsTxt.setText("\u20B9 " + String.valueOf(totalActualCartPrice));
                    if (totalActualCartPrice < 250) {
                        deliveryCharge.setText("Applicable");
                        deliveryChargeBottom.setText("Delivery charge Applicable");
                    }
                    else {
                        deliveryCharge.setText("Free Delivery");
                        deliveryChargeBottom.setText("Free Delivery");
                    }


                    totalSaving -= holder.productSaving;
                    String message = "You will save \u20B9" + String.valueOf(totalSaving) + " on this order";
                    discountTextView.setText(message);
                    quantity = holder.quantity;
                    if (finalInventoryVO != null && intentCode == 2) {
                        sharedPreference.updateQuantity(String.valueOf(finalInventoryVO.getInventoryId()), String.valueOf(holder.quantity), mCtx);

                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return cartVOS.size();
    }

    /**
     * Caches the row's views plus the numbers the click handlers need: rounded list price,
     * discounted unit price, current quantity and per-unit saving.
     */
    class InventoryReviewViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView productImage;
        private TextView productName;
        private TextView productDiscount;
        private TextView productActualPrice;
        private TextView productPrice;
        private TextView quantityTxtview;
        private Button quantityIncrease;
        private Button quantityDecrease;
        int price;
        int actualPrice;
        int quantity;
        int productSaving;


        InventoryReviewViewHolder(View itemView) {
            super(itemView);
            productImage = itemView.findViewById(R.id.product_image_cart_list);
            productName = itemView.findViewById(R.id.product_name);
            productDiscount = itemView.findViewById(R.id.product_discount);
            productActualPrice = itemView.findViewById(R.id.product_actual_price);
            productPrice = itemView.findViewById(R.id.product_price);
            quantityTxtview = itemView.findViewById(R.id.quantity_textview);
            quantityIncrease = itemView.findViewById(R.id.increase_quantity);
            quantityDecrease = itemView.findViewById(R.id.decrease_quantity);
            // Strikes through the list price once per holder; the paint flag stays set across
            // rebinds.
            productPrice.setPaintFlags(productPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


        }
    }

    /**
     * Recomputes the discounted total from scratch, then fills every summary view. Each non-null
     * entry must carry inventory and order details with a numeric price and quantity, or a parse
     * or null error propagates out of the constructor. Null entries are skipped in the sums but
     * still counted by size.
     */
    private void calculateTotalCartPrice() {
        int size;
        String productItemQuantity;
        totalActualCartPrice = 0;
        for (CartVO cartVO : cartVOS) {
            if (cartVO != null) {
                OrderDetailsVO orderDetailsVO = cartVO.getOrderDetailsVO();
                InventoryVO inventoryVO = cartVO.getInventoryVO();
                float productPrice = Float.parseFloat(inventoryVO.getProductPrice());
                float productDiscount = 0.0f;
                if (StringUtils.isNotEmpty(inventoryVO.getProductDiscount())) {
                    productDiscount = Float.parseFloat(inventoryVO.getProductDiscount());
                }
                CalculationUtils calculationUtils = new CalculationUtils();
                actualPrice = calculationUtils.calculateDiscount(productPrice, productDiscount);
                actualPrice = actualPrice*Integer.parseInt(orderDetailsVO.getQuantity());
                // The list-price total uses the rounded unit price, as holder.price does, so the
                // per-row savings used in the click handlers agree with this starting saving.
                totalWithOutOffer+= (Math.round(productPrice)*Integer.parseInt(orderDetailsVO.getQuantity()));
                totalActualCartPrice += actualPrice;
            }
        }
        size = cartVOS.size();

        // Counts entries, not units: one entry gives "(1 Item)" and three give "(3 Items)",
        // whatever their quantities.
        if (size == 1 ) {
            productItemQuantity = "(" + String.valueOf(size)+" Item"+")";
        }
        else {
            productItemQuantity = "(" + String.valueOf(size)+" Items"+")";
        }
        totalItems.setText(String.valueOf(productItemQuantity));
        totalSaving = totalWithOutOffer - totalActualCartPrice;

        totalAmountTextView.setText("\u20B9 "+String.valueOf(totalActualCartPrice));
        totalAmountPriceDetailsTxt.setText("\u20B9 "+String.valueOf(totalActualCartPrice));
        discountTextView.setText("You will save \u20B9"+String.valueOf(totalSaving)+" on this order");
        // Hides the savings line when no product in the cart is discounted.
        if (totalSaving==0) {
            discountTextView.setVisibility(View.GONE);
        }
        // Same 250 threshold as in the click handlers.
        if (totalActualCartPrice<250) {
            deliveryCharge.setText("Applicable");
            deliveryChargeBottom.setText("Delivery charge Applicable");
        }
        else {
            deliveryCharge.setText("Free Delivery");
            deliveryChargeBottom.setText("Free Delivery");
        }


    }

}
