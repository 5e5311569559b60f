package com.veldaria.android.activity.chats;

import com.veldaria.android.unit.Chat;
import com.veldaria.android.unit.ProjectDetail;

import java.util.List;

public interface ChatsInteractor {

    interface View {
        void setProject( ProjectDetail projectDetail );

        /**
         * newmsg_count is the count the server returns with this batch, not the count the
         * presenter was called with.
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

        /**
         * Receives messages older than a given message ID. This path has no failure callback.
         */
        void setPrevChatMessages(List<Chat> prev_chats);
    }

    interface Presenter {

        void LoadProject( int projectID );

        void LoadChatMessages( int projectID , int newmsg_count , int clear_cache , String more );

        void sendChatMessage( int projectID , String message_text , int receiverID , String passcode_exist );

        void LoadPrevChatMessages( int projectID , int messageID , String more);
    }

}
