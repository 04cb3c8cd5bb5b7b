/*
 * Builds the order review screen, then places the order from it. On start it reads IDs and draft
 * order values from the "LoginPrefs" shared preferences and fires Retrofit calls for the user
 * header, shop details, shop address, shop image and delivery address; each call fills its own
 * view when it returns, in whatever order they arrive. A tap on the place-order button runs the
 * online check, the agreement check and validateUserData, then placeOrder. placeOrder creates the
 * order and, for image orders, goes on to uploadOrderImage before orderSuccess opens the
 * confirmation screen. The preferences are the state shared with other screens: the note, image
 * path and order type survive leaving this page, and back or drawer navigation finishes it after
 * routing elsewhere.
 */
package com.elvoto.enmart;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvoto.enmart.services.ApiInterface;
import com.elvoto.enmart.services.Constants;
import com.elvoto.enmart.services.HttpApi;
import com.elvoto.enmart.sharedpreference.SharedPreference;
import com.enmeds.model.BusinessVO;
import com.enmeds.model.InventoryOrderVO;
import com.enmeds.model.OrderVO;
import com.enmeds.model.UserAddressVO;
import com.enmeds.model.UserVO;
import com.makeramen.roundedimageview.RoundedImageView;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener for the edit-note button and as the drawer's item listener. Views
 * are bound in findView and filled later by network callbacks that run on the main thread.
 */
public class ReviewSendPage extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Comes from the ACTIVITY_ID_TAG extra and stays 0 when there are no extras. onBackPressed
     * compares it with Constants.ORDER_INFO_PAGE to choose where back goes.
     */
    public int intentPage;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private RoundedImageView profileImageView, businessImage;
    private LinearLayout layout;
    private TextView changeDeliveryAddress;
    private EditText additionalNote;
    /**
     * Both come from the createOrder response. orderId addresses the image upload, while
     * orderNumber is what the confirmation screen receives.
     */
    private String orderId, orderNumber;
    /**
     * Replaced by each showProgressDialog call, so every callback dismisses whichever dialog was
     * shown last. It is shown once in onCreate and again for each order attempt.
     */
    private AlertDialog progressDialog;
    private Button placeOrderButton;
    private CheckBox agree;
    /**
     * The two extras are handed back to OrderInfoPage on back. businessNameString is the cached
     * shop name, shown before getBusinessInfo replaces it with the server's value.
     */
    private String businessIdFromExtra, orderIdStringFromExtra, businessNameString;
    /**
     * Set only for image orders, from the stored ORDER_IMAGE_URI path. uploadOrderImage sends this
     * file.
     */
    private File orderImageFile;
    private Boolean orderWithImage = false;

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void onCreate(Bundle savedInst) {
        super.onCreate(savedInst);
        setContentView(R.layout.review_and_send_navigation_drawer);

        Toolbar toolbar = findViewById(R.id.toolbar);
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Tints the drawer toggle icon white to match the toolbar text.
        toggle.getDrawerArrowDrawable()
                .setColor(getResources().getColor(R.color.textColorWhite));

        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        View headerView = navigationView.getHeaderView(0);
        profileImageView = headerView.findViewById(R.id.user_profile_image);
        navigationView.setNavigationItemSelectedListener(this);
        SharedPreferences prefs = Objects.requireNonNull(getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE));
        String businessIdString = prefs.getString("BUSINESS_ID", null);
        businessNameString = prefs.getString("BUSINESS_NAME", null);
        String additionalInstruction = prefs.getString("ADDITIONAL_NOTES", null);

        // The dialog shown here is dismissed by the shop image callback on success or failure, or
        // by the failure path of the shop info or shop address call.
        showProgressDialog();
        findView();
        downloadProfileImage();
        getUserProfileInfo();
        // All three shop requests use the same BUSINESS_ID. A null ID is still passed through to
        // the HttpApi calls.
        getBusinessInfo(businessIdString);
        getBusinessAddress(businessIdString);
        downloadBusinessProfileImage(businessIdString);

        final RoundedImageView orderImage = findViewById(R.id.prescription_image_view);

        // Without extras, the two ID fields stay null and intentPage stays 0, so back leads to the
        // home page.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            orderIdStringFromExtra = bundle.getString("ONBACK_PRESS_ORDER_ID");
            businessIdFromExtra = bundle.getString("ONBACK_PRESS_BUSINESS_ID");
            intentPage = bundle.getInt("ACTIVITY_ID_TAG");
        }

        // orderWithImage becomes true only when ORDER_TYPE is stored as true. It decides both
        // whether an empty note is allowed and whether placeOrder goes on to upload the image.
        if (prefs.getBoolean("ORDER_TYPE", false)) {
            orderWithImage = prefs.getBoolean("ORDER_TYPE", false);
            orderImageFile = new File(prefs.getString("ORDER_IMAGE_URI", "")).getAbsoluteFile();
            Log.d("ORDER_URI", "onCreate: " + orderImageFile);
            // BitmapFactory.decodeFile returns null when the file cannot be read or decoded, which
            // leaves the image view empty.
            orderImage.setImageBitmap(BitmapFactory.decodeFile(orderImageFile.getAbsolutePath()));
        } else {
            // This points layout at the prescription section to hide it for text-only orders.
            // findView had earlier set the same field to the whole screen view.
            layout = findViewById(R.id.prescription);
            layout.setVisibility(View.GONE);
        }
        // Setting the text fires the watcher from findView, which saves the same text back under
        // ADDITIONAL_NOTES.
        if (additionalInstruction != null) {
            additionalNote.setText(additionalInstruction);
        }
        // CURRENT_ADDRESS holds an address ID, which placeOrder later parses as a UUID. When no
        // address is stored, the empty default is sent, and a non-success reply makes the callback
        // show the no-address text.
        String deliveryAddress = prefs.getString("CURRENT_ADDRESS", "");
        displayCurrentDeliveryAddress(deliveryAddress);
    }

    /**
     * Fetches the signed-in user's picture by USER_ID and decodes the body stream into the drawer
     * header image. The body is closed after decoding so the connection is released. An error
     * status leaves the default image, and only a transport failure shows a message.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void downloadProfileImage() {
        SharedPreferences pref = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        String userProfileId = pref.getString("USER_ID", null);

        HttpApi api = ApiInterface.getClient(this).create(HttpApi.class);

        Call<ResponseBody> call = api.downloadProfileImage(userProfileId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Bitmap bitmapImage;
                    bitmapImage = BitmapFactory.decodeStream(Objects.requireNonNull(response.body()).byteStream());
                    response.body().close();
                    profileImageView.setImageBitmap(bitmapImage);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Snackbar.make(drawer, "Something went wrong!", Snackbar.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Loads the user record by USER_ID for the drawer header. An error status or a null body
     * leaves the header as it is.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void getUserProfileInfo() {
        SharedPreferences pref = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        final String userIdString = pref.getString("USER_ID", null);
        HttpApi api = ApiInterface.getClient(this).create(HttpApi.class);
        Call<UserVO> call = api.getUserDatas(userIdString);
        call.enqueue(new Callback<UserVO>() {
            @Override
            public void onResponse(Call<UserVO> call, Response<UserVO> response) {
                if (response.isSuccessful()) {
                    UserVO userVO = response.body();
                    if (userVO != null) {
                        setUserProfile(userVO, navigationView);
                    }
                }
            }

            @Override
            public void onFailure(Call<UserVO> call, Throwable t) {
                Snackbar.make(drawer, "Something went wrong!", Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Besides filling the header, this caches the first name under USER_PROFILE_NAME. The e-mail
     * view is set only when the value is non-null, so it otherwise keeps its layout text.
     */
    private void setUserProfile(UserVO userVO, NavigationView navigationView) {
        TextView userNameTextView = navigationView.getHeaderView(0).findViewById(R.id.profile_name);
        TextView mailTextView = navigationView.getHeaderView(0).findViewById(R.id.profile_mail_id);
        userNameTextView.setText(userVO.getFirstName());
        SharedPreferences.Editor editor = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("USER_PROFILE_NAME", userVO.getFirstName());
        editor.apply();
        if (userVO.getEmailId() != null) {
            mailTextView.setText(userVO.getEmailId());
        }

    }

    /**
     * Loads the shop picture into businessImage. This callback is the one that normally ends the
     * loading dialog started in onCreate.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void downloadBusinessProfileImage(String businessId) {
        HttpApi httpApi = ApiInterface.getClient(Objects.requireNonNull(this)).create(HttpApi.class);
        Call<ResponseBody> call = httpApi.downloadBusinessImage(businessId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Bitmap bitmapImage;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, with no alpha.
                    // A 1000 x 1000 image takes 2,000,000 bytes instead of 4,000,000.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    bitmapImage = BitmapFactory.decodeStream(response.body().byteStream(), null, options);
                    response.body().close();
                    businessImage.setImageBitmap(bitmapImage);
                }
                // The dialog is dismissed whether or not the shop has an image.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                Snackbar.make(drawer, "Sorry something went wrong!", Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the shop's address list and writes it into business_address_info_text. A transport
     * failure also dismisses the loading dialog.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void getBusinessAddress(String businessId) {
        HttpApi httpApi = ApiInterface.getClient(this).create(HttpApi.class);
        Call<List<UserAddressVO>> call = httpApi.getBusinessAddress(businessId);
        call.enqueue(new Callback<List<UserAddressVO>>() {
            @Override
            public void onResponse(Call<List<UserAddressVO>> call, Response<List<UserAddressVO>> response) {
                TextView addressTextView = findViewById(R.id.business_address_info_text);
                if (response.isSuccessful() && !Objects.requireNonNull(response.body()).isEmpty()) {
                    // Only the first address in the list is shown. A null body throws here; an
                    // empty list is shown as failed to load.
                    UserAddressVO addressVO = Objects.requireNonNull(response.body()).get(0);
                    // The result is built over four lines in the form "door, street," then "area,
                    // city," then "state." then "Pin code : pin". Any null field appears as the
                    // text null.
                    addressTextView.setText(Objects.requireNonNull(addressVO).getDoorNumber() + ", " + addressVO.getStreetName() + ",\n" + addressVO.getArea() + ", " + addressVO.getCity() + ",\n" + addressVO.getState() + ".\nPin code : " + addressVO.getPinCode());
                } else {
                    addressTextView.setText(R.string.failed_to_load_address);
                }
            }

            @Override
            public void onFailure(Call<List<UserAddressVO>> call, Throwable t) {
                progressDialog.dismiss();
                Snackbar.make(drawer, "Something went wrong!", Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills the shop name and contact number from the server. The name replaces the cached one
     * that findView showed from BUSINESS_NAME.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void getBusinessInfo(String businessId) {
        HttpApi httpApi = ApiInterface.getClient(this).create(HttpApi.class);
        Call<BusinessVO> call = httpApi.getBusinessInfo(businessId);
        call.enqueue(new Callback<BusinessVO>() {
            @Override
            public void onResponse(Call<BusinessVO> call, Response<BusinessVO> response) {
                TextView businessNameTextView = findViewById(R.id.business_name_text);
                TextView businessContactNumberTextView = findViewById(R.id.business_contact_number);
                if (response.isSuccessful()) {
                    BusinessVO businessVO = response.body();
                    businessNameTextView.setText(Objects.requireNonNull(businessVO).getBusinessName());
                    businessContactNumberTextView.setText(businessVO.getContactMobile());
                }
            }

            @Override
            public void onFailure(Call<BusinessVO> call, Throwable t) {
                progressDialog.dismiss();
                Snackbar.make(drawer, "Something went wrong!", Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Looks up the chosen delivery address by its ID and shows buyer name, address lines,
     * landmark, pin code and mobile number.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void displayCurrentDeliveryAddress(String deliveryAddress) {
        HttpApi httpApi = ApiInterface.getClient(this).create(HttpApi.class);
        Call<UserAddressVO> call = httpApi.getDeliveryAddress(deliveryAddress);
        call.enqueue(new Callback<UserAddressVO>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<UserAddressVO> call, Response<UserAddressVO> response) {
                TextView addressContent = findViewById(R.id.delivery_address_text_view);
                if (response.isSuccessful()) {
                    UserAddressVO addressVO = response.body();
                    addressContent.setText(Objects.requireNonNull(addressVO).getBuyerName() + "\n" + Objects.requireNonNull(addressVO).getDoorNumber() + ", " + addressVO.getStreetName() + ",\n" + addressVO.getArea() + ", " + addressVO.getCity()
                            + ",\n" + addressVO.getState() + ".\nLandmark: " + addressVO.getLandmark() + "\nPin code: " + addressVO.getPinCode() + "\nMobile: " + addressVO.getContactNumber());
                } else {
                    addressContent.setText(R.string.no_address_available);
                    // With no usable address, the link text switches to the add-address prompt. It
                    // still opens AddressPage.
                    changeDeliveryAddress.setText(R.string.add_address);
                }
            }

            @Override
            public void onFailure(Call<UserAddressVO> call, Throwable t) {
                Snackbar.make(drawer, "Delivery address loading failed", Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Binds the views, the note watcher and the click handlers. It must run before anything reads
     * additionalNote, agree, placeOrderButton, changeDeliveryAddress or businessImage.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void findView() {
        LinearLayout focusable = findViewById(R.id.focusable_layout);
        // The wrapper layout takes focus at start, so the note field is not the focused view when
        // the screen opens.
        focusable.requestFocus();

        TextView businessNameText = findViewById(R.id.business_name_text);
        businessNameText.setText(businessNameString);
        layout = findViewById(R.id.review_and_send_screen);

        changeDeliveryAddress = findViewById(R.id.change_delivery_address);
        agree = findViewById(R.id.checkBox);

        additionalNote = findViewById(R.id.additional_note);
        businessImage = findViewById(R.id.business_image);
        final ImageView creditCard = findViewById(R.id.credit_card_imageview);
        final ImageView debitCard = findViewById(R.id.debit_card_imageview);

        // Both card icons only show a message, since payment here is cash on delivery.
        creditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(drawer, "Cash on delivery only !", Snackbar.LENGTH_SHORT).show();
            }
        });

        debitCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(drawer, "Cash on delivery only !", Snackbar.LENGTH_SHORT).show();
            }
        });

        placeOrderButton = findViewById(R.id.send_to_pharamcy);
        // The edit button is routed to onClick below, which enables the note field and focuses it.
        findViewById(R.id.edit_without_prescription).setOnClickListener(this);

        additionalNote.addTextChangedListener(new TextWatcher() {
            // The preferences and editor are created once with the watcher, and every edit reuses
            // the same editor.
            SharedPreferences pref = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The note is saved after every edit under ADDITIONAL_NOTES, which onCreate reads
                // back. Going back to the home page removes this key.
                editor.putString("ADDITIONAL_NOTES", additionalNote.getText().toString());
                editor.apply();
            }

        });

        // The checks run in order: network first, then the agreement box. Only when both pass is a
        // new progress dialog shown before validateUserData, and every later path dismisses it.
        placeOrderButton.setOnClickListener(clickedView -> {
            if (isOnline()) {
                if (agree.isChecked()) {
                    showProgressDialog();
                    agree.setError(null);
                    validateUserData();
                } else {
                    progressDialog.dismiss();
                    // The message is attached to the checkbox as an error, and the next passing
                    // tap clears it at agree.setError(null).
                    runOnUiThread(() -> agree.setError("Please agree to pay the invoice upon receiving products"));
                }
            } else {
                Snackbar.make(drawer, "Please check your data connetion !", Snackbar.LENGTH_SHORT).show();
            }
        });

        // Opens AddressPage with INTENT_ID 3 and finishes this page. Coming back therefore runs
        // onCreate again, which reloads CURRENT_ADDRESS and restores the note saved in
        // preferences.
        changeDeliveryAddress.setOnClickListener(clickedView -> {
            Intent changeAddress = new Intent(ReviewSendPage.this, AddressPage.class);
            changeAddress.putExtra("INTENT_ID", 3);
            startActivity(changeAddress);
            finish();
        });
    }

    /**
     * Counts a connecting network as online as well as a connected one. A null active network
     * means offline.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = Objects.requireNonNull(cm).getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void validateUserData() {
        SharedPreferences pref = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        String currentAddress = pref.getString("CURRENT_ADDRESS", "");
        if (StringUtils.isBlank(currentAddress)) {
            progressDialog.dismiss();
            Snackbar.make(drawer, "Select a delivery address", Snackbar.LENGTH_SHORT).show();
        } else {
            if (!orderWithImage && StringUtils.isBlank(additionalNote.getText())) {
                progressDialog.dismiss();
                Snackbar.make(drawer, "Your instruction is empty", Snackbar.LENGTH_SHORT).show();
            } else {
                placeOrder();
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onClick(View clickedView) {
        // Only the edit-note button is registered with this listener.
        if (clickedView.getId() == R.id.edit_without_prescription) {
            additionalNote.setEnabled(true);
            additionalNote.requestFocus();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void placeOrder() {
        // The button is hidden before the request starts so a second tap cannot send the same
        // order twice. A failed request shows it again.
        placeOrderButton.setVisibility(View.GONE);
        SharedPreferences pref = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        //---------OrderVo-------------------------
        OrderVO orderVO = new OrderVO();
        orderVO.setBusinessId(UUID.fromString(pref.getString("BUSINESS_ID", null)));
        // The type is PRESCRIPTION for every order, with or without an image.
        orderVO.setOrderType("PRESCRIPTION");
        orderVO.setBuyerId(UUID.fromString(pref.getString("USER_ID", null)));
        orderVO.setAddressId(UUID.fromString(pref.getString("CURRENT_ADDRESS", null)));
        // One Date instance serves as both the created and the updated time, so the two match
        // exactly.
        Date date = new Date();
        orderVO.setCreatedDate(date);
        orderVO.setAdditionalinstruction(pref.getString("ADDITIONAL_NOTES", null));
        orderVO.setUpdateDate(date);
        orderVO.setCreatedBy("USER");
        orderVO.setUpdateBy("USER");
        orderVO.setStatus("NEW");

        //---------------InventoryOrderVo-----------------
        InventoryOrderVO inventoryOrderVO = new InventoryOrderVO();
        // The request body is an InventoryOrderVO that carries only the order. No other fields are
        // set.
        inventoryOrderVO.setOrderVO(orderVO);

        HttpApi api = ApiInterface.getClient(this).create(HttpApi.class);
        Call<OrderVO> call = api.createOrder(inventoryOrderVO);
        call.enqueue(new Callback<OrderVO>() {
            @Override
            public void onResponse(Call<OrderVO> call, Response<OrderVO> response) {
                if (response.isSuccessful()) {
                    OrderVO orderVO = response.body();
                    // The success screen opens only through this branch. For image orders it opens
                    // after the upload succeeds, and for text-only orders it opens at once.
                    if (!StringUtils.isBlank(orderVO.getOrderId().toString())) {
                        orderId = orderVO.getOrderId().toString();
                        Log.d("orderid", "onResponse_orderid: " + orderId);
                        orderNumber = orderVO.getOrderNumber();
                        if (orderWithImage) {
                            uploadOrderImage(orderId);
                        } else {
                            progressDialog.dismiss();
                            orderSuccess();
                        }
                    }
                } else {
                    // A non-success status logs the code, restores the hidden button and reports a
                    // failure.
                    Log.d("RES_CODE", "onResponse_else:" + response.code());
                    progressDialog.dismiss();
                    placeOrderButton.setVisibility(View.VISIBLE);
                    Snackbar.make(drawer, "Failed", Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<OrderVO> call, Throwable t) {
                progressDialog.dismiss();
                placeOrderButton.setVisibility(View.VISIBLE);
                Snackbar.make(drawer, "Something went wrong!", Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the stored image as multipart form data, with the part name uploadFileRequest and the
     * file's own name. A second text part, the string "order" and the new order ID go with it.
     * Success hands over to orderSuccess, while an error status or failure only dismisses the
     * dialog and shows a message.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void uploadOrderImage(String orderId) {
        HttpApi api = ApiInterface.getClient(this).create(HttpApi.class);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), orderImageFile);
        MultipartBody.Part body = MultipartBody.Part.createFormData("uploadFileRequest", orderImageFile.getName(), requestFile);
        RequestBody path = RequestBody.create(MediaType.parse("multipart/form-data"), "uploadFileRequest");
        Call<ResponseBody> call = api.uploadOrderImage(body, path, "order", orderId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    progressDialog.dismiss();
                    orderSuccess();
                } else {
                    progressDialog.dismiss();
                    Snackbar.make(drawer, "Something went wrong !", Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                Log.d("UPLOAD_ORDER_IMAGE", "onFailure: " + t.getMessage());
                Snackbar.make(drawer, "Something went wrong !", Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Passes orderNumber, not orderId, to the confirmation screen under ORDER_ID. It then finishes
     * this page, so back from that screen does not return here.
     */
    @SuppressLint("InflateParams")
    private void orderSuccess() {
        progressDialog.dismiss();
        Intent intent = new Intent(ReviewSendPage.this, OrderPlacedSuccess.class);
        intent.putExtra("ORDER_ID", orderNumber);
        startActivity(intent);
        finish();
    }

    /**
     * Goes back to OrderInfoPage with the two stored extras when it opened this page. Otherwise it
     * goes home after removing the draft keys ORDER_TYPE, ADDITIONAL_NOTES and ORDER_IMAGE_URI,
     * while CURRENT_ADDRESS stays. The swipe-left transition applies on both routes.
     */
    @Override
    public void onBackPressed() {
        if (intentPage == Constants.ORDER_INFO_PAGE) {
            Intent intent = new Intent(ReviewSendPage.this, OrderInfoPage.class);
            intent.putExtra("ORDER_ID", orderIdStringFromExtra);
            intent.putExtra("BUSINESS_ID", businessIdFromExtra);
            startActivity(intent);
            finish();
        } else {
            SharedPreferences.Editor myEdit = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE).edit();
            myEdit.remove("ORDER_TYPE");
            myEdit.remove("ADDITIONAL_NOTES");
            myEdit.remove("ORDER_IMAGE_URI");
            myEdit.apply();
            Intent intent = new Intent(ReviewSendPage.this, HomePage.class);
            intent.putExtra("ACTIVITY_ID_TAG", 0);
            startActivity(intent);
            finish();
        }
        overridePendingTransition(R.anim.swipe_in_left, R.anim.swipe_out_left);
    }

    /**
     * Creates a new SpotsDialog on each call and overwrites the field, so only the latest dialog
     * can be dismissed through it.
     */
    private void showProgressDialog() {
        progressDialog = new SpotsDialog(ReviewSendPage.this, R.style.Custom);
        progressDialog.show();
    }

    /**
     * Every item except sign out opens HomePage with an ACTIVITY_ID_TAG that names the section,
     * with 0 for Home. Each branch finishes this page with the swipe-right transition, and an
     * unknown item only closes the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem clickedMenuItem) {
        int id = clickedMenuItem.getItemId();

        if (id == R.id.Home) {
            Intent intent = new Intent(ReviewSendPage.this, HomePage.class);
            intent.putExtra("ACTIVITY_ID_TAG", 0);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.swipe_in_right, R.anim.swipe_out_right);
        } else if (id == R.id.inventory) {
            Intent intent = new Intent(ReviewSendPage.this, HomePage.class);
            intent.putExtra("ACTIVITY_ID_TAG", Constants.HOME);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.swipe_in_right, R.anim.swipe_out_right);
        } else if (id == R.id.myaccount) {
            Intent intent = new Intent(ReviewSendPage.this, HomePage.class);
            intent.putExtra("ACTIVITY_ID_TAG", Constants.MY_ACCOUNT);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.swipe_in_right, R.anim.swipe_out_right);
        } else if (id == R.id.myorders) {
            Intent intent = new Intent(ReviewSendPage.this, HomePage.class);
            intent.putExtra("ACTIVITY_ID_TAG", Constants.MY_ORDERS);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.swipe_in_right, R.anim.swipe_out_right);
        } else if (id == R.id.cssupport) {
            Intent intent = new Intent(ReviewSendPage.this, HomePage.class);
            intent.putExtra("ACTIVITY_ID_TAG", Constants.CUSTOMER_SUPPORT);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.swipe_in_right, R.anim.swipe_out_right);
        } else if (id == R.id.signout) {
            // Sign out removes the login and selection keys from LoginPrefs, then calls
            // SharedPreference.removePref and opens the Login screen.
            SharedPreferences.Editor myEdit = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE).edit();
            myEdit.remove("USER_ID");
            myEdit.remove("authorization");
            myEdit.remove("USER_NAME");
            myEdit.remove("USER_PASS");
            myEdit.remove("CURRENT_ADDRESS");
            myEdit.remove("BUSINESS_TYPE");
            myEdit.remove("BUSINESS_NAME");
            myEdit.apply();
            new SharedPreference().removePref(ReviewSendPage.this);
            Intent intent = new Intent(ReviewSendPage.this, Login.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.swipe_in_right, R.anim.swipe_out_right);
        } else if (id == R.id.privacypolicy) {
            Intent intent = new Intent(ReviewSendPage.this, HomePage.class);
            intent.putExtra("ACTIVITY_ID_TAG", Constants.PRIVACY_POLICY_PAGE);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.swipe_in_right, R.anim.swipe_out_right);
        } else if (id == R.id.termsandconditions) {
            Intent intent = new Intent(ReviewSendPage.this, HomePage.class);
            intent.putExtra("ACTIVITY_ID_TAG", Constants.TERMS_AND_CONDITIONS_PAGE);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.swipe_in_right, R.anim.swipe_out_right);
        }

        // Closing is posted to the drawer's message queue, so it runs after this callback returns.
        // Returning true marks the item as handled.
        drawer.post(new Runnable() {
            @Override
            public void run() {
                drawer.closeDrawer(GravityCompat.START);
            }
        });
        return true;
    }
}
