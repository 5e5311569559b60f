package com.veldaria.android.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One shared Retrofit instance for every presenter. ApiService paths are relative to BASE_URL,
 * which must end in "/". Callbacks run on the main thread, since the screens update their views
 * from them.
 */
public class ApiClient {

    public static final String BASE_URL = "https://api.example/newmobile/";
    private static Retrofit retrofit = null;

    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        private final Handler handler = new Handler(Looper.getMainLooper());

                        @Override
                        public void execute(Runnable r) {
                            handler.post(r);
                        }
                    })
                    .build();
        }
        return retrofit;
    }
}
