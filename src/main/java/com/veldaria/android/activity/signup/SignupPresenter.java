/*
 * Sends the two sign-up requests through Retrofit and turns each reply into one
 * SignupInteractor.View callback. Both methods follow the same pattern. A response with a body is
 * classified by its status field as success or error; any other status, or a missing body, counts
 * as the server not responding; and a network-level failure goes to the Failed callback. Calls are
 * enqueued, so each method returns at once and the result arrives later in the callback.
 */
package com.veldaria.android.activity.signup;

import com.veldaria.android.api.ApiClient;
import com.veldaria.android.api.ApiService;
import com.veldaria.android.api.Data;
import com.veldaria.android.api.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignupPresenter implements SignupInteractor.Presenter {
    private SignupInteractor.View view;

    public SignupPresenter(SignupInteractor.View view) {
        this.view = view;
    }

    @Override
    public void login(String regCode) {
        // A new service proxy is created for each request from ApiClient's Retrofit instance.
        ApiService api = ApiClient.getClient().create(ApiService.class);
        Call<ResponseBody<Data>> call = api.login(regCode);
        call.enqueue(new Callback<ResponseBody<Data>>() {
            @Override
            public void onResponse(Call<ResponseBody<Data>> call, Response<ResponseBody<Data>> response) {
                if (response.body() != null) {
                    Data data = response.body().getData();
                    String status = data.getStatus();
                    if (status.equals("success")) {
                        // The message field is passed as the user's name, alongside the token.
                        view.onLoginSuccess(data.getMessage(), data.getToken());
                    } else if (status.equals("error")) {
                        view.onLoginErrors(data.getErrors());
                    } else {
                        view.onLoginServerNotResponding();
                    }
                } else {
                    // Retrofit leaves the body null for non-2xx replies, so HTTP errors also end
                    // up here.
                    view.onLoginServerNotResponding();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody<Data>> call, Throwable t) {
                view.onLoginFailed();
            }
        });

    }

    @Override
    public void register(String phone) {
        ApiService api = ApiClient.getClient().create(ApiService.class);
        Call<ResponseBody<Data>> call = api.register(phone);
        call.enqueue(new Callback<ResponseBody<Data>>() {
            @Override
            public void onResponse(Call<ResponseBody<Data>> call, Response<ResponseBody<Data>> response) {
                if (response.body() != null) {
                    Data data = response.body().getData();
                    String status = data.getStatus();
                    if (status.equals("success")) {
                        // On success the message field is the status string that onRegisterSuccess
                        // branches on, such as sms_sent.
                        view.onRegisterSuccess(data.getMessage());
                    } else if (status.equals("error")) {
                        view.onRegisterErrors(data.getErrors());
                    } else {
                        view.onRegisterServerNotResponding();
                    }
                } else {
                    view.onRegisterServerNotResponding();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody<Data>> call, Throwable t) {
                view.onRegisterFailed();
            }
        });

    }
}
