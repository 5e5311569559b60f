/*
 * Supplies support contact details and app-update values to a caller through OnCompleted. run
 * reads the cached entries from the "setting" preferences. When the stored timestamp passes the
 * Fnc.lastNdays(1) check and all seven contact strings are non-empty, it reports the cached
 * appUpdate and lastVer at once. Otherwise it sends the stored user, pass and FBregId plus the
 * installed versionCode to the server. It then stores the nine returned rows with a new timestamp
 * and reports them, or calls Failed on a null or malformed reply.
 */
package com.veldaria.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSuppCont
{
    private OnCompleted listener;
    /**
     * Each run ends in one call to Completed or Failed. On the cached path Completed runs
     * synchronously inside run; on the network path it runs from the task's response callback.
     */
    public interface OnCompleted{public void Completed(int appUpdate,int lastVer);public void Failed();}
    Context context;
    SharedPreferences sh;
    String supp_cont_addr,supp_cont_link,supp_cont_insta,supp_cont_telegram,supp_cont_call,supp_cont_map,supp_cont_map_addr;
    int appUpdate=0 , lastVer=0;
    Long supp_cont_update_time=0l;

    public void run(Context context, OnCompleted listener)
{
    this.context=context;
    this.listener=listener;
    sh = context.getSharedPreferences("setting", 0);
    supp_cont_update_time = sh.getLong("supp_cont_update_time",0);
    supp_cont_addr = sh.getString("supp_cont_addr","");
    supp_cont_link = sh.getString("supp_cont_link","");
    supp_cont_insta = sh.getString("supp_cont_insta","");
    supp_cont_telegram = sh.getString("supp_cont_telegram","");
    supp_cont_call = sh.getString("supp_cont_call","");
    supp_cont_map = sh.getString("supp_cont_map","");
    supp_cont_map_addr = sh.getString("supp_cont_map_addr","");

    // appUpdate and lastVer take no part in the freshness check, so a cache lacking them still
    // reports them as 0.
    appUpdate = sh.getInt("appUpdate",0);
    lastVer = sh.getInt("lastVer",0);

    // Use the cached contact info while it is fresh and complete; otherwise fetch it from the server
    if (supp_cont_update_time>=Fnc.lastNdays(1) && !supp_cont_addr.isEmpty() && !supp_cont_link.isEmpty() && !supp_cont_insta.isEmpty() && !supp_cont_telegram.isEmpty() && !supp_cont_call.isEmpty() && !supp_cont_map.isEmpty() && !supp_cont_map_addr.isEmpty())
        listener.Completed(appUpdate,lastVer);
    else
    {
        // Stays 0 if the package lookup fails, and 0 is then sent as appver.
        int apk_ver=0;
        try {
            apk_ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String u=sh.getString("user","");
        String p=sh.getString("pass","");
        String fb=sh.getString("FBregId","");
        new MeyAsyncTask("https://app-host.example/mobile/get_support_contact_info&u="+URLEncoder.encode(u)+"&p="+URLEncoder.encode(p)+"&fbregid="+URLEncoder.encode(fb)+"&appver="+apk_ver
                , "" , new MeyAsyncTask.AsyncResponse(){
            public void processFinish(String output){
                Log.e("output","output:"+output);
                if(output!=null)
                {
                    try {
                        JSONObject jsonObj = new JSONObject(output);
                        JSONArray jObj=jsonObj.getJSONArray("rows");
                        SharedPreferences.Editor spe=sh.edit();
                        // The timestamp is saved together with the fetched values, so the next run
                        // inside the freshness window skips the request.
                        spe.putLong("supp_cont_update_time", Fnc.time());
                        // Row i of "rows" holds one field under its own key, in a fixed order from
                        // 0 addr to 8 lastVer. Fewer than nine rows or a missing key throws
                        // JSONException, which leads to Failed.
                        spe.putString("supp_cont_addr",jObj.getJSONObject(0).getString("addr"));
                        spe.putString("supp_cont_link",jObj.getJSONObject(1).getString("link"));
                        spe.putString("supp_cont_insta",jObj.getJSONObject(2).getString("insta"));
                        spe.putString("supp_cont_telegram",jObj.getJSONObject(3).getString("telegram"));
                        spe.putString("supp_cont_call",jObj.getJSONObject(4).getString("call"));
                        spe.putString("supp_cont_map",jObj.getJSONObject(5).getString("map"));
                        spe.putString("supp_cont_map_addr",jObj.getJSONObject(6).getString("map_addr"));
                        spe.putInt("appUpdate",jObj.getJSONObject(7).getInt("appUpdate"));
                        spe.putInt("lastVer",jObj.getJSONObject(8).getInt("lastVer"));
                        // commit is reached only after every read has succeeded, so a malformed
                        // reply leaves the earlier cached values as they were.
                        spe.commit();
                        // Reads the two ints again from the rows rather than from the fields,
                        // which still hold the older cached values.
                        listener.Completed(jObj.getJSONObject(7).getInt("appUpdate"),jObj.getJSONObject(8).getInt("lastVer"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.Failed();
                    }
                }
                else
                    listener.Failed();
            }
        }).execute();
    }
}
}
