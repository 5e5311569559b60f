/*
 * Holds the parsed contents of a reply's "data" object, which Gson fills by reflection when
 * Retrofit's Gson converter reads the body. There are no setters, so values come only from
 * parsing, and each getter returns its field as it is. A key the reply omits leaves object and
 * list fields null and int fields 0.
 */
package com.veldaria.android.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.veldaria.android.unit.Chat;
import com.veldaria.android.unit.Message;
import com.veldaria.android.unit.MyProject;
import com.veldaria.android.unit.Notif;
import com.veldaria.android.unit.ProjectDetail;
import com.veldaria.android.unit.SupportContact;
import com.veldaria.android.unit.Transaction;
import com.veldaria.android.unit.User;

import java.util.List;

/**
 * The "data" object of every reply. Each endpoint fills only the keys it needs; status and message
 * come with all of them.
 */
public class Data {
    /**
     * Gson matches the annotation's string, not the field name, so a field may be renamed but the
     * string must keep matching the server key.
     */
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("errors")
    @Expose
    private List<String> errors;
    @SerializedName("token")
    @Expose
    private String token;
    /**
     * A missing "credit" key reads as 0, the same as a real zero balance.
     */
    @SerializedName("credit")
    @Expose
    private int credit;
    @SerializedName("off")
    @Expose
    private int off;
    @SerializedName("support_contact")
    @Expose
    private SupportContact support_contact;
    @SerializedName("user")
    @Expose
    private User user;
    @SerializedName("my_projects")
    @Expose
    private List<MyProject> my_projects;
    @SerializedName("event_count")
    @Expose
    private int event_count;
    /**
     * Lists are null, not empty, when their key is absent, so callers check for null before
     * iterating.
     */
    @SerializedName("transactions")
    @Expose
    private List<Transaction> transactions;
    @SerializedName("messages")
    @Expose
    private List<Message> messages;
    @SerializedName("message_detail")
    @Expose
    private Message message_detail;
    @SerializedName("notifs")
    @Expose
    private List<Notif> notifs;
    @SerializedName("project_detail")
    @Expose
    private ProjectDetail project_detail;
    @SerializedName("new_msgs")
    @Expose
    private List<Chat> new_msgs;
    /**
     * This count comes from its own key, so nothing here ties it to the size of new_msgs.
     */
    @SerializedName("newmsg_count")
    @Expose
    private int newmsg_count;
    /**
     * previous_msgs and new_msgs share the Chat type but come from separate keys, so either can be
     * present without the other.
     */
    @SerializedName("previous_msgs")
    @Expose
    private List<Chat> previous_msgs;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getErrors() {
        return errors;
    }

    public String getToken() {
        return token;
    }

    public int getCredit() {
        return credit;
    }

    public int getOff() {
        return off;
    }

    public SupportContact getSupportContact() {
        return support_contact;
    }

    public User getUser() {
        return user;
    }

    public List<MyProject> getMyProjects() {
        return my_projects;
    }

    public int getEvent_count() {
        return event_count;
    }

    public List<Transaction> getTransactions() {
        return transactions;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public Message getMessageDetail() {
        return message_detail;
    }

    public List<Notif> getNotifs() {
        return notifs;
    }

    public ProjectDetail getProjectDetail() {
        return project_detail;
    }

    public List<Chat> getNew_msgs() {
        return new_msgs;
    }

    public int getNewmsg_count() {
        return newmsg_count;
    }

    public List<Chat> getPrevious_msgs() {
        return previous_msgs;
    }
}
