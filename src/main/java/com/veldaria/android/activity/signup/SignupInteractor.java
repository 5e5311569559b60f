/*
 * Contract between the sign-up screen and its presenter: the presenter offers login with an SMS
 * code and register with a phone number, and reports each outcome through one View callback.
 */
package com.veldaria.android.activity.signup;

import java.util.List;

public interface SignupInteractor {
    interface View {
        void onLoginSuccess(String name, String token);

        void onLoginErrors(List<String> errors);

        void onLoginFailed();

        void onLoginServerNotResponding();

        void onRegisterServerNotResponding();

        void onRegisterFailed();

        void onRegisterSuccess(String status);

        void onRegisterErrors(List<String> errors);
    }

    interface Presenter {
        void login(String regCode);

        void register(String phone);
    }
}
