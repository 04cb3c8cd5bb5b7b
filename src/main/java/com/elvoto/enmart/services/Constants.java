/*
 * Holds shared constants: preference file names and keys, intent extra keys, order status strings,
 * image and media settings, and integer codes for screens and intents. Readers compare these
 * values as exact strings or ints. Changing a key's value means data saved under the old value is
 * no longer found, and changing a status value changes what matches.
 */
package com.elvoto.enmart.services;

public class Constants {

    public static final String pick_image_intent_chooser_title="Select source";
    /**
     * Request code for the image chooser result, so it must differ from other request codes
     * handled by the same activity.
     */
    public static final int PICK_IMAGE_CHOOSER_REQUEST_CODE = 200;
    public static final String KEY_IMAGE_STORAGE_PATH = "image_path";
    public static final String USER_IMAGE_TYPE="user";
    public static final String ORDER_IMAGE_TYPE="order";
    public static final String BILL_IMAGE_TYPE="bill";
    public static final String IMAGE_UPLOAD_FILE_NAME = "uploadFileRequest";
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final String IMAGE_EXTENSION = "jpg";
    public static final int MEDIA_TYPE_VIDEO = 2;
    public static final String VIDEO_EXTENSION = "mp4";
    public static final String GALLERY_DIRECTORY_NAME = "EnMart";
    /**
     * CANCELED_ORDER and STATUS_CANCELED hold the same string, so either matches the same status.
     */
    public static final String CANCELED_ORDER = "CANCELED";
    public static final String REJECTED_ORDER = "REJECTED";

    /**
     * Status values are upper case and several contain spaces, so comparisons must use the exact
     * text.
     */
    public static final String STATUS_PICK_UP="PICKUP";
    public static final String STATUS_DELIVERY_ASSOCIATE_ASSIGNED="DELIVERY ASSOCIATE ASSIGNED";
    public static final String STATUS_OUT_FOR_DELIVERY="OUT FOR DELIVERY";
    public static final String STATUS_READY_FOR_DELIVERY="READY FOR DELIVERY";
    public static final String STATUS_NEW="NEW";
    public static final String STATUS_CANCELED="CANCELED";
    public static final String STATUS_DISPATCHED="DISPATCHED";
    public static final String STATUS_DELIVERED="DELIVERED";
    public static final String STATUS_CONFIRMED="CONFIRMED";
    public static final String STATUS_CANCEL_USER="USER_CANCELED";
    public static final String ALL_BUSINESS="ALL";


    public static final String BASE_ACTIVITY="BASE_ACTIVITY";
    public static final String MOBILE_NO="MOBILE_NO";
    public static final String USER_ID="USER_ID";
    public static final String USER_PASS="USER_PASS";
    public static final String USER_NAME="USER_NAME";
    public static final String CART_ITEMS="CART_ITEMS";
    public static final String ORDER_TYPE="ORDER_TYPE";
    public static final String USER="USER";
    /**
     * ApiInterface reads AUTHORIZATION_TOKEN from this preference file to set the Authorization
     * header.
     */
    public static final String PREFS_NAME="LoginPrefs";
    public static final String SEARCH_HISTORY="SEARCH_HISTORY";
    public static final String SEARCH_HISTORY_PREFS="SEARCH_HISTORY_PREFS";
    public static final String NEW_ORDER="NEW ORDER";
    public static final String USER_PROFILE_NAME = "USER_PROFILE_NAME";
    public static final String PREFS_NAME_CART="CART";
    public static final String CURRENT_ADDRESS="CURRENT_ADDRESS";
    public static final String INSTRUCTION="INSTRUCTION";
    public static final String ORDER_IMAGE_URI="ORDER_IMAGE_URI";
    public static final String BUSINESS_DOES_NOT_EXIST="BUSINESS DOES NOT EXIST";
    public static final String BUSINESS_NAME="BUSINESS_NAME";
    public static final String BUSINESS_TYPE="BUSINESS_TYPE";
    public static final String BUSINESS_ID="BUSINESS_ID";
    public static final String RE_ORDER_INTENT="RE_ORDER_INTENT";
    public static final String TO_ADDRESS_PAGE="TO_ADDRESS_PAGE";
    public static final String TO_INVENTORY_REVIEW="TO_INVENTORY_REVIEW";
    public static final String TO_ADD_ADDRESS_PAGE="TO_ADD_ADDRESS_PAGE";
    public static final String TO_CART="TO_CART";
    public static final String ADDITIONAL_NOTES="ADDITIONAL_NOTES";
    public static final String DELIVERY_ASSOCIATE_ID="DELIVERY_ASSOCIATE_ID";
    public static final String ORDER_TYPE_INVENTORY="INVENTORY";
    public static final String ORDER_TYPE_PRESCRIPTION="PRESCRIPTION";
    public static final String ORDER_PLACED_MSG="ORDER PLACED";
    public static final String FIRE_BASE_UID_TOKEN="UID_TOKEN";
    public static final String TEMP_ID="TEMP_ID";
    public static final int BITMAP_SAMPLE_SIZE = 8;
    /**
     * OnBoardingActivity stores this under INTRO_SHARED in the INTRO_PREF file once the intro is
     * finished.
     */
    public static final String TRUE ="TRUE" ;
    public static final String ACTIVITY_ID_TAG="ACTIVITY_ID_TAG";
    public static final String PRODUCT_ALREDY_EXIST="Product already added";
    public static final String PRODUCT_ADDED_TO_CART="Product added to Cart";
    /**
     * The stored key is PRODUCTID, without the underscore in the constant's name.
     */
    public static final String PRODUCT_ID="PRODUCTID";
    public static final String QUANTITY="QUANTITY";
    public static final String ONBACK_PRESS_BUSINESS_ID="ONBACK_PRESS_BUSINESS_ID";
    public static final String FROM_ACTIVITY="FROM_ACTIVITY";
    public static final String ONBACK_PRESS_ORDER_ID="ONBACK_PRESS_ORDER_ID";
    public static final String ORDER_ID="ORDER_ID";
    public static final String INTRO_PREF="IntroPref";
    public static final String INTRO_SHARED="INTRO_SHARED";
    public static final String DB_NAME="enmart_db";
    public static final int FORGET_PASSWORD_INTENT=1;
    /**
     * Preference key for the token string sent as the Authorization header; when it is absent, no
     * header is added.
     */
    public static final String AUTHORIZATION_TOKEN="authorization";
    public static final String INTENT_TYPE="INTENT_CODE";
    public static final String MSG_TYPE="EMAIL";
    public static final String INTENT_ID="INTENT_ID";
    /**
     * Lower case and hyphenated in HTTP header style, unlike the other keys.
     */
    public static final String X_USER_ID="x-user-id";
    public static final String MOBILE_NO_WITH_CODE="MOBILE_NO_WITH_CODE";

    /**
     * SEARCH_INVENTORY_SCREEN and ORDER_INFO_PAGE both equal 7, so a comparison against one also
     * matches the other, and INVENTORY_HOME is 0.
     */
    public static final int HOME = 1;
    public static final int MY_ACCOUNT = 2;
    public static final int MY_ORDERS = 3;
    public static final int CUSTOMER_SUPPORT = 4;
    public static final int PRIVACY_POLICY_PAGE= 5;
    public static final int TERMS_AND_CONDITIONS_PAGE = 6;
    public static final int SEARCH_INVENTORY_SCREEN = 7;
    public static final int ORDER_INFO_PAGE=7;
    public static final int HOMESCREEN=8;
    public static final int EMPTY_INVENTORY_INTENT=10;
    public static final int NORMAL_INVENTORY_INTENT=11;
    public static final int SHOPS_PAGE=9;
    public static final int INVENTORY_HOME=0;

}
