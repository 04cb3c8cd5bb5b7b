/*
 * Decides where the app goes at launch and re-opens a saved session. Without a connection it shows
 * a toast and closes after 1.2 seconds. With saved credentials it logs in again, stores the
 * returned authorization header and user id, gets a Firebase token and sends it to the server,
 * then opens HomePage. Without saved credentials it opens onboarding if the intro flag was never
 * set, and Login otherwise. Any failed login or token update sends the user to Login.
 */
package com.elvoto.enmart;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elvoto.enmart.introactivity.OnBoardingActivity;
import com.elvoto.enmart.services.ApiInterface;
import com.elvoto.enmart.services.Constants;
import com.elvoto.enmart.services.HttpApi;
import com.elvoto.enmart.services.LoginSignUpInterface;
import com.elvoto.enmart.services.LoginVO;
import com.elvoto.enmart.utils.NetworkConnectionChecker;
import com.elvoto.enmart.utils.ProgressBarAnimation;
import com.enmeds.model.UserVO;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.UUID;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class SplashScreen extends AppCompatActivity {
    private ConstraintLayout layout;
    private ProgressBar progressBar;
    /**
     * Read from the launching intent; getInt returns 0 when the extra is missing, which
     * finishIntent treats as the normal home route.
     */
    private int activityIdTag = 0;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so that the views inflated next use the changed scale.
        adjustFontScale(getResources().getConfiguration());
        setContentView(R.layout.activity_splash_screen);
        FirebaseApp.initializeApp(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Bundle extras = getIntent().getExtras();
        if (extras != null) activityIdTag = extras.getInt("ACTIVITY_ID_TAG");
        findComponents();
        checkLoginPreferences();
    }

    /**
     * Fixes the font scale at 0.89 no matter what the system setting is, and recomputes
     * scaledDensity to match. For example, a density of 2.0 gives a scaledDensity of 1.78.
     */
    public void adjustFontScale(Configuration configuration) {
        configuration.fontScale = 0.89f;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }

    private void findComponents(){
        ImageView logo = findViewById(R.id.enmart_logo);
        layout = findViewById(R.id.layout);
        progressBar = findViewById(R.id.splash_screen_loading_bar);

        progressBar.setMax(100);
        // Stretches the bar to three times its width around its center.
        progressBar.setScaleX(3f);

        // Fades the logo from 20% to full opacity over two seconds.
        ObjectAnimator.ofFloat(logo,View.ALPHA,0.2f,1f).setDuration(2000).start();
    }

    private void progressBarAnimation(){
        // Attaches a five-second animation set to run from 0 to 100, matching the bar's maximum
        // set in findComponents.
        ProgressBarAnimation anim = new ProgressBarAnimation(progressBar, 0, 100);
        anim.setDuration(5000);
        progressBar.setAnimation(anim);
    }
     @SuppressLint("ResourceAsColor")
     @RequiresApi(api = Build.VERSION_CODES.N)
     private void checkLoginPreferences(){
         boolean isInternetAvailable = new NetworkConnectionChecker().isOnline(this);
         if (isInternetAvailable){
             SharedPreferences sharedPreferences = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
             SharedPreferences onBoardSharedPreferences =  getSharedPreferences("IntroPref",MODE_PRIVATE);
             // A saved user name is what marks a stored session; the saved password is read with
             // it to log in again.
             if (sharedPreferences.getString("USER_NAME", null) != null){
                 progressBar.setVisibility(View.VISIBLE);
                 progressBarAnimation();
                 String userName = sharedPreferences.getString("USER_NAME", null);
                 String userPass = sharedPreferences.getString("USER_PASS", null);
                 requestLogin(userName,userPass);
             }
             else if (onBoardSharedPreferences.getString("INTRO_SHARED",null) == null) {
                     new Handler().postDelayed(new Runnable () {
                         @Override
                         public void run() {
                             startActivity(new Intent (SplashScreen.this, OnBoardingActivity.class));
                             finish();
                         }
                     }, 1200);
             }
             else{
                 new Handler().postDelayed(new Runnable () {
                     @Override
                     public void run() {
                         startActivity(new Intent (SplashScreen.this, Login.class));
                         finish();
                     }
                 }, 1200);
             }
         }
         else {
             Toast.makeText(SplashScreen.this, "Please check your data connection", Toast.LENGTH_SHORT).show();
                         new Handler().postDelayed(new Runnable () {
                 @Override
                 public void run() {
                     finish();
                 }
             }, 1200);
         }

     }

     /*---------------------------Check If Session Code Is Valid----------------------------------*/
     @RequiresApi(api = Build.VERSION_CODES.N)
     private void requestLogin(String userName, String password){
         // On success the new token, the user id and the same credentials are written back to
         // LoginPrefs before the Firebase step. A rejected login or a network failure sends the
         // user to Login.
         HttpApi service = LoginSignUpInterface.getClient().create(HttpApi.class);
         Call<ResponseBody> call = service.logIn(new LoginVO(userName,password));
         call.enqueue(new retrofit2.Callback<ResponseBody>() {
             @Override
             public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                 if (response.isSuccessful()) {
                     // The session token and user id come from the response headers, not from the
                     // body.
                     String authorizationToken = response.headers().get("authorization");
                     Log.d("authorizationToken", "onResponse:token received");
                     String userID = response.headers().get("x-user-id");
                     SharedPreferences sessionIdPrefs = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
                     SharedPreferences.Editor editor = sessionIdPrefs.edit();
                     editor.putString("authorization", authorizationToken);
                     editor.putString("USER_ID", userID);
                     editor.putString("USER_NAME", userName);
                     editor.putString("USER_PASS", password);
                     editor.apply();
                     onTokenRefresh(userID);
                 }
                 else {
                     startActivity(new Intent (SplashScreen.this, Login.class));
                     finish();
                 }
             }

             @Override
             public void onFailure(Call<ResponseBody> call, Throwable t) {
                 Snackbar.make(layout,"Something went wrong",Snackbar.LENGTH_SHORT).show();
                 startActivity(new Intent (SplashScreen.this, Login.class));
                 finish();
             }
         });
     }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public void onTokenRefresh(String userId) {
        // getToken can return null while a token is still being generated; in that case it is
        // asked for three more times in a row, and the last result is used.
        String firebaseToken = FirebaseInstanceId.getInstance().getToken();
        if (firebaseToken == null) {
            for (int i=0;i<3;i++)
            firebaseToken = FirebaseInstanceId.getInstance().getToken();
            if (firebaseToken==null){
                Toast.makeText(getApplicationContext(),"Push notification not supported ",Toast.LENGTH_SHORT).show();
                // Without a token the server update is skipped, but the user still goes on to the
                // home screen.
                finishIntent();
                return;
            }
        }
        Log.d("onTokenRefresh", "onTokenRefresh token received");
        updateUserFirebaseToken(userId, firebaseToken);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void updateUserFirebaseToken(String userId, String firebaseToken) {
        HttpApi httpApi = ApiInterface.getClient(SplashScreen.this).create(HttpApi.class);
        UserVO userVO = new UserVO();
        // userId has to be a UUID string; UUID.fromString throws for anything else, including
        // null.
        userVO.setUserId(UUID.fromString(userId));
        userVO.setFireBaseToken(firebaseToken);
        Call<ResponseBody> responseBodyCall = httpApi.updateFirebaseToken(userVO);
        responseBodyCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only a successful update goes on to the home screen; a rejected one sends the
                // user back to Login.
                if (response.isSuccessful()) {
                   finishIntent();
                } else {
                    startActivity(new Intent(SplashScreen.this, Login.class));
                    SplashScreen.this.finish();
                    SplashScreen.this.overridePendingTransition(R.anim.swipe_in_right, R.anim.fade_out);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Snackbar.make(layout,"Something went wrong",Snackbar.LENGTH_SHORT).show();
                startActivity(new Intent (SplashScreen.this, Login.class));
                SplashScreen.this.finish();
            }
        });
    }

     /**
      * Waits one second, then opens HomePage. A tag of 0 is turned into Constants.HOME, and
      * Constants.MY_ORDERS is passed on unchanged.
      */
     public void finishIntent(){
         new Handler().postDelayed(new Runnable() {
             @Override
             public void run() {
                 Intent intent = null;
                 if(activityIdTag == 0){
                     intent = new Intent(SplashScreen.this,HomePage.class);
                     intent.putExtra("ACTIVITY_ID_TAG",Constants.HOME);
                 }
                 else if(activityIdTag == Constants.MY_ORDERS){
                     intent = new Intent(SplashScreen.this,HomePage.class);
                     intent.putExtra("ACTIVITY_ID_TAG",activityIdTag);
                 }
                 startActivity(intent);
                 finish();
                 overridePendingTransition(R.anim.swipe_in_right,R.anim.fade_out);
             }
         },1000);
     }
}
