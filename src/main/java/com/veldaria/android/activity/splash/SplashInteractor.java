/*
 * Contract for the splash version check: the presenter takes the app version and reports a reply,
 * a failure or no response.
 */
package com.veldaria.android.activity.splash;

import com.veldaria.android.unit.SupportContact;

public interface SplashInteractor {

    interface View {
        void onLoad(SupportContact contact);
        void onLoadFailed();
        void onServerNotResponding();
    }

    interface Presenter {
        void load(int appVersion);
    }

}
