/*
 * Presenter that links the new-project screen's view to login, registration and credit loading.
 * Login and registration go to a new MeyLoginRegisterPresenter with this object as its listener,
 * and each result callback it receives is passed unchanged to the view. Credit loading calls the
 * API with the session token. It then turns the response status and message into one view
 * callback, delivered after LoadCredit has returned.
 */
package com.veldaria.android.activity.newproject;

import com.veldaria.android.api.ApiClient;
import com.veldaria.android.api.ApiService;
import com.veldaria.android.api.Data;
import com.veldaria.android.api.ResponseBody;
import com.veldaria.android.app.App;
import com.veldaria.android.app.MeyLoginRegisterPresenter;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewProjectPresenter implements NewProjectInteractor.presenter,
        MeyLoginRegisterPresenter.LoginView,
        MeyLoginRegisterPresenter.RegisterView {
    /**
     * Receives every result; set once in the constructor.
     */
    private NewProjectInteractor.view view;

    public NewProjectPresenter(NewProjectInteractor.view userActionListener) {
        this.view = userActionListener;
    }

    /**
     * Creates a new MeyLoginRegisterPresenter on each call. The cast hands it this object in its
     * LoginView role, so results come back through the onLogin methods below.
     */
    @Override
    public void login(String username) {
        (new MeyLoginRegisterPresenter((MeyLoginRegisterPresenter.LoginView) this)).login(username);
    }

    @Override
    public void onLoginFailed() {
        view.onLoginFailed();
    }

    @Override
    public void onLoginErrors(List<String> errors) {
        view.onLoginErrors(errors);
    }

    @Override
    public void onLoginServerNotResponding() {
        view.onLoginServerNotResponding();
    }

    /**
     * Arguments pass through unchanged: credit, off, the user name (sent as the message) and the
     * token.
     */
    @Override
    public void onLoginSuccess(int credit, int off, String message, String token) {
        view.onLoginSuccess(credit, off, message, token);
    }


    /**
     * Same pattern as login, with this object passed in its RegisterView role so that results
     * arrive at the onRegister methods.
     */
    @Override
    public void register(String username) {
        (new MeyLoginRegisterPresenter((MeyLoginRegisterPresenter.RegisterView) this)).register(username);

    }

    @Override
    public void onRegisterFailed() {
        view.onRegisterFailed();

    }

    @Override
    public void onRegisterErrors(List<String> errors) {
        view.onRegisterErrors(errors);

    }

    @Override
    public void onRegisterServerNotResponding() {
        view.onRegisterServerNotResponding();

    }

    @Override
    public void onRegisterSuccess(String msg) {
        view.onRegisterSuccess(msg);

    }

    @Override
    public void LoadCredit() {
        // The token is read on each call, so every load uses whatever token the session holds at
        // that moment.
        String token = App.session.getToken();
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<ResponseBody<Data>> call = apiService.getCredit(token);
        // Retrofit runs the request in the background and later calls onResponse or onFailure;
        // each branch below ends in exactly one view callback.
        call.enqueue(new Callback<ResponseBody<Data>>() {
            @Override
            public void onResponse(Call<ResponseBody<Data>> call, Response<ResponseBody<Data>> response) {
                // A null body, as Retrofit gives for an HTTP error status, is treated as failure.
                if (response.body() != null) {
                    Data data = response.body().getData();
                    String status = data.getStatus();
                    // Only the exact status strings success and error are recognized; any other
                    // status falls through to failure.
                    if (status.equals("success")) {

                        view.setCredit(data.getCredit(), data.getOff());


                    } else if (status.equals("error")) {


                        // An error status with any message other than tokenInvalid reports
                        // failure.
                        String message = data.getMessage();
                        if (message.equals("tokenInvalid")) {
                            view.onLoadCredit_TokenInvalid();
                        } else {
                            view.onLoadCredit_Failed();
                        }


                    } else {
                        view.onLoadCredit_Failed();
                    }
                } else {
                    view.onLoadCredit_Failed();
                }
            }

            // Network errors and responses that could not be converted land here and report
            // failure.
            @Override
            public void onFailure(Call<ResponseBody<Data>> call, Throwable t) {

                view.onLoadCredit_Failed();
            }
        });
    }


}
