/*
 * Requests the current user's messages over Retrofit with the token kept in App.session and
 * forwards the result to the screen through the View callbacks. The call is queued in the
 * background, so LoadMessages returns at once and the view hears back later from onResponse or
 * onFailure.
 */
package com.veldaria.android.activity.messages;

import com.veldaria.android.api.ApiClient;
import com.veldaria.android.api.ApiService;
import com.veldaria.android.api.Data;
import com.veldaria.android.api.ResponseBody;
import com.veldaria.android.app.App;
import com.veldaria.android.unit.Message;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads messages with the session token. success goes to setMessages; "error" goes to the
 * tokenInvalid or noItem callback. Any other status or error message, a null body or a network
 * failure goes to onLoadMessages_Failed.
 */
public class MessagesPresenter implements MessagesInteractor.Presenter {

    /**
     * Set once by the constructor; every outcome of every load is reported to this one view.
     */
    MessagesInteractor.View view;

    public MessagesPresenter(MessagesInteractor.View view) {
        this.view = view;
    }

    @Override
    public void LoadMessages() {
        // The token is read again on each call, so the next load uses a token that changed after
        // this presenter was made.
        String token = App.session.getToken();
        ApiService api = ApiClient.getClient().create(ApiService.class);
        Call<ResponseBody<Data>> call = api.getMessages(token);
        call.enqueue(new Callback<ResponseBody<Data>>() {
            @Override
            public void onResponse(Call<ResponseBody<Data>> call, Response<ResponseBody<Data>> response) {
                if(response.body()!=null) {
                    Data data = response.body().getData();

                    String status = data.getStatus();
                    if(status.equals("success")) {
                        // The list is handed over as received; Messages.setMessages does the date
                        // formatting and copying.
                        List<Message> messages = data.getMessages();
                        view.setMessages(messages);
                    }
                    else if(status.equals("error")) {
                        String message =  data.getMessage();
                        // Inside an error reply the message text picks the outcome: "error" with
                        // "noItem" shows the empty notice, while "error" with any other text is
                        // treated like a failed connection.
                        if(message.equals("tokenInvalid")) {
                            view.onLoadMessages_TokenInvalid();
                        }
                        else if(message.equals("noItem")) {
                            view.onLoadMessages_NoItem();
                        }
                        else {
                            view.onLoadMessages_Failed();
                        }
                    }
                    else {
                        view.onLoadMessages_Failed();
                    }
                }
                else {
                    view.onLoadMessages_Failed();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody<Data>> call, Throwable t) {
                // Retrofit calls this for network errors and for exceptions while building the
                // request or reading the response; all of them show the same failure toast.
                view.onLoadMessages_Failed();
            }
        });
    }
}
