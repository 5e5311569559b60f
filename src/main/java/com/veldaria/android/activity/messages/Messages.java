/*
 * Lists the user's messages in a RecyclerView with pull-to-refresh and opens ViewMessage when a
 * row is tapped. runAsync clears the list and the empty notice, then asks MessagesPresenter to
 * load. The presenter answers through the View methods, each of which hides the loading bar and
 * stops the refresh spinner. A reload runs on create when a user name exists, on swipe, on a new
 * intent carrying refresh=true, and on resume when Fnc reports a pending refresh for this class.
 */
package com.veldaria.android.activity.messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldaria.android.R;
import com.veldaria.android.activity.viewmessage.ViewMessage;
import com.veldaria.android.adapter.Message_Adapter;
import com.veldaria.android.app.App;
import com.veldaria.android.app.Fnc;
import com.veldaria.android.app.MeyFont;
import com.veldaria.android.unit.Message;

import java.util.ArrayList;
import java.util.List;

public class Messages extends AppCompatActivity implements Message_Adapter.HeaderAdapterListener, MessagesInteractor.View{
    Context c;
    TextView title;
    ImageView img_back;
    ProgressBar loading;
    RelativeLayout noitem;
    RecyclerView rv;
    Message_Adapter Folder_Adapter;
    /**
     * Starts empty, is replaced in onCreate by the session's user name and is handed to the
     * adapter.
     */
    String user = "";
    List<Message> FolderList = new ArrayList<Message>();
    SwipeRefreshLayout swipeRefreshLayout;
    MessagesPresenter presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        c= this;

        user = App.session.getUser().getUserName();


        //initialize presenter
        presenter = new MessagesPresenter(this);

        title = findViewById(R.id.title);
        img_back = findViewById(R.id.img_back);
        loading = findViewById(R.id.loading);
        noitem = findViewById(R.id.noitem);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorPrimaryDark,
                R.color.colorCl2,
                R.color.colorPrimaryDark);

        MeyFont.set(c,title,"sans",1);


        rv =  findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(layoutManager);
        // With a null user name there is no first load, though a swipe still calls runAsync.
        if(user!=null) {
            runAsync();
        }
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                runAsync();
            } });
    }


    void runAsync(){
        // Detaching the adapter and hiding the empty notice keeps the rows or notice from the
        // previous load from showing while the new request is pending. The loading bar is not
        // shown here; the callbacks only hide it.
        rv.setAdapter(null);
        noitem.setVisibility(View.GONE);
        //api
        presenter.LoadMessages();
    }

    @Override
    public void onMessageRowClicked(int position, Message message) {
        // Only the id travels, as the "message_id" extra; ViewMessage has to load the rest itself.
        Intent MessageIntent = new Intent(getBaseContext(), ViewMessage.class);
        MessageIntent.putExtra("message_id", message.getId());
        startActivity(MessageIntent);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Defaults to false, so new intents without the extra bring this screen forward without
        // reloading.
        if(intent.getBooleanExtra("refresh",false)) {
            runAsync();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // AcVIS records under the key "Messages" whether this screen is in the foreground;
        // onResume sets it back to true.
        Fnc.AcVIS.put("Messages",false);
    }
    @Override
    protected void onResume() {
        super.onResume();
        Fnc.AcVIS.put("Messages",true);

        if(Fnc.need_refresh(this.getClass().getSimpleName())) {
            // The flag is cleared before reloading so the same pending refresh is not served again
            // on the next resume; the key is the simple class name, "Messages".
            Fnc.clear_refresh(this.getClass().getSimpleName());
            runAsync();

        }
    }

    @Override
    public void onLoadMessages_Failed() {
        loading.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        Toast.makeText(getBaseContext(), "خطا در برقراری ارتباط با سرور", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoadMessages_NoItem() {
        loading.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        noitem.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadMessages_TokenInvalid() {
        loading.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);

        // Closes this screen, clears the stored login and passes "Signup" to Fnc.go2 so the user
        // signs in again; the toast uses c, which is still usable after finish is requested.
        finish();
        Toast.makeText(c, "لطفا مجددا وارد شوید",Toast.LENGTH_LONG).show();
        Fnc.clear_login();
        Fnc.go2(c,"Signup");
    }

    @Override
    public void setMessages(List<Message> messages) {
        loading.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        // Cleared first so each load replaces the list rather than appending to it.
        FolderList.clear();
        for (int i=0;i<messages.size();i++) {
            Message fl=messages.get(i);

            String subject=fl.getSubject();
            int id=fl.getId();

            // addate is in seconds; multiplying by 1000L makes it milliseconds in long arithmetic,
            // so 90 becomes 90000, and _diff formats the gap to now.
            String fAaddate=new Fnc()._diff(fl.getAddate()*1000L, System.currentTimeMillis());

            int status = fl.getStatus();

            // The new Message copies only the subject, the id, the formatted date and the status;
            // any other fields keep their defaults.
            Message item = new Message();

            item.setSubject(subject);
            item.setId(id);
            item.setFAaddate(fAaddate);
            item.setStatus(status);

            FolderList.add(item);
        }
        //generate adapter
        Folder_Adapter = new Message_Adapter(getBaseContext(), FolderList,false,this,user);
        rv.setAdapter(Folder_Adapter);
    }
}
