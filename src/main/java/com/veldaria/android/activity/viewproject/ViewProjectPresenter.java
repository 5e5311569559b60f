/*
 * Runs the six server requests of the project-detail screen and reports each outcome through a
 * view callback. Every method follows the same pattern: read the token from App.session, create an
 * ApiService from ApiClient, enqueue the call, and in the callback treat a null body, an unknown
 * status or a transport failure as that request's failure. A "success" status triggers the
 * request's success callback. An "error" status is split by its message, and "tokenInvalid" always
 * goes to the shared on_TokenInvalid. The requests are independent, so calls may overlap and their
 * replies can arrive in any order.
 */
package com.veldaria.android.activity.viewproject;

import com.veldaria.android.api.ApiClient;
import com.veldaria.android.api.ApiService;
import com.veldaria.android.api.Data;
import com.veldaria.android.api.ResponseBody;
import com.veldaria.android.app.App;
import com.veldaria.android.unit.ProjectDetail;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewProjectPresenter implements ViewProjectInteractor.Presenter {

    /**
     * Receives every outcome; it is assigned once in the constructor.
     */
    private ViewProjectInteractor.View view;

    public ViewProjectPresenter(ViewProjectInteractor.View view) {
        this.view = view;
    }

    @Override
    public void LoadProject(int id) {
        // The token is read when the call is made, so a request already in flight keeps the token
        // it started with.
        String token = App.session.getToken();
        ApiService api = ApiClient.getClient().create(ApiService.class);
        Call<ResponseBody<Data>> call = api.getProject(token, id);
        call.enqueue(new Callback<ResponseBody<Data>>() {
            @Override
            public void onResponse(Call<ResponseBody<Data>> call, Response<ResponseBody<Data>> response) {
                // A null body covers non-2xx HTTP replies, for which Retrofit gives no parsed
                // body.
                if (response.body() != null) {
                    Data data = response.body().getData();
                    String status = data.getStatus();
                    if (status.equals("success")) {
                        // The detail is passed on without inspection, and the view decides what to
                        // show.
                        ProjectDetail pd = data.getProjectDetail();
                        view.setProject(pd);
                    } else if (status.equals("error")) {
                        // Error messages other than "tokenInvalid" and "noItem" report failure.
                        if (data.getMessage().equals("tokenInvalid")) {
                            view.on_TokenInvalid();
                        } else if (data.getMessage().equals("noItem")) {
                            view.onLoadProject_NoItem();
                        } else
                            view.onLoadProject_Failed();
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
    public void CancelProject(int id) {
        String token = App.session.getToken();
        ApiService api = ApiClient.getClient().create(ApiService.class);
        // The server call is cancelProject, but its outcomes go to the delete callbacks: success
        // goes to onDeleteProjectSuccess and "noItem" to onDeleteProject_NoItem.
        Call<ResponseBody<Data>> call = api.cancelProject(token, id);
        call.enqueue(new Callback<ResponseBody<Data>>() {
            @Override
            public void onResponse(Call<ResponseBody<Data>> call, Response<ResponseBody<Data>> response) {
                if (response.body() != null) {
                    Data data = response.body().getData();
                    String status = data.getStatus();
                    if (status.equals("success")) {
                        view.onDeleteProjectSuccess();
                    } else if (status.equals("error")) {
                        if (data.getMessage().equals("tokenInvalid")) {
                            view.on_TokenInvalid();
                        } else if (data.getMessage().equals("noItem")) {
                            view.onDeleteProject_NoItem();
                        } else
                            view.onDeleteProject_Failed();
                    } else {
                        // A status other than "success" or "error" counts as a cancel failure.
                        view.onDeleteProject_Failed();
                    }
                } else
                    view.onDeleteProject_Failed();
            }

            @Override
            public void onFailure(Call<ResponseBody<Data>> call, Throwable t) {
                view.onDeleteProject_Failed();
            }
        });
    }

    @Override
    public void LoadCredit() {
        String token = App.session.getToken();
        ApiService api = ApiClient.getClient().create(ApiService.class);
        // Only the token is sent; on success the reply's credit and off values go to setCredit as
        // two ints.
        Call<ResponseBody<Data>> call = api.getCredit(token);
        call.enqueue(new Callback<ResponseBody<Data>>() {
            @Override
            public void onResponse(Call<ResponseBody<Data>> call, Response<ResponseBody<Data>> response) {
                if (response.body() != null) {
                    Data data = response.body().getData();
                    String status = data.getStatus();
                    if (status.equals("success")) {
                        view.setCredit(data.getCredit(), data.getOff());
                    } else if (status.equals("error")) {
                        // Credit token rejection goes to the shared on_TokenInvalid. Other error
                        // messages report failure.
                        if (data.getMessage().equals("tokenInvalid")) {
                            view.on_TokenInvalid();
                        } else
                            view.onLoadCredit_Failed();
                    } else
                        view.onLoadCredit_Failed();
                } else
                    view.onLoadCredit_Failed();
            }

            @Override
            public void onFailure(Call<ResponseBody<Data>> call, Throwable t) {
                view.onLoadCredit_Failed();
            }
        });
    }

    @Override
    public void AcceptTypedFile(String typed_file) {
        String token = App.session.getToken();
        ApiService api = ApiClient.getClient().create(ApiService.class);
        // typed_file is forwarded as a String, and the presenter does not check it for null or
        // empty.
        Call<ResponseBody<Data>> call = api.accept_typed_file(token, typed_file);
        call.enqueue(new Callback<ResponseBody<Data>>() {
            @Override
            public void onResponse(Call<ResponseBody<Data>> call, Response<ResponseBody<Data>> response) {
                if (response.body() != null) {
                    Data data = response.body().getData();
                    String status = data.getStatus();
                    if (status.equals("success")) {
                        view.AcceptTypedFile_Success();
                    } else if (status.equals("error")) {
                        // Only token rejection is separated out. AcceptTypedFile has no noItem
                        // callback, so a "noItem" message reports onAcceptTypedFile_Failed.
                        if (data.getMessage().equals("tokenInvalid")) {
                            view.on_TokenInvalid();
                        } else
                            view.onAcceptTypedFile_Failed();
                    } else
                        view.onAcceptTypedFile_Failed();
                } else
                    view.onAcceptTypedFile_Failed();
            }

            @Override
            public void onFailure(Call<ResponseBody<Data>> call, Throwable t) {
                view.onAcceptTypedFile_Failed();
            }
        });

    }

    @Override
    public void Pay_Project_Factor(int id) {
        String token = App.session.getToken();
        ApiService api = ApiClient.getClient().create(ApiService.class);
        // The int id is sent as is, and the reply's message decides between low credit, "higage",
        // no item and plain failure.
        Call<ResponseBody<Data>> call = api.pay_project_factor(token, id);
        call.enqueue(new Callback<ResponseBody<Data>>() {
            @Override
            public void onResponse(Call<ResponseBody<Data>> call, Response<ResponseBody<Data>> response) {
                if (response.body() != null) {
                    Data data = response.body().getData();
                    String status = data.getStatus();
                    if (status.equals("success")) {
                        view.PayProjectFactorSuccess();
                    } else if (status.equals("error")) {
                        // As in every chain here, an unlisted error message reports failure.
                        if (data.getMessage().equals("tokenInvalid")) {
                            view.on_TokenInvalid();
                        } else if (data.getMessage().equals("lowcredit")) {
                            // The message must be exactly "lowcredit" in lower case; "lowCredit"
                            // would fall through to onPayProjectFactor_Failed.
                            view.onPayProjectFactor_LowCredit();
                        }else if (data.getMessage().equals("higage")) {
                            // The "higage" message gets its own callback, separate from low credit
                            // and from plain failure.
                            view.onPayProjectFactor_HiGage();
                        }else if (data.getMessage().equals("noItem")) {
                            view.onPayProjectFactor_NoItem();
                        } else
                            view.onPayProjectFactor_Failed();
                    } else
                        view.onPayProjectFactor_Failed();
                } else
                    view.onPayProjectFactor_Failed();
            }

            @Override
            public void onFailure(Call<ResponseBody<Data>> call, Throwable t) {
                // A transport error reports the same callback as an unrecognized reply.
                view.onPayProjectFactor_Failed();
            }
        });
    }

    @Override
    public void UpdateRate(String project_id, Float rate, String note) {
        String token = App.session.getToken();
        ApiService api = ApiClient.getClient().create(ApiService.class);
        // project_id travels as a String and rate as a boxed Float, both passed straight to
        // updateRate along with note.
        Call<ResponseBody<Data>> call = api.updateRate(token, project_id,rate,note);
        call.enqueue(new Callback<ResponseBody<Data>>() {
            @Override
            public void onResponse(Call<ResponseBody<Data>> call, Response<ResponseBody<Data>> response) {
                if (response.body() != null) {
                    Data data = response.body().getData();
                    String status = data.getStatus();
                    if (status.equals("success")) {
                        // No payload is read on success; the view only learns that the rate was
                        // accepted.
                        view.UpdateRate_Success();
                    } else if (status.equals("error")) {
                        // Error messages besides "tokenInvalid" and "noItem" report failure.
                        if (data.getMessage().equals("tokenInvalid")) {
                            view.on_TokenInvalid();
                        }else if (data.getMessage().equals("noItem")) {
                            view.onUpdateRate_NoItem();
                        } else
                            view.onUpdateRate_Failed();
                    } else
                        view.onUpdateRate_Failed();
                } else
                    view.onUpdateRate_Failed();
            }

            @Override
            public void onFailure(Call<ResponseBody<Data>> call, Throwable t) {
                // Network or conversion failures end here and reach the view as
                // onUpdateRate_Failed.
                view.onUpdateRate_Failed();
            }
        });

    }
}
