/*
 * Sends a review request to the server and turns the reply into one call on the view. SubmitReview
 * takes the session token, builds the request through ApiClient and ApiService, and enqueues it.
 * The callback maps the reply's status and message to success, token-invalid, no-item, validation
 * errors or failure.
 */
package com.veldaria.android.activity.review;

import com.veldaria.android.api.ApiClient;
import com.veldaria.android.api.ApiService;
import com.veldaria.android.api.Data;
import com.veldaria.android.api.ResponseBody;
import com.veldaria.android.app.App;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReviewPresenter implements ReviewInteractor.Presenter {

    ReviewInteractor.View view;

    ReviewPresenter(ReviewInteractor.View view) {
        this.view = view;
    }

    @Override
    public void SubmitReview(int id, int reason, String details) {

        // The session token goes with every request so the server can identify the user.
        String token = App.session.getToken();
        Call<ResponseBody<Data>> call = ApiClient.getClient().create(ApiService.class).submitReview(token, id, reason, details);
        // enqueue runs the request in the background, so SubmitReview returns at once and the
        // result comes back through the callbacks.
        call.enqueue(new Callback<ResponseBody<Data>>() {
            @Override
            public void onResponse(Call<ResponseBody<Data>> call, Response<ResponseBody<Data>> response) {
                // A reply without a body counts as a failure.
                if (response.body() != null) {
                    Data data = response.body().getData();

                    switch (data.getStatus()) {
                        case "success":
                            view.onSubmitReview_Success();
                                break;
                        case "error":
                            // For an error status, known messages get their own callbacks and any
                            // other message passes the server's error list to the view.
                            switch (data.getMessage()) {
                                case "tokenInvalid":
                                    view.onSubmitReview_TokenInvalid();
                                    break;
                                case "noItem":
                                    view.onSubmitReview_NoItem();
                                    break;
                                default:
                                    view.onSubmitReview_Errors(data.getErrors());
                            }
                            break;
                        default:
                            // Any status other than "success" or "error" is treated as a failure.
                            view.onSubmitReview_Failed();
                    }
                } else {
                    view.onSubmitReview_Failed();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody<Data>> call, Throwable t) {
                // Network or parsing failures reach the view the same way as a bad reply.
                view.onSubmitReview_Failed();
            }
        });
    }
}
