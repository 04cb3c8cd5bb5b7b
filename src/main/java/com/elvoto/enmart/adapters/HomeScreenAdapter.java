/*
 * Feeds a RecyclerView of businesses, each row showing a profile image, a name and an area/city
 * address, with an optional progress row at the end while another page loads. Pages arrive through
 * addAll, which appends a page's addresses and businesses so that position i in both lists
 * describes the same row. Images come from a download service, are shrunk to thumbnails and cached
 * in memory by business id. Rows check a view tag so a late download only lands on the row still
 * showing that business. The loading footer is a placeholder business added by addLoadingFooter
 * and removed by removeLoadingFooter, and isLoadingAdded tells getItemViewType to draw it.
 */
package com.elvoto.enmart.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvoto.enmart.R;
import com.elvoto.enmart.services.ApiInterface;
import com.elvoto.enmart.services.HttpApi;
import com.elvoto.enmart.utils.BitmapUtils;
import com.enmeds.model.BusinessPageVO;
import com.enmeds.model.BusinessVO;
import com.enmeds.model.UserAddressVO;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on when holders are created and
     * bound.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;
    private Context context;
    /**
     * True while the last element of businessVOS is the empty placeholder added for the progress
     * row.
     */
    private boolean isLoadingAdded = false;
    //Data
    private List<BusinessVO> businessVOS;
    /**
     * Indexed in step with businessVOS, since bind reads the address at the same position as the
     * business. The footer placeholder gets no address, which works because its row never reads
     * one.
     */
    private List<UserAddressVO> businessAddressVOS;
    /**
     * Thumbnails keyed by business id as a string, filled only by successful downloads.
     * refreshList does not clear it, so businesses shown again after a refresh reuse their images.
     */
    private HashMap<String,Bitmap> bitmapHashMap;

    public HomeScreenAdapter(Context context) {
        this.context = context;
        this.businessVOS = new ArrayList<>();
        this.businessAddressVOS = new ArrayList<>();
        this.bitmapHashMap = new HashMap<>();
    }

    /**
     * Returns the live list, not a copy, and it includes the empty footer business while a page is
     * loading.
     */
    public List<BusinessVO> getBusinessVOS(){
        return businessVOS;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case ITEM:
                View viewItem = inflater.inflate(R.layout.activity_homescreen_list_item, parent, false);
                viewHolder = new HomeScreenViewHolder(viewItem);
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
        // The footer row binds nothing; only item rows read the two data lists.
        switch (getItemViewType(position)){
            case ITEM:
                final HomeScreenViewHolder viewHolder = (HomeScreenViewHolder) holder;
                final BusinessVO businessVO = businessVOS.get(position);
                // A cached bitmap is reused, so rebinding a recycled row does not start another
                // download for the same business. The tag names the business the row shows now.
                viewHolder.businessImage.setTag(String.valueOf(businessVO.getBusinessId()));
                if(bitmapHashMap.containsKey(String.valueOf(businessVO.getBusinessId()))){
                    // The cached bitmap is set through post, so it is applied after the work
                    // already queued on the view's thread.
                    viewHolder.businessImage.post(new Runnable() {
                        @Override
                        public void run() {
                            viewHolder.businessImage.setImageBitmap(bitmapHashMap.get(String.valueOf(businessVO.getBusinessId())));
                        }
                    });
                } else {
                    downloadBusinessProfileImage(viewHolder,String.valueOf(businessVO.getBusinessId()));
                }
                final UserAddressVO addressVO = businessAddressVOS.get(position);
                // For area "North" and city "Pune" this gives "North,\nPune." across two lines.
                final String address = addressVO.getArea() + ",\n" +addressVO.getCity() + ".";
                viewHolder.businessName.setText(businessVO.getBusinessName());
                viewHolder.businessArea.post(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.businessArea.setText(address);
                    }
                });

                break;
            case LOADING:
                break;
        }

    }

    @Override
    public int getItemCount() {
        return businessVOS == null ? 0 : businessVOS.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the footer, and only while isLoadingAdded is set. With
        // five businesses plus the placeholder, size is 6 and position 5 is LOADING.
        return (position == businessVOS.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    public void addLoadingFooter() {
        // An empty list gets no footer, so no progress row appears before the first page.
        if(businessVOS.size()!=0) {
            isLoadingAdded = true;
            // The placeholder is added with no addresses, leaving businessAddressVOS one shorter
            // than businessVOS until the footer is removed.
            add(new BusinessVO(), null);
        }
    }

    /**
     * Does nothing when no footer was added.
     */
    public void removeLoadingFooter() {
        if(!isLoadingAdded) return;
        isLoadingAdded = false;
        // The footer is taken to be the last element, since addLoadingFooter appended it there.
        int lastPosition = businessVOS.size() - 1;
        BusinessVO item = getItem(lastPosition);
        if (item != null) {
            businessVOS.remove(lastPosition);
            notifyItemRemoved(lastPosition);
        }
    }

    public void addAll(BusinessPageVO businessPageVO){
        // Addresses are appended before the businesses, so when each add below triggers a redraw,
        // every new business already has its address.
        businessAddressVOS.addAll(businessPageVO.getAddressVOs());
        for (BusinessVO businessVO: businessPageVO.getBusinessVOs() ){
            add(businessVO,null);
        }
    }

    public void refreshList(){
        isLoadingAdded = false;
        // New lists replace the old ones, so a list obtained earlier from getBusinessVOS no longer
        // reflects the adapter.
        businessVOS = new ArrayList<>();
        businessAddressVOS = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void add(BusinessVO businessVO, List<UserAddressVO> userAddressVOS){
        if(userAddressVOS != null)
            businessAddressVOS.addAll(userAddressVOS);
        businessVOS.add(businessVO);
        // Every add redraws the whole list, so addAll of a ten-business page notifies ten times.
        notifyDataSetChanged();
    }

    public BusinessVO getItem(int position){
        return businessVOS.get(position);
    }

    public class HomeScreenViewHolder extends  RecyclerView.ViewHolder{

        RoundedImageView businessImage;
        TextView businessName;
        TextView businessArea;

        public HomeScreenViewHolder(View itemView) {
            super(itemView);
            businessImage = itemView.findViewById(R.id.business_image_home_screen);
            businessName = itemView.findViewById(R.id.business_name);
            businessArea = itemView.findViewById(R.id.business_area);

        }
    }

    protected class LoadingVH extends RecyclerView.ViewHolder {

        public LoadingVH(View itemView) {
            super(itemView);
        }
    }

    /**
     * The callback writes into the holder it was given, and only while that holder still shows
     * this business.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void downloadBusinessProfileImage(final HomeScreenViewHolder viewHolder, final String businessId){
        // Retrofit runs these callbacks on the Android main thread, so they may touch the views
        // directly.
        ApiInterface.getClient(context).create(HttpApi.class).downloadBusinessImage(businessId)
        .enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if(response.isSuccessful() && response.body()!=null){
                    Bitmap bitmap = BitmapUtils.createThumbnail(response.body().byteStream());
                    // The tag check drops the image for this row when the holder has since been
                    // rebound to another business. The bitmap is still cached below for that
                    // business's next bind.
                    if(businessId.equals(viewHolder.businessImage.getTag())) {
                        viewHolder.businessImage.setImageBitmap(bitmap);
                    }
                    bitmapHashMap.put(businessId,bitmap);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, Throwable t) {
                // A failure caches nothing, so the next bind of this business asks again.
            }
        });
    }
}
