/*
 * Binds a list of orders to rows that show the order number, a display status, a status colour
 * bar, the billed amount and a formatted creation date. onBindViewHolder turns each backend status
 * code into a label, and indicateStatusColor then picks the bar colour from the same raw code.
 * Both compare the status with equals, so it must be non-null.
 */
package com.elvoto.enmart.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvoto.enmart.R;
import com.elvoto.enmart.services.DateFormatter;
import com.enmeds.model.OrderVO;

import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.OrderListViewHolder> {
    /**
     * Row count follows this list's size.
     */
    private List<OrderVO> orderVOS;
    private Context context;

    public OrderListAdapter(List<OrderVO> orderVOS,  Context context) {
        this.orderVOS = orderVOS;
        this.context = context;

    }


    /**
     * Holds the row's text views, looked up once per inflated row.
     */
    public class OrderListViewHolder extends RecyclerView.ViewHolder {
        TextView orderId;
        TextView orderCreatedDate;
        TextView orderAmount;
        TextView orderStatus;
        TextView statusIndicatorView;
        TextView rupee;



        public OrderListViewHolder(View itemView) {

            super(itemView);

            orderId = itemView.findViewById(R.id.order_id_text);
            orderCreatedDate= itemView.findViewById(R.id.order_created_date);
            orderAmount = itemView.findViewById(R.id.order_amount);
            orderStatus = itemView.findViewById(R.id.order_status);
            statusIndicatorView = itemView.findViewById(R.id.status_indicator_view);
            rupee = itemView.findViewById(R.id.rupee);

        }
    }



    @NonNull
    @Override
    public OrderListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.order_list_item, parent,false);
        return new OrderListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderListViewHolder holder, int position) {


            OrderVO order = orderVOS.get(position);
            holder.orderId.setText(order.getOrderNumber());
            String status = order.getStatus();
            // Maps codes to labels: CANCELED shows as REJECTED, USER_CANCELED as CANCELED,
            // DISPATCHED as READY FOR DELIVERY and PICKUP as OUT FOR DELIVERY; any other code,
            // such as CONFIRMED or DELIVERED, is shown as it is.
            if (status.equals("NEW")) {
                holder.orderStatus.setText("NEW ORDER");

            }
            else if (status.equals("USER_CANCELED")) {
                holder.orderStatus.setText("CANCELED");
            }
            else if (status.equals("CANCELED")) {
                holder.orderStatus.setText("REJECTED");
            }
            else if (status.equals("DISPATCHED")) {
                holder.orderStatus.setText("READY FOR DELIVERY");
            }
            else if (status.equals("PICKUP")) {
                holder.orderStatus.setText("OUT FOR DELIVERY");
            }
            else {
                holder.orderStatus.setText(order.getStatus());
            }


            // The colour comes from the raw code, not from the label shown.
            indicateStatusColor(holder, status);
            Log.d("BILL_AMOUNT", "onBindViewHolder: "+order.getBilledAmount());
            // The rupee sign is shown only alongside a billed amount. A null amount hides both,
            // since a reused row may have shown them.
            if (order.getBilledAmount() !=null) {
                holder.rupee.setVisibility(View.VISIBLE);
                holder.orderAmount.setVisibility(View.VISIBLE);
                holder.orderAmount.setText(String.valueOf(order.getBilledAmount()));
            }
            else {
                holder.rupee.setVisibility(View.GONE);
                holder.orderAmount.setVisibility(View.GONE);
            }

            // The created date reaches the formatter as its String.valueOf form, so a null date
            // arrives as the text "null".
            DateFormatter dateFormatter = new DateFormatter();
            holder.orderCreatedDate.setText(dateFormatter.formatDateFromString(String.valueOf(order.getCreatedDate())));


        }


        /**
         * CANCELED and USER_CANCELED share one colour although their labels differ. A status
         * matching no branch sets no colour, so the bar keeps whatever background the row already
         * had.
         */
        private void indicateStatusColor(OrderListViewHolder holder, String status) {
            if (status.equals("NEW")) {
                holder.statusIndicatorView.setBackgroundColor(context.getResources().getColor(R.color.lightGreen));
            }
            else if (status.equals("CONFIRMED")) {
                holder.statusIndicatorView.setBackgroundColor(context.getResources().getColor(R.color.yellow));

            }
            else if (status.equals("DISPATCHED")) {
                holder.statusIndicatorView.setBackgroundColor(context.getResources().getColor(R.color.order_place));

            }
            else if (status.equals("PICKUP")) {
                holder.statusIndicatorView.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));

            }

            else if (status.equals("DELIVERED")) {
                holder.statusIndicatorView.setBackgroundColor(context.getResources().getColor(R.color.accent));

            }

            else if (status.equals("CANCELED") || status.equals("USER_CANCELED")) {
                holder.statusIndicatorView.setBackgroundColor(context.getResources().getColor(R.color.textColorBlack));

            }

        }





    @Override
    public int getItemCount() {
        return orderVOS.size();
    }
}
