/*
 * Feeds a home screen RecyclerView of products, showing each one's name, its price text as stored,
 * an optional discount label and a Glide-loaded image, plus a progress row at the end while more
 * items load. Items are appended through add or addAll, and refreshList swaps in a fresh empty
 * list. The footer is an empty InventoryVO appended by addLoadingFooter. isLoadingAdded tells
 * getItemViewType to draw the last position as progress until removeLoadingFooter takes it off.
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
import com.enmeds.model.InventoryVO;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class InventoryListAdapterHomeScreen extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM = 0;
    private static final int LOADING = 1;
    private Context context;
    /**
     * True while the last element of inventoryVOList is the footer placeholder.
     */
    private boolean isLoadingAdded = false;
    //Data
    private List<InventoryVO> inventoryVOList;


    public InventoryListAdapterHomeScreen(Context context) {
        this.context = context;
        this.inventoryVOList = new ArrayList<>();
    }

    /**
     * Returns the live list. refreshList replaces it, so a list fetched earlier stops tracking the
     * adapter.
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
                viewHolder = new InventoryViewHolder(viewItem);
                break;
            case LOADING:
                View viewLoading = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new LoadingVH(viewLoading);
                break;
        }

        return viewHolder;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)){
            case ITEM:
                final InventoryViewHolder inventoryViewHolder = (InventoryViewHolder) holder;
                final InventoryVO inventoryVO = inventoryVOList.get(position);
                // A null element leaves the row showing whatever it was last bound to.
                if(inventoryVO!=null) {
                    inventoryViewHolder.productName.setText(inventoryVO.getProductName());
                    // The price string is shown unchanged with the rupee sign after it, so "250"
                    // reads "250 ₹", and no discount is applied to it.
                    inventoryViewHolder.productPrice.setText(inventoryVO.getProductPrice() + " ₹");
                    // Visibility is set in both branches because recycled rows keep the previous
                    // product's state. Discount "10" shows "10 % Off".
                    if (StringUtils.isNotEmpty(inventoryVO.getProductDiscount())) {
                        inventoryViewHolder.productDiscount.setVisibility(View.VISIBLE);
                        inventoryViewHolder.productDiscount.setText(inventoryVO.getProductDiscount() + " % Off");
                    } else {
                        inventoryViewHolder.productDiscount.setVisibility(View.GONE);
                    }
                    Glide.with(context).asBitmap().load(inventoryVO.getProductImageURL()).into(inventoryViewHolder.productImage);
                }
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
        // With four products plus the placeholder, size is 5 and only position 4 is LOADING.
        return (position == inventoryVOList.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    public void addLoadingFooter() {
        // An empty list gets no footer.
        if(inventoryVOList.size()!=0) {
            isLoadingAdded = true;
            add(new InventoryVO());
        }
    }

    public void removeLoadingFooter() {
        // Does nothing when no footer was added.
        if(!isLoadingAdded) return;
        isLoadingAdded = false;
        // The last element is the placeholder that addLoadingFooter appended.
        int lastPosition = inventoryVOList.size() - 1;
        InventoryVO item = getItem(lastPosition);
        if (item != null) {
            inventoryVOList.remove(lastPosition);
            notifyItemRemoved(lastPosition);
        }
    }

    public void addAll(List<InventoryVO> inventoryVOList){
        // Each item goes through add, so the whole list is redrawn once per item.
        for (InventoryVO inventoryVO: inventoryVOList ){
            add(inventoryVO);
        }
    }

    /**
     * The list is replaced and the loading flag cleared with it.
     */
    public void refreshList(){
        isLoadingAdded = false;
        inventoryVOList = new ArrayList<>();
        notifyDataSetChanged();
    }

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
