/*
 * Shows the stored user's notification list. onCreate wires the views and calls runAsync when a
 * user name is saved in the "setting" preferences, and the swipe-to-refresh listener calls
 * runAsync again. runAsync requests the list from the service with the stored credentials. Its
 * callback then does one of three things: sends the user back to sign up, shows the empty message,
 * or turns the JSON rows into Notif items bound through a new Notif_Adapter. FolderList is the
 * shared backing list, cleared and refilled on each load, and the activity itself is passed to the
 * adapter as its listener.
 */
package com.veldaria.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notifs  extends AppCompatActivity implements Notif_Adapter.HeaderAdapterListener{
    Context c;
    SharedPreferences sh;
    String user="",pass="";
    ImageView img_back;
    TextView title,noitem;
    RecyclerView rv;
    ProgressBar loading;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Backing list handed to each new Notif_Adapter; runAsync clears it before refilling, so it
     * only holds rows from the latest parsed response.
     */
    List<Notif> FolderList=new ArrayList<>();
    Notif_Adapter Folder_Adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifs);
        c=Notifs.this;
        // Mode 0 is Context.MODE_PRIVATE; the same preferences hold the "user" and "pass" keys
        // that runAsync reads.
        sh=c.getSharedPreferences("setting", 0);
        user=sh.getString("user","");

        title=(TextView)findViewById(R.id.title);
        img_back=(ImageView)findViewById(R.id.img_back);
        loading=(ProgressBar)findViewById(R.id.loading);
        noitem=(TextView)findViewById(R.id.noitem);

        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark,R.color.colorCl2,R.color.colorPrimaryDark);

        MeyFont.set(c,title,"sans", Typeface.BOLD);
        MeyFont.set(c,noitem,"sans", Typeface.NORMAL);

        rv=(RecyclerView)findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(mLayoutManager);

        // With no stored user name no request is made, so the list stays empty and only the back
        // button and pull-to-refresh do anything.
        if(user.length()>0){
            runAsync();
        }

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh(){
                runAsync();
            }
        });

    }

    void runAsync(){
        // Credentials are read again on every call, so a refresh after the stored login changes
        // sends the current values.
        user=sh.getString("user","");
        pass=sh.getString("pass","");
        // Dropping the adapter first hides stale rows while the new request is in flight.
        rv.setAdapter(null);
        noitem.setVisibility(View.GONE);
        // Each credential is URL-encoded, so characters such as & or = in them cannot split the
        // query string.
        MeyAsyncTask mAsync=new MeyAsyncTask("https://service.example/mobile/eventlist&u="+URLEncoder.encode(user)+"&p="+URLEncoder.encode(pass),""
                , new MeyAsyncTask.AsyncResponse() {
            @Override
            public void processFinish(String result) {
                // Both progress indicators are cleared for every outcome, including a null result,
                // which leaves the screen otherwise unchanged.
                loading.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);

                if(result!=null){
                    // A reply of exactly "0" is handled as a rejected login: the activity closes,
                    // a long toast is shown, the stored login is cleared and the Signup screen is
                    // opened.
                    if(result.equals("0")){
                        finish();
                        Toast.makeText(c,"لطفا مجددا وارد شوید",Toast.LENGTH_LONG).show();
                        Fnc.clear_login(c);
                        Fnc.go2(c,"Signup");
                    }
                    else if(result.equals("noitem")){
                        noitem.setVisibility(View.VISIBLE);
                    }
                    else{
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(result);
                            JSONArray jArraynew=jsonObject.getJSONArray("rows");

                            String mode;
                            String title,id;
                            String des;
                            String status;
                            // Cleared before the loop so a repeated refresh does not append
                            // duplicates.
                            FolderList.clear();
                            for(int i=0;i<jArraynew.length();i++){
                                JSONObject jo=jArraynew.getJSONObject(i);

                                // The numeric mode is mapped to the display title; the same value
                                // is also stored as an int on the item.
                                title=Fnc.notif_id2event(Integer.parseInt(jo.getString("mode")));
                                id=jo.getString("id");
                                // addate is in seconds and is scaled to milliseconds before
                                // comparing with the clock; for example addate "60" becomes 60000
                                // ms, and _diff turns the gap to now into the description text.
                                des=new Fnc()._diff(Long.parseLong(jo.getString("addate"))*1000,System.currentTimeMillis());
                                status=jo.getString("status");
                                mode=jo.getString("mode");

                                Notif itm=new Notif();
                                itm.setTitle(title);
                                itm.setId(Integer.parseInt(id));
                                itm.setDes(des);
                                itm.setStatus(status);
                                itm.setMode(Integer.parseInt(mode));
                                FolderList.add(itm);
                            }

                            // A fresh adapter is built on each load, tied to this activity as
                            // listener and to the current user name.
                            Folder_Adapter = new Notif_Adapter(getBaseContext(), FolderList,false,Notifs.this,user);
                            rv.setAdapter(Folder_Adapter);
                            Fnc.refresh(sh,"Main");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        mAsync.execute();
    }

    @Override
    public void onMessageRowClicked(int position, Notif data) {

    }
}
