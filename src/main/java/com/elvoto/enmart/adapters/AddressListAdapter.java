/*
 * Binds a list of UserAddressVO objects to address_list_view rows, showing the buyer name, pin
 * code, contact number and one formatted text block built from the address parts.
 */
package com.elvoto.enmart.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvoto.enmart.R;
import com.enmeds.model.UserAddressVO;

import java.util.List;
import java.util.Objects;

public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.AddressListViewHolder> {


    private Context mCtx;
    /**
     * Held by reference; getItemCount and binding read its current contents.
     */
    private List<UserAddressVO> userAddressVOS;

    public AddressListAdapter(Context mCtx, List<UserAddressVO> userAddressVOS) {
        this.mCtx = mCtx;
        this.userAddressVOS = userAddressVOS;
    }

    @NonNull
    @Override
    public AddressListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflates with a null parent, so the layout's root parameters are not resolved against
        // the RecyclerView.
        View view = LayoutInflater.from(mCtx).inflate(R.layout.address_list_view, null);
        return new AddressListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AddressListViewHolder addressListViewHolder, int i) {

        UserAddressVO userAddressVO = userAddressVOS.get(i);

        // A null name or contact number shows as empty, not as a reused row's text.
        if (userAddressVO.getBuyerName() != null) {
            addressListViewHolder.buyerName.setText(userAddressVO.getBuyerName());
        } else {
            addressListViewHolder.buyerName.setText("");
        }
        // Concatenation turns any null part into the text "null". For example door "12", street
        // "Main St", area "North", city "Pune" and landmark "Park" give "12, Main St,", "North,
        // Pune." and "Landmark: Park" on three lines.
        String address = Objects.requireNonNull(userAddressVO).getDoorNumber()
                + ", " + userAddressVO.getStreetName()
                + "," + '\n'
                + userAddressVO.getArea()
                + ", " + userAddressVO.getCity()
                + ".\nLandmark: " + userAddressVO.getLandmark();
        addressListViewHolder.addressTextView.setText(address);
        // String.valueOf is needed because setText with an int would treat the number as a
        // resource id.
        addressListViewHolder.pinCode.setText(String.valueOf(userAddressVO.getPinCode()));
        if (userAddressVO.getContactNumber() != null) {
            addressListViewHolder.contactNumber.setText(userAddressVO.getContactNumber());

        } else {
            addressListViewHolder.contactNumber.setText("");
        }

    }

    @Override
    public int getItemCount() {
        return userAddressVOS.size();
    }

    /**
     * Looks up the four text views once per row so binding does not search the view tree again.
     */
    public class AddressListViewHolder extends RecyclerView.ViewHolder {
        TextView buyerName, pinCode, addressTextView, contactNumber;

        public AddressListViewHolder(@NonNull View itemView) {
            super(itemView);
            buyerName = itemView.findViewById(R.id.buyer_name_text);
            pinCode = itemView.findViewById(R.id.pin_code);
            addressTextView = itemView.findViewById(R.id.address_text);
            contactNumber = itemView.findViewById(R.id.contact_number);
        }
    }
}
