/*
 * Pairs a one-call presenter, which loads a message by id, with the view callbacks that receive
 * its outcome.
 */
package com.veldaria.android.activity.viewmessage;

import com.veldaria.android.unit.Message;

public interface ViewMessageInteractor {

    interface Presenter {

        void LoadMessage(int id);
    }

    interface View {

        void on_TokenInvalid();
        void onLoadMessage_NoItem();
        void onLoadMessage_Failed();
        void setMessage(Message m);
    }

}
