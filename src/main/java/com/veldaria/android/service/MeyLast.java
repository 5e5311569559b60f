/*
 * Runs an Android service that uploads stored projects one at a time, zipping the selected files
 * first unless the only selection is already a zip. Start intents add one project by id, ask to
 * stop one, or queue every stored project. The queue is a map keyed by project id, and a busy flag
 * lets only one upload run at a time. Progress and outcomes from the zip and upload tasks flow
 * through publishProgress, publishResults and publishStop. These update the foreground
 * notification, the static current-project fields and a broadcast. Every finished, failed, skipped
 * or stopped project passes through Go2NextOne, which starts the lowest queued id or stops the
 * service when the queue is empty.
 */
package com.veldaria.android.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.veldaria.android.R;
import com.veldaria.android.activity.Zip2;
import com.veldaria.android.activity.main.Main;
import com.veldaria.android.app.App;
import com.veldaria.android.app.Fnc;
import com.veldaria.android.app.UploadFileToServer;
import com.veldaria.android.database.AppDatabase;
import com.veldaria.android.database.ProjectModel;
import com.veldaria.android.firebase.FB_Utils;
import com.veldaria.android.unit.Field;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands itself to bound clients through LocalBinder. The static fields let code in the same
 * process query queue membership and the active upload's state without binding.
 */
public class MeyLast extends Service {
    private final IBinder mBinder = new LocalBinder();
    /**
     * STR_NOTIFICATION is the action string of every broadcast this service sends; the other STR_
     * constants are the extra keys carried in those broadcasts.
     */
    public static final String STR_RESULT = "result";
    public static final String STR_position = "position";
    public static final String STR_TID = "tid";
    public static final String STR_STEP = "step";
    public static final String STR_PERCENT = "percent";
    public static final String STR_NOTIFICATION = "com.veldaria.android.service";

    /**
     * True from the moment uploadIfQueueIsEmpty accepts a project until Go2NextOne clears it;
     * while it is set, further calls to uploadIfQueueIsEmpty do nothing and the project just waits
     * in the queue.
     */
    boolean IsUploadingProject = false;

    /**
     * Actions handled by onStartCommand; ACTION_SetProjectID is also the extra key that holds the
     * project id. Any other non-null action queues all stored projects.
     */
    public static final String ACTION_SetProject = "ACTION_SetProject";
    public static final String ACTION_SetProjectList = "ACTION_SetProjectList";
    public static final String ACTION_SetProjectID = "ACTION_SetProjectID";
    public static final String ACTION_StopProjectUpload = "ACTION_StopProjectUpload";

    /**
     * Waiting and active projects keyed by id, so queueing the same id twice keeps one entry. Both
     * maps are static but are recreated in onCreate.
     */
    public static HashMap<Integer, ProjectModel> uploadQueueHashMap;
    /**
     * Ids asked to stop while they are being uploaded; while an id is here, publishProgress and
     * publishResults drop its reports, and Go2NextOne removes it.
     */
    public static HashMap<Integer, ProjectModel> forceStopHashMap;

    /**
     * Set on every start command and cleared only when Go2NextOne finds the queue empty.
     */
    public static boolean isRunning;
    /**
     * Snapshot of the active project. Mode is 0 while progress is shown, 1 after a zip or upload
     * result and 2 after a stop; step is 0 for zipping and 1 for uploading. Go2NextOne resets them
     * all and sets the id back to 0.
     */
    public static int currentUploadingProjectPercentage;
    public static int currentUploadingProjectStep;
    public static int currentUploadingProjectMode;
    public static String currentUploadingProjectResult = "";
    public static int currentUploadingProjectID;


    /**
     * Returns false before onCreate has built the map, instead of failing on null.
     */
    public static boolean isProjectinUploadQueue(int id) {
        return uploadQueueHashMap != null && uploadQueueHashMap.containsKey(id);
    }


    String url = "";


    /**
     * Target of the zip step and the file sent to the server; when the selection is a lone zip, it
     * is replaced by that selected file.
     */
    File zipfile;

    long totalSize = 0;
    int position = 0;

    AppDatabase appDatabase;

    /**
     * Form fields built from the project by Fnc.ProjectModel2Fields and posted together with
     * zipfile.
     */
    ArrayList<Field> fieldList;

    Zip2 zip2;

    UploadFileToServer uploadFileToServer;


    NotificationCompat.Builder notification;
    NotificationManager notificationManager;
    /**
     * Highest percent already shown for the current step; publishProgress posts only values above
     * it, and publishResults resets it to 0 so each step counts up again.
     */
    int pre_percent = 0;
    int progressMax = 100;


    /**
     * Dispatches on the intent action. A null intent or action changes nothing beyond setting
     * isRunning; this is what a sticky restart delivers. START_STICKY asks the system to recreate
     * the service if it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isRunning = true;
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals(ACTION_SetProject)) {
                url = intent.getStringExtra("url");

                int pid = intent.getIntExtra(ACTION_SetProjectID, 0);

                // Ids of 0 or below, including a missing extra, are ignored.
                if (pid > 0) {
                    ProjectModel item = appDatabase.itemAndPersonModel().getItembyId(pid);

                    Log.e("meyy", "onStartCommand pid is:" + pid);

                    // an id no longer stored (already sent and removed) is ignored
                    if (item != null && !uploadQueueHashMap.containsKey(item.getId())) {
                        // The project is queued first so Go2NextOne can find it later;
                        // uploadIfQueueIsEmpty starts it at once only when nothing else is
                        // uploading.
                        uploadQueueHashMap.put(item.getId(), item);
                        uploadIfQueueIsEmpty(item);
                    }
                    if (item != null) Log.e("meyy", "--------------onStartCommand called ACTION_SetProject " + item.getId() + ":" + item.getName() + " ----------------");


                }
            } else if (intent.getAction().equals(ACTION_StopProjectUpload)) {

                int pid = intent.getIntExtra(ACTION_SetProjectID, 0);

                if (pid > 0) {
                    ProjectModel item = appDatabase.itemAndPersonModel().getItembyId(pid);

                    if (item != null) {

                        // The active project has running tasks that must be cancelled, so it goes
                        // through forceStopHashMap and CheckForceStop; the containsKey check keeps
                        // a repeated request from stopping it twice.
                        if (currentUploadingProjectID == item.getId()) {

                            if (!forceStopHashMap.containsKey(item.getId())) {
                                forceStopHashMap.put(item.getId(), item);
                                CheckForceStop(item);
                            }
                        } else {
                            // A project that is still waiting only needs to leave the queue;
                            // publishStop reports it with step 2 and the result stopped.
                            if (uploadQueueHashMap.containsKey(item.getId())) {
                                uploadQueueHashMap.remove(item.getId());
                                publishStop(item, 2, "stopped");
                            }
                        }
                    } else {
                        Log.e("meyy", "ITS NULLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLL");
                    }

                }

            } else {
                url = intent.getStringExtra("url");

                List<ProjectModel> projectModelList = appDatabase.itemAndPersonModel().getAllProjects();


                // Every stored project is queued, overwriting entries with the same id. Only the
                // first goes to uploadIfQueueIsEmpty, which ignores it if an upload is already
                // running; the rest are reached through Go2NextOne. An empty list queues nothing.
                for (int i = 0; i < projectModelList.size(); i++) {
                    uploadQueueHashMap.put(projectModelList.get(i).getId(), projectModelList.get(i));
                    if (i == 0) {
                        uploadIfQueueIsEmpty(projectModelList.get(i));
                    }
                }
                Log.e("meyy", "onStartCommand ADD ALL Called");
            }
        }

        return Service.START_STICKY;
    }

    /**
     * Builds the database handle and new, empty queue and stop maps. The system calls this before
     * the first onStartCommand, which relies on all three.
     */
    @Override
    public void onCreate() {
        appDatabase = AppDatabase.getDatabase(getApplication());
        uploadQueueHashMap = new HashMap<>();
        forceStopHashMap = new HashMap<>();

    }

    /**
     * Lets a client bound in the same process get this service instance directly.
     */
    public class LocalBinder extends Binder {
        public MeyLast getService() {
            return MeyLast.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    /**
     * Starts the given project unless one is already uploading. It sets the active id, prepares
     * the zip path and upload fields, checks the expiry date, then reads the selected files and
     * hands off to JustUpload or ZipAndUpload. Expired projects and projects with no selected
     * files go straight to Go2NextOne, which can call back here for the next id. A run of skipped
     * projects is therefore worked through recursively within one call.
     */
    private void uploadIfQueueIsEmpty(ProjectModel item) {
        if (!IsUploadingProject) {
            IsUploadingProject = true;

            currentUploadingProjectID = item.getId();


            // The path is external storage, then /Veldaria/, then the project's file name and
            // .zip; a file name of abc gives /Veldaria/abc.zip under the storage root.
            zipfile = item.getFile() == "" ? null : new File(Environment.getExternalStorageDirectory() + "/Veldaria/" + item.getFile() + ".zip");

            fieldList = new Fnc().ProjectModel2Fields(item);


            // The stored expiry date is split on slashes into year, month and day. A value with
            // fewer than three parts throws ArrayIndexOutOfBoundsException, and a non-numeric part
            // throws NumberFormatException; neither is caught here.
            int exyear = Integer.parseInt(item.getProject_exdate().split("/")[0]);
            int exmonth = Integer.parseInt(item.getProject_exdate().split("/")[1]);
            int exday = Integer.parseInt(item.getProject_exdate().split("/")[2]);
            // The date passes through Fnc.jalali_to_gregorian, then gets the stored hour appended
            // with zero minutes and seconds; an hour of 9 yields the converted date followed by
            // 9:00:00.
            String ex_date = new Fnc().jalali_to_gregorian(exyear, exmonth, exday, "/") + " " + item.getProject_hour() + ":00:00";


            // Only a date that Fnc.isExDateValid accepts lets the upload go ahead.
            if (new Fnc().isExDateValid(ex_date)) {
                CheckForceStop(item);

                ArrayList<String> filesArrays = new ArrayList<>();
                JSONArray selectedFiles;
                // Read the selected file paths from the stored JSON
                try {
                    // selected_files holds a JSON object whose filesArrays array lists file paths.
                    // Invalid JSON is caught below and, like a missing or empty array, leaves the
                    // list empty so the project is skipped.
                    JSONObject jsonObject = new JSONObject(item.getSelected_files());
                    selectedFiles = jsonObject.optJSONArray("filesArrays");
                    if (selectedFiles != null) {
                        for (int a = 0; a < selectedFiles.length(); a++) {
                            filesArrays.add(selectedFiles.getString(a));
                        }
                        if (filesArrays.size() > 0) {
                            Log.e("meyy", "file is:" + Fnc.getExt(filesArrays.get(0)));
                            // This first notification also puts the service in the foreground,
                            // showing an indeterminate bar until real progress arrives.
                            showNotification(item.getId(), "آماده سازی " + item.getName(), "در حال آماده سازی پروژه");
                            // A single selected file with the zip extension is sent as it is; any
                            // other selection, including a lone file of another type, is zipped
                            // into zipfile first.
                            if (filesArrays.size() == 1 && Fnc.getExt(filesArrays.get(0)).equals("zip")) {
                                zipfile = new File(filesArrays.get(0));
                                JustUpload(item, filesArrays);
                            } else {
                                ZipAndUpload(item, filesArrays);
                            }
                        }
                    }
                    Log.e("meyy", "selected files are " + filesArrays.size());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // with no file to send, the project leaves the queue so that the next one starts
                if (filesArrays.isEmpty()) Go2NextOne(item.getId());


            } else {
                // An expired project leaves the queue; it is queued again once a new date is set.
                Go2NextOne(item.getId());
            }

        }

    }
    /**
     * Zips the selected files into zipfile in a Zip2 task and uploads the result only when the
     * task reports Zipped. Zip progress is reported as step 0 and upload progress as step 1. Any
     * other zip output goes to publishResults as a step 0 error, which ends this project.
     */
    private void ZipAndUpload(ProjectModel item, ArrayList<String> filesArrays) {
        // The task is kept in zip2 so that CheckForceStop can cancel it.
        zip2 = (Zip2) new Zip2(filesArrays, zipfile.getAbsolutePath(), new Zip2.AsyncResponse() {
            @Override
            public void processFinish(String output) {

                if (output.equals("Zipped")) {
                    // Reporting the zip result first also resets pre_percent, so upload
                    // percentages above 0 are shown from the start.
                    publishResults(item, 0, "Zipped");
                    // Posts zipfile and fieldList with the session token appended to the request.
                    // Success reports sent_ followed by the id, and an error passes its message on
                    // as the step 1 result.
                    uploadFileToServer = new UploadFileToServer(item.getId(), "https://typing-service.example/newmobile/submit_new_chosen_project&token=" + App.session.getToken(), zipfile, fieldList, new UploadFileToServer.ViewResponse() {
                        @Override
                        public void onUploading(int id, int percent) {
                            publishProgress(item, 1, percent);
                        }

                        @Override
                        public void onUploadSuccess(int id) {
                            publishResults(item, 1, "sent_" + id);
                        }

                        @Override
                        public void onUploadError(int id, String msg) {
                            publishResults(item, 1, msg);

                        }
                    });
                    uploadFileToServer.execute();
                } else {
                    publishResults(item, 0, output);
                }

            }

            @Override
            public void processProgress(String output) {
                // Zip2 reports progress as text, so it is parsed to an int; a non-numeric value
                // throws NumberFormatException.
                publishProgress(item, 0, Integer.parseInt(output));
            }
        }).execute();
    }

    /**
     * Uploads zipfile, which already points at the selected zip, with no zip step, so only step 1
     * progress and results are reported.
     */
    private void JustUpload(ProjectModel item, ArrayList<String> filesArrays) {


        uploadFileToServer = new UploadFileToServer(item.getId(), "https://typing-service.example/newmobile/submit_new_chosen_project&token=" + App.session.getToken(), zipfile, fieldList, new UploadFileToServer.ViewResponse() {
            @Override
            public void onUploading(int id, int percent) {
                publishProgress(item, 1, percent);
            }

            @Override
            public void onUploadSuccess(int id) {
                publishResults(item, 1, "sent_" + id);
            }

            @Override
            public void onUploadError(int id, String msg) {
                publishResults(item, 1, msg);

            }
        });
        uploadFileToServer.execute();
    }

    /**
     * Held in fields so that CheckForceStop can interrupt them.
     */
    Thread fakeupload_Thread, fakezip_Thread;

    private void fakeUpload(ProjectModel item) {
        fakeupload_Thread = new Thread() {
            int prog = 0;

            public void run() {
                try {
                    while (!isInterrupted()) {
                        fakeupload_Thread.sleep(100);
                        if (prog < 100) {
                            publishProgress(item, 1, (prog));
                            prog++;
                        } else {
                            publishResults(item, 1, "sent_" + item.getId());
                            this.interrupt();
                        }

                    }
                } catch (InterruptedException e) {
                }
            }
        };
        fakeupload_Thread.start();
    }

    private void fakeZip(ProjectModel item) {
        fakezip_Thread = new Thread() {
            int prog = 0;

            public void run() {
                try {
                    while (!isInterrupted()) {
                        fakezip_Thread.sleep(100);
                        if (prog < 100) {
                            publishProgress(item, 0, (prog));
                            prog++;
                        } else {
                            publishResults(item, 0, "Zipped");
                            fakeUpload(item);
                            this.interrupt();
                        }

                    }
                } catch (InterruptedException e) {
                }
            }
        };
        fakezip_Thread.start();
    }

    /**
     * Acts only if the project is marked in forceStopHashMap. It cancels the zip and upload tasks,
     * interrupts either progress thread and clears the task fields so a later stop finds nothing
     * left to cancel. It then reports the stop, and Go2NextOne unmarks the id and moves on to the
     * next project.
     */
    private void CheckForceStop(ProjectModel item) {
        if (forceStopHashMap.containsKey(item.getId())) {
            int pid = item.getId();
            if (zip2 != null) {
                zip2.cancel(true);
                zip2 = null;
            }
            if (uploadFileToServer != null) {
                uploadFileToServer.cancel(true);
                uploadFileToServer = null;
            }

            if(fakezip_Thread!=null&&!fakezip_Thread.isInterrupted()){
                fakezip_Thread.interrupt();
            }
            if(fakeupload_Thread!=null&&!fakeupload_Thread.isInterrupted()){
                fakeupload_Thread.interrupt();
            }
            publishStop(item, 2, "stopped");
            Go2NextOne(pid);
        }
    }

    /**
     * Posts the ongoing notification for a project, using the project id as the notification id,
     * and makes the service foreground with it. The builder is kept in notification, which the
     * publish methods then update.
     */
    private void showNotification(int pid, String title, String message) {
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8.0; on older versions the builder ignores the channel
        // id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("mey-channel-01", "Mey Uploading Project Channel", NotificationManager.IMPORTANCE_HIGH);

            // Configure the notification channel.
            notificationChannel.setDescription("Mey Uploading Project Channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        final Intent cancelIntent = new Intent(getBaseContext(), Main.class);
        // Tapping opens Main. Using the project id as the request code gives each project its own
        // PendingIntent, and FLAG_CANCEL_CURRENT replaces any earlier one for that id.
        final PendingIntent cancelPendingIntent = PendingIntent.getActivity(getBaseContext(), pid, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        notification =
                new NotificationCompat.Builder(getApplicationContext(), "mey-channel-01")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setContentIntent(cancelPendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setOngoing(true)
                        .setOnlyAlertOnce(true)
                        .setChannelId("mey-channel-01")
                        .setProgress(progressMax, 0, true);

        notificationManager.notify(pid, notification.build());
        startForeground(pid, notification.build());
    }

    /**
     * Only logs the queue size; nothing is cancelled or saved here.
     */
    @Override
    public void onDestroy() {
        Log.e("meyy", " -------------------------- onDestroy SERVICE Called ---> " + uploadQueueHashMap.size() + " --------------------------------~~");
    }

    /**
     * Only logs; it does not stop the queue.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.e("meyy", " -------------------------- onTaskRemoved SERVICE Called --------------------------------~~");
    }

    /**
     * Shows and broadcasts progress for step 0 (zip) or any other step value (upload). Reports for
     * a project marked for stopping are dropped, and a percent is shown only if it rises above
     * pre_percent: with pre_percent at 40, reports of 40, 40 and 41 post only 41. Each shown value
     * updates the foreground notification, the static snapshot and a broadcast carrying percent,
     * position, id and step.
     */
    private void publishProgress(ProjectModel item, int i, int percent) {
        if (forceStopHashMap.containsKey(item.getId())) return;
        Log.e("meyy", "Progress: name:" + item.getName() + ", id:" + item.getId() + ", percent:" + percent + ", step:" + i);
        int idd = item.getId();
        if (i == 0) {//zip progress
            if (percent > pre_percent) {
                notification.setProgress(progressMax, percent, false).setContentTitle("فشرده سازی " + item.getName()).setContentText(percent + "%");
                startForeground(idd, notification.build());


                currentUploadingProjectMode =0;
                currentUploadingProjectStep =0;
                currentUploadingProjectPercentage=percent;


                Intent intent = new Intent(STR_NOTIFICATION);

                intent.putExtra(STR_PERCENT, percent);
                intent.putExtra(STR_position, position);
                intent.putExtra(STR_TID, item.getId());
                intent.putExtra(STR_STEP, i);

                sendBroadcast(intent);

                pre_percent = percent;
            }

        } else {

            if (percent > pre_percent) {
                notification.setProgress(progressMax, percent, false).setContentTitle("ارسال " + item.getName() + " به سرور").setContentText(percent + "%");
                startForeground(idd, notification.build());

                currentUploadingProjectMode =0;
                currentUploadingProjectStep =1;
                currentUploadingProjectPercentage=percent;

                Intent intent = new Intent(STR_NOTIFICATION);
                intent.putExtra(STR_PERCENT, percent);
                intent.putExtra(STR_position, position);
                intent.putExtra(STR_TID, item.getId());
                intent.putExtra(STR_STEP, i);

                sendBroadcast(intent);

                pre_percent = percent;
            }


        }
    }


    /**
     * Reports a stopped project. It turns the notification, if one was ever built, into a
     * dismissible cancelled message with no bar, sets mode 2 with the given result, calls
     * Fnc.refresh for Main and broadcasts the result with step i. Unlike the other publish methods
     * it ignores forceStopHashMap, because CheckForceStop calls it while the id is still marked.
     */
    private void publishStop(ProjectModel item, int i, String Result) {

        int idd = item.getId();

        if (notification != null) {
            notification.setProgress(0, 0, false).setContentTitle("لغو شد").setOngoing(false).setContentText("ارسال پروژه لغو شد");
            startForeground(idd, notification.build());

            Log.e("meyy", "++++++CheckForceStop notification Changed++++++++");
        }

        currentUploadingProjectMode =2;
        currentUploadingProjectStep =0;
        currentUploadingProjectPercentage=0;
        currentUploadingProjectResult=Result;

        Fnc.refresh("Main");

        Intent intent = new Intent(STR_NOTIFICATION);
        intent.putExtra(STR_RESULT, Result);
        intent.putExtra(STR_position, position);
        intent.putExtra(STR_TID, item.getId());
        intent.putExtra(STR_STEP, i);

        sendBroadcast(intent);
    }

    /**
     * Handles the outcome of a step. A step 0 Zipped result only updates the snapshot, because the
     * upload follows. Any other step 0 result is a zip error that shows error notifications,
     * broadcasts and ends the project. For step 1, a result starting with sent_ is a success and
     * anything else is an upload error; either way the project ends through Go2NextOne.
     */
    private void publishResults(ProjectModel item, int i, String result) {
        // Results for a project marked for stopping are dropped, as in publishProgress.
        if (forceStopHashMap.containsKey(item.getId())) return;
        Log.e("meyy", "Result:" + result + ", step:" + i);
        int idd = item.getId();
        if (i == 0) {//zip result
            if (result.equals("Zipped")) {
                currentUploadingProjectMode =1;
                currentUploadingProjectStep =0;
                currentUploadingProjectPercentage=100;
                currentUploadingProjectResult=result;



            } else {//show error
                notification.setContentTitle("خطا").setContentText("خطا در فشرده سازی").setProgress(0, 0, false);
                startForeground(idd, notification.build());
                showSendErrorNotification(idd, "خطا", "خطا در فشرده سازی " + item.getName());

                currentUploadingProjectMode =1;
                currentUploadingProjectStep =0;
                currentUploadingProjectPercentage=0;
                currentUploadingProjectResult=result;

                Fnc.refresh("Main");
                Intent intent = new Intent(STR_NOTIFICATION);
                intent.putExtra(STR_RESULT, result);
                intent.putExtra(STR_position, position);
                intent.putExtra(STR_TID, item.getId());
                intent.putExtra(STR_STEP, i);

                sendBroadcast(intent);

                Go2NextOne(idd);

            }
        } else if (i == 1) {
            if (result.startsWith("sent_")) {
                // On success the project row is deleted and its zip under /Veldaria removed, so a
                // later queue-all request cannot queue it again.
                appDatabase.itemAndPersonModel().deleteProjectById(idd);

                File path_to_remove = item.getFile() == "" ? null : new File(Environment.getExternalStorageDirectory() + "/Veldaria/" + item.getFile() + ".zip");

                if (path_to_remove != null) {
                    path_to_remove.delete();
                }

                // setOngoing(false) lets the user dismiss this final notification once Go2NextOne
                // calls stopForeground(false), which leaves it on screen.
                notification.setContentTitle(item.getName()).setContentText("پروژه ارسال شد").setProgress(0, 0, false).setOngoing(false);
                startForeground(idd, notification.build());


                showSendSuccessNotification(idd, item.getName());


                Fnc.refresh("Main");


                currentUploadingProjectMode =1;
                currentUploadingProjectStep =1;
                currentUploadingProjectPercentage=100;
                currentUploadingProjectResult=result;

                Intent intent = new Intent(STR_NOTIFICATION);
                intent.putExtra(STR_RESULT, result);
                intent.putExtra(STR_position, position);
                intent.putExtra(STR_TID, item.getId());
                intent.putExtra(STR_STEP, i);

                sendBroadcast(intent);

            } else {//show error
                notification.setContentTitle("خطا").setContentText("خطا در ارسال به سرور").setProgress(0, 0, false);
                startForeground(idd, notification.build());
                showSendErrorNotification(idd, "خطا", "خطا در ارسال " + item.getName() + " به سرور");
                Fnc.refresh("Main");


                currentUploadingProjectMode =1;
                currentUploadingProjectStep =1;
                currentUploadingProjectPercentage=0;
                currentUploadingProjectResult=result;

                Intent intent = new Intent(STR_NOTIFICATION);
                intent.putExtra(STR_RESULT, result);
                intent.putExtra(STR_position, position);
                intent.putExtra(STR_TID, item.getId());
                intent.putExtra(STR_STEP, i);


                sendBroadcast(intent);
            }

            Go2NextOne(idd);

        }
        // Reset after every result, so the next step or project counts its percentages from zero.
        pre_percent = 0;

    }

    /**
     * Posts a separate notification through FB_Utils whose id is the project id plus 103, so it
     * does not replace the foreground notification that uses the project id itself; project 7 gets
     * id 110. Tapping it opens Main in a fresh task.
     */
    private void showSendErrorNotification(int idd, String title, String message) {
        FB_Utils firebaseUtils = new FB_Utils(getApplicationContext());
        Intent pushNotification = new Intent(getApplicationContext(), Main.class);
        pushNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        firebaseUtils.showNotificationMessage((idd + 103), title, message, "" + Fnc.time(), pushNotification);
    }

    /**
     * Works like showSendErrorNotification but with fixed success text. Both use the project id
     * plus 103, so a later message for the same project replaces the earlier one.
     */
    private void showSendSuccessNotification(int idd, String message) {
        FB_Utils firebaseUtils = new FB_Utils(getApplicationContext());
        Intent pushNotification = new Intent(getApplicationContext(), Main.class);
        pushNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        firebaseUtils.showNotificationMessage((idd + 103), message + " ارسال شد", "ارسال پروژه به سرور موفقیت آمیز بود", "" + Fnc.time(), pushNotification);
    }


    /**
     * Ends the given project: removes it from the queue and the stop map, clears the busy flag and
     * the static snapshot, then starts the next project or stops the service. The flag must be
     * cleared before uploadIfQueueIsEmpty is called, or the next project would be refused.
     */
    private void Go2NextOne(int pid) {
        uploadQueueHashMap.remove(pid);
        IsUploadingProject = false;

        forceStopHashMap.remove(pid);

        currentUploadingProjectID=0;
        currentUploadingProjectMode =0;
        currentUploadingProjectStep =0;
        currentUploadingProjectPercentage=0;
        currentUploadingProjectResult="";

        Log.e("meyy", "---------------------------- uploadQueueHashMap.size():" + uploadQueueHashMap.size() + "-------------------------");
        if (uploadQueueHashMap.size() > 0) {
            // continue with the lowest queued project id
            TreeSet<Integer> treeSet = new TreeSet<Integer>(uploadQueueHashMap.keySet());
            // Order follows ids, not arrival: with ids 12 and 5 waiting, 5 goes next even if 12
            // was queued first.
            uploadIfQueueIsEmpty(uploadQueueHashMap.get(treeSet.first()));
        } else {
            Log.e("meyy", "----------stopForeground:" + pid + "----------");
            isRunning = false;
            // false keeps the last notification on screen after the service leaves the foreground;
            // stopSelf then ends the started service.
            stopForeground(false);
            stopSelf();
        }


    }

}
