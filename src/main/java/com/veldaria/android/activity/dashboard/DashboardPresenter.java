/*
 * Runs the dashboard's two server requests, loading the user info and changing the full name. It
 * turns each result into one callback on the DashboardInteractor.View passed to the constructor.
 * Each method reads the current token from App.session at call time and enqueues an asynchronous
 * Retrofit call, so it returns at once and the view hears back later. Both handlers classify
 * responses the same way: a "success" status succeeds, and an "error" status with message
 * "tokenInvalid" means the session has ended. A missing body, any other status or message, or a
 * transport failure counts as a failure.
 */
package com.veldaria.android.activity.dashboard;

import com.veldaria.android.api.ApiClient;
import com.veldaria.android.api.ApiService;
import com.veldaria.android.api.Data;
import com.veldaria.android.api.ResponseBody;
import com.veldaria.android.app.App;
import com.veldaria.android.unit.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardPresenter implements DashboardInteractor.Presenter {
    private DashboardInteractor.View view;

    public DashboardPresenter(DashboardInteractor.View view){
        this.view=view;
    }

    @Override
    public void LoadUserInfo() {
        String token= App.session.getToken();
        ApiClient.getClient().create(ApiService.class).getUserInfo(token).enqueue(new Callback<ResponseBody<Data>>() {
            @Override
            public void onResponse(Call<ResponseBody<Data>> call, Response<ResponseBody<Data>> response) {
                // Retrofit gives a null body for non-2xx responses, so these are reported as an
                // ordinary failure.
                if (response.body()!=null){
                    Data data=response.body().getData();
                    String status=data.getStatus();
                    if (status.equals("success")){
                        User user=data.getUser();
                        view.setUserInfo(user);
                    }else if (status.equals("error")){
                        String message=data.getMessage();
                        // Putting the constant first means a null message is treated as an
                        // ordinary failure rather than throwing.
                        if ("tokenInvalid".equals(message)){view.onLoadUser_TokenInvalid();}
                        else{view.onLoadUser_Failed();}
                    }
                    else{view.onLoadUser_Failed();}
                }
                else{view.onLoadUser_Failed();}
            }

            @Override
            public void onFailure(Call<ResponseBody<Data>> call, Throwable t) {
                // onFailure covers network errors and responses that could not be converted.
                view.onLoadUser_Failed();
            }
        });
    }



    @Override
    public void setFullname(final String fullname) {
        String token= App.session.getToken();
        ApiClient.getClient().create(ApiService.class).setFullname(token,fullname).enqueue(new Callback<ResponseBody<Data>>() {
            @Override
            public void onResponse(Call<ResponseBody<Data>> call, Response<ResponseBody<Data>> response) {
                if (response.body()!=null){
                    Data data=response.body().getData();
                    String status=data.getStatus();
                    if (status.equals("success")){
                        // Reports the name that was sent, not one read from the response.
                        view.setFullnameSuccess(fullname);
                    }else if (status.equals("error")){
                        String message=data.getMessage();
                        if ("tokenInvalid".equals(message)){view.onSetFullname_TokenInvalid();}
                        else{view.onSetFullname_Failed();}
                    }
                    else{view.onSetFullname_Failed();}
                }
                else{view.onSetFullname_Failed();}
            }

            @Override
            public void onFailure(Call<ResponseBody<Data>> call, Throwable t) {
                view.onSetFullname_Failed();
            }
        });
    }
}
