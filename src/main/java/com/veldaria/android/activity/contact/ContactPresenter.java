/*
 * Requests support contact info for the given app version and passes the result to the contact
 * View. The call sends the session token and the stored Firebase registration id. Each request
 * ends in exactly one callback: contact data on a "success" status, otherwise a failure.
 */
package com.veldaria.android.activity.contact;

import com.veldaria.android.api.ApiClient;
import com.veldaria.android.api.ApiService;
import com.veldaria.android.api.Data;
import com.veldaria.android.api.ResponseBody;
import com.veldaria.android.app.App;
import com.veldaria.android.unit.SupportContact;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactPresenter implements ContactInteractor.Presenter {

    private ContactInteractor.View view;

    public ContactPresenter(ContactInteractor.View view){
        this.view = view;
    }

    @Override
    public void LoadContactInfo(int appVersion) {
        String firebase_regid = App.session.getFirebaseRegid();
        // A missing token is sent as an empty string instead of null, so the request goes out
        // without a signed-in session.
        String token = App.session.getToken() != null ? App.session.getToken() : "";
        ApiService service = ApiClient.getClient().create(ApiService.class);
        Call< ResponseBody< Data > > contactInfoCall = service.getSupportContactInfo(token, firebase_regid, appVersion);
        contactInfoCall.enqueue(new Callback< ResponseBody< Data > >( ) {
            @Override
            public void onResponse(Call< ResponseBody< Data > > call, Response<ResponseBody< Data > > response) {
                // A null body, a reply whose status is not "success" or a network failure
                // reports failure.
                if ( response.body() != null) {
                    Data data = response.body().getData();
                    String status = data.getStatus();
                    if ( status.equals( "success" ) ) {
                        // Reads the body again; Retrofit returns the same parsed object held in
                        // data above, so this is the SupportContact from that reply.
                        SupportContact supp_cont = response.body().getData().getSupportContact();
                        view.setContactInfo(supp_cont);
                    } else {
                        view.onLoadContactInfo_Failed();
                    }
                } else {
                    view.onLoadContactInfo_Failed();
                }
            }

            @Override
            public void onFailure(Call< ResponseBody< Data > > call, Throwable t) {
                view.onLoadContactInfo_Failed();
            }
        });
    }
}
