/*
 * Fetches one message from the server and reports the outcome to the view. The request uses the
 * session token from App.session and a fresh ApiService from ApiClient. It is enqueued, so
 * LoadMessage returns before any reply arrives. The callback walks a fixed chain: null body, then
 * "success", then "error" split by its message, with everything else treated as failure.
 */
package com.veldaria.android.activity.viewmessage;

import com.veldaria.android.api.ApiClient;
import com.veldaria.android.api.ApiService;
import com.veldaria.android.api.Data;
import com.veldaria.android.api.ResponseBody;
import com.veldaria.android.app.App;
import com.veldaria.android.unit.Message;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewMessagePresenter implements ViewMessageInteractor.Presenter {

    /**
     * The only state; the constructor sets it once and every callback branch uses it.
     */
    private ViewMessageInteractor.View view;

    public ViewMessagePresenter(ViewMessageInteractor.View view) {
        this.view = view;
    }

    /**
     * Loads one message by id. A null body, an unmapped status or error message, or a transport
     * failure reports onLoadMessage_Failed.
     */
    @Override
    public void LoadMessage(int id) {
        String token = App.session.getToken();
        ApiService api = ApiClient.getClient().create(ApiService.class);

        Call<ResponseBody<Data>> call = api.getMessage(token, id);
        call.enqueue(new Callback<ResponseBody<Data>>() {
            @Override
            public void onResponse(Call<ResponseBody<Data>> call, Response<ResponseBody<Data>> response) {
                if(response.body() != null) {
                    Data data = response.body().getData();
                    String status = data.getStatus();
                    // On success the message detail is forwarded unchanged, and setMessage in the
                    // screen then fills in the title, body and date.
                    if(status.equals("success")) {
                        Message m = data.getMessageDetail();
                        view.setMessage(m);
                    } else if(status.equals("error")){
                        // Only "tokenInvalid" and "noItem" are mapped. Any other error message
                        // reports failure.
                        if(data.getMessage().equals("tokenInvalid")) {
                            view.on_TokenInvalid();
                        } else if(data.getMessage().equals("noItem")) {
                            view.onLoadMessage_NoItem();
                        } else {
                            view.onLoadMessage_Failed();
                        }
                    } else {
                        view.onLoadMessage_Failed();
                    }
                } else view.onLoadMessage_Failed();
            }

            // Transport errors, including a reply that cannot be converted, arrive here instead of
            // in onResponse.
            @Override
            public void onFailure(Call<ResponseBody<Data>> call, Throwable t) {
                view.onLoadMessage_Failed();
            }
        });
    }
}
