/*
 * Declares the app's HTTP endpoints as a Retrofit interface, with each path resolved against the
 * base URL of the Retrofit instance that creates it. Every call is typed as ResponseBody<Data>,
 * and it runs only when the caller executes or enqueues the returned Call. Every method except
 * login and register sends the token in the X-Mobile-Token header. The methods marked
 * FormUrlEncoded send their arguments as form fields in a POST body. The GET methods carry no
 * body, and getProject puts its id into the URL path.
 */
package com.veldaria.android.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiService {
    @GET("eventlist")
    Call<ResponseBody<Data>> getNotifs(@Header("X-Mobile-Token") String token);


    /**
     * Sends only the regcode field and carries no token header.
     */
    @FormUrlEncoded
    @POST("do_login")
    Call<ResponseBody<Data>> login(@Field("regcode") String regcode);



    /**
     * Sends only the mobile field and carries no token header.
     */
    @FormUrlEncoded
    @POST("do_register")
    Call<ResponseBody<Data>> register(@Field("mobile") String mobile);


    /**
     * appver is sent as its decimal text, so 57 becomes "57".
     */
    @FormUrlEncoded
    @POST("set_fbregid")
    Call<ResponseBody<Data>> setFirebaseRegId(@Header("X-Mobile-Token") String token, @Field("fbregid") String fbregid, @Field("appver") int appver);

    /**
     * Posts the same fields as set_fbregid to a different path.
     */
    @FormUrlEncoded
    @POST("get_support_contact_info")
    Call<ResponseBody<Data>> getSupportContactInfo(@Header("X-Mobile-Token") String token, @Field("fbregid") String fbregid, @Field("appver") int appver);

    @FormUrlEncoded
    @POST("set_fullname")
    Call<ResponseBody<Data>> setFullname(@Header("X-Mobile-Token") String token, @Field("fullname") String fullname);

    @GET("get_info")
    Call<ResponseBody<Data>> getUserInfo(@Header("X-Mobile-Token") String token);


    @GET("get_credit")
    Call<ResponseBody<Data>> getCredit(@Header("X-Mobile-Token") String token);

    @GET("transactionlist")
    Call<ResponseBody<Data>> getTransactions(@Header("X-Mobile-Token") String token);


    @GET("messagelist")
    Call<ResponseBody<Data>> getMessages(@Header("X-Mobile-Token") String token);

    @FormUrlEncoded
    @POST("message")
    Call<ResponseBody<Data>> getMessage(@Header("X-Mobile-Token") String token, @Field("id") int id);


    @GET("my_projects")
    Call<ResponseBody<Data>> getMyProjects(@Header("X-Mobile-Token") String token);

    /**
     * Retrofit substitutes the id into the path, so id 42 requests project/42.
     */
    @GET("project/{id}")
    Call<ResponseBody<Data>> getProject(@Header("X-Mobile-Token") String token, @Path("id") int id);

    @FormUrlEncoded
    @POST("cancel_project")
    Call<ResponseBody<Data>> cancelProject(@Header("X-Mobile-Token") String token, @Field("id") int id);


    /**
     * The expiry date and hour travel as plain strings, so the caller must format them as the
     * server expects.
     */
    @FormUrlEncoded
    @POST("set_new_exdate")
    Call<ResponseBody<Data>> setNewExdate(@Header("X-Mobile-Token") String token, @Field("pid") int pid, @Field("project_exdate") String project_exdate, @Field("project_hour") String project_hour );


    /**
     * The request is sent under the form name "req"; only the Field annotation decides the name on
     * the wire, not the Java parameter name.
     */
    @FormUrlEncoded
    @POST("accept_typedfile")
    Call<ResponseBody<Data>> accept_typed_file(@Header("X-Mobile-Token") String token,  @Field("req") String fileid);


    @FormUrlEncoded
    @POST("submit_compose_review")
    Call<ResponseBody<Data>> submitReview(@Header("X-Mobile-Token") String token, @Field("id") int id, @Field("rmode") int rmode, @Field("review") String review );


    /**
     * Retrofit turns the Float into its string form, so 4.5f is sent as "4.5", and leaves out the
     * rating field when it is null.
     */
    @FormUrlEncoded
    @POST("rates_update")
    Call<ResponseBody<Data>> updateRate(@Header("X-Mobile-Token") String token,  @Field("req") String req, @Field("rating") Float rating, @Field("comment") String comment );


    @FormUrlEncoded
    @POST("send_mey_chat")
    Call<ResponseBody<Data>> sendChatMessage(@Header("X-Mobile-Token") String token, @Field("pid") int pid, @Field("validate") String validate, @Field("cid") int cid, @Field("msg") String msg);


    /**
     * The last message id, the last read id and the isatend flag are all sent as form fields with
     * the request.
     */
    @FormUrlEncoded
    @POST("get_chat_msgs")
    Call<ResponseBody<Data>> getChatMessages(@Header("X-Mobile-Token") String token, @Field("pid") int pid, @Field("lastmsgid") int lastmsgid, @Field("last_typ_readed_msg_id") int last_typ_readed_msg_id, @Field("validate") String validate, @Field("isatend") int isatend);

    /**
     * firstitem_id is sent along with the project id and the validate string.
     */
    @FormUrlEncoded
    @POST("get_previous_msgs")
    Call<ResponseBody<Data>> getPrevChatMessages(@Header("X-Mobile-Token") String token, @Field("pid") int pid, @Field("firstitem_id") int firstitem_id, @Field("validate") String validate);


    @FormUrlEncoded
    @POST("pay_project_factor")
    Call<ResponseBody<Data>> pay_project_factor(@Header("X-Mobile-Token") String token,  @Field("id") int id );

}
