/*
 * Shows one business's storefront: its name, address, profile image and a two-column product grid
 * that loads one page at a time as the user scrolls. onCreate builds the views, then
 * loadBusinessInfo reads the business id from the launching intent and starts four independent
 * network calls, whose results fill fields and views as they arrive. Paging state (currentPage,
 * TOTAL_PAGES, isLoading, isLastPage) is shared between the first-page call, the scroll listener
 * and loadMore. Tapping a product opens its details, and the call button and prescription upload
 * use the name and phone number that the business-info call stores.
 */
package com.elvoto.enmart;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.transition.TransitionManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoto.enmart.adapters.InventoryListAdapter;
import com.elvoto.enmart.services.ApiInterface;
import com.elvoto.enmart.services.Constants;
import com.elvoto.enmart.services.HttpApi;
import com.elvoto.enmart.utils.CameraUtils;
import com.elvoto.enmart.utils.PaginationScrollListener;
import com.elvoto.enmart.utils.RecyclerTouchListener;
import com.enmeds.model.BusinessVO;
import com.enmeds.model.InventoryPageVO;
import com.enmeds.model.InventoryVO;
import com.enmeds.model.UserAddressVO;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Also acts as the click listener for the call button, which findView registers.
 */
public class ShopsPage extends AppCompatActivity implements View.OnClickListener {
    private CoordinatorLayout layout;
    private Button uploadPrescription;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private InventoryListAdapter inventoryListAdapter;
    /**
     * Pages are zero-based, so the first request asks for page 0.
     */
    private static final int PAGE_START = 0;
    /**
     * Comes from the BUSINESS_ID intent extra and is used as the key for every request.
     */
    private String businessId;
    /**
     * Stays null until getBusinessInfo succeeds.
     */
    private String businessMobileNumber;
    private String businessNameString;
    /**
     * Set when a next-page request is scheduled and cleared when it completes, so the scroll
     * listener can tell that a request is pending.
     */
    private boolean isLoading =false;
    private boolean isLastPage = false;
    /**
     * Index of the last page, not the page count; callGetInventoryListService sets it to the
     * server's page count minus one.
     */
    private int TOTAL_PAGES=0;
    private int TOTAL_ITEM_COUNT=0;
    /**
     * Index of the most recently requested page; loadMoreItems increments it before the request is
     * made.
     */
    private int currentPage = PAGE_START;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shops_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The home arrow this enables is handled in onOptionsItemSelected, which calls
        // onBackPressed.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        findView();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void findView(){
        layout = findViewById(R.id.shop_details_page);
        uploadPrescription = findViewById(R.id.upload_prescription_layout);
        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        RecyclerView recyclerView = findViewById(R.id.product_list);

        // GridLayoutManager with span count 2 lays products out in two columns; the same manager
        // is given to the pagination listener so it can read scroll positions.
        recyclerView.setHasFixedSize(true);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        inventoryListAdapter = new InventoryListAdapter(this);
        recyclerView.setAdapter(inventoryListAdapter);

        recyclerView.addOnScrollListener(new PaginationScrollListener(manager) {
            @Override
            protected void loadMoreItems() {
                // isLoading and currentPage are changed right away, before the one-second delay,
                // so the listener sees a request as pending during the wait.
                isLoading=true;
                currentPage += 1;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.N)
                    public void run() {
                        // loadMore reads currentPage when it runs, so it requests the page that
                        // was just incremented.
                        loadMore();
                    }
                }, 1000);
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

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The position indexes the adapter's own list, so a tap only resolves correctly
                // while that list matches what is on screen.
                String productID = String.valueOf(inventoryListAdapter.getInventoryVOList().get(position).getInventoryId());
                Intent intent = new Intent(ShopsPage.this, InventoryProductInfo.class);
                intent.putExtra("PRODUCTID", productID);
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        findViewById(R.id.call_business).setOnClickListener(this);
        uploadPrescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // NORMAL_INVENTORY_INTENT separates this route from the empty-inventory route in
                // listEmptyAlert, which passes EMPTY_INVENTORY_INTENT.
                uploadPrescriptionIntent(Constants.NORMAL_INVENTORY_INTENT);
            }
        });

        loadBusinessInfo();
    }

    /**
     * Writes the current business name and id to the LoginPrefs preferences, then opens HomePage
     * with ACTIVITY_ID_TAG 0 and the given code. If getBusinessInfo has not returned yet,
     * businessNameString is still null when it is written.
     */
    private void uploadPrescriptionIntent(int code){
        SharedPreferences sharedPreferences = getSharedPreferences("LoginPrefs",MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("BUSINESS_NAME", businessNameString);
        editor.putString("BUSINESS_ID", businessId);
        editor.apply();
        Intent intent = new Intent(ShopsPage.this,HomePage.class).putExtra("ACTIVITY_ID_TAG",0).putExtra("INTENT_CODE",code);
        startActivity(intent);
    }

    private void callToPlaceOrderCallIntent(){
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(businessNameString)
                .setMessage("Do you want to make a call")
                .setCancelable(true)
                .setPositiveButton("Call",(dialog, which) -> {
                    // ACTION_CALL dials immediately and needs the CALL_PHONE permission, so the
                    // permission is checked before the intent is started.
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + businessMobileNumber));

                    if (ContextCompat.checkSelfPermission(this,
                            android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // The intent is handed on so the call can start as soon as the user grants
                        // the permission.
                        requestCallPermission(callIntent);
                    } else {
                        startActivity(callIntent);
                    }
                } )
                .setNegativeButton(R.string.dismiss,(dialog, which) -> {})
                .show();
    }

    private void requestCallPermission(final Intent callIntent) {
        Dexter.withActivity(this)
                .withPermissions(android.Manifest.permission.CALL_PHONE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // If the permission is denied but not permanently, nothing happens, and
                        // the user can tap the call button again to be asked again.
                        if (report.areAllPermissionsGranted()) {
                            startActivity(callIntent);
                        } else if (report.isAnyPermissionPermanentlyDenied()) {
                            showCallPermissionAlert();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // The request continues without showing an explanation first.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Shown only after a permanent denial, when the system will no longer ask; the positive button
     * sends the user to the settings screen through CameraUtils.openSettings.
     */
    private void showCallPermissionAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Permissions required!")
                .setMessage("App needs few permissions to work properly. Grant them in settings.")
                .setPositiveButton("GOTO SETTINGS", (dialog, which) -> CameraUtils.openSettings(this))
                .setNegativeButton(R.string.dismiss, (dialog, which) -> {
                }).show();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void loadBusinessInfo(){
        // With no extras, businessId stays null and none of the four loads run.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            businessId = extras.getString("BUSINESS_ID",null);
            // The four requests run in parallel and may finish in any order; each one updates only
            // its own views or fields.
            this.getBusinessInfo(businessId);
            this.getBusinessAddress(businessId);
            this.callGetInventoryListService();
            downloadBusinessProfileImage(businessId);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void loadMore(){
        // Requests the page at currentPage. On success the loading footer is removed, the items
        // are appended, and a new footer is added only if more pages remain.
        HttpApi createService = ApiInterface.getClient(ShopsPage.this).create(HttpApi.class);
        Call<InventoryPageVO> call = createService.getInventoryListPagination(businessId,currentPage);
        call.enqueue(new retrofit2.Callback<InventoryPageVO>() {
            @Override
            public void onResponse(Call<InventoryPageVO> call, Response<InventoryPageVO> response) {
                if (response.isSuccessful()){
                    InventoryPageVO inventoryPageVO = response.body();
                    if(inventoryPageVO !=null) {
                        List<InventoryVO> inventoryList = inventoryPageVO.getInventoryVOS();
                        // Adds the total item count reported in this page's response to the
                        // running value that getTotalItemCount returns.
                        TOTAL_ITEM_COUNT += inventoryPageVO.getTotalNumberOfItems();
                        inventoryListAdapter.removeLoadingFooter();
                        isLoading = false;
                        inventoryListAdapter.addAll(inventoryList);

                        // Example: the server reports 3 pages, so TOTAL_PAGES is 2; after page 1
                        // loads, 1 < 2 keeps the footer, and after page 2 loads, isLastPage
                        // becomes true.
                        if(currentPage < TOTAL_PAGES){
                            inventoryListAdapter.addLoadingFooter();
                        }else {
                            isLastPage = true;
                        }
                    }
                } else {
                    // The footer stays; the next scroll asks for the same page again.
                    Toast.makeText(ShopsPage.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    isLoading = false;
                    // Undoes the increment in loadMoreItems so that the next scroll asks for the
                    // same page again.
                    currentPage -= 1;
                }
            }

            @Override
            public void onFailure(Call<InventoryPageVO> call, Throwable t) {
                Toast.makeText(ShopsPage.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                isLoading = false;
                // Also undoes the increment when the request fails without any response.
                currentPage -= 1;
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void callGetInventoryListService(){
        HttpApi createService = ApiInterface.getClient(ShopsPage.this).create(HttpApi.class);
        Call<InventoryPageVO> call = createService.getInventoryListPagination(businessId,PAGE_START);
        call.enqueue(new retrofit2.Callback<InventoryPageVO>() {
            @Override
            public void onResponse(Call<InventoryPageVO> call, Response<InventoryPageVO> response) {
                if (response.isSuccessful()){
                    InventoryPageVO inventoryPageVO = response.body();
                    if(inventoryPageVO != null) {
                        // The minus one turns the page count into the index of the last page. A
                        // single-page result gives 0, so the check below marks it as the last page
                        // straight away.
                        TOTAL_PAGES = inventoryPageVO.getTotalnumberOfPages() -1;
                        List<InventoryVO> originalInventoryList = inventoryPageVO.getInventoryVOS();
                        if (originalInventoryList.size() != 0) {
                            TOTAL_ITEM_COUNT = inventoryPageVO.getTotalNumberOfItems();
                            inventoryListAdapter.addAll(originalInventoryList);
                            if (currentPage < TOTAL_PAGES) {
                                inventoryListAdapter.addLoadingFooter();
                            } else {
                                isLastPage = true;
                            }
                        }
                        else {
                            listEmptyAlert();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<InventoryPageVO> call, Throwable t) {
                Toast.makeText(ShopsPage.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void listEmptyAlert(){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Empty Inventory");
        // Not cancelable, so the user has to pick either the upload route or leaving the page.
        builder.setCancelable(false);
        builder.setMessage("No products available, You can place order with product list image");
        builder.setPositiveButton("Okay" , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                uploadPrescriptionIntent(Constants.EMPTY_INVENTORY_INTENT);
            }
        });
        builder.setNegativeButton("Go Back" , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                  // Runs the default back handling, then finish closes this page.
                  ShopsPage.super.onBackPressed();
                  finish();
                  }
        });

        builder.show();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void downloadBusinessProfileImage(String businessId) {
        HttpApi httpApi = ApiInterface.getClient(ShopsPage.this).create(HttpApi.class);
        Call<ResponseBody> call = httpApi.downloadBusinessImage(businessId);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body()!= null) {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // RGB_565 uses 2 bytes per pixel instead of the default 4 and has no alpha
                        // channel, which halves the memory used by the image.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream(), null, options);
                        // The body is closed only after decoding, because decodeStream reads from
                        // its open stream.
                        response.body().close();
                        RoundedImageView imageView = findViewById(R.id.buyer_image_view);
                        imageView.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, Throwable t) {
                Toast.makeText(ShopsPage.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void getBusinessInfo(String businessId){
        HttpApi api = ApiInterface.getClient(ShopsPage.this).create(HttpApi.class);
        Call<BusinessVO> call = api.getBusinessInfo(businessId);
        call.enqueue(new retrofit2.Callback<BusinessVO>() {
            @Override
            public void onResponse(Call<BusinessVO> call, Response<BusinessVO> response) {
                if (response.isSuccessful()){
                    BusinessVO businessVO = response.body();
                    if(businessVO != null) {
                        // Animates the layout change that the new title causes.
                        TransitionManager.beginDelayedTransition(layout);
                        businessNameString = Objects.requireNonNull(businessVO).getBusinessName();
                        collapsingToolbarLayout.setTitle(businessNameString);
                        businessMobileNumber = businessVO.getContactMobile();
                    }
                }
            }
            @Override
            public void onFailure(Call<BusinessVO> call, Throwable t) {
                Toast.makeText(ShopsPage.this, "Wrong !", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void getBusinessAddress(String businessId){
        HttpApi api = ApiInterface.getClient(ShopsPage.this).create(HttpApi.class);
        Call<List<UserAddressVO>> call = api.getBusinessAddress(businessId);
        call.enqueue(new retrofit2.Callback<List<UserAddressVO>>() {
            @Override
            public void onResponse(Call<List<UserAddressVO>> call, Response<List<UserAddressVO>> response) {
                // Uses only the first address in the list. An empty or missing list leaves the
                // address view unchanged.
                if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()){
                    List<UserAddressVO> list = response.body();
                    UserAddressVO addressVO = list.get(0);
                    // Example: street "Main Rd", area "North", city "Pune" gives "Main Rd," then a
                    // line break, then "North, Pune".
                    String address = addressVO.getStreetName()+",\n"+addressVO.getArea()+", "+addressVO.getCity();
                    TextView textView = findViewById(R.id.buyer_address_txt_view);
                    textView.setText(address);
                }
            }
            @Override
            public void onFailure(Call<List<UserAddressVO>> call, Throwable t) {
                Toast.makeText(ShopsPage.this, "Something went wrong",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Returns true for every item, including ones not handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        if (item.getItemId() == R.id.action_cart) {
            // The cart slides in from the right while this page fades out.
            Intent intent = new Intent(ShopsPage.this, Cart.class);
            startActivity(intent);
            overridePendingTransition(R.anim.swipe_in_right, R.anim.fade_out);
        }
        
        return true;
    }

    @Override
    public void onClick(View view) {
        // call_business is the only view registered with this listener.
        if (view.getId() == R.id.call_business) {
            callToPlaceOrderCallIntent();
        }
    }
}
