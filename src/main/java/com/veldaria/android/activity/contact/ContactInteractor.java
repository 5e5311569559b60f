/*
 * Pairs the contact screen with its presenter: one load request, answered with either contact data
 * or a failure.
 */
package com.veldaria.android.activity.contact;

import com.veldaria.android.unit.SupportContact;

public interface ContactInteractor {

    interface View {
        void setContactInfo(SupportContact supp_cont);

        void onLoadContactInfo_Failed();
    }

    interface Presenter {
        void LoadContactInfo(int appVersion);
    }
}
