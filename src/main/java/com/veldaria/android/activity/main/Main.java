/*
 * Shows the signed-in user's project list as cards: projects saved on the device but not yet
 * uploaded come first, followed by the projects the server returns. A refresh first turns local
 * database rows into list items, then asks the presenter to load; its callbacks merge the two sets
 * into projectList and rebuild the adapter. Uploads run in the MeyLast service, which is started
 * through runMeyService. Its progress comes back through a broadcast receiver, or from the
 * service's static fields, and is applied to the card whose tid matches. Card actions such as
 * re-upload, cancel and changing the delivery date update the local database and the card, then
 * queue or stop the upload.
 */
package com.veldaria.android.activity.main;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.veldaria.android.R;
import com.veldaria.android.activity.MySpinner;
import com.veldaria.android.activity.Snackbar;
import com.veldaria.android.activity.newproject.NewProject;
import com.veldaria.android.activity.updateprojectexdate.UpdateProjectExdate;
import com.veldaria.android.activity.viewproject.ViewProject;
import com.veldaria.android.adapter.Project_Adapter;
import com.veldaria.android.app.App;
import com.veldaria.android.app.Fnc;
import com.veldaria.android.app.MeyFont;
import com.veldaria.android.database.ProjectModel;
import com.veldaria.android.database.list.ProjectListViewModel;
import com.veldaria.android.dialog.Confirm_Dialog;
import com.veldaria.android.dialog.Error_Dialog;
import com.veldaria.android.dialog.Update_Dialog;
import com.veldaria.android.service.MeyLast;
import com.veldaria.android.unit.MyProject;
import com.veldaria.android.unit.Project;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as the presenter's view, the adapter's card callback target and the snackbar's retry
 * target, so user actions and load results all come back to this activity.
 */
public class Main extends AppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        Project_Adapter.HeaderAdapterListener,
        Snackbar.OnRetryListener,
        MainInteractor.View {

    private ProjectListViewModel viewModel; // ViewModel For Lists LiveData
    Context context;
    TextView tv_mob, tv_notif, title, listxt;
    RecyclerView rv;
    Project_Adapter project_adapter;
    /**
     * Backing list shared with every adapter instance; the adapter is rebuilt several times over
     * this same list, so it is cleared and refilled in place rather than replaced.
     */
    List<Project> projectList = new ArrayList<>();
    ProjectModel projectForUpload;
    MainPresenter presenter;
    ImageView iv_signup, iv_notif;
    String user;
    Confirm_Dialog confirm_dialog;
    SwipeRefreshLayout swipeRefreshLayout;
    String[] dayys;
    RelativeLayout.LayoutParams lp;
    AlertDialog alert_power;
    RelativeLayout addrl, rv_snackbar, container, listtitle, default_nav;
    List<String> selected_folders = null;
    FragmentTransaction ft;
    private boolean mShouldUnbind;
    /**
     * Integer.MIN_VALUE marks "offset unknown"; the scroll listener then reads the real offset
     * once and afterwards adds each dy to it.
     */
    private int mScrolledY;
    int listtitle_height = 0;
    Boolean isNewVerAvable = false;
    Update_Dialog update_Dialog;
    /**
     * Filled in addDBProjectsToMyProjects before the presenter loads, then merged ahead of the
     * server items and cleared in onLoadSuccess, so each refresh adds the local rows exactly once.
     */
    List<MyProject> projects_indblist = new ArrayList<>(); // A Local list for Projecs in DB Storage
    public static LiveData<List<ProjectModel>> productModelList;
    /**
     * Checked and reset in sendRecentProjectToServer2 on resume, so a project saved on another
     * screen gets its card and is queued for upload once.
     */
    public static boolean hasNewProjectForUpload; // Is there any new Project For Upload ?


    /**
     * Refreshes the unread-message badges on every card when a "newMsg" broadcast arrives;
     * registered only between onStart and onStop.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handle_new_msg();
        }
    };

    /**
     * Receives upload progress and results from the service broadcast; a "percent" extra updates
     * the card's percentage, and a "result" extra is handled as a step outcome in
     * resultReceiverFetcher.
     */
    private BroadcastReceiver uploadProjectResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle getbundle = intent.getExtras();
            if (getbundle != null) {
                int position = getbundle.getInt("position");
                int tid = getbundle.getInt("tid");
                int step = getbundle.getInt("step");

                Log.e("meyy", "BroadcastReceiver : tid:" + tid + " - getAdapterItemPositionByTid:" + getAdapterItemPositionByTid(tid));


                // Progress is applied only when a card with this tid is in the list, because
                // percentReceiverFetcher indexes projectList without its own bounds check.
                if (getbundle.containsKey("percent")) {
                    int percent = getbundle.getInt("percent");
                    if (getAdapterItemPositionByTid(tid) >= 0)
                        percentReceiverFetcher(percent, step, tid);
                }
                if (getbundle.containsKey("result")) {
                    String result = getbundle.getString("result");
                    resultReceiverFetcher(result, step, tid);
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = Main.this;

        Fabric.with(this, new Crashlytics());

        // A null user name means no one is signed in; it decides whether the list is loaded and
        // which icons and click targets are used.
        user = App.session.getUser().getUserName();
        presenter = new MainPresenter(this);
        viewModel = ViewModelProviders.of(this).get(ProjectListViewModel.class);

        // -------------------------------( SnackBar )
        rv_snackbar = (RelativeLayout) findViewById(R.id.rv_snackbar);
        // Places the Snackbar fragment, which holds the retry control, into rv_snackbar; the
        // container stays hidden until onLoadFailed shows it.
        ft = getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        ft.replace(R.id.rv_snackbar, new Snackbar());
        ft.addToBackStack(null);
        ft.commit();


        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark
                , R.color.colorCl2, R.color.colorPrimaryDark);

        // Moves the pull-to-refresh spinner below the header area, using offsets converted through
        // Fnc.px2dp.
        swipeRefreshLayout.setProgressViewOffset(false, Fnc.px2dp(context, 160), Fnc.px2dp(context, 260));

        listxt = (TextView) findViewById(R.id.listxt);
        tv_mob = (TextView) findViewById(R.id.tv_mob);
        container = (RelativeLayout) findViewById(R.id.container);
        listtitle = (RelativeLayout) findViewById(R.id.listtitle);

        // Only a signed-in user triggers a load; when signed out, any running spinner is stopped
        // and the retry bar is hidden.
        if (user != null) {
            // -------------------------------( Add Mobile Number On Top Right )
            tv_mob.setText(new Fnc().
                    _faNum("0" + user));

            Crashlytics.setUserName("0" + user.toString());

            // -------------------------------( Download User's Project List From Server )
            // CALL : at the end of runAsync()
            runAsync();
        } else {
            if (swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(false);

            rv_snackbar.setVisibility(View.GONE);
        }

        default_nav = (RelativeLayout) findViewById(R.id.default_nav);
        title = (TextView) findViewById(R.id.title);
        title.setText("برنامه نمونه");
        iv_signup = (ImageView) findViewById(R.id.iv_signup);
        iv_notif = (ImageView) findViewById(R.id.iv_notif);
        tv_notif = (TextView) findViewById(R.id.tv_notif);

        MeyFont.set(context, title, "sans", 1);
        MeyFont.set(context, listxt, "sans", 1);
        MeyFont.set(context, tv_mob, "sans", 0);
        MeyFont.set(context, tv_notif, "sans", 0);


        // The caller passes newVerAvable to ask for the update prompt; the latest version number
        // comes from the session's support contact data.
        if (getIntent().hasExtra("newVerAvable") && getIntent().getBooleanExtra("newVerAvable", false) == true) {
            show_offer_update(App.session.get_SupportContact().getLastVer());
        }

        rv = (RecyclerView) findViewById(R.id.recycler_view);
        // The sixth argument tracks whether a user is signed in; mey_Reload rebuilds the adapter
        // with the same expression after the session changes.
        project_adapter = new Project_Adapter(getBaseContext(), projectList, false, this, user,
                (user != null) ? true : false,  false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(mLayoutManager);
        rv.setAdapter(project_adapter);

        mScrolledY = Integer.MIN_VALUE;
        SimpleItemAnimator animator = (SimpleItemAnimator) rv.getItemAnimator();
        // Turns off change animations, so the frequent notifyItemChanged calls made during uploads
        // redraw a card in place instead of cross-fading it.
        animator.setSupportsChangeAnimations(false);


        if (user != null)
            iv_signup.setImageResource(R.drawable.ic_account_circle);

        // The account icon opens the dashboard for a signed-in user and the sign-up screen
        // otherwise.
        iv_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user != null) {
                    Fnc.go2(context, "Dashboard");
                } else
                    Fnc.go2(context, "Signup");
            }
        });

        // Notifications need a signed-in user; otherwise a short toast is shown instead.
        iv_notif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null)
                    Fnc.go2(context, "Notifs");
                else
                    Toast.makeText(context, "برای استفاده از این امکان وارد شوید", Toast.LENGTH_SHORT).show();
            }
        });

        rv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isRun = false, isZero = true;
            int fr_height = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // On the first event after a reset, the offset is read directly from the
                // RecyclerView; after that it is tracked by summing dy, which avoids asking the
                // view each time.
                if (mScrolledY == Integer.MIN_VALUE) {
                    mScrolledY = calculateScrollRecyclerView();
                } else {
                    mScrolledY += dy;
                }

                int scrollYDistance = mScrolledY;

                // Computed once from the first child's measured height minus an Fnc.px2dp(8)
                // margin; it is the scroll distance after which the pinned list title takes over.
                if (fr_height == 0)
                    fr_height = rv.getChildAt(0).getMeasuredHeight() - Fnc.px2dp(context, 8);

                // With a threshold of fr_height minus the title's height, for example 400 − 60 =
                // 340, the pinned title appears once the offset passes 340 and is hidden again
                // below 340, with the list brought back to the front.
                if (listtitle.getVisibility() == View.INVISIBLE && fr_height != 0 &&
                        scrollYDistance > fr_height -
                                (listtitle.getMeasuredHeight())
                        ) {
                    listtitle.setVisibility(View.VISIBLE);
                    listtitle.bringToFront();
                }

                if (listtitle.getVisibility() == View.VISIBLE &&
                        scrollYDistance < fr_height -
                                (listtitle.getMeasuredHeight())
                        ) {
                    listtitle.setVisibility(View.INVISIBLE);
                    rv.bringToFront();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
            }
        });


    }

    private void addDBProjectsToMyProjects() {

        // Reads the local rows saved on the device; each one becomes a MyProject shown ahead of
        // the server items.
        List<ProjectModel> projectModelList = viewModel.getProjectModelList();
        projects_indblist.clear();

        if (projectModelList != null) {

            for (int i = 0; i < projectModelList.size(); i++) {

                MyProject item = new MyProject();

                // Local items get id 0, which onMessageRowClicked treats as "not uploaded yet";
                // the database row id goes into tid instead.
                item.setId(0);
                item.setName(projectModelList.get(i).getName());
                item.setAddate(Fnc.time() + "");
                // Statuses up to 9 are shown as 9 and higher ones are kept: a row with status 5
                // displays as 9, while a row with status 12 keeps 12.
                if (projectModelList.get(i).getStatus() > 9 /*Status <= 9 is Local Statuses*/)
                    item.setStatus(projectModelList.get(i).getStatus());
                else
                    item.setStatus(9); // Set Status 9(Pending)
                item.setTid(projectModelList.get(i).getId());

                Log.e("meyy", "addDBProjectsToMyProjects , tid is : " + projectModelList.get(i).getId());

                // The stored delivery date is a Jalali "year/month/day" string split on "/"; it is
                // converted to a Gregorian "/"-joined date, then the stored hour and ":00:00" are
                // appended, for example an hour of 14 gives "<date> 14:00:00".
                String exdate_day = projectModelList.get(i).getProject_exdate();
                String projectexdate = new Fnc().jalali_to_gregorian(
                        Integer.parseInt(exdate_day.split("/")[0]),
                        Integer.parseInt(exdate_day.split("/")[1]),
                        Integer.parseInt(exdate_day.split("/")[2]), "/") + " " +
                        projectModelList.get(i).getProject_hour() + ":00:00";

                item.setExdate(projectexdate);
                projects_indblist.add(item);
            }

            /**
             * Start uploading all local projects if MeyLast isn't running
             */
            if (MeyLast.isRunning == false && projectModelList.size() > 0)
                runMeyService("addAll", 0);
        }

        // The presenter is called only after projects_indblist is built, because onLoadSuccess
        // puts that list in front of the server results.
        presenter.load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private int calculateScrollRecyclerView() {
        // Returns the RecyclerView's own vertical scroll offset, which seeds mScrolledY after a
        // reset.
        View o = rv.getChildAt(0);
        int p = rv.getChildAdapterPosition(o);
        return rv.computeVerticalScrollOffset();
    }

    /**
     * Queues this one project by its database id, then marks its card with status 13 and the
     * matching text and colours, so the card shows as in progress before the service reports.
     */
    @Override
    public void onReUploadProject(final int tid, final int position) {

        /**
         * Add One Project To Project UploadQueue
         */
        runMeyService("addOne", viewModel.getProjectModel(tid).getId());

        /**
         * Update Card ScreenOutput
         */
        projectList.get(getAdapterItemPositionByTid(tid)).setStatus(new Fnc().p_id2status("13"));
        projectList.get(getAdapterItemPositionByTid(tid)).setRealstatus(13);
        projectList.get(getAdapterItemPositionByTid(tid)).setColor(new Fnc().p_status2color(context, 13));
        projectList.get(getAdapterItemPositionByTid(tid)).setTextcolor(Fnc.p_text2color(context, 13));
        project_adapter.notifyDataSetChanged();

        Log.e("meyy", "---------onReUploadProject CALLED------");

    }

    /**
     * Opens the delivery-date editor for a project that already has a server entry, passing the id
     * and the name as extras.
     */
    @Override
    public void onSetNewExdateClickedForExistOne(final int tid, int position, String projectName) {
        Intent i = new Intent(getBaseContext(), UpdateProjectExdate.class);
        i.putExtra("project_id", tid);
        i.putExtra("project_name", projectName);
        startActivity(i);
    }

    /**
     * Builds a dialog with a day spinner and an hour spinner; on confirm it stores the new date
     * and hour in the database and re-queues the project through onReUploadProject.
     */
    @Override
    public void onSetNewExdateClicked(final int tid, final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
        View view = Main.this.getLayoutInflater().inflate(R.layout.edit_exdate, null);
        builder.setView(view);
        alert_power = builder.create();


        TextView title = (TextView) view.findViewById(R.id.title);
        final Spinner sp_hour = (Spinner) view.findViewById(R.id.sp_hour);
        final Spinner sp_days = (Spinner) view.findViewById(R.id.sp_days);
        final Button btn = (Button) view.findViewById(R.id.btn);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);


        MeyFont.set(context, title, "sans", 1);
        MeyFont.set(context, btn, "sans", 0);
        MeyFont.set(context, btn_cancel, "sans", 0);

        // Index 0 of the day list is a caption, so day positions start at 1, where position 1 is
        // today.
        List<String> temp = new ArrayList<String>();
        temp.add("زمان تحویل پروژه - روز");

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.getTime().getHours();
        int minute = calendar.getTime().getMinutes();
        String extra = "";

        // Adds 17 consecutive days starting today, each as a Shamsi date, and labels the first
        // three as today, tomorrow and the day after.
        for (int i = 0; i < 17; i++) {
            Date date = calendar.getTime();
            int day = Integer.parseInt(new SimpleDateFormat("dd").format(date));
            int month = Integer.parseInt(new SimpleDateFormat("MM").format(date));
            int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(date));

            switch (i) {
                case 0:
                    extra = " - امروز";
                    break;
                case 1:
                    extra = " - فردا";
                    break;
                case 2:
                    extra = " - پسفردا";
                    break;
                default:
                    extra = "";
                    break;
            }

            String dd;
            dd = new Fnc()._shamsi(day, month, year, "/");
            temp.add(Fnc._faNum(dd) + extra);
            calendar.add(Calendar.DATE, 1);
        }
        // The array is kept in the dayys field so the confirm handler can read back the chosen
        // label.
        dayys = new String[temp.size()];
        dayys = temp.toArray(dayys);

        MySpinner adp2 = new MySpinner(Main.this.getApplicationContext(), dayys);
        sp_days.setAdapter(adp2);


        // The preselected hour index is the current hour plus 2, with tomorrow (position 2)
        // preselected; for example at 14:xx it is index 16. At 23:xx it would overflow the day, so
        // hour index 1 and the day after tomorrow (position 3) are preselected instead.
        int sppos = hour + 2;
        if (hour == 23) {
            sppos = 1;
            sp_days.setSelection(3);
        } else {
            sp_days.setSelection(2);
        }

        MySpinner adp = new MySpinner(Main.this.getApplicationContext(), getResources().getStringArray(R.array.pr_hour_items));
        sp_hour.setAdapter(adp);
        sp_hour.setSelection(sppos);


        alert_power.show();


        // If today (position 1) is chosen, the hour is rejected when hour + 2 ≥ index + 1: at
        // 10:xx, index 11 is refused (12 ≥ 12) and index 12 is accepted (12 ≥ 13 is false).
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                /**
                 * Reject a delivery hour too close to now when today is chosen
                 */
                if (sp_days.getSelectedItemPosition() == 1 && (hour + 2) >= sp_hour.getSelectedItemPosition() + 1) {
                    new Error_Dialog()._show(context, "خطا", "ساعت تحویل پروژه نامعتبر است");
                    sp_hour.setSelection(0);
                    return;
                }


                // Index 0 in either spinner is treated as "nothing chosen" and produces the
                // invalid date or hour error.
                if (sp_hour.getSelectedItemPosition() != 0 && sp_days.getSelectedItemPosition() != 0) {
                    // Removes the three day-label suffixes added in the loop, leaving only the
                    // date, which is then passed through Fnc._enNum before storing.
                    String d = dayys[sp_days.getSelectedItemPosition()].replace(" - پسفردا", "").replace(" - فردا", "").replace(" - امروز", "");
                    d = Fnc._enNum(d);
                    // The hour label is read again from the resource array and its prefix word is
                    // removed, which leaves just the hour for the database.
                    String h = getResources().getStringArray(R.array.pr_hour_items)[sp_hour.getSelectedItemPosition()].replace("ساعت ", "");
                    h = Fnc._enNum(h);

                    /**
                     * Update Database
                     */
                    viewModel.updateExDate(tid, d, h);

                    // The database is updated first, so the upload queued by onReUploadProject
                    // carries the new delivery date.
                    onReUploadProject(tid, position);
                    alert_power.dismiss();
                } else {
                    new Error_Dialog()._show(context, "خطا", "تاریخ یا ساعت تحویل پروژه نامعتبر است");
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert_power.dismiss();
            }
        });
    }

    /**
     * Pending or failed cards (9, 12) and in-progress cards (10, 11, 13) get separate confirm
     * dialogs; any other status does nothing.
     */
    @Override
    public void onCancelUploadProject(final int realstatus, final int tid, int position) {

        if (realstatus == 9 || realstatus == 12) {
            // Pending or failed project

            confirm_dialog = new Confirm_Dialog(context, new Confirm_Dialog.OnConfirmclick() {
                @Override
                public void onOkClicked() {

                    // While the service runs, the row is not deleted here: a stop request is sent,
                    // and the deletion happens when the service reports "stopped" at step 2 in
                    // resultReceiverFetcher.
                    if (MeyLast.isRunning == true) {
                        // First Stop MeyLast Service
                        if (viewModel.getProjectModel(tid) != null) {
                            runMeyService("stopOne", tid);
                        } else {
                            Log.e("meyy", "Zaaart");
                        }
                    } else {
                        // Just Delete
                        viewModel.deleteProjectById(tid);
                    }

                    // For pending or failed cards the list reloads and the dialog closes straight
                    // away, even if the service is still being stopped.
                    mey_Reload();
                    confirm_dialog.dismiss();
                }
            });
            confirm_dialog.setCancelstring("بستن");
            confirm_dialog.setOkstring("بله لغو شود");
            confirm_dialog.setTitle("لغو ارسال پروژه");
            confirm_dialog.setMessage("آیا از لغو ارسال پروژه به سرور اطمینان دارید؟");
            confirm_dialog.show();
        } else if (realstatus == 10 || realstatus == 11 || realstatus == 13) {
            // In Progress Project

            confirm_dialog = new Confirm_Dialog(context, new Confirm_Dialog.OnConfirmclick() {
                @Override
                public void onOkClicked() {
                    // For in-progress cards the dialog keeps showing a loader while the service
                    // runs, because resultReceiverFetcher dismisses it after the "stopped" result;
                    // the dialog is dismissed here only when no service is running.
                    confirm_dialog.showLoading();

                    if (MeyLast.isRunning == true) {
                        // First Stop MeyLast Service
                        if (viewModel.getProjectModel(tid) != null) {
                            runMeyService("stopOne", tid);
                        } else {
                            Log.e("meyy", "Zaaart");
                        }
                    } else {
                        // Just Delete
                        viewModel.deleteProjectById(tid);

                        mey_Reload();
                        confirm_dialog.dismiss();
                    }
                }
            });
            confirm_dialog.setCancelstring("بستن");
            confirm_dialog.setOkstring("بله لغو شود");
            confirm_dialog.setTitle("لغو ارسال پروژه");
            confirm_dialog.setMessage("آیا از لغو ارسال پروژه به سرور اطمینان دارید؟");
            confirm_dialog.show();
        }

    }

    /**
     * A non-zero id means a server project, which opens its details screen; local cards have id 0
     * and only show a toast.
     */
    @Override
    public void onMessageRowClicked(int position) {
        if (projectList.get(position).getId() != 0) {
            Intent intent = new Intent(getBaseContext(), ViewProject.class);
            intent.putExtra("project_id", projectList.get(position).getId());
            startActivity(intent);
        } else {
            Toast.makeText(context, "پروژه هنوز آپلود نشده است", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Header action 0 starts a new project whose suggested name is a fixed prefix plus the Shamsi
     * date without slashes, then the hour and minute with no padding: for a date "Y/M/D" at 9:05
     * the digits are "YMD95". Header action 1 opens sign-up.
     */
    @Override
    public void onHeaderClicked(int num) {
        if (num == 0) {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.getTime().getHours();
            int minute = calendar.getTime().getMinutes();
            Date date = calendar.getTime();
            int day = Integer.parseInt(new SimpleDateFormat("dd").format(date));
            int month = Integer.parseInt(new SimpleDateFormat("MM").format(date));
            int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(date));

            String dd;
            dd = new Fnc()._shamsi(day, month, year, "/");
            dd = dd.replace("/", "");
            String projectname = "پروژه " + Fnc._faNum(dd + hour + minute);

            if (projectname.length() > 2) {
                Intent intent = new Intent(getBaseContext(), NewProject.class);
                intent.putExtra("project_name", projectname);
                startActivity(intent);
            }
        }

        if (num == 1) {
            Fnc.go2(context, "Signup");
        }
    }

    /**
     * Empties the list on screen before reloading, so stale cards are not shown while the data
     * loads.
     */
    @Override
    public void onRefresh() {

        Log.e("meyy", "onRefresh CALLED");

        projectList.clear();
        project_adapter.notifyDataSetChanged();
        runAsync();
    }


    @Override
    public void Snackbar_onRetryClicked() {
        runAsync();
    }


    /**
     * An intent with refresh=true that reaches this existing activity starts a new load.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        boolean refresh = false;
        if (intent.getBooleanExtra("refresh", false))
            refresh = true;


        if (refresh == true) {
            runAsync();
        }

    }

    /**
     * Stops any running spinner first, then posts the load to the swipe layout's queue, so it runs
     * once the view is attached and the spinner can show.
     */
    void runAsync() {


        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);

        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                rv_snackbar.setVisibility(View.GONE);

                addDBProjectsToMyProjects();
            }
        });
    }

    /**
     * Updates the notification badge, then rebuilds projectList from the local items first and the
     * server items after them, converting each MyProject into a display Project.
     */
    @Override
    public void onLoadSuccess(List<MyProject> myProjectList, int count) {
        handle_events(count);

        //--------------------------------------------------/

        projectList.clear();

        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);


        /**
         * myProjectList - Projects on WebService
         *
         * projects_indblist - Projects on Local Database
         * ( For New Project (Created By User) , AddDate = System TimeStamp & ExDate = ProjectExDate )
         *
         * ADD Projects On DB To Main Projects UI
         */
        myProjectList.addAll(0, projects_indblist);
        // Cleared right after the merge, so a later load that skips addDBProjectsToMyProjects
        // cannot add the local items twice.
        projects_indblist.clear();

        for (int i = 0; i < myProjectList.size(); i++) {
            MyProject MP = myProjectList.get(i);

            String moshakhasat = MP.getName();
            int mytid = MP.getId();
            // Addate is in seconds and is scaled to milliseconds before Fnc._diff compares it with
            // the current time; the same scaling is used for setAddate.
            String loop_date = new Fnc()._diff(Long.parseLong(MP.getAddate()) * 1000, System.currentTimeMillis());
            String status = "" + MP.getStatus();

            String loop_status = new Fnc().p_id2status(status);
            int loop_color = new Fnc().p_status2color(context, MP.getStatus());
            int loop_textcolor = Fnc.p_text2color(context, MP.getStatus());
            int loop_image = new Fnc().p_status2image(context, status);

            final String des = loop_date;

            Project p = new Project();
            p.setTitle(moshakhasat);
            p.setId(mytid);
            p.setColor(loop_color);
            p.setTextcolor(loop_textcolor);
            p.setDes(des);
            p.setStatus(loop_status);
            p.setImage(loop_image);
            p.setNewmsg(App.session.getProjectUnreadMessageCount(mytid));
            p.setRealstatus(MP.getStatus());
            p.setExdata(MP.getExdate());
            p.setAddate(Long.parseLong(MP.getAddate()) * 1000);

            // Items with status 9 or above take their tid from the MyProject, which for local rows
            // is the database id; lower statuses reuse the server id, so
            // getAdapterItemPositionByTid can match either kind.
            if (MP.getStatus() >= 9)
                p.setTid(MP.getTid());
            else
                p.setTid(mytid);


            // If the running service already holds this project in its queue, a pending (9) card
            // is shown as queued (13); any other status is shown as reported.
            if (MeyLast.isRunning == true && MeyLast.isProjectinUploadQueue(MP.getTid())) {
                if (MP.getStatus() == 9) {
                    p.setStatus(new Fnc().p_id2status("13"));
                    p.setRealstatus(13);
                    p.setColor(new Fnc().p_status2color(context, 13));
                    p.setTextcolor(Fnc.p_text2color(context, 13));
                } else {
                    p.setStatus(new Fnc().p_id2status("" + MP.getStatus()));
                    p.setRealstatus(MP.getStatus());
                    p.setColor(new Fnc().p_status2color(context, MP.getStatus()));
                    p.setTextcolor(Fnc.p_text2color(context, MP.getStatus()));
                }
            }



            projectList.add(p);
        }



        boolean isempty = false;

        // An empty result sets the adapter's last flag, which switches it to its empty-list
        // layout.
        if (projectList.size() <= 0) {
            isempty = true;
        }

        project_adapter = new Project_Adapter(getBaseContext(), projectList, false, this, user, false, isempty);
        rv.setAdapter(project_adapter);

        /**
         *
         * Now Updating Percentage of MeyLast ( if its running right now )
         */
        fetchCurrentDataOfMeyLast();
    }

    /**
     * Linear search that returns the first card whose tid matches, or -1 when none does; every
     * progress and result update finds its card this way.
     */
    private int getAdapterItemPositionByTid(int tid) {
        int result = -1;
        if (projectList.size() > 0) {
            for (int i = 0; i < projectList.size(); i++) {
                if (projectList.get(i).getTid() == tid)
                    return i;
            }
        }

        return result;
    }

    /**
     * Runs on resume: the most recently saved database project is set to status 13, a card for it
     * is put at the top, and it is queued for upload. If no row exists, the flag is cleared and
     * nothing else happens.
     */
    private void sendRecentProjectToServer2() {
        if (hasNewProjectForUpload == true) {

            ProjectModel PM = viewModel.getLastProjectModel();
            if (PM == null) {
                Log.e("meyy", "zaaaaaaaaaaaaaaaaaaaart 02");
                hasNewProjectForUpload = false;
                return;
            }
            Log.e("meyy", "sendRecentProjectToServer2: " + PM.getId());
            // The database status is set to 13 before the card is built, so a later reload shows
            // this project as queued and not pending.
            viewModel.updateStatus(PM.getId(), 13);


            String moshakhasat = PM.getName();
            int mytid = 0;

            String exdate_day = PM.getProject_exdate();
            String projectexdate = new Fnc().jalali_to_gregorian(
                    Integer.parseInt(exdate_day.split("/")[0]),
                    Integer.parseInt(exdate_day.split("/")[1]),
                    Integer.parseInt(exdate_day.split("/")[2]), "/") + " " +
                    PM.getProject_hour() + ":00:00";
            // The card's age is taken from the current time, so it starts out as freshly added.
            String loop_date = new Fnc()._diff(Long.parseLong(Fnc.time() + "") * 1000, System.currentTimeMillis());
            String status = "13";
            String loop_status = new Fnc().p_id2status(status);
            int loop_color = new Fnc().p_status2color(context, 13);
            int loop_textcolor = Fnc.p_text2color(context, 13);
            int loop_image = new Fnc().p_status2image(context, status);

            final String des = loop_date;

            Project p = new Project();
            p.setTitle(moshakhasat);
            p.setId(mytid);
            p.setColor(loop_color);
            p.setTextcolor(loop_textcolor);
            p.setDes(des);
            p.setStatus(loop_status);
            p.setImage(loop_image);
            p.setNewmsg(App.session.getProjectUnreadMessageCount(mytid));
            p.setRealstatus(13);
            p.setExdata(projectexdate);
            p.setAddate(Long.parseLong(Fnc.time() + "") * 1000);
            p.setTid(PM.getId());

            // Inserted at index 0 so the new project appears first; adapterNotEmpty is called
            // because the adapter may have been in its empty state.
            projectList.add(0, p);
            project_adapter.adapterNotEmpty();
            project_adapter.notifyDataSetChanged();
            runMeyService("addOne", PM.getId());


            // Cleared last, so the card and the queued upload happen once per flagged save.
            hasNewProjectForUpload = false;
        }
    }

    /**
     * Stops the spinner and shows the snackbar; its retry button calls runAsync again.
     */
    @Override
    public void onLoadFailed() {

        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);

        rv_snackbar.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the login, opens sign-up and marks Main for refresh, so onResume calls mey_Reload on
     * return.
     */
    @Override
    public void onWrongToken() {
        Toast.makeText(context, "لطفا مجددا وارد شوید", Toast.LENGTH_LONG).show();
        Fnc.clear_login();
        Fnc.go2(context, "Signup");
        Fnc.refresh("Main");
    }

    /**
     * The server returned no projects: the badge is updated and the adapter is rebuilt in its
     * empty state over the current list.
     */
    @Override
    public void onNoItem(int count) {
        handle_events(count);
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);

        project_adapter = new Project_Adapter(getBaseContext(), projectList, false, this, user, false, true);
        rv.setAdapter(project_adapter);
    }

    /**
     * A positive count shows the number on the bell badge with the filled bell; zero or a negative
     * count hides the badge and shows the outline bell.
     */
    public void handle_events(int count) {

        if (count > 0) {
            tv_notif.setText(Fnc._faNum("" + count));
            tv_notif.setVisibility(View.VISIBLE);
            iv_notif.setImageResource(R.drawable.ic_bell);
        } else {
            tv_notif.setVisibility(View.GONE);
            iv_notif.setImageResource(R.drawable.ic_bell_outline);
        }

    }


    /**
     * Both receivers are registered here and unregistered in onStop, so broadcasts only update the
     * list while the activity is visible; onResume catches up from the service's static state.
     */
    @Override
    protected void onStart() {
        super.onStart();
        context.registerReceiver(mMessageReceiver, new IntentFilter("newMsg"));
        context.registerReceiver(this.uploadProjectResultReceiver,
                new IntentFilter("com.veldaria.android.service"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        context.unregisterReceiver(mMessageReceiver);
        context.unregisterReceiver(this.uploadProjectResultReceiver);
    }

    /**
     * Rereads each card's unread count from the session by its id and redraws the whole list once.
     */
    private void handle_new_msg() {
        if (projectList.size() > 0) {

            for (int i = 0; i < projectList.size(); i++) {
                Project p = projectList.get(i);
                p.setNewmsg(App.session.getProjectUnreadMessageCount(p.getId()));
            }


            project_adapter.notifyDataSetChanged();
        }
    }

    /**
     * Records Main as not visible in Fnc.AcVIS; onResume sets it back to true.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Fnc.AcVIS.put("Main", false);
    }

    /**
     * Rereads the session user and starts a load, then closes any open confirm dialog, empties the
     * list and rebuilds the adapter and layout manager. It also resets the scroll tracking and
     * pinned title and updates the account icon, so everything matches the current sign-in state.
     */
    protected void mey_Reload() {


        user = App.session.getUser().getUserName();

        if (user != null) {
            // -------------------------------( Add Mobile Number On Top Right )
            tv_mob.setText(new Fnc().
                    _faNum("0" + user));


            // -------------------------------( Download User's Project List From Server )
            // CALL : at the end of runAsync()
            runAsync();
        } else {
            if (swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(false);

            rv_snackbar.setVisibility(View.GONE);
        }


        if (confirm_dialog != null && confirm_dialog.isShowing())
            confirm_dialog.dismiss();

        projectList.clear();
        project_adapter.notifyDataSetChanged();
        project_adapter = new Project_Adapter(getBaseContext(), projectList, false, this, user, (user != null) ? true : false, false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(mLayoutManager);
        rv.setAdapter(project_adapter);

        // Resets scroll tracking together with the hidden pinned title, so the next scroll event
        // measures the offset again for the new adapter.
        mScrolledY = Integer.MIN_VALUE;
        listtitle.setVisibility(View.INVISIBLE);
        rv.bringToFront();

        if (user != null)
            iv_signup.setImageResource(R.drawable.ic_account_circle);
        else
            iv_signup.setImageResource(R.drawable.ic_login_variant);
    }

    /**
     * Marks Main visible and refreshes badges; a reload requested through Fnc, for example by
     * onWrongToken, runs before any new local project is added to the list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Fnc.AcVIS.put("Main", true);
        handle_new_msg();
        if (Fnc.need_refresh("Main")) {
            Fnc.clear_refresh("Main");
            mey_Reload();
        }

        // Adds the card for a newly saved project before progress is replayed, because progress is
        // matched by tid and needs that card in the list.
        sendRecentProjectToServer2();

        /**
         * Now Updating Percentage of MeyLast ( This Code Must located After sendRecentProjectToServer )
         */
        if (projectList.size() > 0)
            fetchCurrentDataOfMeyLast();
    }

    /**
     *
     * Now Updating Percentage of MeyLast ( if its running right now )
     */
    public void fetchCurrentDataOfMeyLast(){
        // Only the service's latest report is replayed: mode 0 means its last event was a
        // percentage, any other mode means it was a step result.
        if (MeyLast.isRunning && MeyLast.currentUploadingProjectID > 0) {
            if(MeyLast.currentUploadingProjectMode == 0){
                percentReceiverFetcher(MeyLast.currentUploadingProjectPercentage,
                        MeyLast.currentUploadingProjectStep, MeyLast.currentUploadingProjectID);
            }else{
                resultReceiverFetcher(MeyLast.currentUploadingProjectResult,
                        MeyLast.currentUploadingProjectStep, MeyLast.currentUploadingProjectID);
            }
        }
    }

    /**
     * Step 0 progress marks the card 11 and later steps mark it 10; the text becomes the
     * percentage, so 42 at step 1 shows "42%" with the colours for status 10.
     */
    private void percentReceiverFetcher(int percent, int step, int tid) {
        if (step == 0) {
            projectList.get(getAdapterItemPositionByTid(tid)).setStatus(percent + "%");
            projectList.get(getAdapterItemPositionByTid(tid)).setRealstatus(11);
            projectList.get(getAdapterItemPositionByTid(tid)).setColor(new Fnc().p_status2color(context, 11));
            projectList.get(getAdapterItemPositionByTid(tid)).setTextcolor(Fnc.p_text2color(context, 11));
            // Adapter positions run one ahead of projectList indices, so the card's index plus 1
            // is notified.
            project_adapter.notifyItemChanged(getAdapterItemPositionByTid(tid) + 1);
        } else {
            projectList.get(getAdapterItemPositionByTid(tid)).setStatus(percent + "%");
            projectList.get(getAdapterItemPositionByTid(tid)).setRealstatus(10);
            projectList.get(getAdapterItemPositionByTid(tid)).setColor(new Fnc().p_status2color(context, 10));
            projectList.get(getAdapterItemPositionByTid(tid)).setTextcolor(Fnc.p_text2color(context, 10));
            project_adapter.notifyItemChanged(getAdapterItemPositionByTid(tid) + 1);
        }
    }

    /**
     * Handles a step result from the upload service: step 0 is compression, step 1 is sending and
     * step 2 is a stop request. A failure at step 0 or 1 shows an error, sets the card to "0%" and
     * status 12, and leaves it there for a re-upload.
     */
    private void resultReceiverFetcher(String jsonResponse, int step, final int tid) {

        if (step == 0) {
            // Step 0 succeeds only with exactly "Zipped"; any other text is shown in the error
            // dialog.
            if (!jsonResponse.equals("Zipped")) {
                new Error_Dialog()._show(context, "خطا", "خطا در فشرده سازی فایل ها\n\n" + jsonResponse);
                if (getAdapterItemPositionByTid(tid) >= 0) {
                    projectList.get(getAdapterItemPositionByTid(tid)).setStatus("0%");
                    projectList.get(getAdapterItemPositionByTid(tid)).setRealstatus(12);
                    projectList.get(getAdapterItemPositionByTid(tid)).setColor(new Fnc().p_status2color(context, 12));
                    projectList.get(getAdapterItemPositionByTid(tid)).setTextcolor(Fnc.p_text2color(context, 12));
                    project_adapter.notifyItemChanged(getAdapterItemPositionByTid(tid) + 1);
                }
            }
        } else if (step == 1) {
            // A result starting with "sent_" means the project is now on the server; the local
            // card is dropped and a full reload fetches the server copy.
            if (jsonResponse.startsWith("sent_")) {
                if (getAdapterItemPositionByTid(tid) >= 0) {
                    projectList.remove(getAdapterItemPositionByTid(tid));
                    project_adapter.notifyItemChanged(getAdapterItemPositionByTid(tid) + 1);
                }

                mey_Reload();
            } else {
                new Error_Dialog()._show(context, "خطا", "خطا در ارسال پروژه به سرور\n\n" + jsonResponse);
                if (getAdapterItemPositionByTid(tid) >= 0) {
                    projectList.get(getAdapterItemPositionByTid(tid)).setStatus("0%");
                    projectList.get(getAdapterItemPositionByTid(tid)).setRealstatus(12);
                    projectList.get(getAdapterItemPositionByTid(tid)).setColor(new Fnc().p_status2color(context, 12));
                    projectList.get(getAdapterItemPositionByTid(tid)).setTextcolor(Fnc.p_text2color(context, 12));
                    project_adapter.notifyItemChanged(getAdapterItemPositionByTid(tid) + 1);
                }
            }
        } else if (step == 2) {
            // A stop request is confirmed by "stopped": the local row is deleted, the list
            // reloads, and the confirm dialog left showing its loader by onCancelUploadProject is
            // closed.
            if (jsonResponse.equals("stopped")) {

                // Remove Local Project
                viewModel.deleteProjectById(tid);

                mey_Reload();
                confirm_dialog.dismiss();
            }
        }

    }


    /**
     * Finishes the activity directly, so a back press does not pop the snackbar transaction added
     * to the back stack in onCreate.
     */
    @Override
    public void onBackPressed() {

        finish();
    }

    public interface AsyncResponse {
        void processFinish(Boolean msg);
    }

    /**
     * On confirm, the app's details page opens in an installed app store if that store's package
     * is present; otherwise the APK for lastVer is opened as a download link.
     */
    public void show_offer_update(final int lastVer) {
        update_Dialog = new Update_Dialog(context, new Update_Dialog.OnClick() {
            @Override
            public void onOkClicked() {


                boolean bazaarInstalled = Fnc.isPackageInstalled("com.farsitel.bazaar", context.getPackageManager());
                if (bazaarInstalled) {
                    Intent i = new Intent("android.intent.action.VIEW");
                    i.setData(Uri.parse("bazaar://details?id=com.veldaria.android"));
                    i.setPackage("com.farsitel.bazaar");
                    startActivity(i);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-host.example/apps/app-" + lastVer + ".apk"));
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


    /**
     * Sends one command to the MeyLast service: "addOne" queues a single project id, "stopOne"
     * stops one, and any other action, such as "addAll", queues the whole local list and ignores
     * id.
     */
    public void runMeyService(String action, int id) {

        Intent startIntent = new Intent(this, MeyLast.class);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (action.equals("addOne")) {
            startIntent.setAction("ACTION_SetProject");
            startIntent.putExtra("ACTION_SetProjectID", id);
        } else if (action.equals("stopOne")) {
            startIntent.setAction("ACTION_StopProjectUpload");
            startIntent.putExtra("ACTION_SetProjectID", id);
        } else {
            startIntent.setAction("ACTION_SetProjectList");
        }
        // Every command carries the submit URL with the session token appended, whatever the
        // action.
        startIntent.putExtra("url", "https://app-host.example/newmobile/submit_new_chosen_project&token=" + App.session.getToken());

        startService(startIntent);
    }

}
