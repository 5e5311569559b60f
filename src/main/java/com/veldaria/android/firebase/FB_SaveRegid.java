/*
 * Sends the app's Firebase registration token to the backend along with the installed version
 * code, but only when the session holds a non-empty token.
 */
package com.veldaria.android.firebase;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.veldaria.android.api.ApiClient;
import com.veldaria.android.api.ApiService;
import com.veldaria.android.api.Data;
import com.veldaria.android.api.ResponseBody;
import com.veldaria.android.app.App;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FB_SaveRegid {

    public void SaveifisUser(Context c, String refreshedToken)
    {
        String token = App.session.getToken();
        // Stays 0 if the package lookup fails, and the token is still sent with that value.
        int appver=0;
        try {
            PackageInfo pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            appver = pInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        // Without a session token there is nothing to link the registration to, so no request is
        // made.
        if (token != null && token.length() > 0) {
            // enqueue runs the call in the background, so the method returns before the server
            // replies. Both callbacks are empty, so the outcome has no effect on the app.
            ApiClient.getClient().create(ApiService.class).setFirebaseRegId(token, refreshedToken, appver).enqueue(new Callback<ResponseBody<Data>>() {
                @Override
                public void onResponse(Call<ResponseBody<Data>> call, Response<ResponseBody<Data>> response) {
                }

                @Override
                public void onFailure(Call<ResponseBody<Data>> call, Throwable t) {
                }
            });
        }
    }
}
