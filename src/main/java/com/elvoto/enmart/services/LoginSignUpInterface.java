package com.elvoto.enmart.services;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Builds the Retrofit client with a Jackson converter for the calls made before there is a token
 * (login, sign-up, user lookup, password update), so it adds no authorization header.
 */
public interface LoginSignUpInterface {
    static Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("enmart.api.url", HttpApi.BASE_URL))
                .addConverterFactory(JacksonConverterFactory.create()).build();
    }
}
