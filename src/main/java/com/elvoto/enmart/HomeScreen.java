/*
 * Shows a paged list of businesses fetched over HTTP, with a shimmer placeholder until the first
 * page arrives. On view creation it checks connectivity and either requests page 0 of type "ALL"
 * or shows a retry dialog, then wires a RecyclerView whose pagination listener advances
 * currentPage and calls loadMore a second later. Both request paths pass the page to setAdapter,
 * which appends the rows after 800 ms, hides the shimmer, clears isLoading, and then either adds a
 * loading footer or marks the last page. The scroll listener reads the shared fields isLoading,
 * isLastPage, currentPage, TOTAL_PAGES and TOTAL_ITEM_COUNT, which those callbacks update. Tapping
 * a row opens ShopsPage for that business, and back must be pressed twice within a second before
 * it is let through.
 */
package com.elvoto.enmart;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elvoto.enmart.adapters.HomeScreenAdapter;
import com.elvoto.enmart.services.ApiInterface;
import com.elvoto.enmart.services.HttpApi;
import com.elvoto.enmart.utils.BaseFragment;
import com.elvoto.enmart.utils.NetworkConnectionChecker;
import com.elvoto.enmart.utils.PaginationScrollListener;
import com.elvoto.enmart.utils.RecyclerTouchListener;
import com.enmeds.model.BusinessPageVO;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RequiresApi(api = Build.VERSION_CODES.N)
public class HomeScreen extends BaseFragment {
    private LinearLayout layout;
    private View rootView;
    private ShimmerFrameLayout container;
    private RecyclerView businessListRecyclerView;

    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Zero-based index of the last page, set to the server's page count minus one; for example, 5
     * pages gives 4, so pages 0 to 4 exist.
     */
    private int TOTAL_PAGES = 0;
    private static final int PAGE_START = 0;
    /**
     * Running total of the item counts reported by the pages loaded so far, exposed to the scroll
     * listener.
     */
    private int TOTAL_ITEM_COUNT = 0;
    private int currentPage = PAGE_START;

    /**
     * Is 0 or 1; it becomes 1 on a first back press and is reset to 0 one second later.
     */
    private int backPressCount = 0;

    private HomeScreenAdapter homeScreenAdapter;

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the hosting container attaches the returned
        // view itself.
        rootView =  inflater.inflate(R.layout.activity_home_screen, container, false);
        findView();
        return rootView;
    }

    private void findView() {
        // Assigned before the request starts, because getBusinessList shows this shimmer
        // synchronously.
        container = rootView.findViewById(R.id.shimmer_view_container);
        NetworkConnectionChecker networkConnectionChecker = new NetworkConnectionChecker();
        if(networkConnectionChecker.isOnline(getActivity())){
            // The request is enqueued, so its response arrives after the views below have been
            // assigned.
            getBusinessList("ALL");
        }else{
            notificationAlert();
        }
        businessListRecyclerView = rootView.findViewById(R.id.business_list_view);
        layout = rootView.findViewById(R.id.home_screen_layout);
        businessListRecyclerView.setHasFixedSize(true);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        businessListRecyclerView.setLayoutManager(linearLayoutManager);

        // Starts empty; getBusinessList swaps in a fresh adapter when the first page arrives.
        homeScreenAdapter = new HomeScreenAdapter(getActivity());

        businessListRecyclerView.setAdapter(homeScreenAdapter);

        businessListRecyclerView.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // Set before the delay so the scroll listener asks for no further page until
                // setAdapter or a failed request clears it.
                isLoading = true;
                // Advanced before the delayed loadMore runs, because loadMore sends whatever
                // currentPage holds at that moment.
                currentPage+= 1;
                new Handler().postDelayed(new Runnable() {
                    @RequiresApi(api = Build.VERSION_CODES.N)
                    @Override
                    public void run() {
                        loadMore();
                    }
                }, 1000);
            }

            // These getters hand the fragment's current fields to the listener, so its decision to
            // load more follows the latest callback results.
            @Override
            public int getTotalPageCount() {
                return TOTAL_PAGES;
            }
            @Override
            public boolean isLastPage() {
                return isLastPage;
            }
            @Override
            public boolean isLoading() {
                return isLoading;
            }
            @Override
            public int getTotalItemCount() {
                return TOTAL_ITEM_COUNT;
            }
        });
        businessListRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), businessListRecyclerView, new RecyclerTouchListener.ClickListener() {

            @Override
            public void onClick(final View view, final int position) {
                // The position indexes the adapter's business list, and the numeric id is sent to
                // ShopsPage as a string extra.
                final String businessId = String.valueOf(homeScreenAdapter.getBusinessVOS().get(position).getBusinessId());
                final Intent in = new Intent(getActivity(), ShopsPage.class);
                in.putExtra("BUSINESS_ID", businessId);
                startActivity(in);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    private void loadMore(){
        final HttpApi httpApi = ApiInterface.getClient(getActivity()).create(HttpApi.class);
        // Uses the page index already advanced by loadMoreItems, always with type "ALL".
        httpApi.getBusinessListwithPageindex("ALL",currentPage).enqueue(new Callback<BusinessPageVO>() {
            @Override
            public void onResponse(Call<BusinessPageVO> call, Response<BusinessPageVO> response) {
                if (response.isSuccessful()) {
                    if(response.body() != null) {
                        BusinessPageVO businessPageVO = response.body();
                        // Adds this page's reported item count to the running total.
                        TOTAL_ITEM_COUNT = businessPageVO.getTotalNumberOfItems() + TOTAL_ITEM_COUNT;
                        // The footer is removed before setAdapter appends the rows, so the new
                        // rows follow the last real row and setAdapter can add the footer again if
                        // more pages remain.
                        homeScreenAdapter.removeLoadingFooter();
                        setAdapter(response.body());
                    }
                } else {
                    Snackbar.make(layout, "Something went wrong", Snackbar.LENGTH_SHORT).show();
                    // The footer stays; the next scroll asks for the same page again.
                    isLoading = false;
                    currentPage -= 1;
                }
            }
            @Override
            public void onFailure(Call<BusinessPageVO> call, Throwable t) {
                // Rolling back the page index makes a later scroll ask for the same page again,
                // while the alert's Retry restarts from page 0.
                isLoading = false;
                currentPage -= 1;
                notificationAlert();
            }
        });
    }

    /**
     * Retry reloads from page 0 through getBusinessList, and Close finishes the host activity.
     */
    private void notificationAlert(){
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setTitle("Failed!");
        builder.setMessage("Please check your data connection");
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getBusinessList("ALL");
            }
        });
        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Objects.requireNonNull(getActivity()).finish();
            }
        });
        builder.show();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public void getBusinessList(String businessType){
        loadShimmerEffect();
        final HttpApi httpApi = ApiInterface.getClient(getActivity()).create(HttpApi.class);

        // Always asks for PAGE_START, which makes this the reset path used both at start and by
        // Retry.
        httpApi.getBusinessListwithPageindex(businessType,PAGE_START).enqueue(new Callback<BusinessPageVO>() {
            @Override
            public void onResponse(Call<BusinessPageVO> call, Response<BusinessPageVO> response) {
                if (response.isSuccessful()) {
                    if(response.body() != null) {
                        final BusinessPageVO businessPageVO = response.body();
                        // Resets paging so that later scroll loads continue from page 1.
                        currentPage = 0;
                        TOTAL_PAGES = businessPageVO.getTotalnumberOfPages() - 1;
                        // A fresh adapter drops the rows of any earlier load, for example after
                        // Retry.
                        homeScreenAdapter = new HomeScreenAdapter(getActivity());
                        businessListRecyclerView.setAdapter(homeScreenAdapter);
                        TOTAL_ITEM_COUNT = businessPageVO.getTotalNumberOfItems();
                        setAdapter(response.body());
                    }else{
                        // A successful response with no body shows a message and leaves the list
                        // as it was.
                        Snackbar.make(layout, "Nothing found", Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    Snackbar.make(layout, "Something went wrong", Snackbar.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<BusinessPageVO> call, Throwable t) {
                notificationAlert();
            }
        });
    }

    private void loadShimmerEffect(){
        container.setVisibility(View.VISIBLE);
        container.startShimmer();
    }

    private void setAdapter(final BusinessPageVO businessPageVO){
        // Rows appear 800 ms after the response has been handled, and the shimmer stays visible
        // until then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                homeScreenAdapter.addAll(businessPageVO);
                container.stopShimmer();
                businessListRecyclerView.setVisibility(View.VISIBLE);
                container.setVisibility(View.GONE);
                isLoading = false;
                // With TOTAL_PAGES 4, currentPage 2 adds a footer so scrolling can fetch page 3,
                // while currentPage 4 sets isLastPage and no further page is requested.
                if (currentPage < TOTAL_PAGES){
                    homeScreenAdapter.addLoadingFooter();
                }
                else isLastPage = true;
            }
        }, 800);
    }

    /**
     * Returns true for every item, so the event is reported as handled even for ids not matched
     * here.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.action_search){
            Fragment myFragment = new SearchListFragment();
            FragmentTransaction fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager()
                    .beginTransaction().setCustomAnimations(R.anim.swipe_in_right, R.anim.fade_out)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.content_frame, myFragment);
            // The back-stack entry makes back return to this list from the search screen.
            fragmentManager.addToBackStack("ROOT_FRAG");
            fragmentManager.commit();
        }
        if(id == R.id.action_cart){
            Intent cart = new Intent(getActivity(), Cart.class);
            startActivity(cart);
            Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.swipe_in_right, R.anim.fade_out);
        }
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu is not called, and the search and
        // cart actions never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.search, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returning true consumes the press. The first press shows a toast and sets the counter, and a
     * second press within the one-second reset returns false. For example, presses at 0 ms and 500
     * ms give true then false, while presses at 0 ms and 1500 ms both give true.
     */
    @Override
    public boolean onBackPressed() {
        if (backPressCount == 0) {
            backPressCount = 1;
            Toast.makeText(getActivity(),"Press back again to quit", Toast.LENGTH_SHORT).show();
        }
        else if(backPressCount > 0){
            return false;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressCount = 0;
            }
        }, 1000);

        return true;
    }
}
