/*
 * Declares the contract between the chat screen and its presenter. The presenter turns each
 * request into a server call and answers it through at most one View callback; some error replies
 * get no callback.
 */
package com.veldaria.android.activity.chats;

import com.veldaria.android.unit.Chat;
import com.veldaria.android.unit.ProjectDetail;

import java.util.List;

public interface ChatsInteractor {

    /**
     * Callbacks the presenter fires with results. A tokenInvalid error on a project, message or
     * send request goes to on_TokenInvalid rather than to a request-specific method.
     */
    interface View {
        void setProject( ProjectDetail projectDetail );

        /**
         * newmsg_count is the count the server returns with this batch.
         */
        void setChatMessages( List< Chat > chats , int newmsg_count );

        void ChatMessage_Sent( );

        void onLoadProject_NoItem( );

        void onLoadChatMessages_NoItem( );

        void onLoadProject_Failed( );

        void onLoadChatMessages_Failed( );

        void onSendChatMessage_NoItem( );

        void onSendChatMessage_MessageEmpty( );

        void onSendChatMessage_ValidateOrMessageEmpty( );

        void onSendChatMessage_Failed( );

        void on_TokenInvalid( );

        void setPrevChatMessages(List<Chat> prev_chats);
    }

    interface Presenter {

        void LoadProject( int projectID );

        void LoadChatMessages( int projectID , int lastmsgid , int last_typ_readed_msg_id , String validate );

        /**
         * Sends one text message to receiverID within the project. Completion is reported only as
         * a signal; the sent message is not returned.
         */
        void sendChatMessage( int projectID , String validate , int receiverID , String message_text );

        void LoadPrevChatMessages( int projectID , int messageID , String validate);
    }

}
