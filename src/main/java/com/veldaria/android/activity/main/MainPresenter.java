/*
 * Fetches the user's projects with the session token through Retrofit and turns the reply's status
 * into a View callback. enqueue runs the request in the background, so load returns at once. In
 * onResponse, "success" passes the project list and the event count, "no_item" passes only the
 * event count, and "wrong_token" calls onWrongToken. A null body or a failed call goes to
 * onLoadFailed.
 */
package com.veldaria.android.activity.main;

import com.veldaria.android.api.ApiClient;
import com.veldaria.android.api.ApiService;
import com.veldaria.android.api.Data;
import com.veldaria.android.api.ResponseBody;
import com.veldaria.android.app.App;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainPresenter implements MainInteractor.Presenter{

    private MainInteractor.View view;
    public MainPresenter(MainInteractor.View view) {this.view = view;}

    @Override
    public void load() {

        ApiService api = ApiClient.getClient().create(ApiService.class);
        Call<ResponseBody<Data>> call = api.getMyProjects(App.session.getToken());

        call.enqueue(new Callback<ResponseBody<Data>>() {
            @Override
            public void onResponse(Call<ResponseBody<Data>> call, Response<ResponseBody<Data>> response) {
                if (response.body()!=null) {
                    Data dt=response.body().getData();
                    // A status other than these three strings reaches no view method, so the
                    // screen gets no callback for that reply.
                    if(dt.getStatus().equals("success")) {
                        view.onLoadSuccess(response.body().getData().getMyProjects(),response.body().getData().getEvent_count());
                    } else if(dt.getStatus().equals("no_item")){
                        view.onNoItem(response.body().getData().getEvent_count());
                    }else if(dt.getStatus().equals("wrong_token")) {
                        view.onWrongToken();
                    }
                } else {
                    view.onLoadFailed();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody<Data>> call, Throwable t) {
                view.onLoadFailed();
            }

        });
    }

}
