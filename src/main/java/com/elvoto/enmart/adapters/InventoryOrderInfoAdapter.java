/*
 * Lists the lines of one order, each with the product's name and image fetched from the product
 * info service, the line total, a per-unit subtotal, the quantity and an optional discount. The
 * constructor sums the line totals into the given TextView once, so later changes to the list do
 * not update that total. Each bind tags the row with the line's inventory id and starts two
 * separate product info requests, one for the image and one for the name. Each callback writes to
 * the row only if the row's tag still holds that id.
 */
package com.elvoto.enmart.adapters;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvoto.enmart.R;
import com.elvoto.enmart.services.ApiInterface;
import com.elvoto.enmart.services.HttpApi;
import com.enmeds.model.InventoryVO;
import com.enmeds.model.OrderDetailsVO;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InventoryOrderInfoAdapter extends RecyclerView.Adapter<InventoryOrderInfoAdapter.InventoryOrderInfoViewHolder> {

    private Context mCtx;
    /**
     * Kept by reference as passed in; nothing in this adapter changes it.
     */
    private List<OrderDetailsVO> orderDetailsVOS;
    /**
     * Receives the order total, written once by calculateTotalAmount during construction.
     */
    private TextView totalOrderAmountTextView;


    public InventoryOrderInfoAdapter(Context mCtx, List<OrderDetailsVO> orderDetailsVOS, TextView totalOrderAmountTextView) {
        this.mCtx = mCtx;
        this.orderDetailsVOS = orderDetailsVOS;
        this.totalOrderAmountTextView = totalOrderAmountTextView;
        // Runs before any row is bound, and every line's total amount must parse as a number or
        // construction throws.
        calculateTotalAmount();
    }

    @NonNull
    @Override
    public InventoryOrderInfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_my_order_inventory_list_item, parent, false);
        return new InventoryOrderInfoViewHolder(view);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onBindViewHolder(@NonNull InventoryOrderInfoViewHolder holder, int position) {
        OrderDetailsVO orderDetailsVO = orderDetailsVOS.get(position);
        // The unit price is the line total divided by the quantity, then rounded, so total "300"
        // and quantity "4" give "Sub Total \n₹75 X 4". Both strings must parse as numbers.
        String subTotal = "Sub Total \n" + "₹" + holder.calculatePriceForQTY1(Float.parseFloat(orderDetailsVO.getTotalAmount()), Float.parseFloat(orderDetailsVO.getQuantity())) + " X " +
                        orderDetailsVO.getQuantity();
        holder.productSubTotalTxt.setText(subTotal);
        String productDiscount;
        // The line total is shown as stored, without rounding.
        holder.productOfferPriceTxt.setText("₹"+orderDetailsVO.getTotalAmount());
        if (StringUtils.isNotEmpty(orderDetailsVO.getDiscount())) {
            //Show the discount only when the order has one
            holder.productOfferTxt.setVisibility(View.VISIBLE);
            productDiscount = orderDetailsVO.getDiscount() + "% Off";
            holder.productOfferTxt.setText(productDiscount);
        } else {
            holder.productOfferTxt.setVisibility(View.GONE);
        }
        String quantityText = "QTY "+ orderDetailsVO.getQuantity();
        holder.productQuantityTxt.setText(quantityText);
        // The name waits for this line's product; a reused row's late answers are dropped.
        holder.productNameTxt.setText("");
        // The tag is set before the requests start, so both callbacks compare against this bind's
        // id.
        holder.itemView.setTag(String.valueOf(orderDetailsVO.getInventoryId()));
        // Image and name come from two requests for the same product, and each checks the tag on
        // its own.
        holder.callGetProductInfoService(String.valueOf(orderDetailsVO.getInventoryId()));
        holder.getProductName(holder,String.valueOf(orderDetailsVO.getInventoryId()));
    }

    @Override
    public int getItemCount() {
        return orderDetailsVOS.size();
    }

    class InventoryOrderInfoViewHolder extends RecyclerView.ViewHolder{

        TextView productNameTxt, productOfferPriceTxt, productSubTotalTxt, productOfferTxt, productQuantityTxt;
        RoundedImageView productImage;

        InventoryOrderInfoViewHolder(@NonNull View itemView) {
            super(itemView);
            productNameTxt = itemView.findViewById(R.id.product_name_view_inventory_order_info);
            productOfferPriceTxt = itemView.findViewById(R.id.product_total_amount_view_inventory_order_info);
            productSubTotalTxt = itemView.findViewById(R.id.sub_total_view_inventory_order_info);
            productOfferTxt = itemView.findViewById(R.id.product_discount_view_inventory_order_info);
            productQuantityTxt = itemView.findViewById(R.id.product_quantity_view_inventory_order_info);
            productImage = itemView.findViewById(R.id.product_image_view_inventory_order_info);
        }

        @RequiresApi(api = Build.VERSION_CODES.N)
        private void getProductName(final InventoryOrderInfoViewHolder inventoryOrderInfoViewHolder,String inventoryId){
            ApiInterface.getClient(mCtx).create(HttpApi.class).getProductInfo(inventoryId)
                    .enqueue(new Callback<InventoryVO>() {
                        @Override
                        public void onResponse(Call<InventoryVO> call, Response<InventoryVO> response) {
                            if(response.isSuccessful()){
                                InventoryVO inventoryVO = response.body();
                                // A row rebound to another line has a different tag, so this
                                // answer is dropped.
                                if(inventoryVO!=null && inventoryId.equals(inventoryOrderInfoViewHolder.itemView.getTag())){
                                    inventoryOrderInfoViewHolder.productNameTxt.setText(inventoryVO.getProductName());
                                }
                            }
                        }

                        // Failures are ignored, and the name stays empty.
                        @Override
                        public void onFailure(Call<InventoryVO> call, Throwable t) {

                        }
                    });
        }

        @RequiresApi(api = Build.VERSION_CODES.N)
        private void callGetProductInfoService(String inventoryId){
            ApiInterface.getClient(mCtx).create(HttpApi.class).getProductInfo(inventoryId)
                    .enqueue(new Callback<InventoryVO>(){
                        @Override
                        public void onResponse(Call<InventoryVO> call, Response<InventoryVO> response) {
                            if(response.isSuccessful()){
                                InventoryVO inventoryVO = response.body();
                                // Reads the tag of this holder's own itemView, so an answer for a
                                // line the row no longer shows is dropped.
                                if(inventoryVO!=null && inventoryId.equals(itemView.getTag())) {
                                    Glide.with(mCtx).asBitmap().load(inventoryVO.getProductImageURL()).into(productImage);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<InventoryVO> call, Throwable t) {

                        }
                    });
        }

        private int calculatePriceForQTY1(float totalAmount, float quantity){
            // Float division followed by rounding to the nearest whole number, so 100 over 3 gives
            // 33.33, shown as 33.
            return Math.round(totalAmount/quantity);
        }
    }

    /**
     * Each total is rounded to a whole number, so "99.50" counts as 100. For example, "120" and
     * "80" show "₹200".
     */
    private void calculateTotalAmount(){
        int totalCount = 0;
        for (OrderDetailsVO orderDetailsVO : orderDetailsVOS){
            // Each total must parse as a float; a missing or non-numeric amount throws.
            totalCount += Math.round(Float.parseFloat(orderDetailsVO.getTotalAmount()));
        }
        totalOrderAmountTextView.setText("₹"+String.valueOf(totalCount));
    }
}
