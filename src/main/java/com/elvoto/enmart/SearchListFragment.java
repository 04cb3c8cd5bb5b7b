/*
 * Runs a keyword search over inventory: text typed in an autocomplete field is sent through a
 * Retrofit HttpApi call, and the first page of matches fills a two-column grid. Later pages load
 * as the user scrolls. Past queries are stored with SharedPreference and come back as autocomplete
 * suggestions. The paging fields (currentPage, TOTAL_PAGES, TOTAL_ITEM_COUNT, isLoading,
 * isLastPage) are shared by searchInventory, the scroll listener and loadMore. searchInventory
 * swaps in a fresh adapter and resets paging, and the scroll listener does nothing until a search
 * has returned results. Tapping a result opens product details, and the close button or back pops
 * the back stack through "ROOT_FRAG".
 */
package com.elvoto.enmart;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvoto.enmart.adapters.InventoryListAdapterHomeScreen;
import com.elvoto.enmart.services.ApiInterface;
import com.elvoto.enmart.services.HttpApi;
import com.elvoto.enmart.sharedpreference.SharedPreference;
import com.elvoto.enmart.utils.BaseFragment;
import com.elvoto.enmart.utils.PaginationScrollListener;
import com.elvoto.enmart.utils.RecyclerTouchListener;
import com.enmeds.model.InventoryPageVO;
import com.enmeds.model.InventoryVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private InventoryListAdapterHomeScreen inventoryListAdapterHomeScreen;
    private View rootView;
    private AutoCompleteTextView searchEditText;
    private CoordinatorLayout layout;
    /**
     * Stays false until a search returns at least one item; until then loadMoreItems ignores
     * scroll events, so no page is requested before the first results exist.
     */
    boolean searchDone = false;
    private ImageView searchNotFound;
    /**
     * A two-column grid created in findView. It is attached to the list only when searchInventory
     * runs, but the pagination listener is bound to it from the start.
     */
    private GridLayoutManager gridLayoutManager;
    private static final int PAGE_START = 0;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Holds the index of the last page (server page count minus one), so currentPage < TOTAL_PAGES
     * means another page exists; with 3 pages it is 2 and pages 0, 1, 2 are fetched.
     */
    private int TOTAL_PAGES = 0;
    /**
     * Running count of items loaded for the current search, handed to the pagination listener
     * through getTotalItemCount.
     */
    private int TOTAL_ITEM_COUNT = 0;
    private int currentPage = PAGE_START;
    /**
     * keywordString mirrors the field on every edit and gates the search action. searchKey keeps
     * the key of the last submitted search, which loadMore reuses.
     */
    private String keywordString;
    private String searchKey;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.search_list_fragment_screen, container, false);
        // findView reads every view from rootView, so the inflate above must come first.
        findView();


        return rootView;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void findView() {
        layout = rootView.findViewById(R.id.layout);
        searchNotFound = rootView.findViewById(R.id.search_not_found_image);
        recyclerView = rootView.findViewById(R.id.search_inventory_list_view);
        searchEditText = rootView.findViewById(R.id.search_editext);
        ImageButton clearText = rootView.findViewById(R.id.clear_icon);
        ImageButton closeSearchButton = rootView.findViewById(R.id.close_search_bar);
        recyclerView.setHasFixedSize(true);
        // Starts with a linear layout; searchInventory switches to the grid once results arrive.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Focus and keyboard come up at once so the user can type immediately; loadSearchHistory
        // then fills the suggestion dropdown.
        searchEditText.requestFocus();
        showSoftKeyBoard();
        loadSearchHistory();
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Only the keyboard's search action with more than two characters runs a
                    // search. "asp" passes, while "ab" returns false, leaving the event
                    // unconsumed.
                    if (keywordString!=null&&keywordString.length()>2) {
                        searchInventory(searchEditText.getText().toString());
                        // The query is saved before the asynchronous response returns, then
                        // history is reloaded so the new entry shows among later suggestions.
                        new SharedPreference().addTOSearchHistory(getActivity(), searchEditText.getText().toString());
                        hideSoftKeyboard();
                        loadSearchHistory();
                        return true;
                    }
                }
                return false;
            }
        });
        closeSearchButton.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher below, which hides this button again.
                searchEditText.getText().clear();
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // keywordString follows every edit, including clearing the field, and the length
                // check reads it.
                keywordString=searchEditText.getText().toString();
            }

            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the field holds text.
                if(searchEditText.getText().toString().length()==0){
                    clearText.setVisibility(View.INVISIBLE);
                }
                else {
                    clearText.setVisibility(View.VISIBLE);
                }
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The position indexes the adapter's list. The product id goes out as a string
                // extra together with INTENT_ID 8.
                InventoryVO inventoryVO = inventoryListAdapterHomeScreen.getInventoryVOList().get(position);
                startActivity(new Intent(getActivity(), InventoryProductInfo.class).putExtra("PRODUCTID", String.valueOf(inventoryVO.getInventoryId())).putExtra("INTENT_ID", 8));
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        // The overridden getters expose this fragment's paging fields to PaginationScrollListener.
        recyclerView.addOnScrollListener(new PaginationScrollListener(gridLayoutManager) {
            @Override
            protected void loadMoreItems() {
                if(searchDone){
                    // The page number is advanced and isLoading set before the one-second delay.
                    // isLoading is cleared again only by loadMore's callbacks, and on error
                    // currentPage is stepped back.
                    isLoading = true;
                    currentPage += 1;
                    new Handler().postDelayed(new Runnable() {
                        @RequiresApi(api = Build.VERSION_CODES.N)
                        @Override
                        public void run() {
                            loadMore();
                        }
                    }, 1000);
                }

            }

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
    }

    @Override
    public void onDestroy() {
        // Keeps the keyboard from staying open after the search screen is destroyed.
        hideSoftKeyboard();
        super.onDestroy();
    }

    private void showSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED toggles the soft input open even though focus was only just requested.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void loadSearchHistory() {
        // The stored history is copied into a new list. The adapter is replaced only when history
        // is non-empty, so an empty history leaves the field's current adapter as it was.
        List<String> history = new ArrayList<>(SharedPreference.getSearchHistory(Objects.requireNonNull(getActivity())));
       if(history.size()!=0){
           ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, history);
           searchEditText.setAdapter(adapter);
       }
    }

    private void hideSoftKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) Objects.requireNonNull(this.getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);   //check if no view has focus:
        View view = getActivity().getCurrentFocus();
        // When nothing has focus, a throwaway View supplies the window token passed to
        // hideSoftInputFromWindow.
        if (view == null) {
            view = new View(getActivity());
        }
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void searchInventory(String key) {
        // Every search builds a new adapter, dropping earlier results. loadMore compares against
        // this field to discard pages from older searches.
        inventoryListAdapterHomeScreen = new InventoryListAdapterHomeScreen(getActivity());
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(inventoryListAdapterHomeScreen);
        isLastPage = false;
        searchKey = key;
        // The first request always asks for page 0; loadMore asks for later pages.
        ApiInterface.getClient(Objects.requireNonNull(getActivity())).create(HttpApi.class).searchInventory(key, 0).enqueue(new Callback<InventoryPageVO>() {
            @Override
            public void onResponse(@NonNull Call<InventoryPageVO> call, @NonNull Response<InventoryPageVO> response) {
                if (response.isSuccessful()) {
                    InventoryPageVO list = response.body();
                    // A null body returns silently and leaves whatever the screen already shows.
                    if (list == null) {
                        return;
                    }
                    // An empty first page hides the list and shows the not-found image, leaving
                    // the paging fields untouched.
                    if (list.getInventoryVOS().isEmpty()) {
                        recyclerView.setVisibility(View.GONE);
                        searchNotFound.setVisibility(View.VISIBLE);
                        return;
                    }
                    searchDone = true;
                    currentPage = 0;
                    int n = list.getTotalnumberOfPages();
                    // For example, n = 3 gives TOTAL_PAGES 2, and currentPage 0 < 2 adds a loading
                    // footer. With n = 1, TOTAL_PAGES is 0 and isLastPage becomes true at once.
                    TOTAL_PAGES = n - 1;
                    recyclerView.setVisibility(View.VISIBLE);
                    searchNotFound.setVisibility(View.GONE);
                    isLoading = false;
                    List<InventoryVO> results = list.getInventoryVOS();
                    TOTAL_ITEM_COUNT = results.size();
                    inventoryListAdapterHomeScreen.addAll(results);
                    if (currentPage < TOTAL_PAGES) inventoryListAdapterHomeScreen.addLoadingFooter();
                    else isLastPage = true;
                } else {
                    Snackbar.make(layout, "Something went wrong", Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<InventoryPageVO> call, @NonNull Throwable t) {
                Snackbar.make(layout, "Something went wrong", Snackbar.LENGTH_SHORT).show();
            }
        });

    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void loadMore() {
        // Later pages are requested with the key passed to searchInventory, not the field's
        // current text. A page that comes after a newer search has started is dropped.
        final InventoryListAdapterHomeScreen adapter = inventoryListAdapterHomeScreen;
        ApiInterface.getClient(getActivity()).create(HttpApi.class).searchInventory(searchKey, currentPage).enqueue(new Callback<InventoryPageVO>() {
            @Override
            public void onResponse(@NonNull Call<InventoryPageVO> call, @NonNull Response<InventoryPageVO> response) {
                // The adapter captured at request time no longer matches when a newer search has
                // replaced it, so this page belongs to old results and is ignored.
                if (adapter != inventoryListAdapterHomeScreen) return;
                if (response.isSuccessful()) {
                    InventoryPageVO list = response.body();
                    if (list != null) {
                        List<InventoryVO> results = list.getInventoryVOS();
                        // An empty page ends the results.
                        if (!results.isEmpty()) {
                            // The count accumulates across pages, so after two pages of 10 it
                            // reads 20.
                            TOTAL_ITEM_COUNT = TOTAL_ITEM_COUNT + results.size();
                            // The footer is removed before the new items are appended and re-added
                            // afterwards, so it always sits at the end of the list.
                            inventoryListAdapterHomeScreen.removeLoadingFooter();
                            isLoading = false;
                            inventoryListAdapterHomeScreen.addAll(results);
                            // With TOTAL_PAGES 2, page 1 re-adds the footer and page 2 sets
                            // isLastPage, which stops further loads.
                            if (currentPage < TOTAL_PAGES)
                                inventoryListAdapterHomeScreen.addLoadingFooter();
                            else isLastPage = true;
                        } else {
                            inventoryListAdapterHomeScreen.removeLoadingFooter();
                            isLoading = false;
                            isLastPage = true;
                        }
                    }
                } else {
                    Snackbar.make(layout, "Something went wrong", Snackbar.LENGTH_SHORT).show();
                    // The footer stays; the next scroll asks for the same page again.
                    isLoading = false;
                    // Stepping back undoes the increment made in loadMoreItems, so currentPage
                    // again names the last page actually shown.
                    currentPage -= 1;
                }
            }

            @Override
            public void onFailure(@NonNull Call<InventoryPageVO> call, @NonNull Throwable t) {
                // A stale failure leaves currentPage alone because the paging fields now belong to
                // the newer search.
                if (adapter != inventoryListAdapterHomeScreen) return;
                Snackbar.make(layout, "Something went wrong", Snackbar.LENGTH_SHORT).show();
                isLoading = false;
                currentPage -= 1;
            }
        });
    }


    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public boolean onBackPressed() {
        hideSoftKeyboard();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // POP_BACK_STACK_INCLUSIVE removes the "ROOT_FRAG" entry itself as well as everything
        // above it.
        fm.popBackStack("ROOT_FRAG", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fm.beginTransaction().setCustomAnimations(R.anim.swipe_in_left, R.anim.swipe_in_left);
        // Returning true reports the back press as handled by this fragment.
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu below would not be invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The main menu supplies the cart action handled in onOptionsItemSelected.
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_cart:
                // The keyboard is hidden before the cart screen opens so it does not stay over the
                // new activity.
                hideSoftKeyboard();
                Intent intent = new Intent(getActivity(), Cart.class);
                startActivity(intent);
                break;
        }

        // Returns true for every item, including ones without a matching case.
        return true;
    }
}
