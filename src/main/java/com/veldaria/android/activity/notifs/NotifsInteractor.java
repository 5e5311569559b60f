/*
 * Links the notifications screen and its presenter: one load request and four possible outcome
 * callbacks.
 */
package com.veldaria.android.activity.notifs;

import com.veldaria.android.unit.Notif;

import java.util.List;

public interface NotifsInteractor {
    interface View {

        void onLoadNotifs_Failed();

        void onLoadNotifs_TokenInvalid();

        void onLoadNotifs_NoItem();

        void setNotifs(List<Notif> items);


    }

    interface Presenter {

        void LoadNotifs();


    }
}
