package com.veldaria.android.api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One shared Retrofit instance for every presenter. ApiService paths are relative to BASE_URL,
 * which must end in "/".
 */
public class ApiClient {

    public static final String BASE_URL = "https://api.example/newmobile/";
    private static Retrofit retrofit = null;

    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
