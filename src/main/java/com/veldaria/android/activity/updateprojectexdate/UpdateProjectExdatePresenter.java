/*
 * Sends the three requests of the exdate-change screen to the server and turns each reply into a
 * single call on the view. Every method reads the current token from App.session, builds an
 * ApiService from ApiClient and enqueues the call, so the method returns at once and the view
 * hears back later. Each reply runs through the same chain: a null body or a transport failure
 * means failure, a "success" status carries the payload, and an "error" status is split by its
 * message. The view passed to the constructor is the only state, and it receives every outcome.
 */
package com.veldaria.android.activity.updateprojectexdate;

import com.veldaria.android.api.ApiClient;
import com.veldaria.android.api.ApiService;
import com.veldaria.android.api.Data;
import com.veldaria.android.api.ResponseBody;
import com.veldaria.android.app.App;
import com.veldaria.android.unit.ProjectDetail;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateProjectExdatePresenter implements UpdateProjectExdateInteractor.presenter {

    /**
     * Receives every outcome; it is set once in the constructor and never replaced.
     */
    private UpdateProjectExdateInteractor.view view;

    public UpdateProjectExdatePresenter(UpdateProjectExdateInteractor.view view) {
        this.view = view;
    }

    @Override
    public void LoadCredit() {
        String token = App.session.getToken();
        ApiService api = ApiClient.getClient().create(ApiService.class);
        Call<ResponseBody<Data>> call = api.getCredit(token);
        call.enqueue(new Callback<ResponseBody<Data>>() {
            @Override
            public void onResponse(Call<ResponseBody<Data>> call, Response<ResponseBody<Data>> response) {
                // Retrofit leaves body() null for non-2xx replies, so those replies fall through
                // to the failure callback.
                if (response.body() != null) {
                    Data data = response.body().getData();
                    String status = data.getStatus();
                    // Status is compared with equals, so case must match exactly: "Success" would
                    // reach the final else and report failure.
                    if (status.equals("success")) {
                        view.setCredit(data.getCredit(), data.getOff());
                    } else if (status.equals("error")) {
                        // An "error" with any message other than "tokenInvalid" reports failure.
                        if (data.getMessage().equals("tokenInvalid")) {
                            view.onLoadCredit_TokenInvalid();
                        } else {
                            view.onLoadCredit_Failed();
                        }
                    } else {
                        // Any status other than "success" or "error", for example "errors", is
                        // treated as failure in the credit request.
                        view.onLoadCredit_Failed();
                    }
                } else
                    view.onLoadCredit_Failed();
            }

            @Override
            public void onFailure(Call<ResponseBody<Data>> call, Throwable t) {
                // Transport problems, such as no network or a reply that cannot be converted, end
                // here and look to the view like a server-side failure.
                view.onLoadCredit_Failed();
            }
        });
    }

    @Override
    public void LoadProject(int project_id) {
        String token = App.session.getToken();
        ApiService api = ApiClient.getClient().create(ApiService.class);
        // project_id is passed through as given; the presenter does no range check on it.
        Call<ResponseBody<Data>> call = api.getProject(token, project_id);
        call.enqueue(new Callback<ResponseBody<Data>>() {
            @Override
            public void onResponse(Call<ResponseBody<Data>> call, Response<ResponseBody<Data>> response) {
                if (response.body() != null) {
                    Data data = response.body().getData();
                    String status = data.getStatus();
                    if (status.equals("success")) {
                        // On success the ProjectDetail from the payload goes to the view
                        // unchanged.
                        ProjectDetail pd = data.getProjectDetail();
                        view.setProject(pd);
                    } else if (status.equals("error")) {
                        // Token rejection is checked first and goes to the shared on_TokenInvalid,
                        // unlike LoadCredit, which has its own token callback.
                        if (data.getMessage().equals("tokenInvalid")) {
                            view.on_TokenInvalid();
                        } else if (data.getMessage().equals("noItem")) {
                            view.onLoadProject_NoItem();
                        } else {
                            view.onLoadProject_Failed();
                        }
                    } else {
                        view.onLoadProject_Failed();
                    }
                } else
                    view.onLoadProject_Failed();
            }

            @Override
            public void onFailure(Call<ResponseBody<Data>> call, Throwable t) {
                view.onLoadProject_Failed();
            }
        });
    }

    @Override
    public void setNewExdate(int project_id, String new_exdate, String description) {
        String token = App.session.getToken();
        ApiService api = ApiClient.getClient().create(ApiService.class);
        // The presenter does not check new_exdate or description; rejections come back either as
        // an "error" message or as an "errors" list.
        Call<ResponseBody<Data>> call = api.setNewExdate(token, project_id,new_exdate,description);
        call.enqueue(new Callback<ResponseBody<Data>>() {
            @Override
            public void onResponse(Call<ResponseBody<Data>> call, Response<ResponseBody<Data>> response) {
                if (response.body() != null) {
                    Data data = response.body().getData();
                    String status = data.getStatus();
                    if (status.equals("success")) {
                        // No payload is read on success; the view only learns that the update went
                        // through.
                        view.NewExdateUpdated();
                    } else if (status.equals("error")) {
                        if (data.getMessage().equals("tokenInvalid")) {
                            view.on_TokenInvalid();
                        } else if (data.getMessage().equals("noItem")) {
                            view.onSetNewExdate_NoItem();
                        } else {
                            view.onSetNewExdate_Failed();
                        }
                    } else if (status.equals("errors")) {
                        view.onSetNewExdateErrors(data.getErrors());
                    } else {
                        view.onSetNewExdate_Failed();
                    }
                } else
                    view.onSetNewExdate_Failed();
            }

            @Override
            public void onFailure(Call<ResponseBody<Data>> call, Throwable t) {
                view.onSetNewExdate_Failed();
            }
        });
    }
}
