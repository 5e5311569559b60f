/*
 * Fetches the current user's transactions with the session token and turns the asynchronous reply
 * into a single View callback.
 */
package com.veldaria.android.activity.transactions;

import com.veldaria.android.api.ApiClient;
import com.veldaria.android.api.ApiService;
import com.veldaria.android.api.Data;
import com.veldaria.android.api.ResponseBody;
import com.veldaria.android.app.App;
import com.veldaria.android.unit.Transaction;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransactionsPresenter implements TransactionsInteractor.Presenter {

    TransactionsInteractor.View view;

    public TransactionsPresenter(TransactionsInteractor.View v) {
        this.view = v;
    }

    @Override
    public void LoadTransactions() {
        // The token is read from the session on each call, so the next load uses a new login
        // without rebuilding the presenter.
        String token = App.session.getToken();
        Call<ResponseBody<Data>> call = ApiClient.getClient().create(ApiService.class).getTransactions(token);
        call.enqueue(new Callback<ResponseBody<Data>>() {
            @Override
            public void onResponse(Call<ResponseBody<Data>> call, Response<ResponseBody<Data>> response) {
                // Status "success" passes the transaction list on. Status "error" is split by
                // message: "tokenInvalid" and "noItem" each get their own callback. Any other
                // message, any other status, a null body or a transport failure goes to
                // onLoadTransactions_Failed.
                if (response.body() != null) {
                    Data data = response.body().getData();
                    String status = data.getStatus();
                    // Status and message checks are exact, case-sensitive string comparisons.
                    if (status.equals("success")) {
                        List<Transaction> transactions = data.getTransactions();
                        view.setTransactions(transactions);
                    } else if (status.equals("error")) {
                        if (data.getMessage().equals("tokenInvalid")) {
                            view.onLoadTransactions_TokenInvalid();
                        } else if (data.getMessage().equals("noItem")) {
                            view.onLoadTransactions_NoItem();
                        } else {
                            view.onLoadTransactions_Failed();
                        }
                    } else {
                        view.onLoadTransactions_Failed();
                    }
                } else {
                    view.onLoadTransactions_Failed();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody<Data>> call, Throwable t) {
                view.onLoadTransactions_Failed();
            }
        });
    }

}
