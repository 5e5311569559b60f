/*
 * Screen that lists notifications and opens the screen each one refers to. onCreate wires up the
 * views and starts a load through NofitsPresenter, which calls back into the View methods here.
 * setNotifs rebuilds the list and attaches a new adapter, while the other callbacks stop the
 * spinners and show an empty view, an error toast, or a redirect to Signup. Reloads happen on
 * pull-to-refresh, on a new intent carrying refresh set to true, and on resume when a refresh flag
 * is set for this class. The Notifs entry in Fnc.AcVIS is true only between onResume and onPause.
 */
package com.veldaria.android.activity.notifs;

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
import com.veldaria.android.activity.chats.Chats;
import com.veldaria.android.activity.messages.Messages;
import com.veldaria.android.activity.transactions.Transactions;
import com.veldaria.android.activity.viewproject.ViewProject;
import com.veldaria.android.adapter.Notif_Adapter;
import com.veldaria.android.app.App;
import com.veldaria.android.app.Fnc;
import com.veldaria.android.app.MeyFont;
import com.veldaria.android.unit.Notif;

import java.util.ArrayList;
import java.util.List;

public class Notifs extends AppCompatActivity implements
        Notif_Adapter.HeaderAdapterListener, NotifsInteractor.View {
    /**
     * Replaced by a new adapter on each successful load.
     */
    Notif_Adapter Folder_Adapter;
    RecyclerView rv;
    RelativeLayout noitem;
    Context c;
    String user = "";
    String token = "";
    TextView title;
    NofitsPresenter presenter;
    ImageView img_back;
    /**
     * Backing list for the adapter. setNotifs clears and refills this same instance.
     */
    List<Notif> FolderList = new ArrayList<>();
    ProgressBar loading;


    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notifs);
        c = this;
        user = App.session.getUser().getUserName();
        token = App.session.getToken();

        presenter = new NofitsPresenter(this);
        title = (TextView) findViewById(R.id.title);
        img_back = (ImageView) findViewById(R.id.img_back);
        loading = (ProgressBar) findViewById(R.id.loading);
        noitem = (RelativeLayout) findViewById(R.id.noitem);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorCl2, R.color.colorPrimaryDark);
        MeyFont.set(c, title, "sans", 1);
        rv = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(mLayoutManager);


        // The first load runs only when the session has a user name.
        if (user != null) {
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

    @Override
    public void onLoadNotifs_TokenInvalid() {
        loading.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        // The screen is closed, the stored login is cleared through Fnc.clear_login, and Fnc.go2
        // is asked for the Signup screen.
        finish();
        Toast.makeText(c, "\u0644\u0637\u0641\u0627 \u0645\u062c\u062f\u062f\u0627 \u0648\u0627\u0631\u062f \u0634\u0648\u06cc\u062f", Toast.LENGTH_LONG).show();
        Fnc.clear_login();
        Fnc.go2(c, "Signup");
    }

    @Override
    public void onLoadNotifs_NoItem() {
        loading.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        // Only this branch shows the empty view; runAsync hides it again before the next load.
        noitem.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadNotifs_Failed() {
        loading.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        Toast.makeText(c, "\u062e\u0637\u0627 \u062f\u0631 \u0628\u0631\u0642\u0631\u0627\u0631\u06cc \u0627\u0631\u062a\u0628\u0627\u0637 \u0628\u0627 \u0633\u0631\u0648\u0631", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setNotifs(List<Notif> items) {
        loading.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        // Clearing first keeps a reload from adding to the previous results.
        FolderList.clear();

        for (int i = 0; i < items.size(); i++) {
            Notif notif = items.get(i);
            // The title comes from the mode code; this local shadows the title field.
            String title = Fnc.notif_id2event(notif.getMode());
            String message = notif.getMessage();
            int msg_id = notif.getId();
            // addate is in seconds. Multiplying by 1000L makes the product a long, so
            // 1,700,000,000 becomes 1,700,000,000,000 ms instead of overflowing int.
            String date = (new Fnc())._diff(notif.getAddate() * 1000L, System.currentTimeMillis());
            String status = notif.getStatus();
            int mode = notif.getMode();


            // Each server item is copied into a new Notif that holds the display title and, in
            // des, the relative date.
            Notif item = new Notif();
            item.setTitle(title);
            item.setMessage(message);
            item.setId(msg_id);
            item.setDes(date);
            item.setStatus(status);
            item.setMode(mode);

            FolderList.add(item);


        }
        // A new adapter is built each time over the shared FolderList.
        Folder_Adapter = new Notif_Adapter(getBaseContext(), FolderList, false, this, user);
        rv.setAdapter(Folder_Adapter);
        Fnc.refresh("Main");
    }


    void runAsync() {
        // Detaching the adapter and hiding the empty view clears the previous result while the
        // request is pending.
        rv.setAdapter(null);
        noitem.setVisibility(View.GONE);
        presenter.LoadNotifs();
    }

    @Override
    public void onMessageRowClicked(int position, Notif notif) {
        int mode = notif.getMode();
        // A tap on a mode not listed here does nothing.
        switch (mode) {
            case 3:
            case 4:
            case 10:
            case 21:
            case 13:
            case 23:
            case 24:
            case 25:
            case 26:
                Intent i = new Intent(c, ViewProject.class);
                // For these modes the notification message must hold a decimal integer; otherwise
                // Integer.parseInt throws NumberFormatException.
                i.putExtra("project_id", Integer.parseInt(notif.getMessage()));
                c.startActivity(i);
                break;
            case 14:
                Intent j = new Intent(c, Messages.class);
                c.startActivity(j);
                break;
            case 19:
            case 27:
            case 28:
                Intent k = new Intent(c, Transactions.class);
                c.startActivity(k);
                break;
            case 40:
                Intent ss = new Intent(c, Chats.class);
                ss.putExtra("project_id", Integer.parseInt(notif.getMessage()));
                c.startActivity(ss);
                break;
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra defaults to false, so a new intent without it does not reload.
        boolean refresh = intent.getBooleanExtra("refresh", false);
        if (refresh) {
            runAsync();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        Fnc.AcVIS.put("Notifs", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Fnc.AcVIS.put("Notifs", true);
        // The flag is keyed by the simple class name, Notifs. It is cleared before reloading so
        // that the same flag does not trigger another reload on the next resume.
        if (Fnc.need_refresh(this.getClass().getSimpleName())) {
            Fnc.clear_refresh(this.getClass().getSimpleName());
            runAsync();

        }
    }
}
