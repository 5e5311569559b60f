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

/**
 * Loads the transaction list with the stored session token and maps the server's status to a View
 * callback.
 */
public class TransactionsPresenter implements TransactionsInteractor.Presenter {

    TransactionsInteractor.View view;

    public TransactionsPresenter(TransactionsInteractor.View v) {
        this.view = v;
    }

    @Override
    public void LoadTransactions() {
        String token = App.session.getToken();
        Call<ResponseBody<Data>> getFolder_List = ApiClient.getClient().create(ApiService.class).getTransactions(token);
        getFolder_List.enqueue(new Callback<ResponseBody<Data>>() {
            @Override
            public void onResponse(Call<ResponseBody<Data>> call, Response<ResponseBody<Data>> response) {
                if (response.body() != null) {
                    Data Obj = response.body().getData();
                    String status = Obj.getStatus();
                    if (status.equals("success")) {
                        List<Transaction> transactions = Obj.getTransactions();
                        view.setTransactions(transactions);
                    } else if (status.equals("error")) {
                        if (Obj.getMessage().equals("tokenInvalid")) {
                            view.onLoadTransactions_TokenInvalid();
                        } else if (Obj.getMessage().equals("noItem")) {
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
