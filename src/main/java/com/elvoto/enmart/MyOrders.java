package com.elvoto.enmart;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvoto.enmart.adapters.OrderListAdapter;
import com.elvoto.enmart.services.ApiInterface;
import com.elvoto.enmart.services.HttpApi;
import com.elvoto.enmart.utils.BaseFragment;
import com.elvoto.enmart.utils.RecyclerTouchListener;
import com.enmeds.model.OrderVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * function : this fragment is used to show the old orders and still running orders' meta info
 * it let user see the details or meta-data of the current running orders as well the old orders
 * If want to see details just click on the desired card to load the corresponding order details
 */
public class MyOrders extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView orderListRecyclerView;//Recycler view for holding the meta data of the orders
    private OrderListAdapter orderListAdapter;
    /**
     * Each successful response replaces this list. The row click handler reads from this field, so
     * it must stay the same list the adapter was given.
     */
    private List<OrderVO> orderVOS = new ArrayList<>();
    private SwipeRefreshLayout mainLayout;
    private View rootView;

    /**
     * function: this function is used to load the croresponding layout file for the page
     * @param inflater: used to inflate the body context
     * @param container: the body context
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be bound before the request starts, because runWebService uses mainLayout
        // straight away.
        rootView = inflater.inflate(R.layout.activity_my_orders, container, false);
        findView();
        runWebService();
        return rootView;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void runWebService() {
        // Shows the spinner on the first load. On pull-to-refresh the layout is already
        // refreshing, so this is skipped.
        if (!mainLayout.isRefreshing())
            mainLayout.setRefreshing(true);
        Retrofit retrofit;
        // requireNonNull throws if the fragment is not attached to an activity.
        retrofit = ApiInterface.getClient(Objects.requireNonNull(getActivity()));
        HttpApi service = retrofit.create(HttpApi.class);
        SharedPreferences sharedPreferences = Objects.requireNonNull(getActivity()).getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        // A missing USER_ID is sent as an empty string, not left out.
        Call<List<OrderVO>> callContext = service.getOrderList(sharedPreferences.getString("USER_ID", ""));
        // enqueue runs the request in the background, and Retrofit on Android delivers these
        // callbacks on the main thread, so views can be touched in them.
        callContext.enqueue(new Callback<List<OrderVO>>() {
            @Override
            public void onResponse(@NonNull Call<List<OrderVO>> call, @NonNull Response<List<OrderVO>> response) {
                // The spinner is stopped before the result is handled, so it ends whatever the
                // outcome.
                if (mainLayout.isRefreshing())
                    mainLayout.setRefreshing(false);
                // A non-2xx status lands in the else branch. Network and parsing errors go to
                // onFailure instead.
                if (response.isSuccessful()) {
                    orderVOS = response.body(); //getting the response body from corresponding response object
                    // A new adapter is built for each non-empty load. An empty result drops the
                    // earlier adapter, so no row is left for a list that no longer holds it.
                    if (!orderVOS.isEmpty()) {
                        orderListAdapter = new OrderListAdapter(orderVOS, getActivity());
                        orderListRecyclerView.setAdapter(orderListAdapter); //loading the attributes to view
                    } else { //if there is no order found
                        orderListRecyclerView.setAdapter(null);
                        Snackbar.make(mainLayout, "No orders found", Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    Snackbar.make(mainLayout, "Failed", Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<OrderVO>> call, Throwable t) {
                if (mainLayout.isRefreshing())
                    mainLayout.setRefreshing(false);
                Snackbar.make(mainLayout, "Something went wrong!", Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * this function is used to find the components inside the layout
     */
    private void findView() {
        mainLayout = rootView.findViewById(R.id.my_orders_fragment_layout);
        orderListRecyclerView = rootView.findViewById(R.id.my_orders_list_view);

        // Row changes never resize the RecyclerView itself, so it can skip extra layout passes.
        orderListRecyclerView.setHasFixedSize(true);
        orderListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // row click listener
        orderListRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), orderListRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // position indexes orderVOS, the list most recently handed to the adapter.
                OrderVO orderVO = orderVOS.get(position);
                // Both ids travel to OrderInfoPage as strings under these keys.
                String orderId = orderVO.getOrderId().toString();
                String businessId = String.valueOf(orderVO.getBusinessId());
                Intent orderDetailsIntent = new Intent(getActivity(), OrderInfoPage.class);
                orderDetailsIntent.putExtra("ORDER_ID", orderId);
                orderDetailsIntent.putExtra("BUSINESS_ID", businessId);
                startActivity(orderDetailsIntent);
            }
            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        // Pull-to-refresh calls onRefresh, which reruns the same request.
        mainLayout.setOnRefreshListener(this);
    }

    /**
     * overriding the on back button pressed function to add custom approach for going back to main page that
     * is the home screen of the app
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public boolean onBackPressed() {
        //replace curent fragment with new one
        Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.content_frame, new HomeScreen()).commit();
        //animation parameters
        getActivity().overridePendingTransition(R.anim.swipe_in_right, R.anim.swipe_in_right);
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onRefresh() {
        runWebService();
    }
}
