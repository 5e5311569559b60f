/*
 * Screen that lists the signed-in user's transactions. runAsync sends the stored user and password
 * to the transaction-list endpoint through MeyAsyncTask, turns the reply into Transaction objects
 * and shows them with Transaction_Adapter. It runs once on create when a user is stored, and again
 * on each swipe-to-refresh. A reply of "0" counts as a rejected session: the login is cleared and
 * the user is sent to the Signup screen.
 */
package com.veldaria.android;

import android.content.Context;
import android.content.SharedPreferences;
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

public class Transactions extends AppCompatActivity implements Transaction_Adapter.HeaderAdapterListener {
    Context c;
    RecyclerView rv;
    ProgressBar loading;
    TextView title, noitem;
    /**
     * Shared across refreshes and cleared before each new set of rows is added.
     */
    List<Transaction> FolderList = new ArrayList<>();
    Transaction_Adapter Folder_Adapter;
    SharedPreferences sh;
    String user = "", pass = "";
    SwipeRefreshLayout swipeRefreshLayout;
    ImageView img_back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions);
        c = this;

        sh = getSharedPreferences("setting", Context.MODE_PRIVATE);
        user = sh.getString("user", "");

        title = (TextView) findViewById(R.id.title);
        img_back = (ImageView) findViewById(R.id.img_back);

        loading = (ProgressBar) findViewById(R.id.loading);
        noitem = (TextView) findViewById(R.id.noitem);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorPrimaryDark,
                R.color.colorCl2,
                R.color.colorPrimaryDark);



        MeyFont.set(c, title, "sans", 1);
        MeyFont.set(c, noitem, "sans", 0);

        rv = (RecyclerView) findViewById(R.id.recycler_view);


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(mLayoutManager);

        // With no stored user, no request is made on open and the list stays empty. A swipe still
        // calls runAsync.
        if (user.length() > 0) {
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
        // Credentials are read again on each call, so a refresh uses the current login. Both are
        // URL-encoded into the query.
        user = sh.getString("user", "");
        pass = sh.getString("pass", "");
        // Detaching the adapter and hiding the empty label clear the old result while the request
        // is pending.
        rv.setAdapter(null);
        noitem.setVisibility(View.GONE);
        MeyAsyncTask mAsync = (MeyAsyncTask) new MeyAsyncTask("https://app-site.example/mobile/transactionlist&u=" + URLEncoder.encode(user) + "&p=" + URLEncoder.encode(pass), "", new MeyAsyncTask.AsyncResponse() {
            @Override
            public void processFinish(String output) {
                // The spinner and refresh indicator stop for every reply. For a null reply nothing
                // else changes.
                loading.setVisibility(View.GONE);

                swipeRefreshLayout.setRefreshing(false);
                if (output != null) {
                    // A reply of "0" means the login was rejected and "noitem" means there are no
                    // transactions. Anything else is parsed as JSON holding a rows array.
                    if (!output.equals("0")) {

                        if (!output.equals("noitem")) {
                            try {
                                JSONObject json = new JSONObject(output);
                                JSONArray jsonArray = json.getJSONArray("rows");
                                String id, mode, amount, addate;

                                FolderList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObj = jsonArray.getJSONObject(i);

                                    amount = jsonObj.getString("price");
                                    id = jsonObj.getString("id");
                                    mode = jsonObj.getString("mode");
                                    // addate arrives in seconds and is scaled to milliseconds (5
                                    // becomes 5000). _diff then compares it with the current time
                                    // to give the display text.
                                    addate = new Fnc()._diff(Long.parseLong(jsonObj.getString("addate")) * 1000, System.currentTimeMillis());

                                    final Transaction transaction = new Transaction();

                                    transaction.setAmount(Integer.parseInt(amount));
                                    transaction.setId(Integer.parseInt(id));
                                    transaction.setAddate(addate);
                                    transaction.setMode(Integer.parseInt(mode));

                                    FolderList.add(transaction);
                                }


                                // A new adapter is built for each reply over the shared list, with
                                // this activity as the row-click listener.
                                Folder_Adapter = new Transaction_Adapter(getBaseContext(), FolderList, false, Transactions.this, user);
                                rv.setAdapter(Folder_Adapter);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else noitem.setVisibility(View.VISIBLE);
                    } else {
                        // Ends this screen, asks the user to sign in again, clears the stored
                        // login and opens Signup.
                        finish();
                        Toast.makeText(c, "لطفا مجددا وارد شوید", Toast.LENGTH_LONG).show();
                        Fnc.clear_login(c);
                        Fnc.go2(c, "Signup");
                    }
                }
            }
        }).execute();
    }

    @Override
    public void onMessageRowClicked(int position, Transaction transaction) {
    }


}
