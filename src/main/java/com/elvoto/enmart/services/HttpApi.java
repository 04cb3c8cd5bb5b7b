/*
 * Declares the Retrofit calls for users, orders, inventory and businesses, each returning a Call
 * that the caller must enqueue or execute. Typed bodies go through the client's converter, so with
 * ApiInterface's client they are sent and read as JSON by Jackson. ResponseBody results come back
 * unconverted; the image calls and logIn use them.
 */
package com.elvoto.enmart.services;

import com.enmeds.model.BusinessPageVO;
import com.enmeds.model.BusinessVO;
import com.enmeds.model.InventoryOrderVO;
import com.enmeds.model.InventoryPageVO;
import com.enmeds.model.InventoryVO;
import com.enmeds.model.OrderDetailsVO;
import com.enmeds.model.OrderVO;
import com.enmeds.model.UserAddressVO;
import com.enmeds.model.UserVO;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * Retrofit endpoint paths, relative to the base URL. ApiInterface and LoginSignUpInterface read the
 * base URL from the system property enmart.api.url when they build a client, else use BASE_URL.
 */
public interface HttpApi {
    /**
     * Retrofit rejects a base URL that does not end in a slash, so this value and any override
     * must keep the trailing slash.
     */
    String BASE_URL ="https://api.shop.example/";
    /**
     * The image goes as a part whose MultipartBody.Part must carry its own name and file name,
     * alongside a description part; the image type and order id fill the path.
     */
    @Multipart
    @POST("order/v1/upload-image/{imagetype}/{orderId}")
    Call<ResponseBody> uploadOrderImage(@Part MultipartBody.Part image, @Part("description") RequestBody description, @Path("imagetype") String imageType, @Path("orderId") String orderId);

    @Multipart
    @POST("user/v1/upload-image-using-userid/{userId}")
    Call<ResponseBody> uploadProfileImage(@Part MultipartBody.Part file, @Path("userId")String userId);

    /**
     * createOrder and createOrderwithInventory post to the same path with the same body and result
     * type.
     */
    @POST("order/v1/create-with-inventory")
    Call<OrderVO> createOrder(@Body InventoryOrderVO inventoryOrderVO);

    @POST("order/v1/create-with-inventory")
    Call<OrderVO> createOrderwithInventory(@Body InventoryOrderVO inventoryOrderVO);

    @GET("order/v1/download-image/{imagetype}/{orderId}")
    Call<ResponseBody> downloadOrderImage(@Path("imagetype") String imageType, @Path("orderId")String orderId);

    @POST("user/v1/login")
    Call<ResponseBody> logIn(@Body LoginVO loginVO);

    @POST("user/v1/signup")
    Call<UserVO> signUp(@Body UserVO userVO);

    @POST("user/v1/updatetoken")
    Call<ResponseBody> updateFirebaseToken(@Body UserVO userVO);

    @POST("order/v1/update-order-using-orderid")
    Call<OrderVO> changeStatus(@Body OrderVO orderVO);

    @POST("user/v1/update-password")
    Call<UserVO> updatePassword(@Body UserVO userVO);

    /**
     * getPendingOrdersCount and checkExistingUser read the body as a String, so with a Jackson
     * converter the response must be a JSON string to parse.
     */
    @POST("order/v1/get-pendingorder")
    Call<String> getPendingOrdersCount(@Body OrderVO orderVO);

    @GET("order/v1/get-order-info/{orderId}")
    Call<OrderVO> getOrderInfo(@Path("orderId") String orderId);

    @POST("user/v1/createaddress")
    Call<UserAddressVO> createAddress(@Body UserAddressVO userAddressVO);

    @GET("user/v1/get-business-address/{businessId}")
    Call<List<UserAddressVO>> getBusinessAddress(@Path("businessId") String businessId);

    @GET("user/v1/get-user-info/{userId}")
    Call<UserVO> getUserDatas(@Path("userId") String userId);

    @GET("user/v1/get-userid-using-mobilenumber/{mobile}")
    Call<String> checkExistingUser(@Path("mobile")String mobile);

    @GET("inventory/v1/get-inventory-full-info/{inventoryId}")
    Call<InventoryVO> getProductInfo(@Path("inventoryId") String inventoryId);

    @GET("inventory/v1/get-inventory-list/{businessId}")
    Call<List<InventoryVO>> getInventoryList(@Path("businessId") String businessId);

    /**
     * The search text is URL-encoded into a single path segment, so spaces or a slash in it do not
     * split the path; pageIndex picks which page of results comes back.
     */
    @GET("inventory/v1/search-query/{searchQuery}/{pageIndex}")
    Call<InventoryPageVO> searchInventory(@Path("searchQuery") String query, @Path("pageIndex") int pageIndex);

    /**
     * The paged calls return a page object for the given index, while getInventoryList and
     * getBusinessList fetch whole lists instead.
     */
    @GET("inventory/v1/get-inventory-list-page/{businessId}/{pageIndex}")
    Call<InventoryPageVO> getInventoryListPagination(@Path("businessId") String businessId, @Path("pageIndex") int pageIndex);

    @GET("business/v1/get-business-list-page/{businessType}/{pageIndex}")
    Call<BusinessPageVO> getBusinessListwithPageindex(@Path("businessType") String businessType, @Path("pageIndex") int pageIndex);

    @GET("inventory/v1/get-order-details-for-order/{orderId}")
    Call<List<OrderDetailsVO>> getOrderDetailsListForOrder(@Path("orderId") String orderId);

    @GET("user/v1/get-addresslist/{userId}")
    Call<List<UserAddressVO>> getAddressList(@Path("userId") String userId);

    /**
     * Path segments are case-sensitive, so the mixed case here must stay exactly as written.
     */
    @GET("user/v1/get-user-Address-info/{addressId}")
    Call<UserAddressVO> getDeliveryAddress(@Path("addressId") String addressId);

    @GET("order/v1/get-orderList-for-user/{userId}")
    Call<List<OrderVO>> getOrderList(@Path("userId") String userId);

    @GET("business/v1/get-business-info-for-business/{businessId}")
    Call<BusinessVO> getBusinessInfo(@Path("businessId") String businessId);

    @GET("business/v1/get-business-list/{businessType}")
    Call<List<BusinessVO>> getBusinessList(@Path("businessType") String businessType);

    @GET("business/v1/download-image-using-businessid/{businessUserId}")
    Call<ResponseBody> downloadBusinessImage(@Path("businessUserId")String businessUserId);

    @GET("user/v1/download-image-using-userid/{userId}")
    Call<ResponseBody> downloadProfileImage(@Path("userId")String userId);

    @POST("user/v1/update-info")
    Call<UserVO> updateProfile(@Body UserVO userVO);
}
