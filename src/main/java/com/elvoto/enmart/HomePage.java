/*
 * Hosts the signed-in area: a navigation drawer with a profile header, and a content frame whose
 * fragment changes by launch extra or drawer choice. onCreate scales fonts before inflating, shows
 * the first fragment chosen by the ACTIVITY_ID_TAG extra and wires the drawer toggle. It then
 * starts two asynchronous requests that fill the header with the user's name, email and profile
 * picture. Both requests and the sign-out path share the LoginPrefs preferences, reading USER_ID
 * and writing or removing other keys. Back presses are offered to BaseFragment children before the
 * activity finishes.
 */
package com.elvoto.enmart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvoto.enmart.services.ApiInterface;
import com.elvoto.enmart.services.Constants;
import com.elvoto.enmart.services.HttpApi;
import com.elvoto.enmart.utils.BaseFragment;
import com.enmeds.model.UserVO;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomePage extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawer;
    private NavigationView navigationView;
    private Toolbar toolbar;
    /**
     * Anchor for the snackbars shown when a profile request fails.
     */
    private LinearLayout homePageLayout;
    /**
     * The content_frame container; the transition started in callFragmentActivity animates changes
     * inside it.
     */
    private FrameLayout layout;
    private RoundedImageView profileImageView;
    private MenuItem searchItem;

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated with the reduced font scale.
        adjustFontScale(this.getResources().getConfiguration());

        setContentView(R.layout.activity_navigation_drawer);

        homePageLayout = findViewById(R.id.homepage_layout);
        layout  = findViewById(R.id.content_frame);


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        callFragmentActivity();


        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                // Hides the soft keyboard whenever the drawer opens, so it does not cover the
                // drawer.
                InputMethodManager inputMethodManager =
                        (InputMethodManager)HomePage.this.getSystemService(
                                Activity.INPUT_METHOD_SERVICE);
                View currentFocus = HomePage.this.getCurrentFocus();
                // With nothing focused, a fresh View stands in so getWindowToken is not called on
                // null.
                if (currentFocus == null) {
                    currentFocus = new View(HomePage.this.getApplicationContext());
                }
                inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);

            }
        };

        drawer.addDrawerListener(toggle);
        // The arrow icon is tinted white here and synced with the drawer's current open or closed
        // state on the next line.
        toggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.textColorWhite));
        toggle.syncState();




        navigationView = findViewById(R.id.nav_view);
        // Index 0 is the header layout that holds the profile picture, name and email views used
        // below and in setUserProfile.
        View headerView = navigationView.getHeaderView(0);

        profileImageView = headerView.findViewById(R.id.user_profile_image);


        navigationView.setNavigationItemSelectedListener(this);

        // Tapping the profile picture shows MyAccount in the content frame and closes the drawer.
        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                MyAccount myAccount = new MyAccount();
                transaction.replace(R.id.content_frame, myAccount);
                transaction.commit();
                drawer.closeDrawer(Gravity.START);
            }
        });

        // Both calls run asynchronously and update the header views when their responses arrive,
        // in either order.
        getUserProfileInfo();
        downloadProfileImage();

    }

    /**
     * Forces a font scale of 0.89 whatever the system setting is, and derives scaledDensity from
     * it. On a screen with density 2.0, scaledDensity becomes 1.78, so 10sp text is drawn 17.8
     * pixels tall. The passed Configuration is modified in place and pushed into the base
     * context's resources.
     */
    public void adjustFontScale(Configuration configuration) {
        configuration.fontScale = 0.89f;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);

    }


    @RequiresApi(api = Build.VERSION_CODES.N)
    private void callFragmentActivity() {

        // getInt returns 0 when ACTIVITY_ID_TAG is missing, so extras without that key reach the 0
        // branch unless Constants.HOME also equals 0. With no extras at all, no fragment is
        // placed.
        Bundle bundle1 = getIntent().getExtras();
        // Starts a transition so the fragment swap below is animated inside the content frame.
        TransitionManager.beginDelayedTransition(layout);

        if(bundle1 != null) {
            if (bundle1.getInt("ACTIVITY_ID_TAG") == Constants.HOME) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                HomeScreen homeScreen = new HomeScreen();
                transaction.replace(R.id.content_frame, homeScreen);
                transaction.commit();
            } else if (bundle1.getInt("ACTIVITY_ID_TAG") == 0) {

                // The upload fragment receives only the two ints it reads, copied from the launch
                // extras.
                Bundle bundle = new Bundle();
                bundle.putInt("ACTIVITY_ID_TAG", bundle1.getInt("ACTIVITY_ID_TAG"));
                bundle.putInt("INTENT_CODE", bundle1.getInt("INTENT_CODE"));

                Fragment uploadFragment = new UploadImage();
                uploadFragment.setArguments(bundle);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, uploadFragment);
                transaction.commit();

            } else if (bundle1.getInt("ACTIVITY_ID_TAG") == Constants.MY_ACCOUNT) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                MyAccount myAccount = new MyAccount();
                transaction.replace(R.id.content_frame, myAccount);
                transaction.commit();

            } else if (bundle1.getInt("ACTIVITY_ID_TAG") == Constants.MY_ORDERS) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                MyOrders myOrders = new MyOrders();
                transaction.replace(R.id.content_frame, myOrders);
                transaction.commit();

            } else if (bundle1.getInt("ACTIVITY_ID_TAG") == Constants.CUSTOMER_SUPPORT) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                About aboutUs = new About();
                transaction.replace(R.id.content_frame, aboutUs);
                transaction.commit();

            }
            else if (bundle1.getInt("ACTIVITY_ID_TAG") == Constants.TERMS_AND_CONDITIONS_PAGE) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                Terms terms = new Terms();
                transaction.replace(R.id.content_frame, terms);
                transaction.commit();

            }
            else if (bundle1.getInt("ACTIVITY_ID_TAG") == Constants.PRIVACY_POLICY_PAGE) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                Privacy privacy = new Privacy();
                transaction.replace(R.id.content_frame, privacy);
                transaction.commit();

            }
            else if (bundle1.getInt("ACTIVITY_ID_TAG") == Constants.SEARCH_INVENTORY_SCREEN) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                SearchListFragment searchListFragment = new SearchListFragment();
                transaction.replace(R.id.content_frame, searchListFragment);
                transaction.commit();

            }

        }


    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void downloadProfileImage() {

        SharedPreferences sharedPreferences = getSharedPreferences("LoginPrefs",MODE_PRIVATE);
        // USER_ID is null when nothing has been saved under that key, and it is passed to the
        // request as is.
        String userId = sharedPreferences.getString("USER_ID",null);

        HttpApi api = ApiInterface.getClient(HomePage.this).create(HttpApi.class);
        Call<ResponseBody> responseBodyCall = api.downloadProfileImage(userId);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Needs a 2xx status and a body; anything else leaves the header picture
                // unchanged.
                if (response.isSuccessful() && response.body() != null) {
                    Bitmap bitmap = null;
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // RGB_565 stores two bytes per pixel instead of four, which halves the
                        // memory for the decoded picture at the cost of transparency.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        // decodeStream returns null for data it cannot decode, and that null
                        // clears the image view.
                        bitmap = BitmapFactory.decodeStream(response.body().byteStream(), null, options);
                        profileImageView.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Snackbar.make(homePageLayout, "Something went wrong!", Snackbar.LENGTH_SHORT).show();

            }
        });


    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void getUserProfileInfo() {

        SharedPreferences sharedPreferences = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
        String userId = sharedPreferences.getString("USER_ID",null);
        HttpApi api = ApiInterface.getClient(HomePage.this).create(HttpApi.class);
        Call<UserVO> userVOCall = api.getUserDatas(userId);
        userVOCall.enqueue(new Callback<UserVO>() {
            @Override
            public void onResponse(Call<UserVO> call, Response<UserVO> response) {

                // Non-2xx responses are ignored silently; only transport failures show a snackbar.
                if(response.isSuccessful()){

                    UserVO userVO = response.body();
                    if (userVO != null) {
                        setUserProfile(userVO, navigationView);
                    }
                }
            }

            @Override
            public void onFailure(Call<UserVO> call, Throwable t) {
                Snackbar.make(homePageLayout, "Something went wrong!", Snackbar.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Fills the drawer header and caches the first name in LoginPrefs under USER_PROFILE_NAME.
     */
    private void setUserProfile(UserVO userVO,NavigationView navigationView) {

        TextView profileName = navigationView.getHeaderView(0).findViewById(R.id.profile_name);
        TextView profileEmail = navigationView.getHeaderView(0).findViewById(R.id.profile_mail_id);

        profileName.setText(userVO.getFirstName());
        SharedPreferences myPrefs = getSharedPreferences("LoginPrefs",MODE_PRIVATE);
        SharedPreferences.Editor editor = myPrefs.edit();
        editor.putString("USER_PROFILE_NAME",userVO.getFirstName());
        editor.apply();
        // Email is optional; when it is null, the header keeps the text from the layout.
        if (userVO.getEmailId() != null) {
            profileEmail.setText(userVO.getEmailId());
        }
    }

    @Override
    public void onBackPressed() {
        // Ends up holding the result of the last BaseFragment in the list, since each one
        // overwrites the previous value. If that result is false or no BaseFragment is present,
        // the activity finishes.
        Boolean mCondition = false;
        List<Fragment> list = getSupportFragmentManager().getFragments();
        for (Fragment fragment : list) {
            if (fragment instanceof BaseFragment) {
                mCondition = ((BaseFragment) fragment).onBackPressed();
            }
        }

        if (!mCondition) {
            finish();
        }

    }


    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Every fragment opened here gets the activity's launch extras as arguments, which may be
        // null.
        int id = item.getItemId();

        // This is a separate if, not part of the chain below, so the chain is still tested
        // afterwards; with distinct menu ids it matches nothing for this item.
        if (id == R.id.inventory) {
            HomeScreen homeScreen = new HomeScreen();
            Bundle bundle = getIntent().getExtras();
            homeScreen.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, homeScreen).commit();

        }

        // Besides showing UploadImage, this choice removes BUSINESS_ID from LoginPrefs.
        if (id == R.id.Home) {

           UploadImage uploadImage = new UploadImage();
            Bundle bundle = getIntent().getExtras();
            uploadImage.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, uploadImage).commit();

            SharedPreferences myPrefs = getSharedPreferences("LoginPrefs",MODE_PRIVATE);
            SharedPreferences.Editor edit = myPrefs.edit();
            edit.remove("BUSINESS_ID");
            edit.apply();


        } else if (id == R.id.myaccount) {
            MyAccount myAccount = new MyAccount();
            Bundle bundle = getIntent().getExtras();
            myAccount.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, myAccount).commit();

        } else if (id == R.id.myorders) {
            MyOrders myOrders = new MyOrders();
            Bundle bundle = getIntent().getExtras();
            myOrders.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, myOrders).commit();

        } else if (id == R.id.cssupport) {
            About aboutUs = new About();
            Bundle bundle = getIntent().getExtras();
            aboutUs.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, aboutUs).commit();

        } else if (id == R.id.signout) {
            // Sign-out removes these session keys from LoginPrefs. USER_PROFILE_NAME and
            // BUSINESS_ID are not in the list and stay stored.
            SharedPreferences sharedPreferences = getSharedPreferences("LoginPrefs",Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.remove("USER_ID");
            edit.remove("authorization");
            edit.remove("USER_NAME");
            edit.remove("USER_PASS");
            edit.remove("CURRENT_ADDRESS");
            edit.remove("BUSINESS_TYPE");
            edit.remove("BUSINESS_NAME");

            edit.apply();

            startActivity(new Intent(this, Login.class));
            finish();
            // Called right after finish so that the slide-in and fade animation applies to the
            // switch to Login.
            overridePendingTransition(R.anim.swipe_in_left, R.anim.fade_out);

        } else if (id == R.id.privacypolicy) {
            Privacy privacy = new Privacy();
            Bundle bundle = getIntent().getExtras();
            privacy.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, privacy).commit();

        } else if (id == R.id.termsandconditions) {
            Terms terms = new Terms();
            Bundle bundle = getIntent().getExtras();
            terms.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, terms).commit();

        }

        // The drawer closes for every item, including sign-out, and returning true marks the
        // tapped item as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;

    }


}
