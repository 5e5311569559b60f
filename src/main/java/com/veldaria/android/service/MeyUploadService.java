/*
 * A bound service that starts project uploads and shows each one's progress in its own
 * notification. In-process clients get the instance through LocalBinder and call addProjectModel,
 * which checks the project's expiry time, builds the form fields and starts an UploadFileToServer
 * task keyed by project id. The task reports back through the ViewResponse callbacks, which look
 * up the notification builder stored under the same id. showNotification must therefore run for an
 * id before any callback for it, because it stores that builder and also sets notificationManager.
 */
package com.veldaria.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.veldaria.android.R;
import com.veldaria.android.app.App;
import com.veldaria.android.app.Fnc;
import com.veldaria.android.app.UploadFileToServer;
import com.veldaria.android.database.ProjectModel;
import com.veldaria.android.unit.Field;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeyUploadService extends Service implements UploadFileToServer.ViewResponse {
    /**
     * Notification id cancelled in onDestroy. The upload notifications are posted under project
     * ids, so this id is separate from them.
     */
    private int NOTIFICATION = R.string.app_name;
    private NotificationManager mNM;
    private final IBinder mBinder = new LocalBinder();
    UploadFileToServer uploadFileToServer;
    /**
     * Running upload tasks keyed by project id, so cancelProjectUpload can find them. A later
     * upload with the same id replaces the earlier entry.
     */
    HashMap<Integer, UploadFileToServer> uploadFileToServerList;
    ProjectModel projectModel;
    List<ProjectModel> projectModelList;
    int position;
    ArrayList<Field> fields;
    NotificationManager notificationManager;
    /**
     * Returns the service itself, so bound clients call its public methods directly rather than
     * sending intents.
     */
    public class LocalBinder extends Binder {
        public MeyUploadService getService() {
            return MeyUploadService.this;
        }
    }


    @Override
    public void onCreate() {
        mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Set here so sendPercentToActivity has a broadcaster; it is not reassigned afterwards.
        broadcaster=LocalBroadcastManager.getInstance(this);
        // Created before any binding call, so addProjectModel and cancelProjectUpload always have
        // a map to use.
        uploadFileToServerList=new HashMap<>();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Start intents are only logged; uploads are driven through the binder. START_NOT_STICKY
        // means the system does not recreate the service after killing it unless start intents are
        // pending.
        Log.e("MeyUploadService", "Received start id " + startId + ": " + intent);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cancel the persistent notification.
        mNM.cancel(NOTIFICATION);
        // Tell the user we stopped.
        Toast.makeText(this, "Service Stopped", Toast.LENGTH_SHORT).show();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Does nothing when no task was registered for tid.
     */
    public void cancelProjectUpload(int tid,int pos){
        if(uploadFileToServerList.get(tid)!=null)
            uploadFileToServerList.get(tid).cancel(true);
    }

    /**
     * Stores the project and list position as the service's current ones. sendPercentToActivity
     * reports these, whichever upload is calling.
     */
    public void addProjectModel(ProjectModel projectModel, int position) {
        this.projectModel=projectModel;
        this.position=position;
        // The expiry date must be "year/month/day". For example "1399/5/12" gives 1399, 5 and 12.
        // Fewer than three parts throws ArrayIndexOutOfBoundsException, and a non-numeric part
        // throws NumberFormatException.
        String ex_date=this.projectModel.getProject_exdate();
        int ex_year,ex_month,ex_day;
        ex_year=Integer.parseInt(ex_date.split("/")[0]);
        ex_month=Integer.parseInt(ex_date.split("/")[1]);
        ex_day=Integer.parseInt(ex_date.split("/")[2]);
        // expiry date is stored in the Jalali calendar
        String miladiTime=Fnc.jalali_to_gregorian(ex_year, ex_month, ex_day, "/");
        // Appends the project hour as whole hours. For hour "14" the checked string is the
        // Gregorian date followed by " 14:00:00". If the check fails, the method returns without a
        // notification or a task.
        if(new Fnc().isExDateValid(miladiTime+" "+this.projectModel.getProject_hour()+":00:00")) {
            // Shown before the task starts, so the builder already exists under the project id
            // when the first progress callback arrives.
            showNotification(projectModel.getId(), "ارسال پروژه " + projectModel.getName(), "در حال ارسال پروژه به سرور");
            fields = new Fnc().ProjectModel2Fields(this.projectModel);
            File local_file;

            // An empty file name means no archive is sent. Otherwise the file name "abc" maps to
            // "<external storage>/Veldaria/abc.zip".
            if ("".equals(this.projectModel.getFile()))
                local_file = null;
            else
                local_file = new File(Environment.getExternalStorageDirectory() + "/Veldaria/" + this.projectModel.getFile() + ".zip");
            // The session token is appended to the request URL. This service is passed as the
            // ViewResponse that receives progress, success and error for this project id.
            uploadFileToServer = new UploadFileToServer(this.projectModel.getId(), "https://app-host.example/newmobile/submit_new_chosen_project&token=" + App.session.getToken(), local_file, fields, this);
            uploadFileToServer.execute();

            uploadFileToServerList.put(projectModel.getId(),uploadFileToServer);
        }
    }


    /**
     * Broadcasts locally on action "meyUploadStarted" with the position and tid of the most
     * recently added project and the given percent.
     */
    public void sendPercentToActivity(int percent){
        Intent intent = new Intent("meyUploadStarted");
        intent.putExtra("position", this.position);
        intent.putExtra("tid", this.projectModel.getId());
        intent.putExtra("percent", percent);

        broadcaster.sendBroadcast(intent);
    }
    private LocalBroadcastManager broadcaster;
    @Override
    public void onUploading(int tid, int percent) {
        NotificationCompat.Builder notification = notifications.get(tid);
        notification.setProgress(progressMax,percent,false);
        notificationManager.notify(tid, notification.build());


    }


    @Override
    public void onUploadSuccess(int tid) {
        // Clears the bar with setProgress(0, 0, false) and drops ongoing, so the user can dismiss
        // the finished notification. It is re-posted under the same tid, so it replaces the
        // progress notification.
        NotificationCompat.Builder notification = notifications.get(tid);
        notification.setContentText("پروژه ارسال شد").setProgress(0, 0, false)
        .setOngoing(false);
        notificationManager.notify(tid, notification.build());

        Toast.makeText(getBaseContext(),"پروژه ارسال شد",Toast.LENGTH_LONG).show();

        // Asks the "Main" screen to reload, so it reflects the newly sent project.
        Fnc.refresh("Main");
    }

    @Override
    public void onUploadError(int tid, String response) {
        // Shows the server's raw response as a toast, marks the notification failed and
        // dismissible, and logs tid with the response.
        NotificationCompat.Builder notification = notifications.get(tid);
        Toast.makeText(getBaseContext(),response,Toast.LENGTH_LONG).show();
        notification.setContentText("خطا در ارسال به سرور").setProgress(0, 0, false)
                .setOngoing(false);
        notificationManager.notify(tid, notification.build());
        Log.e("meyy",tid+":"+response);
    }


    /**
     * Holds only the builder made by the latest showNotification call; the callbacks use the
     * per-id map instead.
     */
    NotificationCompat.Builder notification;
    // each upload keeps its own notification, so concurrent uploads keep their own titles
    HashMap<Integer, NotificationCompat.Builder> notifications = new HashMap<>();
    /**
     * Scale of the progress bar, so callback percents map one to one onto it.
     */
    int progressMax = 100;

    /**
     * Starts with an indeterminate, ongoing, low-priority bar. setOnlyAlertOnce stops the repeated
     * notify calls for progress updates from alerting again.
     */
    private void showNotification(int id, String title, String content) {
        notificationManager = (NotificationManager) this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        notification = new NotificationCompat.Builder(this.getApplicationContext())
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setPriority(Notification.PRIORITY_LOW)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(progressMax, 0, true);
        notifications.put(id, notification);

        // Posting under the project id lets later notify calls with that id update this
        // notification in place.
        notificationManager.notify(id, notification.build());
    }
}
