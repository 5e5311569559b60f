/*
 * Sends the app version, the session token and the Firebase registration id to the support-contact
 * endpoint, then maps the asynchronous reply onto one of three View callbacks. On success it also
 * caches the returned support contact details in the session before telling the view.
 */
package com.veldaria.android.activity.splash;

import android.util.Log;

import com.veldaria.android.api.ApiClient;
import com.veldaria.android.api.ApiService;
import com.veldaria.android.api.Data;
import com.veldaria.android.api.ResponseBody;
import com.veldaria.android.app.App;
import com.veldaria.android.app.Fnc;
import com.veldaria.android.unit.SupportContact;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashPresenter implements SplashInteractor.Presenter {

    private SplashInteractor.View view;


    public SplashPresenter(SplashInteractor.View v) {
        this.view = v;
    }


    @Override
    public void load(final int appVersion) {

        final String firebaseRegid = App.session.getFirebaseRegid();
        String token = App.session.getToken();
        // A missing token is sent as an empty string, so a user who has not logged in still gets
        // the version check.
        if (token == null) {
            token = "";
        }
        Call<ResponseBody<Data>> call = ApiClient.getClient().create(ApiService.class).getSupportContactInfo(token, firebaseRegid, appVersion);
        Log.e("meyy", firebaseRegid + ", " + appVersion);
        call.enqueue(new Callback<ResponseBody<Data>>() {
            @Override
            public void onResponse(Call<ResponseBody<Data>> call, Response<ResponseBody<Data>> response) {
                // A null body goes to onServerNotResponding. A body whose data is null or whose
                // status is not "success" goes to onLoadFailed, as does a transport failure in
                // onFailure.
                if (response.body() != null) {
                    Data data = response.body().getData();
                    String status = data != null ? data.getStatus() : null;
                    if ("success".equals(status)) {
                        SupportContact support_contact = data.getSupportContact();
                        // The session copy is stamped with Fnc.time() and includes the update flag
                        // and last version, stored before the view acts on them.
                        App.session.set_SupportContact(Fnc.time(), support_contact.getAddr(), support_contact.getLink(), support_contact.getInsta(), support_contact.getTelegram(), support_contact.getCall(), support_contact.getMap(), support_contact.getMap_addr(), support_contact.getAppUpdate(), support_contact.getLastVer());
                        view.onLoad(support_contact);
                    } else {
                        view.onLoadFailed();
                    }
                } else {
                    view.onServerNotResponding();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody<Data>> call, Throwable t) {
                view.onLoadFailed();
            }
        });
    }


}
