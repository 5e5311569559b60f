package com.veldaria.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main  extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,Project_Adapter.HeaderAdapterListener, Snackbar.OnRetryListener {
    Context c;
    List<Project> FolderList = new ArrayList<Project>();
    RecyclerView rv;
    Project_Adapter Folder_Adapter;
    RelativeLayout container,listtitle,rv_snackbar,default_nav;
    SwipeRefreshLayout swipeRefreshLayout;
    FragmentTransaction ft;
    String user = "",pass = "";
    TextView title,listxt,tv_mob,tv_notif;
    List<String> selected_folders = null ;
    ImageView iv_signup,iv_notif;
    public interface AsyncResponse {
        void processFinish(Boolean output);
    }
    RelativeLayout addrl;
    int listtitle_height = 0;
    SharedPreferences sh;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        c = this;

        sh =  getSharedPreferences("setting", 0);

        user = sh.getString("user", "");
        rv_snackbar = (RelativeLayout) findViewById(R.id.rv_snackbar);

        ft = getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        ft.replace(R.id.rv_snackbar, new Snackbar()) ;
        ft.addToBackStack(null);
        ft.commit();


        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorCl2, R.color.colorPrimaryDark);
        swipeRefreshLayout.setProgressViewOffset(false, Fnc.px2dp(c, 160), Fnc.px2dp(c, 260));
        listxt = (TextView) findViewById(R.id.listxt);
        tv_mob = (TextView) findViewById(R.id.tv_mob);

        container = (RelativeLayout) findViewById(R.id.container);
        listtitle = (RelativeLayout) findViewById(R.id.listtitle);
        if(user.length()>0){
            tv_mob.setText(new Fnc()._faNum("0" + user.toString()));
            runAsync();
        }else{
            rv_snackbar.setVisibility(View.GONE);
        }



        default_nav = (RelativeLayout) findViewById(R.id.default_nav);
        title = (TextView) findViewById(R.id.title);
        title.setText("تایپسرا");
        iv_signup = (ImageView) findViewById(R.id.iv_signup);
        iv_notif = (ImageView) findViewById(R.id.iv_notif);
        tv_notif = (TextView) findViewById(R.id.tv_notif);

        MeyFont.set(c,title,"sans",1);
        MeyFont.set(c,listxt,"sans",1);
        MeyFont.set(c,tv_mob,"sans",0);
        MeyFont.set(c,tv_notif,"sans",0);

        if(getIntent().hasExtra("newVerAvable")){
            if(getIntent().getBooleanExtra("newVerAvable",false)){
                show_offer_update(sh.getInt("lastVer",0));
            }
        }

        rv = (RecyclerView) findViewById(R.id.recycler_view);
        Folder_Adapter = new Project_Adapter(getBaseContext(), FolderList,false,this,user,user.length()>0,false);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(mLayoutManager);
        rv.setAdapter(Folder_Adapter);
        mScrolledY = Integer.MIN_VALUE;

        if(user.length()>0){
            iv_signup.setImageResource(R.drawable.ic_account_circle);
        }

        iv_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(user.length() > 0) {
                   Fnc.go2(c, "Dashboard");
               }else{
                   Fnc.go2(c, "Signup");
               }

            }
        });


        iv_notif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(user.length() > 0) {
                    Fnc.go2(c, "Notifs");
                }else{
                    Toast.makeText(c,"برای استفاده از این امکان وارد شوید",Toast.LENGTH_SHORT).show();
                }

            }
        });

        rv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isRun = false;
            boolean isZero = true;
            int fr_height = 0;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (mScrolledY == Integer.MIN_VALUE) {

                    mScrolledY = calculateScrollRecyclerView();

                } else {
                    mScrolledY += dy;
                }
                int scrollY = mScrolledY;

                // height of the first row, used to decide when the sticky list title shows
                if(fr_height == 0){

                    int recyclerViewHeaderHeight = Fnc.px2dp(c,8);
                    fr_height = rv.getChildAt(0).getMeasuredHeight() - recyclerViewHeaderHeight;
                }



                if(listtitle.getVisibility() == View.INVISIBLE){
                    if(fr_height != 0 && scrollY > (fr_height - listtitle.getMeasuredHeight())) {
                        listtitle.setVisibility(View.VISIBLE);
                        listtitle.bringToFront();

                    }
                }

                if(listtitle.getVisibility() == View.VISIBLE){
                    if(scrollY < (fr_height - listtitle.getMeasuredHeight())) {
                        listtitle.setVisibility(View.INVISIBLE);
                        rv.bringToFront();

                    }
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);


            }
        });


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                FolderList.clear();
                Folder_Adapter.notifyDataSetChanged();
                runAsync();
            }
        });

    }

    void show_swip_loading() {

        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }


        });
    }

    @Override
    public void onRefresh() {

    }
    private int mScrolledY;
    private int calculateScrollRecyclerView() {
        int dy = 0;
        View firstVisibleView = rv.getChildAt(0);
        rv.getChildAdapterPosition(firstVisibleView);

        return dy + rv.computeVerticalScrollOffset();
    }

    @Override
    public void onMessageRowClicked(int position) {
        Intent j =new Intent(getBaseContext(), Show_project.class);
        j.putExtra("project_id",FolderList.get(position).getId());
        startActivity(j);
    }

    @Override
    public void onHeaderClicked(int position) {
        if(position == 0) {

            Calendar c = Calendar.getInstance();
            int dt_Hours = c.getTime().getHours();
            int  dt_Minutes= c.getTime().getMinutes();

            Date date = c.getTime();
            int dt_d = 0,dt_m =0,dt_y=0;
            dt_d = Integer.parseInt(new SimpleDateFormat("dd").format(date));
            dt_m = Integer.parseInt(new SimpleDateFormat("MM").format(date));
            dt_y = Integer.parseInt(new SimpleDateFormat("yyyy").format(date));

            String dt = new Fnc()._shamsi(dt_d,dt_m,dt_y,"/");
            dt = dt.replace("/", "");

            String project_name = "پروژه " + Fnc._faNum(dt+dt_Hours+dt_Minutes);
            if (project_name.length() > 2) {
                Intent j = new Intent(getBaseContext(), New_Project.class);
                j.putExtra("project_name", project_name);
                startActivity(j);
            }

        }
        if(position == 1) {
            Fnc.go2(c, "Signup");
        }

    }

    @Override
    public void Snackbar_onRetryClicked() {
        runAsync();
    }

    void runAsync(){
        user = sh.getString("user", "");
        pass = sh.getString("pass", "");
        show_swip_loading();
        rv_snackbar.setVisibility(View.GONE);
        MeyAsyncTask me =  new MeyAsyncTask("https://app-server.example/mobile/my_projects&u=" + URLEncoder.encode(user) + "&p=" + URLEncoder.encode(pass) + "","", new MeyAsyncTask.AsyncResponse() {
            @Override
            public void processFinish(String output) {
                swipeRefreshLayout.setRefreshing(false);

                if (output != null) {

                    if(output.equals("loginerror")) {
                        Toast.makeText(c, "لطفا مجددا وارد شوید", Toast.LENGTH_LONG).show();
                        new Fnc().clear_login(c);
                        Fnc.go2(c, "Signup");
                        Fnc.refresh(sh, "Main");

                    }else{

                        if(output.equals("noitem")){
                            Folder_Adapter = new Project_Adapter(getBaseContext(), FolderList,false,Main.this,user,false,true);
                            rv.setAdapter(Folder_Adapter);

                        }else{
                            String ar_project_title ="",ar_project_id = "", ar_project_date = "",ar_project_status="";


                            try {
                                JSONObject json = new JSONObject(output);
                                JSONArray jsonArray = json.getJSONArray("rows");
                                FolderList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject row = jsonArray.getJSONObject(i);
                                    if(row.has("event_count") && Integer.parseInt(row.getString("event_count"))>0){
                                        tv_notif.setText(Fnc._faNum(row.getString("event_count")));
                                        tv_notif.setVisibility(View.VISIBLE);
                                        iv_notif.setImageResource(R.drawable.ic_bell);
                                    }else{
                                        tv_notif.setVisibility(View.GONE);
                                        iv_notif.setImageResource(R.drawable.ic_bell_outline);
                                    }
                                    if(row.has("project_chosen")){
                                        JSONArray ar_project = row.getJSONArray("project_chosen");
                                        int ar_project_length = ar_project.length();
                                        for (int p = 0; p < ar_project_length; p++) {
                                            JSONObject row_project = ar_project.getJSONObject(p);
                                            ar_project_title = row_project.getString("p_name");
                                            ar_project_id =row_project.getString("id");
                                            ar_project_date =row_project.getString("p_addate");
                                            ar_project_status = row_project.getString("status");
                                            String create_date = new Fnc()._diff(Long.parseLong(ar_project_date)*1000,System.currentTimeMillis());

                                            ar_project_status = new Fnc().p_id2status(ar_project_status);


                                            int color = new Fnc().p_status2color(c,Integer.parseInt(row_project.getString("status")));
                                            int imgres = new Fnc().p_status2image(c, row_project.getString("status"));
                                            int newmsg = sh.getInt("unread_message_" + ar_project_id,0);


                                            Project project = new Project();
                                            project.setTitle(ar_project_title);
                                            project.setId(Integer.parseInt(ar_project_id));
                                            project.setColor(color);
                                            project.setDes(create_date);
                                            project.setStatus(ar_project_status);
                                            project.setImage(imgres);
                                            project.setNewmsg(newmsg);

                                            FolderList.add(project);

                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Boolean show_newpro_btn = true;
                            if(FolderList.size() > 0 )
                                show_newpro_btn = false;

                            Folder_Adapter = new Project_Adapter(getBaseContext(), FolderList,false,Main.this,user,false,show_newpro_btn);
                            rv.setAdapter(Folder_Adapter);
                        }

                    }
                } else {
                    rv_snackbar.setVisibility(View.VISIBLE);

                }
            }
        });
        me.execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("newMsg"));

    }
    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handle_new_msg();
        }
    };
    private void handle_new_msg(){
        if(FolderList.size()>0){

            for(int i = 0; i < FolderList.size() ; i++){
                Project folder =FolderList.get(i);
                folder.setNewmsg(sh.getInt("unread_message_" + folder.getId(),0));
            }

            Folder_Adapter.notifyDataSetChanged();
        }

    }



    @Override
    protected void onPause() {
        super.onPause();
    }
    protected void mey_Reload(){
        user = sh.getString("user", "");
        if(user.length()>0){
            tv_mob.setText(new Fnc()._faNum("0" + user.toString()));
            runAsync();
        }else{
            rv_snackbar.setVisibility(View.GONE);
        }
        FolderList.clear();
        Folder_Adapter.notifyDataSetChanged();
        Folder_Adapter = new Project_Adapter(getBaseContext(), FolderList, false, this, user, user.length()>0,false);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(mLayoutManager);
        rv.setAdapter(Folder_Adapter);
        if(user.length()>0) {
            iv_signup.setImageResource(R.drawable.ic_account_circle);
        }else{
            iv_signup.setImageResource(R.drawable.ic_login_variant);
        }

    }



    @Override
    protected void onResume() {
        super.onResume();
        handle_new_msg();
        if(Fnc.need_refresh(sh,"Main")){
            Fnc.clear_refresh(sh,"Main");
            mey_Reload();
        }


    }


    @Override
    public void onBackPressed() {
        finish();
    }

    Update_Dialog update_Dialog;
    Boolean isNewVerAvable = false;

    public void show_offer_update(int lastVer) {


        update_Dialog = new Update_Dialog(c, new Update_Dialog.OnClick() {
            @Override
            public void onOkClicked() {

                if (Fnc.isPackageInstalled("com.farsitel.bazaar", c.getPackageManager())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("bazaar://details?id=" + "com.veldaria.android"));
                    intent.setPackage("com.farsitel.bazaar");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://app-server.example/apps/app-"+lastVer+".apk"));
                    startActivity(intent);
                }
            }

            @Override
            public void onCancelClicked() {
                update_Dialog.dismiss();
            }

        });
        update_Dialog.setTitle("بروز رسانی");
        update_Dialog.setMessage("نسخه جدید برنامه منتشر شده است.");
        update_Dialog.setOkstring("بروز رسانی");
        update_Dialog.show();

    }


}
