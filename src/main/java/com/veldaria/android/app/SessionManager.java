/*
 * Persists session and app settings in the private SharedPreferences file "setting", one key per
 * value. Getters return fixed defaults when a key is absent. Every setter commits synchronously
 * before returning, so a read straight afterwards sees the new value. Storing a token, or clearing
 * the user, also moves the Firebase topic subscription between "users" and "global", so the
 * subscribed topic follows login state.
 */
package com.veldaria.android.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;
import com.veldaria.android.unit.SupportContact;
import com.veldaria.android.unit.User;

public class SessionManager {

    SharedPreferences pref;
    /**
     * One editor is created once and shared by all setters. Each commit writes every pending put
     * made through it.
     */
    SharedPreferences.Editor editor;
    Context _context;
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    private static final String PREF_NAME = "setting";

    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * The key is "refresh_" plus the activity name, for example "refresh_home". An unset flag
     * reads as false.
     */
    public void setRefreshActivity(String activity, boolean value) {
        editor.putBoolean("refresh_" + activity, value);
        editor.commit();
    }

    public boolean getRefreshActivity(String activity) {
        return pref.getBoolean("refresh_" + activity, false);
    }

    /**
     * Stores the user's fields as strings. It leaves the token, mobile and other keys as they are.
     */
    public void setUser(User user) {
        editor.putString("user", user.getUserName());
        editor.putString("fullname", user.getFullname());
        editor.putString("credit", user.getCredit());
        editor.putString("off", user.getOff());
        editor.putString("message_count", user.getMessage_count());
        editor.putString("event_count", user.getEvent_count());
        //Commit the edits!
        editor.commit();
    }

    public void clearUser() {
        // Putting null removes the key, so afterwards getUser gives a null user name and getToken
        // gives null. The other fields are set to "", which matches getUser's defaults.
        editor.putString("user", null);
        editor.putString("fullname", "");
        editor.putString("credit", "");
        editor.putString("off", "");
        editor.putString("message_count", "");
        editor.putString("event_count", "");
        editor.putString("token", null);
        //Commit the edits!
        editor.commit();
        // Reverses the topic change made by setToken.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("users");
        FirebaseMessaging.getInstance().subscribeToTopic("global");
    }

    /**
     * Builds a new User on each call. A null user name means no user is stored.
     */
    public User getUser() {
        User user = new User();
        user.setUserName(pref.getString("user", null));
        user.setFullname(pref.getString("fullname", ""));
        user.setCredit(pref.getString("credit", ""));
        user.setOff(pref.getString("off", ""));
        user.setMessage_count(pref.getString("message_count", ""));
        user.setEvent_count(pref.getString("event_count", ""));
        return user;
    }

    public void setFullName(String fullname) {
        editor.putString("fullname", fullname);
        editor.commit();
    }

    public void setUserName(String name) {
        editor.putString("user", name);
        editor.commit();
    }

    /**
     * time is unboxed for putLong, so it must be non-null.
     */
    public void setLastSignupSentSms(Long time) {
        editor.putLong("lastsent_sms", time);
        editor.commit();
    }

    public Long getLastSignupSentSms() {
        // Returns 0 if no SMS time has ever been saved.
        return pref.getLong("lastsent_sms", 0);
    }

    public void setToken(String token) {
        editor.putString("token", token);
        editor.commit();
        // The topic swap runs after the commit, whatever the token value.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("global");
        FirebaseMessaging.getInstance().subscribeToTopic("users");
    }

    public String getToken() {
        return pref.getString("token", null);
    }

    public void setMobile(String value) {
        editor.putString("mobile", value);
        editor.commit();
    }

    public String getMobile() {
        return pref.getString("mobile", null);
    }

    public void setFirebaseRegid(String value) {
        editor.putString("firebase_regid", value);
        editor.commit();
    }

    public String getFirebaseRegid() {
        return pref.getString("firebase_regid", "");
    }

    /**
     * Keyed per project, so project 7 uses "unread_message_7". An unset count reads as 0.
     */
    public void setProjectUnreadMessageCount(int project_id, int count) {
        editor.putInt("unread_message_" + project_id, count);
        editor.commit();
    }

    public int getProjectUnreadMessageCount(int project_id) {
        return pref.getInt("unread_message_" + project_id, 0);
    }

    /**
     * All ten values are saved in one commit. update_time is unboxed and must be non-null.
     */
    public void set_SupportContact(Long update_time, String addr, String link, String insta, String telegram,
                                   String call, String map, String map_addr, int appUpdate, int lastVer) {
        editor.putLong("supp_cont_update_time", update_time);
        editor.putString("supp_cont_addr", addr);
        editor.putString("supp_cont_link", link);
        editor.putString("supp_cont_insta", insta);
        editor.putString("supp_cont_telegram", telegram);
        editor.putString("supp_cont_call", call);
        editor.putString("supp_cont_map", map);
        editor.putString("supp_cont_map_addr", map_addr);
        editor.putInt("appUpdate", appUpdate);
        editor.putInt("lastVer", lastVer);
        editor.commit();
    }

    /**
     * Values never saved come back as "" for text and 0 for numbers.
     */
    public SupportContact get_SupportContact() {
        SupportContact supportContact = new SupportContact();
        supportContact.setUpdate_time(pref.getLong("supp_cont_update_time", 0));
        supportContact.setAddr(pref.getString("supp_cont_addr", ""));
        supportContact.setLink(pref.getString("supp_cont_link", ""));
        supportContact.setInsta(pref.getString("supp_cont_insta", ""));
        supportContact.setTelegram(pref.getString("supp_cont_telegram", ""));
        supportContact.setCall(pref.getString("supp_cont_call", ""));
        supportContact.setMap(pref.getString("supp_cont_map", ""));
        supportContact.setMap_addr(pref.getString("supp_cont_map_addr", ""));
        supportContact.setAppUpdate(pref.getInt("appUpdate", 0));
        supportContact.setLastVer(pref.getInt("lastVer", 0));
        return supportContact;
    }

}
