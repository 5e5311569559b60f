/*
 * Screen listing the logged-in user's transactions, loaded through TransactionsPresenter and shown
 * in a RecyclerView. Every load goes through runAsync, which is triggered on create, by
 * pull-to-refresh, by an intent carrying refresh=true, and on resume when a pending refresh flag
 * is set for this class. Each presenter reply path calls one View callback, and each callback
 * hides the spinner and stops the refresh indicator. It then shows the list, the empty panel or a
 * toast, or clears the login and opens sign-up.
 */
package com.veldaria.android.activity.transactions;

import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldaria.android.R;
import com.veldaria.android.adapter.Transaction_Adapter;
import com.veldaria.android.app.App;
import com.veldaria.android.app.Fnc;
import com.veldaria.android.app.MeyFont;
import com.veldaria.android.unit.Transaction;

import java.util.ArrayList;
import java.util.List;

public class Transactions extends AppCompatActivity implements Transaction_Adapter.HeaderAdapterListener, TransactionsInteractor.View {
    Transaction_Adapter Folder_Adapter;
    TextView title;
    ImageView img_back;
    RecyclerView rv;
    RelativeLayout noitem;
    ProgressBar loading;
    SwipeRefreshLayout swipeRefreshLayout;
    Context context;
    String user = "";
    List<Transaction> FolderList = new ArrayList<>();
    TransactionsPresenter presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions);
        context = this;
        // The user name is handed to each new adapter; a null name skips the first load here,
        // though pull-to-refresh still calls runAsync.
        user = App.session.getUser().getUserName();
        presenter = new TransactionsPresenter(this);
        title = (TextView) findViewById(R.id.title);
        img_back = (ImageView) findViewById(R.id.img_back);
        loading = (ProgressBar) findViewById(R.id.loading);
        noitem = (RelativeLayout) findViewById(R.id.noitem);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorPrimaryDark,
                R.color.colorCl2,
                R.color.colorPrimaryDark
        );
        MeyFont.set(context, title, "sans", Typeface.BOLD);
        rv = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(layoutManager);
        if (user != null) {
            runAsync();
        }
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Transactions.this.finish();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                runAsync();
            }
        });
    }

    @Override
    public void onLoadTransactions_Failed() {
        loading.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        Toast.makeText(getBaseContext(), "خطا در برقراری ارتباط با سرور", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoadTransactions_NoItem() {
        loading.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        noitem.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadTransactions_TokenInvalid() {
        loading.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        // An invalid token ends this screen, clears the stored login and opens the sign-up screen,
        // so the user must log in again before transactions can load.
        Transactions.this.finish();
        Toast.makeText(context, "لطفا مجددا وارد شوید", Toast.LENGTH_LONG).show();
        Fnc.clear_login();
        Fnc.go2(context, "Signup");
    }

    @Override
    public void setTransactions(List<Transaction> data) {
        loading.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        // The list is rebuilt from scratch on each reply and gets a new adapter; runAsync already
        // removed the old adapter and hid the empty panel.
        FolderList.clear();
        for (int i = 0; i < data.size(); i++) {
            Transaction tmpTransaction = data.get(i);
            int _price = tmpTransaction.getPrice();
            int _id = tmpTransaction.getId();
            int _mode = tmpTransaction.getMode();
            long _addate = tmpTransaction.getAddate();
            // addate is in seconds and is multiplied by 1000 to get milliseconds before Fnc._diff
            // compares it with now, e.g. addate 60 becomes 60000 ms. The resulting string is
            // stored as the display date.
            String date = new Fnc()._diff(_addate * 1000, System.currentTimeMillis());
            // Only price, id, mode and the formatted date are copied into the new item.
            Transaction transaction = new Transaction();
            transaction.setPrice(_price);
            transaction.setId(_id);
            transaction.setFAaddate(date);
            transaction.setMode(_mode);
            FolderList.add(transaction);
        }
        Folder_Adapter = new Transaction_Adapter(getBaseContext(), FolderList, false, this, user);
        rv.setAdapter(Folder_Adapter);
    }


    @Override
    public void onMessageRowClicked(int position, Transaction transaction) {

    }

    /**
     * Clearing the adapter and hiding the empty panel first keeps a stale list or empty message
     * off the screen while the request is in flight.
     */
    void runAsync() {
        rv.setAdapter(null);
        noitem.setVisibility(View.GONE);
        presenter.LoadTransactions();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean refresh = intent.getBooleanExtra("refresh", false);
        if (refresh) {
            runAsync();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Fnc.AcVIS records under "Transactions" whether this screen is in the foreground, true
        // from onResume until onPause.
        Fnc.AcVIS.put("Transactions", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Fnc.AcVIS.put("Transactions", true);
        // The pending refresh flag for this class name is cleared before loading, so one refresh
        // request triggers only one reload.
        if (Fnc.need_refresh(this.getClass().getSimpleName())) {
            Fnc.clear_refresh(this.getClass().getSimpleName());
            runAsync();
        }
    }
}
