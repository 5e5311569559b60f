package com.veldaria.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.firebase.messaging.FirebaseMessaging;

import java.net.URLEncoder;

public class FB_SaveRegid {

    void SaveifisUser(Context c, String refreshedToken)
    {
        SharedPreferences sh = c.getSharedPreferences("setting", Context.MODE_PRIVATE);
        String user = sh.getString("user", "");
        String pass = sh.getString("pass", "");
        int appver=0;
        try {
            PackageInfo pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            appver = pInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        if (user.length() > 0) {
            MeyAsyncTask asyncTask = (MeyAsyncTask) new MeyAsyncTask("http://app.example/mobile/set_fbregid&u=" + user + "&p=" + pass + "&fbregid=" + URLEncoder.encode(refreshedToken) + "&appver=" + appver, "", new MeyAsyncTask.AsyncResponse() {
                @Override
                public void processFinish(String output) {
                    if (output != null) {
                        if (!output.equals("loginerror")) {
                            if (output.equals("1")) {
                                FirebaseMessaging.getInstance().unsubscribeFromTopic("global");
                                FirebaseMessaging.getInstance().subscribeToTopic("users");
                            }
                        }
                    }
                }
            }).execute();
        }
    }
}
