/*
 * Feeds a RecyclerView of products, showing each one's name, a price computed from its listed
 * price and discount, a discount label and an image loaded with Glide, plus an optional progress
 * row at the end. Items are appended through add or addAll, and each addition redraws the whole
 * list. addLoadingFooter appends an empty InventoryVO and sets isLoadingAdded so getItemViewType
 * draws the last position as a progress row. removeLoadingFooter clears the flag and removes that
 * last element.
 */
package com.elvoto.enmart.adapters;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvoto.enmart.R;
import com.elvoto.enmart.utils.CalculationUtils;
import com.enmeds.model.InventoryVO;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class InventoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM = 0;
    private static final int LOADING = 1;
    private Context context;
    /**
     * True while the last element of inventoryVOList is the empty placeholder for the progress
     * row.
     */
    private boolean isLoadingAdded = false;
    private int priceList=0;
    //Data
    private List<InventoryVO> inventoryVOList;


    public InventoryListAdapter(Context context) {
        this.context = context;
        this.inventoryVOList = new ArrayList<>();
    }

    /**
     * Returns the live list, with the footer placeholder included while loading.
     */
    public List<InventoryVO> getInventoryVOList(){
        return inventoryVOList;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case ITEM:
                View viewItem = inflater.inflate(R.layout.product_list_item, parent, false);
                viewHolder = new InventoryListAdapter.InventoryViewHolder(viewItem);
                break;
            case LOADING:
                View viewLoading = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new InventoryListAdapter.LoadingVH(viewLoading);
                break;
        }

        return viewHolder;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)){
            case ITEM:
                final InventoryListAdapter.InventoryViewHolder inventoryViewHolder = (InventoryListAdapter.InventoryViewHolder) holder;
                inventoryViewHolder.productName.setText(inventoryVOList.get(position).getProductName());
                CalculationUtils util = new CalculationUtils();
                // The price text must parse as a number; a null or non-numeric price makes
                // parseFloat throw and stops the bind.
                float productPrice = Float.parseFloat(inventoryVOList.get(position).getProductPrice());
                // An empty or missing discount counts as 0, so the call below gets a discount of
                // zero for such a product.
                float productDiscount = StringUtils.isNotEmpty(inventoryVOList.get(position).getProductDiscount()) ? Float.parseFloat(inventoryVOList.get(position).getProductDiscount()) : 0;
                // The int result from CalculationUtils is shown after the rupee sign with no
                // decimals.
                int costPrice = util.calculateDiscount(productPrice ,productDiscount);
                inventoryViewHolder.productPrice.setText("₹" + String.valueOf(costPrice));
                String productDiscountText = inventoryVOList.get(position).getProductDiscount();
                // The price's layout params are changed in place and set back so the new gravity
                // takes effect.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) inventoryViewHolder.productPrice.getLayoutParams();
                // Both branches set visibility and gravity because a recycled row may carry the
                // other state from its previous product. A product with discount "" hides the
                // label and centres the price; one with "15" shows "15% Off" and moves the price
                // to the start.
                if(StringUtils.isEmpty(productDiscountText)){
                    inventoryViewHolder.productDiscount.setVisibility(View.GONE);
                    layoutParams.gravity = Gravity.CENTER;
                    inventoryViewHolder.productPrice.setLayoutParams(layoutParams);
                } else {
                    layoutParams.gravity = Gravity.START;
                    inventoryViewHolder.productPrice.setLayoutParams(layoutParams);
                    inventoryViewHolder.productDiscount.setVisibility(View.VISIBLE);
                    inventoryViewHolder.productDiscount.setText(productDiscountText + "% Off");
                }
                // Glide loads the image URL into the row's image view, replacing any request tied
                // to that view from an earlier bind.
                Glide.with(context).asBitmap().load(inventoryVOList.get(position).getProductImageURL()).into(inventoryViewHolder.productImage);
                break;
            case LOADING:
                break;
        }

    }

    @Override
    public int getItemCount() {
        return inventoryVOList == null ? 0 : inventoryVOList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer, and only while isLoadingAdded is set.
        return (position == inventoryVOList.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    public void addLoadingFooter() {
        // The footer is added even when the list is empty, and then the progress row is the only
        // row.
        isLoadingAdded = true;
        add(new InventoryVO());
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;
        // The last element is taken to be the footer that addLoadingFooter appended.
        int lastPosition = inventoryVOList.size() - 1;
        InventoryVO item = getItem(lastPosition);
        if (item != null) {
            inventoryVOList.remove(lastPosition);
            notifyItemRemoved(lastPosition);
        }
    }

    public void addAll(List<InventoryVO> inventoryVOList){
        for (InventoryVO inventoryVO: inventoryVOList ){
            add(inventoryVO);
        }
    }

    /**
     * Each add redraws the whole list, so addAll notifies once per item.
     */
    public void add(InventoryVO inventoryVO){
        inventoryVOList.add(inventoryVO);
        notifyDataSetChanged();
    }

    public InventoryVO getItem(int position){
        return inventoryVOList.get(position);
    }

    class InventoryViewHolder extends RecyclerView.ViewHolder {
        TextView productName;
        TextView productPrice;
        TextView productDiscount;
        RoundedImageView productImage;

        InventoryViewHolder(View view){
            super(view);

            productImage = view.findViewById(R.id.product_image);
            productName = view.findViewById(R.id.product_name);
            productPrice = view.findViewById(R.id.product_price);
            productDiscount = view.findViewById(R.id.product_discount);
        }


    }
    protected class LoadingVH extends RecyclerView.ViewHolder {

        public LoadingVH(View itemView) {
            super(itemView);
        }
    }
}
