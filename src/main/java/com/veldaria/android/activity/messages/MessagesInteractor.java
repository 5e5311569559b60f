/*
 * Contract between the messages screen and its presenter; LoadMessages reports a list, no items,
 * an invalid token or a failure.
 */
package com.veldaria.android.activity.messages;

import com.veldaria.android.unit.Message;

import java.util.List;

public interface MessagesInteractor {

    interface View {
        void onLoadMessages_Failed();
        void onLoadMessages_NoItem();
        void onLoadMessages_TokenInvalid();
        void setMessages(List<Message> messages);
    }

    interface Presenter {
        void LoadMessages();
    }

}
