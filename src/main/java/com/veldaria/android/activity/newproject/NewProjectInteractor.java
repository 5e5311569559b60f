/*
 * Declares how a screen and its presenter talk. The presenter starts login, registration and
 * credit loading. The view receives each outcome: failure, a list of errors, no server response,
 * or the success data.
 */
package com.veldaria.android.activity.newproject;

import java.util.List;

public interface NewProjectInteractor {
    interface view {
        void onLoginFailed();

        void onLoginErrors(List<String> errors);

        void onLoginServerNotResponding();

        void onLoginSuccess(int credit, int off, String username, String token);


        void onRegisterFailed();

        void onRegisterErrors(List<String> errors);

        void onRegisterServerNotResponding();

        void onRegisterSuccess(String msg);


        void onLoadCredit_Failed();

        void onLoadCredit_TokenInvalid();

        /**
         * Receives the credit and off values from a successful credit response.
         */
        void setCredit(int cr, int off);

    }

    interface presenter {
        void login(String username);

        void register(String username);

        void LoadCredit();
    }
}
