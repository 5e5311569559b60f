/*
 * Loads notifications for the session token on behalf of the notifications screen. LoadNotifs
 * sends the token through the API service. The asynchronous Retrofit callback then maps the
 * outcome onto one view method: the list on success, the token-invalid or empty-list signal on
 * matching error messages, and failure otherwise, including a null body or a network error.
 */
package com.veldaria.android.activity.notifs;

import com.veldaria.android.api.ApiClient;
import com.veldaria.android.api.ApiService;
import com.veldaria.android.api.Data;
import com.veldaria.android.api.ResponseBody;
import com.veldaria.android.app.App;
import com.veldaria.android.unit.Notif;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NofitsPresenter implements NotifsInteractor.Presenter {
    private NotifsInteractor.View view;

    public NofitsPresenter(NotifsInteractor.View userActionListener) {
        this.view = userActionListener;
    }


    @Override
    public void LoadNotifs() {
        String token = App.session.getToken();
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<ResponseBody<Data>> call = apiService.getNotifs(token);
        call.enqueue(new Callback<ResponseBody<Data>>() {
            @Override
            public void onResponse(Call<ResponseBody<Data>> call, Response<ResponseBody<Data>> response) {
                if (response.body() != null) {
                    Data data = response.body().getData();
                    String status = data.getStatus();
                    // Items go to the view as returned, with no filtering or copying here.
                    if (status.equals("success")) {

                        List<Notif> items = data.getNotifs();
                        view.setNotifs(items);


                    } else if (status.equals("error")) {


                        // noItem is how the server signals an empty list. Any other error message
                        // reports failure.
                        String message = data.getMessage();
                        // Messages must match exactly, including case. A variant spelling of
                        // noItem is reported as failure, not as an empty list.
                        if (message.equals("tokenInvalid")) {
                            view.onLoadNotifs_TokenInvalid();
                        } else if (message.equals("noItem")) {
                            view.onLoadNotifs_NoItem();
                        } else {
                            view.onLoadNotifs_Failed();
                        }


                    } else {
                        view.onLoadNotifs_Failed();
                    }
                } else {
                    // A null body, as Retrofit gives for an HTTP error status, counts as failure.
                    view.onLoadNotifs_Failed();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody<Data>> call, Throwable t) {

                // Covers transport errors and responses that could not be converted.
                view.onLoadNotifs_Failed();
            }
        });
    }
}
