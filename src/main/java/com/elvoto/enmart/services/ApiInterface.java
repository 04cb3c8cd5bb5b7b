/*
 * Builds Retrofit clients that convert bodies with Jackson and attach the stored authorization
 * token to requests. getClient takes the base URL from the enmart.api.url system property, else
 * HttpApi.BASE_URL. Each call builds a new OkHttpClient through provideOkHttpClient, with
 * 20-second connect, read and write timeouts.
 */
package com.elvoto.enmart.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.RequiresApi;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public interface ApiInterface {
    @SuppressLint("NewApi")
    @RequiresApi(api = Build.VERSION_CODES.N)
    static Retrofit getClient(Context context) {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("enmart.api.url", HttpApi.BASE_URL))
                .addConverterFactory(JacksonConverterFactory.create())
                .client(provideOkHttpClient(context)).build();
    }

    static OkHttpClient provideOkHttpClient(Context context) {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        okHttpBuilder.connectTimeout(20, TimeUnit.SECONDS);
        okHttpBuilder.readTimeout(20, TimeUnit.SECONDS);
        okHttpBuilder.writeTimeout(20, TimeUnit.SECONDS);
        return okHttpBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The token is read on every request, so one saved after login applies to later
                // calls on an already built client.
                SharedPreferences settings = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
                Request originalRequest = chain.request();
                String token = settings.getString(Constants.AUTHORIZATION_TOKEN, null);
                // With no stored token the request goes out unchanged; otherwise the stored value
                // is sent as the Authorization header as is, with no scheme prefix added.
                Request newRequest = token == null ? originalRequest : originalRequest.newBuilder()
                        .addHeader("Authorization", token)
                        .build();
                return chain.proceed(newRequest);
            }
        }).build();
    }
}
