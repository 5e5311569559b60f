/*
 * Sends login or register requests through Retrofit and turns each reply into exactly one callback
 * on the view given at construction. An instance is built for one view only, and the other view
 * field stays null. So login must be called only on an instance built with a LoginView, and
 * register only on one built with a RegisterView. A reply with a body is routed by its status:
 * "success" goes to the success callback, "error" goes to the error list, and anything else counts
 * as the server not responding. Transport failures go to the failed callback.
 */
package com.veldaria.android.app;

import com.veldaria.android.api.ApiClient;
import com.veldaria.android.api.ApiService;
import com.veldaria.android.api.Data;
import com.veldaria.android.api.ResponseBody;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MeyLoginRegisterPresenter {

    /**
     * Only one of the two view fields is set, by whichever constructor ran.
     */
    public LoginView loginView;
    public RegisterView registerView;

    public MeyLoginRegisterPresenter(LoginView loginView) {
        this.loginView = loginView;
    }

    public MeyLoginRegisterPresenter(RegisterView registerView) {
        this.registerView = registerView;
    }

    public interface LoginView {
        void onLoginSuccess(int credit, int off, String message, String token);

        void onLoginErrors(List<String> errors);

        void onLoginServerNotResponding();

        void onLoginFailed();
    }

    public interface RegisterView {
        void onRegisterSuccess(String message);

        void onRegisterErrors(List<String> errors);

        void onRegisterServerNotResponding();

        void onRegisterFailed();
    }

    /**
     * params is passed unchanged to ApiService.login. The call runs asynchronously, and the method
     * returns before any callback fires.
     */
    public void login(String params) {

        Call<ResponseBody<Data>> call = ApiClient.getClient().create(ApiService.class).login(params);
        call.enqueue(new Callback<ResponseBody<Data>>() {
            @Override
            public void onResponse(Call<ResponseBody<Data>> call, Response<ResponseBody<Data>> response) {

                // Retrofit leaves body() null for non-2xx responses, so those are reported as the
                // server not responding.
                if (response.body() != null) {

                    Data data = response.body().getData();

                    String status = data.getStatus();

                    // The body must carry data with a status. The match is exact and
                    // case-sensitive, so "Success" falls through to the last branch.
                    if (status.equals("success")) {

                        loginView.onLoginSuccess(data.getCredit(), data.getOff(), data.getMessage(), data.getToken());

                    } else if (status.equals("error")) {

                        loginView.onLoginErrors(data.getErrors());

                    } else {

                        loginView.onLoginServerNotResponding();
                    }

                } else {
                    loginView.onLoginServerNotResponding();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody<Data>> call, Throwable t) {

                // Covers requests that got no usable response, such as network errors or a body
                // that could not be read.
                loginView.onLoginFailed();

            }
        });

    }

    /**
     * Works like login, but a successful registration passes on only the server's message.
     */
    public void register(String params) {

        Call<ResponseBody<Data>> call = ApiClient.getClient().create(ApiService.class).register(params);
        call.enqueue(new Callback<ResponseBody<Data>>() {
            @Override
            public void onResponse(Call<ResponseBody<Data>> call, Response<ResponseBody<Data>> response) {

                if (response.body() != null) {

                    Data data = response.body().getData();
                    String status = data.getStatus();

                    if (status.equals("success")) {

                        registerView.onRegisterSuccess(data.getMessage());

                    } else if (status.equals("error")) {

                        registerView.onRegisterErrors(data.getErrors());

                    } else {

                        registerView.onRegisterServerNotResponding();

                    }

                } else {
                    registerView.onRegisterServerNotResponding();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody<Data>> call, Throwable t) {
                // Reached for requests that got no usable response, as in login.
                registerView.onRegisterFailed();
            }
        });

    }

}
