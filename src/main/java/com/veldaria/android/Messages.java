/*
 * Shows the stored user's messages in a RecyclerView, loading them from a remote message list when
 * the screen opens and on each swipe-to-refresh. runAsync reads the login from the "setting"
 * preferences, detaches the current adapter and starts a MeyAsyncTask. Its callback parses the
 * reply into Message rows kept in FolderList and binds them through a new Message_Adapter. A reply
 * of "0" ends the screen, clears the stored login and moves to sign-up, and "noitem" shows the
 * empty-state text. Tapping a row opens Show_message with that message's id.
 */
package com.veldaria.android;

import android.content.Context;
import android.content.Intent;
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

public class Messages extends AppCompatActivity implements Message_Adapter.HeaderAdapterListener {
    /**
     * Kept for the life of the activity and refilled on every successful load; each new adapter is
     * handed this same list.
     */
    List<Message> FolderList=new ArrayList<Message>();
    Message_Adapter Folder_Adapter;
    ImageView img_back;
    Context c;
    SharedPreferences sh;
    /**
     * Start empty and are read again from preferences at the top of every runAsync, so a login
     * saved elsewhere is picked up on the next refresh.
     */
    String user ="" ;
    String pass ="" ;
    ProgressBar loading;
    TextView noitem;
    TextView title;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView rv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_messages);
        c=this;

        // The "setting" preferences hold the login under the keys "user" and "pass".
        sh=getSharedPreferences("setting", MODE_PRIVATE);
        user=sh.getString("user", "");

        title=(TextView)findViewById(R.id.title);
        img_back=(ImageView)findViewById(R.id.img_back);
        loading=(ProgressBar)findViewById(R.id.loading);
        noitem=(TextView)findViewById(R.id.noitem);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,R.color.colorPrimaryDark,R.color.colorCl2,R.color.colorPrimaryDark);

        MeyFont.set(c,title,"sans",Typeface.BOLD);
        MeyFont.set(c,noitem,"sans",Typeface.NORMAL);

        rv= (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(mLayoutManager);

        // Loads on open only when a user name is stored; with none, the list stays empty and no
        // empty-state text appears, though a swipe still calls runAsync.
        if(user.length() > 0){
            runAsync();
        }


        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        runAsync();
                    }
                }
        );

    }

    void runAsync() {
        user=sh.getString("user", "");
        pass=sh.getString("pass", "");
        // Removing the adapter and hiding the empty-state text clears the previous result before
        // the request runs, so stale rows or an old "no items" label do not stay on screen.
        rv.setAdapter(null);
        noitem.setVisibility(View.GONE);

            // User and password go into the query string through the single-argument
            // URLEncoder.encode, which uses the platform default charset.
            MeyAsyncTask task = (MeyAsyncTask) new MeyAsyncTask(
                    "https://service.example/mobile/messagelist&u=" + URLEncoder.encode(user) + "&p=" + URLEncoder.encode(pass), "",
                    new MeyAsyncTask.AsyncResponse() {
                        @Override
                        public void processFinish(String output) {
                            // The spinner and refresh indicator stop for every reply, null
                            // included, before its content is checked.
                            loading.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                            // On a null reply nothing else happens, and the list stays detached.
                            if (output != null) {
                                // "0" is handled as a rejected login.
                                if (output.equals("0")) {
                                        finish();
                                    Toast.makeText(c, "لطفا مجددا وارد شوید", Toast.LENGTH_LONG).show();
                                    Fnc.clear_login(c);
                                    Fnc.go2(c, "Signup");
                                } else if (!output.equals("noitem")) {
                                    try {
                                        JSONObject json = new JSONObject(output);
                                        JSONArray array = json.getJSONArray("rows");

                                        // Clearing before the loop keeps rows from piling up
                                        // across refreshes.
                                        FolderList.clear();
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject json2 = array.getJSONObject(i);
                                            String subject = json2.getString("subject");
                                            String id = json2.getString("id");

                                            Fnc f=new Fnc();

                                            // addate is read as seconds and scaled to milliseconds
                                            // before _diff compares it with now, so "60" becomes
                                            // 60000L; the returned string is stored as the row's
                                            // addate.
                                            String diff =f._diff(Long.parseLong(json2.getString("addate")) * 1000L,System.currentTimeMillis());

                                            String status = json2.getString("status");

                                            Message m = new Message();
                                            m.setSubject(subject);
                                            m.setId(Integer.parseInt(id));
                                            m.setAddate(diff);
                                            m.setStatus(status);

                                            FolderList.add(m);
                                        }
                                        // Passing this activity as the listener routes row taps to
                                        // onMessageRowClicked.
                                        Folder_Adapter = new Message_Adapter(getBaseContext(), FolderList, false,Messages.this,user);
                                        rv.setAdapter(Folder_Adapter);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }else noitem.setVisibility(View.VISIBLE);

                            }
                        }
                    }).execute();
    }


    /**
     * Only the message id is passed on, under the extra key "message_id".
     */
    @Override
    public void onMessageRowClicked(int position,Message message) {
        Intent i=new Intent(getBaseContext(),Show_message.class);
        i.putExtra("message_id",message.getId());
        startActivity(i);
    }
}
