/*
 * Contract between the dashboard screen and its presenter: Presenter starts the user load and the
 * name change, and View receives one of three outcome callbacks for each.
 */
package com.veldaria.android.activity.dashboard;

import com.veldaria.android.unit.User;

public interface DashboardInteractor {
    interface Presenter{
        void LoadUserInfo();
        void setFullname(String fullname);
    }
    interface View{
        void onLoadUser_Failed();
        void onLoadUser_TokenInvalid();
        void setUserInfo(User user);

        void onSetFullname_Failed();
        void onSetFullname_TokenInvalid();
        void setFullnameSuccess(String fullname);
    }
}
