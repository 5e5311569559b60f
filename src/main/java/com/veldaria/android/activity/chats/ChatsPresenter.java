/*
 * Turns each chat-screen request into an asynchronous Retrofit call and maps the reply onto View
 * callbacks. Every method reads the session token, builds an ApiService from ApiClient and
 * enqueues the call. The callback then checks the body, then the status string, and, for "error",
 * the message string. The only state is the View passed to the constructor. Every callback writes
 * to it, so replies arriving after the caller has moved on still reach that same view.
 */
package com.veldaria.android.activity.chats;

import com.veldaria.android.api.ApiClient;
import com.veldaria.android.api.ApiService;
import com.veldaria.android.api.Data;
import com.veldaria.android.api.ResponseBody;
import com.veldaria.android.app.App;
import com.veldaria.android.unit.Chat;
import com.veldaria.android.unit.ProjectDetail;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatsPresenter implements ChatsInteractor.Presenter {

    /**
     * Set once at construction and never replaced, so every reply from every request goes to this
     * view.
     */
    private ChatsInteractor.View view;

    public ChatsPresenter (ChatsInteractor.View view) {

        this.view = view;
    }

    @Override
    public void LoadProject( int projectID ) {
        // The token is read when the call is built, so a token changed afterwards does not affect
        // a request already queued.
        final String token = App.session.getToken();
        ApiService apiService = ApiClient.getClient( ).create( ApiService.class );
        retrofit2.Call<ResponseBody<Data>> call = apiService.getProject( token , projectID );
        call.enqueue( new retrofit2.Callback<ResponseBody<Data>>( ) {
            @Override
            public void onResponse( Call< ResponseBody< Data > > call , Response< ResponseBody< Data > > response ) {
                // Retrofit leaves the body null when no body was parsed, for example on a non-2xx
                // reply; that case counts as a plain load failure.
                if ( response.body( ) != null ) {
                    Data data = response.body( ).getData( );

                    String status = data.getStatus( );
                    // Dispatch on status. "success" delivers the project. "error" with
                    // "tokenInvalid" or "noItem" goes to the matching callback, and an error with
                    // any other message calls nothing. A status that is neither reports failure.
                    // E.g. status "error" with message "noItem" ends in onLoadProject_NoItem.
                    if ( status.equals( "success" ) ) {
                        ProjectDetail projectDetail = data.getProjectDetail( );

                        view.setProject( projectDetail );
                    } else if ( status.equals( "error" ) ) {
                        if ( data.getMessage( ).equals( "tokenInvalid" ) ) {

                            view.on_TokenInvalid( );
                        } else if ( data.getMessage( ).equals( "noItem" ) ) {

                            view.onLoadProject_NoItem( );
                        }
                    } else {

                        view.onLoadProject_Failed( );
                    }

                } else {

                    view.onLoadProject_Failed( );
                }
            }

            @Override
            public void onFailure( Call< ResponseBody< Data > > call , Throwable t ) {
                // Network errors, and exceptions while building the request or handling the reply,
                // land here and are shown as an ordinary load failure.
                view.onLoadProject_Failed( );
            }
        } );
    }

    @Override
    public void LoadChatMessages( int projectID , int lastmsgid , int last_typ_readed_msg_id , String validate ) {
        final String token = App.session.getToken();
        ApiService apiService = ApiClient.getClient( ).create( ApiService.class );
        retrofit2.Call<ResponseBody<Data>> call = apiService.getChatMessages( token , projectID , lastmsgid , last_typ_readed_msg_id , validate , 1 );
        call.enqueue( new retrofit2.Callback<ResponseBody<Data>>( ) {
            @Override
            public void onResponse( Call< ResponseBody< Data > > call , Response< ResponseBody< Data > > response ) {
                if ( response.body( ) != null ) {
                    Data data = response.body( ).getData( );

                    String status = data.getStatus( );
                    if ( status.equals( "success" ) ) {
                        List< Chat > chats = data.getNew_msgs( );
                        // The view gets the server's count of new messages.
                        int newmsg_count = data.getNewmsg_count( );

                        view.setChatMessages( chats , newmsg_count );
                    } else if ( status.equals( "error" ) ) {
                        if ( data.getMessage( ).equals( "tokenInvalid" ) ) {

                            view.on_TokenInvalid( );
                        } else if ( data.getMessage( ).equals( "noItem" ) ) {

                            view.onLoadChatMessages_NoItem( );
                        }
                    } else {
                        view.onLoadChatMessages_Failed( );
                    }
                } else {
                    view.onLoadChatMessages_Failed( );
                }
            }

            @Override
            public void onFailure( Call< ResponseBody< Data > > call , Throwable t ) {
                view.onLoadChatMessages_Failed( );
            }
        } );
    }

    @Override
    public void LoadPrevChatMessages( int projectID , int messageID , String validate ) {
        final String token = App.session.getToken();
        ApiService apiService = ApiClient.getClient( ).create( ApiService.class );
        retrofit2.Call<ResponseBody<Data>> call = apiService.getPrevChatMessages( token, projectID, messageID , validate);
        call.enqueue( new retrofit2.Callback<ResponseBody<Data>>( ) {
            @Override
            public void onResponse( Call< ResponseBody< Data > > call , Response< ResponseBody< Data > > response ) {
                if ( response.body( ) != null ) {
                    Data data = response.body( ).getData( );

                    String status = data.getStatus( );
                    if ( status.equals( "success" ) ) {
                        List< Chat > prev_chats = data.getPrevious_msgs( );
                        view.setPrevChatMessages( prev_chats );
                    }
                }
            }

            @Override
            public void onFailure( Call< ResponseBody< Data > > call , Throwable t ) {
            }
        } );
    }

    @Override
    public void sendChatMessage( int projectID , String validate , int receiverID , String message_text ) {
        final String token = App.session.getToken();
        ApiService apiService = ApiClient.getClient( ).create( ApiService.class );
        retrofit2.Call<ResponseBody<Data>> call = apiService.sendChatMessage( token , projectID , validate , receiverID , message_text );
        call.enqueue( new retrofit2.Callback<ResponseBody<Data>>( ) {
            @Override
            public void onResponse( Call< ResponseBody< Data > > call , Response< ResponseBody< Data > > response ) {
                if ( response.body( ) != null ) {
                    Data data = response.body( ).getData( );

                    String status = data.getStatus( );
                    // Send errors distinguish four messages: tokenInvalid, noItem, messageEmpty
                    // and validateORmessageEmpty, each with its own callback. An error with any
                    // other message calls nothing. A status other than success or error reports
                    // onSendChatMessage_Failed.
                    if ( status.equals( "success" ) ) {
                        view.ChatMessage_Sent( );
                    } else if ( status.equals( "error" ) ) {
                        if ( data.getMessage( ).equals( "tokenInvalid" ) ) {
                            view.on_TokenInvalid( );
                        } else if ( data.getMessage( ).equals( "noItem" ) ) {
                            view.onSendChatMessage_NoItem( );
                        } else if ( data.getMessage( ).equals( "messageEmpty" ) ) {
                            view.onSendChatMessage_MessageEmpty( );
                        } else if ( data.getMessage( ).equals( "validateORmessageEmpty" ) ) {
                            view.onSendChatMessage_ValidateOrMessageEmpty( );
                        }
                    } else {
                        view.onSendChatMessage_Failed( );
                    }
                } else {
                    view.onSendChatMessage_Failed( );
                }
            }

            @Override
            public void onFailure( Call< ResponseBody< Data > > call , Throwable t ) {
                view.onSendChatMessage_Failed( );
            }
        } );

    }
}
