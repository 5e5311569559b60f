/*
 * Shows one project's chat thread and lets the user send text, recorded voice and files into it.
 * onCreate reads the project id and the stored user, then get_chat_msgs runs in two phases: first
 * get_project_status fetches and stores the project status, then messages newer than lastmsgid are
 * appended. Scrolling to the top calls get_prev_chat_msgs, which prepends older messages below
 * firstitem_id. Outgoing text and files first appear as placeholder Chat rows with id 0, and the
 * next get_chat_msgs removes them once the server's copy arrives. chatList is the list handed to
 * Chat_Adapter, so changes to it are followed by notify calls; dl_req, up_req and clicked_req
 * track downloads, uploads, and taps that are waiting for storage permission.
 */
package com.veldaria.android;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Chats extends AppCompatActivity implements Chat_Adapter.HeaderAdapterListener, MeyChooseFile.choosefileListener, LastGalleryItems_Adapter.Gallery_AdapterListener, Snackbar.OnRetryListener {
    /**
     * Static flag: onResume sets it to true and onPause sets it to false. Being public, other
     * classes can read it to tell whether this chat screen is in the foreground.
     */
    public static Boolean ChatsActivityVisible = false;
    /**
     * Static copy of pid, set in onCreate once the project id has been read from the intent. Being
     * public, it is visible to other classes.
     */
    public static int PIDD = 0;
    /**
     * Request codes passed to startActivityForResult. onActivityResult does not tell them apart:
     * any request code other than 202 that returns RESULT_OK is treated as a file selection.
     */
    private static final int SELECT_FILE = 100;
    private static final int REQUEST_CAMERA = 101;
    private static final int SELECT_GALLERY = 102;

    ImageView img_back;
    TextView tv_title;
    ProgressBar firstloading, loading;
    ImageView iv_recording;
    TextView noitem, tv_chatclosed;
    RecyclerView rv;
    RelativeLayout rv_container, rv_go2newmsg, rv_root, bot_bar, rv_snackbar;
    TextView tv_unread_msg_count;
    EditText et_msg;
    ImageButton btn_send, btn_attach, btn_rec_sound, btn_send_rec_sound, btn_cancel_record;
    RelativeLayout rec_sound_bar;
    TextView tv_rec_sound_time;
    FileDownloadListener queueTarget;
    Context c;
    /**
     * Maps a file message to the task id that FileDownloader returned when its download started.
     * onMFPClicked uses this id to pause that download when the row is tapped again.
     */
    Map<Chat, Integer> dl_req;
    /**
     * Maps a placeholder upload row to its running UploadFileToServer. A tap on a row that is
     * still uploading looks it up here to abort and cancel the upload.
     */
    Map<Chat, UploadFileToServer> up_req;
    /**
     * Rows tapped before write-storage permission was granted, keyed by adapter position.
     * onRequestPermissionsResult replays each one through onMFPClicked once request 4 is granted.
     */
    Map<Integer,Chat> clicked_req;
    SharedPreferences sh;
    String user, pass;
    /**
     * MD5 hash of the user name and project id wrapped in fixed strings, built once in onCreate.
     * It is sent with the fetch, paging, send and upload requests.
     */
    String validate;
    /**
     * Path of rec_temp.mp3 inside this project's folder. record_voice sets it, and the send and
     * cancel paths rebuild the same path from pid.
     */
    String recorded_outputFile;
    ArrayList<Chat> chatList;
    /**
     * Files picked but not yet handed to an upload. They come from gallery checkboxes, activity
     * results or a finished recording, and handle_sent_file clears the list after processing.
     */
    ArrayList<File> sel_files;
    /**
     * Files already queued for upload during this activity's life. handle_sent_file skips any file
     * found here, so picking the same file twice uploads it once.
     */
    ArrayList<File>inserted_files;
    ArrayList<FileList> selfile;
    ArrayList<Seen> seenList;
    LastGalleryItems_Adapter gallery_adapter;
    MeyChooseFile meyChoosefile;
    RecyclerView.LayoutManager mLayoutManager;
    Chat_Adapter chat_adapter;
    /**
     * firstitem_id is the lowest message id loaded: 0 means nothing is loaded yet and -1 means
     * older pages are exhausted. lastmsgid is the highest id appended and is sent so only newer
     * messages return. unread_msg_count feeds the badge on the jump-to-newest button.
     * unread_msg_count_in_block accumulates the server's newmsg_count for the marker row with id
     * -1.
     */
    int MyVersion, pid, cid, firstitem_id, lastmsgid, last_typ_readed_msg_id, unread_msg_count, unread_msg_count_in_block;
    /**
     * True once the new-messages marker row (id -1) has been added. Later fetches then only
     * rewrite its text; clearNewPmCount resets it.
     */
    Boolean unread_msg_count_block_created = false;
    /**
     * delay is the period in milliseconds of myRunnable: 60000 refreshes the relative times once a
     * minute. The screen size fields cap image preview dimensions.
     */
    int scr_width, scr_height, delay = 60000;
    int back_status;
    /**
     * Stays true until the first successful message fetch. It keeps that first load from jumping
     * to the bottom when a new-messages marker was inserted.
     */
    Boolean is_first_load = true;
    /**
     * isLasItemVisible is kept by the scroll listener. While it is true, new messages scroll into
     * view; otherwise they raise the unread badge. isloadingPrev blocks a second older-page
     * request while one is pending.
     */
    boolean isFirstLoad, isLasItemVisible, isloadingPrev;
    /**
     * Net vertical scroll in pixels since the last jump to the newest message. The layout-change
     * listener only re-scrolls to the bottom while this is 0.
     */
    int rv_Yscroll;
    /**
     * Empty until get_project_status stores the mapped status. get_chat_msgs checks it to decide
     * whether to fetch the status first, and send paths pass it to Fnc.isChatStatus.
     */
    String project_status;
    Confirm_Dialog confirm_dialog;
    FragmentTransaction ft;
    Handler handler;
    Boolean newmsgblock = false;
    /**
     * The recorder and the timer exist only between a successful record_voice and
     * send_recorded_voice or cancel_record_voice, which stop and release them. starttime is the
     * wall-clock start used by secondTask.
     */
    MediaRecorder myAudioRecorder;
    Timer timer;
    long starttime = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        c = this;
        user = "";
        pass = "";
        chatList = new ArrayList<Chat>();
        sel_files = new ArrayList<File>();
        inserted_files = new ArrayList<File>();
        pid = 0;
        cid = 0;
        firstitem_id = 0;
        lastmsgid = 0;
        isFirstLoad = true;
        isLasItemVisible = true;
        rv_Yscroll = 0;
        last_typ_readed_msg_id = 0;
        project_status = "";
        MyVersion = Build.VERSION.SDK_INT;
        // The "setting" preferences hold the stored user and pass, plus an unread_message_<pid>
        // counter per project.
        sh = getSharedPreferences("setting", MODE_PRIVATE);
        user = sh.getString("user", "");
        // FileDownloader has to be set up before the getImpl() status lookups made while parsing
        // messages and handling taps.
        FileDownloader.setup(c);
        rv_snackbar = (RelativeLayout) findViewById(R.id.rv_snackbar);
        // Places a Snackbar fragment in rv_snackbar. The container stays hidden until a fetch
        // fails, and its retry callback lands in Snackbar_onRetryClicked.
        ft = getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        ft.replace(R.id.rv_snackbar, new Snackbar());
        ft.addToBackStack(null);
        ft.commit();

        tv_title = (TextView) findViewById(R.id.tv_title);
        img_back = (ImageView) findViewById(R.id.img_back);

        iv_recording = (ImageView) findViewById(R.id.iv_recording);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.tween);
        // The tween animation is started once here and left running on the recording icon.
        iv_recording.startAnimation(animation);

        firstloading = (ProgressBar) findViewById(R.id.firstloading);
        loading = (ProgressBar) findViewById(R.id.loading);
        noitem = (TextView) findViewById(R.id.noitem);
        // Clears any drawables on the empty-thread hint and gives it small text before the hint
        // string is set.
        noitem.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        noitem.setTextSize(12);
        noitem.setText("برای شروع گفتگو پیام ارسال کنید");
        tv_chatclosed = (TextView) findViewById(R.id.tv_chatclosed);

        rv_root = (RelativeLayout) findViewById(R.id.rv_root);
        rv_container = (RelativeLayout) findViewById(R.id.rv_container);
        rv_go2newmsg = (RelativeLayout) findViewById(R.id.rv_go2newmsg);
        tv_unread_msg_count = (TextView) findViewById(R.id.tv_unread_msg_count);
        bot_bar = (RelativeLayout) findViewById(R.id.bot_bar);
        et_msg = (EditText) findViewById(R.id.et_msg);
        btn_send = (ImageButton) findViewById(R.id.btn_send);
        btn_attach = (ImageButton) findViewById(R.id.btn_attach);
        btn_rec_sound = (ImageButton) findViewById(R.id.btn_rec_sound);
        btn_cancel_record = (ImageButton) findViewById(R.id.btn_cancel_record);
        btn_send_rec_sound = (ImageButton) findViewById(R.id.btn_send_rec_sound);
        rec_sound_bar = (RelativeLayout) findViewById(R.id.rec_sound_bar);
        tv_rec_sound_time = (TextView) findViewById(R.id.tv_rec_sound_time);
        meyChoosefile = (MeyChooseFile) findViewById(R.id.MeyChooseFile);
        // Makes this activity the listener for the chooser's camera, gallery, files and send
        // actions.
        meyChoosefile.setListener(this);

        MeyFont.set(c, tv_title, "sans", 1);
        MeyFont.set(c, noitem, "sans", 0);
        MeyFont.set(c, et_msg, "sans", 0);
        MeyFont.set(c, tv_chatclosed, "sans", 0);
        MeyFont.set(c, tv_rec_sound_time, "sans", 0);

        dl_req = new HashMap<Chat, Integer>();
        up_req = new HashMap<Chat, UploadFileToServer>();
        clicked_req= new HashMap<Integer,Chat>();
        rv = (RecyclerView) findViewById(R.id.recycler_view);
        ((SimpleItemAnimator) rv.getItemAnimator()).setSupportsChangeAnimations(false);

        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(mLayoutManager);
        Intent i = getIntent();
        // A missing project_id extra yields 0, which is treated as an invalid project just below.
        pid = i.getIntExtra("project_id", 0);

        if (pid == 0) {
            Toast.makeText(c, "اطلاعات پروژه نامعتبر است", Toast.LENGTH_SHORT).show();
            Fnc.refresh(sh, "Main");
            finish();
        }
        PIDD = pid;
        // Computed once from the stored user and pid, which stay fixed for this activity's life. A
        // change to either would need a new hash.
        validate = Fnc.md5("SALT_PART_1" + user + "SALT_PART_2" + pid);

        // With no stored user the screen closes, the login is cleared and Signup opens. Otherwise
        // the first fetch starts, which begins with the project status.
        if (user.length() > 0) {
            get_chat_msgs();
        } else {
            finish();
            Toast.makeText(c, "لطفا مجددا وارد شوید", Toast.LENGTH_LONG).show();
            Fnc.clear_login(c);
            Fnc.go2(c, "Signup");
        }

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handle_back_btn();
            }
        });

        // Jumps to the newest row and resets rv_Yscroll to 0, so the layout-change listener
        // resumes keeping the bottom in view.
        rv_go2newmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rv.scrollToPosition(chat_adapter.getItemCount() - 1);
                rv_Yscroll = 0;
            }
        });

        btn_attach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showaddbox();
            }
        });

        // An empty field only shows a toast; send_msg then applies its own project-status check
        // before sending.
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (et_msg.getText().length() > 0) {
                    send_msg(et_msg.getText().toString());
                } else {
                    Toast.makeText(c, "متن پیام کوتاه است", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_rec_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                record_voice();
            }
        });

        btn_cancel_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel_record_voice();
            }
        });

        btn_send_rec_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send_recorded_voice();
            }
        });

        // The scroll listener does three jobs: it shows the jump button on any upward scroll,
        // requests an older page when the first row is fully visible, and records whether the last
        // row is visible.
        if (rv.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rv.getLayoutManager();
            rv.setOnScrollListener(new RecyclerView.OnScrollListener() {

                int firstVisibleItem, lastVisibleItem, lastVisible, totalItemCount;

                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    super.onScrolled(rv, dx, dy);
                    rv_Yscroll += dy;
                    firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    lastVisible = linearLayoutManager.findLastVisibleItemPosition();

                    // Negative dy means the list moved toward older messages. The button is hidden
                    // again below once the last row comes back into view.
                    if (dy < 0) {
                        rv_go2newmsg.setVisibility(View.VISIBLE);
                    }

                    // Position 0 fully visible means the top of the loaded history has been
                    // reached. isloadingPrev is set before the call and reset in the callback, so
                    // a burst of scroll events sends only one request.
                    if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                        Log.e("SCROLLING-----","----------------------TOP------------------");
                        if (!isloadingPrev) {
                            isloadingPrev = true;
                            get_prev_chat_msgs();
                        }
                    }

                    // True when the last visible position is the final index. For example, with 30
                    // rows and position 29 visible, 29 >= 29 holds.
                    final boolean loadMore = lastVisible >= totalItemCount - 1;

                    // At the bottom, the jump button and unread badge are hidden and the badge
                    // count restarts from 0.
                    if (totalItemCount > 0 && loadMore) {
                        isLasItemVisible = true;
                        rv_go2newmsg.setVisibility(View.GONE);
                        tv_unread_msg_count.setText("...");
                        tv_unread_msg_count.setVisibility(View.GONE);
                        unread_msg_count = 0;
                    } else {
                        isLasItemVisible = false;
                    }
                }
            });
        }

        if (Build.VERSION.SDK_INT >= 11 && chatList.size() > 0) {
            rv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // When the list's bottom edge moves up, and the user has not scrolled since
                    // the last jump, the list scrolls back to the last row after 100 ms so the
                    // newest message stays visible.
                    if (bottom < oldBottom && rv_Yscroll == 0) {
                        rv.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rv.scrollToPosition(chat_adapter.getItemCount() - 1);
                            }
                        }, 100);
                    }
                }
            });
        }

        // Starts the self-reposting refresh of relative times; onDestroy removes it.
        handler = new Handler();
        handler.postDelayed(myRunnable, delay);
        selfile = new ArrayList<FileList>();

        // Screen size in pixels, read once. Image previews are capped at 60% of this width or 40%
        // of this height.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        scr_height = displayMetrics.heightPixels;
        scr_width = displayMetrics.widthPixels;
    }

    /**
     * Both the toolbar arrow and the system back key route here. An open chooser is closed first.
     * An active recording asks for confirmation before it is discarded through
     * cancel_record_voice. Only when neither applies does the activity finish.
     */
    private void handle_back_btn() {
        if (meyChoosefile.IsOpen()) {
            meyChoosefile.close();
        } else if (rec_sound_bar.getVisibility() == View.VISIBLE) {
            confirm_dialog = new Confirm_Dialog(c, new Confirm_Dialog.OnConfirmclick() {
                @Override
                public void onOkClicked() {
                    confirm_dialog.dismiss();
                    cancel_record_voice();
                }
            });
            confirm_dialog.setCancelstring("ادامه میدم");
            confirm_dialog.setOkstring("لغو ضبط");
            confirm_dialog.setTitle("لغو ضبط");
            confirm_dialog.setMessage("آیا از لغو ضبط صدا اطمینان دارید؟");
            confirm_dialog.show();
        } else {
            finish();
        }
    }

    /**
     * Must only run while a recording is active, because timer and myAudioRecorder are set only
     * after record_voice's start succeeds. It stops and releases the recorder, restores the input
     * bar, and sends the recorded file through the normal upload path.
     */
    private void send_recorded_voice() {
        Fnc.alpha(false, rec_sound_bar);
        bot_bar.setVisibility(View.VISIBLE);
        timer.cancel();
        myAudioRecorder.stop();
        myAudioRecorder.release();
        myAudioRecorder = null;
        user = sh.getString("user", "");
        pass = sh.getString("pass", "");
        // Rebuilds the same path that record_voice wrote to, from the external storage root, the
        // app folder and pid.
        recorded_outputFile = new File(Environment.getExternalStorageDirectory() + "/Veldaria/" + pid) + "/rec_temp.mp3";
        File file = new File(recorded_outputFile);
        // The recording is queued only if it exists as a file and Fnc.isValidEXT accepts its name.
        if (file.isFile() && Fnc.isValidEXT(file.getName())) {
            sel_files.add(file);
        }
        // Every recording reuses rec_temp.mp3. Removing the path from inserted_files stops
        // handle_sent_file from skipping a later take as already sent.
        int f_i = inserted_files.indexOf(file);
        if (f_i != -1) inserted_files.remove(f_i);
        handle_sent_file();
    }

    /**
     * Same teardown as sending: restore the input bar, stop the timer, and stop and release the
     * recorder. It then deletes rec_temp.mp3 so a discarded take cannot be uploaded later.
     */
    private void cancel_record_voice() {
        Fnc.alpha(false, rec_sound_bar);
        bot_bar.setVisibility(View.VISIBLE);
        timer.cancel();
        myAudioRecorder.stop();
        myAudioRecorder.release();
        myAudioRecorder = null;
        recorded_outputFile = new File(Environment.getExternalStorageDirectory() + "/Veldaria/" + pid) + "/rec_temp.mp3";
        File file = new File(recorded_outputFile);
        file.delete();
    }

    /**
     * Above API 22, RECORD_AUDIO is requested at runtime with code 3, and a grant calls this
     * method again. Otherwise it prepares the folders and starts recording to rec_temp.mp3 in the
     * project folder.
     */
    private void record_voice() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion > android.os.Build.VERSION_CODES.LOLLIPOP_MR1 && !checkIfAlreadyhavePermission(3)) {
            requestForSpecificPermission(3);
        } else {
            Timer myTimer = new Timer();
            // mkdir creates a single level, so the app folder is made before the per-project
            // folder inside it.
            File folder = new File(Environment.getExternalStorageDirectory() + "/Veldaria/");
            if (!folder.exists()) {
                try {
                    folder.mkdir();
                } catch (SecurityException e) {
                    Toast.makeText(c, "خطا در ساخت فلدر تایپسرا در حافظه دستگاه", Toast.LENGTH_SHORT).show();
                }
            }
            folder = new File(Environment.getExternalStorageDirectory() + "/Veldaria/" + pid);
            if (!folder.exists()) {
                try {
                    folder.mkdir();
                } catch (SecurityException e) {
                    Toast.makeText(c, "خطا در ساخت فلدر تایپسرا در حافظه دستگاه", Toast.LENGTH_SHORT).show();
                }
            }
            recorded_outputFile = folder + "/rec_temp.mp3";
            // The recorder writes an MPEG-4 container with AAC audio from the microphone to the
            // rec_temp.mp3 path. MediaRecorder needs the source, format, encoder and output set in
            // this order before prepare.
            myAudioRecorder = new MediaRecorder();
            myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            myAudioRecorder.setOutputFile(recorded_outputFile);

            try {
                // prepare must come before start. The recording bar replaces the input bar only
                // after start succeeds, so a failure leaves the text input in place with a toast.
                myAudioRecorder.prepare();
                myAudioRecorder.start();
                Fnc.alpha(true, rec_sound_bar);
                bot_bar.setVisibility(View.INVISIBLE);
                starttime = System.currentTimeMillis();

                timer = new Timer();
                TimerTask minuteTask = new secondTask();
                // Ticks every 500 ms from time 0, so the elapsed label appears at once and never
                // lags more than half a second.
                timer.schedule(minuteTask, 0, 500);
            } catch (IllegalStateException e) {
                Toast.makeText(c, "خطای شماره 1 در ضبط صدا پیش آمده است", Toast.LENGTH_SHORT).show();
                Log.e("err1", "err hereeeeeee");
            } catch (IOException e) {
                Toast.makeText(c, "خطای شماره 2 در ضبط صدا پیش آمده است", Toast.LENGTH_SHORT).show();
                Log.e("err1", e.getMessage().toString() + "err hereeeeeee2");
            }
        }
    }

    /**
     * Timer runs this task on its own background thread, so the label update is posted to the UI
     * thread. For example, 75300 ms elapsed gives 75 seconds, which is shown as 1:15.
     */
    class secondTask extends TimerTask {
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    long millis = System.currentTimeMillis() - starttime;
                    int seconds = (int) (millis / 1000);
                    int minutes = seconds / 60;
                    seconds = seconds % 60;
                    tv_rec_sound_time.setText(String.format("%d:%02d", minutes, seconds));
                }
            });
        }
    }

    /**
     * Rewrites the text of the marker row (id -1) with the new total formatted by Fnc._faNum, then
     * redraws the list.
     */
    private void updateNewPmCount(int newmsgcount) {
        if (chatList.size() > 0) {
            for (int i = 0; i < chatList.size(); i++) {
                Chat msg = chatList.get(i);
                if (msg.getId() == -1) {
                    msg.setMsg(Fnc._faNum("" + newmsgcount) + " پیام جدید");
                }
            }
            chat_adapter.notifyDataSetChanged();
        }
    }

    /**
     * For a non-zero type, the value is scaled by 1000 and compared against addate and Fnc.time()
     * to decide whether the marker has aged out. In this file, send_msg and handle_sent_file both
     * call it with 0.
     */
    private void clearNewPmCount(int type) {
        // type 0 always removes the new-messages marker, other values only remove it once it is old enough
        if (chatList.size() > 0) {
            for (int i = 0; i < chatList.size(); i++) {
                Chat msg = chatList.get(i);
                if (type == 0) {
                    if (msg.getId() == -1) {
                        chatList.remove(msg);
                    }
                } else {
                    type *= 1000;
                    if (msg.getId() == -1 && msg.getAddate() < Fnc.time() - type) {
                        chatList.remove(msg);
                    }
                }
            }
            // Zeroing the block counters makes the next fetch that reports new messages build a
            // fresh marker instead of updating a removed one.
            chat_adapter.notifyDataSetChanged();
            unread_msg_count_in_block = 0;
            unread_msg_count_block_created = false;
        }
    }

    /**
     * The "namee" extra selects the action. "chatSeen" carries a bundle with a list of Seen
     * entries and updates read states. "chatNotification" refetches when it names this project;
     * for another project, this screen closes and a new one opens for that project.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getStringExtra("namee");
        int notif_pid = intent.getIntExtra("project_id", 0);
        if (action != null) {
            if (action.equals("chatSeen")) {
                Bundle args = intent.getBundleExtra("BUNDLE");
                if (args != null) {
                    seenList = (ArrayList<Seen>) args.getSerializable("ARRAYLIST");
                    update_seen();
                } else {
                    Toast.makeText(c, "bundle was null ", Toast.LENGTH_SHORT).show();
                }
            } else if (action.equals("chatNotification")) {
                // The notification's project_id is compared with this screen's pid, so only
                // notifications for the open project are fetched in place.
                if (notif_pid == pid) {
                    get_chat_msgs();
                } else {
                    finish();
                    Intent i = new Intent(c, Chats.class);
                    i.putExtra("project_id", notif_pid);
                    c.startActivity(i);
                }
            }
        } else {
            Toast.makeText(c, "intent.getAction() was null ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancels the notification whose id equals the given project id.
     */
    public void clearNotification(int pid) {
        NotificationManager nMgr = (NotificationManager) c.getSystemService(NOTIFICATION_SERVICE);
        nMgr.cancel(pid);
    }

    /**
     * Sets status 1 on every loaded row whose id appears in seenList. Each lookup uses a fresh
     * Seen carrying only the id, so a match depends on how Seen defines equality.
     */
    private void update_seen() {
        if (chatList.size() > 0 && seenList.size() > 0) {
            for (int i = 0; i < chatList.size(); i++) {
                Chat msg = chatList.get(i);
                int mid = msg.getId();
                Seen seen = new Seen();
                seen.setId(mid);
                if (seenList.contains(seen)) {
                    msg.setStatus(1);
                }
            }
            chat_adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches the project's status and shows the loading spinner meanwhile. A null, "0" or
     * "noitem" reply shows a toast, refreshes Main and finishes. On success, the status is mapped
     * with Fnc.p_id2status; if chat is not allowed in that status, the closed banner shows and
     * input is disabled. It then calls get_chat_msgs, which now finds project_status set.
     */
    void get_project_status() {
        user = sh.getString("user", "");
        pass = sh.getString("pass", "");
        noitem.setVisibility(View.GONE);
        firstloading.setVisibility(View.VISIBLE);
        MeyAsyncTask task = new MeyAsyncTask("https://chat-service.example/mobile/project/" + pid + "&u=" + URLEncoder.encode(user) + "&p=" + URLEncoder.encode(pass), "", new MeyAsyncTask.AsyncResponse() {
            @Override
            public void processFinish(String output) {
                if (output != null) {
                    if (!output.equals("0")) {
                        if (!output.equals("noitem")) {
                            try {
                                JSONObject obj = new JSONObject(output);
                                JSONObject current_info = obj.getJSONObject("rows");

                                project_status = Fnc.p_id2status(current_info.getString("status"));
                                if (!Fnc.isChatStatus(project_status)) {
                                    Fnc.alpha(true, tv_chatclosed);
                                    tv_chatclosed.setText("امکان ارسال پیام جدید وجود ندارد");
                                    et_msg.setEnabled(false);
                                }
                                // Called only after project_status has been stored, so
                                // get_chat_msgs takes its message-fetch branch rather than coming
                                // back here.
                                get_chat_msgs();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(c, "اطلاعات پروژه نامعتبر است", Toast.LENGTH_SHORT).show();
                            Fnc.refresh(sh, "Main");
                            finish();
                        }
                    } else {
                        Toast.makeText(c, "اطلاعات پروژه نامعتبر است", Toast.LENGTH_SHORT).show();
                        Fnc.refresh(sh, "Main");
                        finish();
                    }
                } else {
                    Toast.makeText(c, "اطلاعات پروژه نامعتبر است", Toast.LENGTH_SHORT).show();
                    Fnc.refresh(sh, "Main");
                    finish();
                }
            }
        });
        task.execute();
    }

    void get_chat_msgs() {
        rv_snackbar.setVisibility(View.GONE);
        // Until a status is known, the call is diverted to get_project_status, which returns here
        // after storing it. The retry snackbar is hidden first in both cases.
        if (project_status == "") {
            get_project_status();
        } else {
            user = sh.getString("user", "");
            pass = sh.getString("pass", "");
            noitem.setVisibility(View.GONE);

            // Logs the request with the password masked; the real request below carries the
            // encoded credentials.
            Log.e("urll","https://chat-service.example/mobile/get_chat_msgs&u=" + user + "&p=***" + "&pid=" + pid + "&lastmsgid=" + lastmsgid + "&last_typ_readed_msg_id=" + last_typ_readed_msg_id + "&isatend=1");
            // Incremental fetch: lastmsgid limits the reply to newer messages, and
            // last_typ_readed_msg_id is sent along with it. validate travels separately in the
            // task's second argument.
            MeyAsyncTask task = new MeyAsyncTask("https://chat-service.example/mobile/get_chat_msgs&u=" + URLEncoder.encode(user) + "&p=" + URLEncoder.encode(pass) + "&pid=" + pid + "&lastmsgid=" + lastmsgid + "&last_typ_readed_msg_id=" + last_typ_readed_msg_id + "&isatend=1", "validate=" + validate, new MeyAsyncTask.AsyncResponse() {
                @Override
                public void processFinish(String output) {
                    firstloading.setVisibility(View.GONE);
                    // Input is re-enabled and the closed banner hidden after each fetch whenever
                    // the stored status still allows chatting.
                    if (Fnc.isChatStatus(project_status)) {
                        Fnc.alpha(false, tv_chatclosed);
                        et_msg.setEnabled(true);
                    }

                    Log.e("addr", "output:" + output);
                    if (output != null) {
                        // "0" means the login was rejected, so the user is signed out and sent to
                        // Signup. "noitem" shows the empty-thread hint. A null reply shows the
                        // retry snackbar.
                        if (!output.equals("0")) {
                            if (!output.equals("noitem")) {
                                try {
                                    JSONObject obj = new JSONObject(output);

                                    JSONArray new_msgs = obj.getJSONArray("new_msgs");
                                    JSONArray typ_readed = obj.getJSONArray("typ_readed");

                                    // newmsg_count adds up across fetches until clearNewPmCount
                                    // zeroes it, so the marker shows the total since it was
                                    // created.
                                    unread_msg_count_in_block += obj.getInt("newmsg_count");

                                    //first remove empty msg if it disaplyed
                                    if (chatList.size() > 0) {
                                        // Walks backwards so removing a row does not shift the
                                        // next index to be checked. Rows with id 0 are local
                                        // placeholders for sent messages, which this reply
                                        // replaces with server copies.
                                        for (int i = chatList.size() - 1; i >= 0; i--) {
                                            Chat msg = chatList.get(i);
                                            if (msg.getId() == 0) {
                                                chatList.remove(msg);
                                            }
                                        }
                                        chat_adapter.notifyDataSetChanged();
                                    }

                                    // Captured before the marker and new rows are appended, so the
                                    // later range insert covers both. For example, with 10 rows, a
                                    // new marker and 3 messages, the insert is at 10 with count 4.
                                    int start = chatList.size();
                                    // The marker row is appended once, with id -1 and is_emp_msg
                                    // 2. Later fetches only rewrite its text through
                                    // updateNewPmCount.
                                    if (unread_msg_count_in_block > 0) {
                                        if (!unread_msg_count_block_created) {
                                            final Chat msg = new Chat();
                                            msg.setMsg(Fnc._faNum("" + unread_msg_count_in_block) + " پیام جدید");
                                            msg.setId(-1);
                                            msg.setIs_emp_msg(2);
                                            msg.setAddate(Fnc.time());
                                            msg.setAgotime("");
                                            msg.setStatus(1);
                                            chatList.add(msg);
                                            unread_msg_count_block_created = true;
                                        } else {
                                            updateNewPmCount(unread_msg_count_in_block);
                                        }
                                    }

                                    for (int i = 0; i < new_msgs.length(); i++) {
                                        JSONObject current_msg = new_msgs.getJSONObject(i);

                                        // The server marks line breaks with <br>, and they become
                                        // newlines for display.
                                        String msg = current_msg.getString("msg").replace("<br>", "\n");
                                        int msgid = current_msg.getInt("id");
                                        int is_emp_msg = current_msg.getInt("is_emp_msg");
                                        long addate = Long.parseLong(current_msg.getString("addate"));
                                        // addate arrives in seconds, so it is multiplied by 1000
                                        // before Fnc._diff measures it against the current time in
                                        // milliseconds.
                                        String agotime = new Fnc()._diff(Long.parseLong(current_msg.getString("addate")) * 1000, System.currentTimeMillis());
                                        int status = current_msg.getInt("status");
                                        int msg_type = current_msg.getInt("msg_type");
                                        int file_size = 0;
                                        if (current_msg.getInt("file_size") > 0) {
                                            file_size = current_msg.getInt("file_size");
                                        }
                                        // The file name is the text after the last slash in msg;
                                        // for example, uploads/7/report.pdf gives report.pdf. The
                                        // same name locates the local copy under Veldaria/<pid>.
                                        String[] msg_name = msg.split("/");
                                        String file_name = msg_name[msg_name.length - 1];
                                        String fileRealPath = Environment.getExternalStorageDirectory() + File.separator + "Veldaria" + File.separator + pid + File.separator + "" + file_name;
                                        File file = new File(fileRealPath);
                                        // FileDownloader reports -3 for a completed download, so
                                        // either a file on disk or a finished task counts as
                                        // downloaded.
                                        byte downloadStatus = FileDownloader.getImpl().getStatus(msg, fileRealPath);
                                        int status_flag = 0;
                                        // File state: 0 means not downloaded and 2 means present
                                        // locally. onMFPClicked sets 1 while a download runs.
                                        if (file.isFile() || downloadStatus == -3) {
                                            status_flag = 2;//file in local dir exist
                                        }

                                        String dest_file = "";
                                        // Image rows point their preview at the local file once
                                        // downloaded. Otherwise they use a server thumbnail made
                                        // by replacing the extension, for example a/p.jpg becomes
                                        // a/p_thumb.jpg.
                                        if (status_flag == 2) {
                                            if (msg.substring(msg.lastIndexOf(".") + 1).toLowerCase().equals("jpg") ||
                                                    msg.substring(msg.lastIndexOf(".") + 1).toLowerCase().equals("jpeg") ||
                                                    msg.substring(msg.lastIndexOf(".") + 1).toLowerCase().equals("png")) {
                                                dest_file = file.getAbsolutePath();
                                            }
                                        } else {
                                            if (msg.substring(msg.lastIndexOf(".") + 1).toLowerCase().equals("jpg") ||
                                                    msg.substring(msg.lastIndexOf(".") + 1).toLowerCase().equals("jpeg") ||
                                                    msg.substring(msg.lastIndexOf(".") + 1).toLowerCase().equals("png")) {
                                                dest_file = msg.replace(msg.substring(msg.lastIndexOf(".")).toLowerCase(), "_thumb.jpg");
                                            }
                                        }

                                        int pic_width = 0, pic_height = 0;
                                        // image_size must be two to four digits, a comma, then two
                                        // to four digits. Anything else leaves the preview size at
                                        // 0x0.
                                        if (current_msg.getString("image_size").matches("[0-9]{2,4},[0-9]{2,4}")) {
                                            pic_width = Integer.parseInt(current_msg.getString("image_size").split(",")[0]);
                                            pic_height = Integer.parseInt(current_msg.getString("image_size").split(",")[1]);
                                        }
                                        // Landscape images are capped at 60% of the screen width,
                                        // and others at 40% of the screen height, keeping the
                                        // aspect ratio with integer math. On a 1080x1920 screen,
                                        // 2000x1000 becomes 648x324, and 900x1600 becomes 432x768.
                                        if (pic_width > pic_height) {
                                            int new_img_width = scr_width * 60 / 100;
                                            if (pic_width > new_img_width) {
                                                pic_height = (pic_height * new_img_width) / pic_width;
                                                pic_width = new_img_width;
                                            }
                                        } else {
                                            int new_img_height = scr_height * 40 / 100;
                                            if (pic_height > new_img_height) {
                                                pic_width = (pic_width * new_img_height) / pic_height;
                                                pic_height = new_img_height;
                                            }
                                        }

                                        Log.e("dest scr", scr_width + "x" + scr_height);
                                        Log.e("dest img", pic_width + "x" + pic_height);

                                        // The first message id ever parsed becomes the anchor from
                                        // which get_prev_chat_msgs pages backwards.
                                        if (firstitem_id == 0) {
                                            firstitem_id = msgid;
                                        }

                                        // Only ids above lastmsgid are appended, so overlapping
                                        // replies do not add the same message twice.
                                        if (msgid > lastmsgid) {
                                            lastmsgid = msgid;

                                            Chat msg_ = new Chat();
                                            msg_.setMsg(msg);
                                            msg_.setId(msgid);
                                            msg_.setIs_emp_msg(is_emp_msg);
                                            msg_.setAddate(addate);
                                            msg_.setAgotime(agotime);
                                            msg_.setStatus(status);
                                            msg_.setType(msg_type);
                                            msg_.setFile_size(Fnc.format_size(file_size));
                                            msg_.setFile_name(file_name);
                                            msg_.setFile_status(status_flag);
                                            msg_.setPic(dest_file);
                                            msg_.setPic_width(pic_width);
                                            msg_.setPic_height(pic_height);

                                            chatList.add(msg_);
                                        }
                                    }
                                    // The adapter is created on the first data that arrives. After
                                    // that, new rows are announced with a range insert rather than
                                    // a full redraw.
                                    if (chat_adapter == null) {
                                        chat_adapter = new Chat_Adapter(getBaseContext(), chatList, false, Chats.this, user);
                                        rv.setAdapter(chat_adapter);
                                    } else {
                                        chat_adapter.notifyItemRangeInserted(start, chatList.size() - start);
                                        // When the user is scrolled away from the bottom, the
                                        // reply's message count is added to the badge instead of
                                        // scrolling.
                                        if (!isLasItemVisible) {
                                            unread_msg_count += new_msgs.length();
                                            tv_unread_msg_count.setText(unread_msg_count + "");
                                            tv_unread_msg_count.setVisibility(View.VISIBLE);
                                        }
                                        Fnc.play_new_message_adding(c);
                                    }

                                    // With a new-messages block present, the list follows the
                                    // bottom only after the first load, so the first view is not
                                    // forced to the end. Without one, it follows the bottom
                                    // whenever the user was already there.
                                    if (unread_msg_count_in_block > 0) {
                                        if(isLasItemVisible && ! is_first_load)
                                            rv.scrollToPosition(chat_adapter.getItemCount() - 1);
                                    } else if (isLasItemVisible) {
                                        rv.scrollToPosition(chat_adapter.getItemCount() - 1);
                                    }

                                    // Clears the per-project unread counter in preferences after a
                                    // successful fetch; onResume reads the same key.
                                    SharedPreferences.Editor editor = sh.edit();
                                    editor.putInt("unread_message_" + pid, 0);
                                    editor.commit();
                                    is_first_load = false;

                                } catch (JSONException e) {
                                    // A reply that cannot be parsed shows the retry snackbar,
                                    // whose retry runs this fetch again.
                                    rv_snackbar.setVisibility(View.VISIBLE);
                                    Toast.makeText(c, "catched !", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            } else {
                                noitem.setVisibility(View.VISIBLE);
                            }
                        } else {
                            finish();
                            Toast.makeText(c, "لطفا مجددا وارد شوید", Toast.LENGTH_LONG).show();
                            Fnc.clear_login(c);
                            Fnc.go2(c, "Signup");
                        }
                    } else {
                        rv_snackbar.setVisibility(View.VISIBLE);
                    }
                }
            });
            task.execute();
        }
    }

    /**
     * Requests the page of messages older than firstitem_id. It does nothing when firstitem_id is
     * 0 (nothing loaded) or -1 (history exhausted).
     */
    void get_prev_chat_msgs() {
        if (firstitem_id > 0) {
            user = sh.getString("user", "");
            pass = sh.getString("pass", "");
            loading.setVisibility(View.VISIBLE);
            noitem.setVisibility(View.GONE);
            MeyAsyncTask task = new MeyAsyncTask("https://chat-service.example/mobile/get_previous_msgs&u=" + URLEncoder.encode(user) + "&p=" + URLEncoder.encode(pass) + "&pid=" + pid + "&firstitem_id=" + firstitem_id, "validate=" + validate, new MeyAsyncTask.AsyncResponse() {
                @Override
                public void processFinish(String output) {
                    loading.setVisibility(View.GONE);
                    Log.e("addr", "output:" + output);
                    if (output != null) {
                        if (!output.equals("0")) {
                            if (!output.equals("noitem")) {
                                try {
                                    JSONObject obj = new JSONObject(output);

                                    JSONArray previous_msgs = obj.getJSONArray("previous_msgs");

                                    // Each entry is inserted at index 0, so the last entry of
                                    // previous_msgs ends up as the top row.
                                    for (int i = 0; i < previous_msgs.length(); i++) {
                                        JSONObject current_msg = previous_msgs.getJSONObject(i);

                                        String msg = current_msg.getString("msg").replace("<br>", "\n");
                                        int msgid = current_msg.getInt("id");
                                        int is_emp_msg = current_msg.getInt("is_emp_msg");
                                        long addate = Long.parseLong(current_msg.getString("addate"));
                                        String agotime = new Fnc()._diff(Long.parseLong(current_msg.getString("addate")) * 1000, System.currentTimeMillis());
                                        int status = current_msg.getInt("status");
                                        int msg_type = current_msg.getInt("msg_type");
                                        int file_size = 0;
                                        if (current_msg.getInt("file_size") > 0) {
                                            file_size = current_msg.getInt("file_size");
                                        }
                                        String[] msg_name = msg.split("/");
                                        String file_name = msg_name[msg_name.length - 1];
                                        String fileRealPath = Environment.getExternalStorageDirectory() + File.separator + "Veldaria" + File.separator + pid + File.separator + "" + file_name;
                                        File file = new File(fileRealPath);
                                        byte downloadStatus = FileDownloader.getImpl().getStatus(msg, fileRealPath);
                                        int status_flag = 0;
                                        if (file.isFile() || downloadStatus == -3) {
                                            status_flag = 2;//file in local dir exist
                                        }

                                        String dest_file = "";
                                        if (status_flag == 2) {
                                            if (msg.substring(msg.lastIndexOf(".") + 1).toLowerCase().equals("jpg") ||
                                                    msg.substring(msg.lastIndexOf(".") + 1).toLowerCase().equals("jpeg") ||
                                                    msg.substring(msg.lastIndexOf(".") + 1).toLowerCase().equals("png")) {
                                                dest_file = file.getAbsolutePath();
                                            }
                                        } else {
                                            if (msg.substring(msg.lastIndexOf(".") + 1).toLowerCase().equals("jpg") ||
                                                    msg.substring(msg.lastIndexOf(".") + 1).toLowerCase().equals("jpeg") ||
                                                    msg.substring(msg.lastIndexOf(".") + 1).toLowerCase().equals("png")) {
                                                dest_file = msg.replace(msg.substring(msg.lastIndexOf(".")).toLowerCase(), "_thumb.jpg");
                                            }
                                        }

                                        int pic_width = 0, pic_height = 0;
                                        if (current_msg.getString("image_size").matches("[0-9]{2,4},[0-9]{2,4}")) {
                                            pic_width = Integer.parseInt(current_msg.getString("image_size").split(",")[0]);
                                            pic_height = Integer.parseInt(current_msg.getString("image_size").split(",")[1]);
                                        }
                                        if (pic_width > pic_height) {
                                            int new_img_width = scr_width * 60 / 100;
                                            if (pic_width > new_img_width) {
                                                pic_height = (pic_height * new_img_width) / pic_width;
                                                pic_width = new_img_width;
                                            }
                                        } else {
                                            int new_img_height = scr_height * 40 / 100;
                                            if (pic_height > new_img_height) {
                                                pic_width = (pic_width * new_img_height) / pic_height;
                                                pic_height = new_img_height;
                                            }
                                        }

                                        Log.e("dest scr", scr_width + "x" + scr_height);
                                        Log.e("dest img", pic_width + "x" + pic_height);

                                        // Lowers the anchor to the smallest id seen, so the next
                                        // page starts below everything already shown.
                                        if (firstitem_id > msgid) {
                                            firstitem_id = msgid;
                                        }
                                        Chat msg_ = new Chat();
                                        msg_.setMsg(msg);
                                        msg_.setId(msgid);
                                        msg_.setIs_emp_msg(is_emp_msg);
                                        msg_.setAddate(addate);
                                        msg_.setAgotime(agotime);
                                        msg_.setStatus(status);
                                        msg_.setType(msg_type);
                                        msg_.setFile_size(Fnc.format_size(file_size));
                                        msg_.setFile_name(file_name);
                                        msg_.setFile_status(status_flag);
                                        msg_.setPic(dest_file);
                                        msg_.setPic_width(pic_width);
                                        msg_.setPic_height(pic_height);

                                        chatList.add(0, msg_);
                                    }
                                    if (chat_adapter == null) {
                                        chat_adapter = new Chat_Adapter(getBaseContext(), chatList, false, Chats.this, user);
                                        rv.setAdapter(chat_adapter);
                                    } else {
                                        // The inserts all went to the front, so positions 0 to
                                        // length-1 are the new rows.
                                        chat_adapter.notifyItemRangeInserted(0, previous_msgs.length());
                                    }
                                    // A page with fewer than 20 messages is taken as the last one.
                                    // -1 stops further requests from the top-scroll trigger.
                                    if (previous_msgs.length() < 20) {
                                        firstitem_id = -1;
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(c, "error", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            } else {
                                noitem.setVisibility(View.VISIBLE);
                            }
                        } else {
                            finish();
                            Toast.makeText(c, "لطفا مجددا وارد شوید", Toast.LENGTH_LONG).show();
                            Fnc.clear_login(c);
                            Fnc.go2(c, "Signup");
                        }
                    }
                    // Reset after every reply, whatever its outcome, so the next scroll to the top
                    // can request again.
                    isloadingPrev = false;
                }
            });
            task.execute();
        }
    }

    /**
     * Removes the new-messages marker, then, if the status allows chatting, shows the text at once
     * as a placeholder row (id 0, status 2) and posts it. On success, get_chat_msgs fetches the
     * server copy and removes the placeholder. A null reply leaves the placeholder in place.
     */
    void send_msg(String msg) {
        clearNewPmCount(0);
        if (Fnc.isChatStatus(project_status)) {
            if (msg.length() > 0) {

                final Chat temp_msg = new Chat();
                temp_msg.setMsg(msg);
                temp_msg.setId(0);
                temp_msg.setIs_emp_msg(1);
                temp_msg.setAddate(System.currentTimeMillis());
                temp_msg.setAgotime("همین الان");
                temp_msg.setStatus(2);
                chatList.add(temp_msg);

                if (chat_adapter == null) {
                    chat_adapter = new Chat_Adapter(getBaseContext(), chatList, false, Chats.this, user);
                    rv.setAdapter(chat_adapter);
                }
                chat_adapter.notifyDataSetChanged();
                et_msg.setText("");
                rv.scrollToPosition(chat_adapter.getItemCount() - 1);

                user = sh.getString("user", "");
                pass = sh.getString("pass", "");

                try {
                    // User, password and message are URL-encoded as UTF-8. The message text goes
                    // in the task's second argument, not the query string.
                    MeyAsyncTask task = new MeyAsyncTask("https://chat-service.example/mobile/send_mey_chat&u=" + URLEncoder.encode(user, "UTF-8") + "&p=" + URLEncoder.encode(pass, "UTF-8") + "&pid=" + pid + "&validate=" + validate + "&cid=" + cid, "msg=" + URLEncoder.encode(msg, "UTF-8"), new MeyAsyncTask.AsyncResponse() {
                        @Override
                        public void processFinish(String output) {
                            Log.e("addr", "output:" + output);
                            if (output != null) {
                                if (!output.equals("0")) {
                                    if (!output.equals("noitem")) {
                                        get_chat_msgs();
                                    } else {
                                        noitem.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    finish();
                                    Toast.makeText(c, "لطفا مجددا وارد شوید", Toast.LENGTH_LONG).show();
                                    Fnc.clear_login(c);
                                    Fnc.go2(c, "Signup");
                                }
                            }
                        }
                    });
                    task.execute();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Toast.makeText(c, "امکان ارسال پیام جدید وجود ندارد", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles a tap on a file row. Above API 22 without write permission, the tap is remembered in
     * clicked_req and permission is requested with code 4. Otherwise the tap cancels a running
     * upload, opens a downloaded file, pauses a running download, or starts a new download.
     */
    @Override
    public void onMFPClicked(int position, Chat msg) {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion > android.os.Build.VERSION_CODES.LOLLIPOP_MR1 && !checkIfAlreadyhavePermission(4)) {
            clicked_req.put(position,msg);
            requestForSpecificPermission(4);
        } else {
            // Resolves the list's own instance of the tapped message, so the maps and adapter
            // updates refer to the same object.
            final Chat cht = chatList.get(chatList.indexOf(msg));
            // A row whose upload is pending or running is cancelled: the HTTP request is aborted,
            // the task is cancelled, and the placeholder row is dropped.
            if (up_req.get(cht) != null && (up_req.get(cht).getStatus() == AsyncTask.Status.PENDING || up_req.get(cht).getStatus() == AsyncTask.Status.RUNNING)) {
                up_req.get(cht).taskCancel();
                up_req.get(cht).cancel(true);
                chatList.remove(cht);
                chat_adapter.notifyDataSetChanged();
            } else {
                String fileRealPath = Environment.getExternalStorageDirectory() + File.separator + "Veldaria" + File.separator + pid + File.separator + "" + cht.getFile_name();
                String url = cht.getMsg();
                byte status = FileDownloader.getImpl().getStatus(url, fileRealPath);
                File file = new File(fileRealPath);
                // A present or completed file is marked done and opened through the app's
                // FileProvider, with read permission granted to whichever app handles its MIME
                // type.
                if (file.isFile() || status == -3) {
                    cht.setFile_status(2);
                    chat_adapter.notifyDataSetChanged();
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String type = Fnc.getMimeType(file.getAbsolutePath().toString());
                    Uri uri;
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(this, "com.veldaria.android.provider", file);
                    intent.setDataAndType(uri, type);

                    try {
                        c.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(c, "برنامه ای برای اجرای این فایل یافت نشد", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // download statuses 1, 2, 3 and 6 mean the download is still running
                    if (status == 1 || status == 6 || status == 2 || status == 3) {
                        // The task id stored in dl_req when the download started identifies which
                        // download to pause.
                        FileDownloader.getImpl().pause(dl_req.get(cht));
                    }
                    // Status 1 shows the row as busy until a listener callback sets 2 (completed)
                    // or 0 (paused).
                    cht.setFile_status(1);
                    chat_adapter.notifyDataSetChanged();
                    File folder = new File(Environment.getExternalStorageDirectory() + "/Veldaria/" + pid);
                    if (!folder.exists()) {
                        try {
                            folder.mkdir();
                        } catch (SecurityException e) {
                            Toast.makeText(c, "خطا در ساخت فلدر تایپسرا در حافظه دستگاه", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // A new download starts only when none is running. So a tap on a running
                    // download only pauses it, paused() resets the row to 0, and the next tap
                    // starts it again.
                    if (status != 1 && status != 6 && status != 2 && status != 3) {
                        int task_id = FileDownloader.getImpl().create(cht.getMsg()).setTag(msg).setPath(fileRealPath).setListener(new FileDownloadListener() {
                            @Override
                            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                // totalBytes can still be unknown while pending, so progress stays
                                // 0 unless it is positive.
                                int progress = 0;
                                if (totalBytes > 0) {
                                    progress = soFarBytes * 100 / totalBytes;
                                }
                                cht.setFile_progress(progress);
                                chat_adapter.notifyDataSetChanged();
                            }

                            @Override
                            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                // Percentage from bytes, for example 512000 of 2048000 bytes gives
                                // 25.
                                int progress = soFarBytes * 100 / totalBytes;
                                cht.setFile_progress(progress);
                                chat_adapter.notifyDataSetChanged();
                            }

                            @Override
                            protected void blockComplete(BaseDownloadTask task) {

                            }

                            @Override
                            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                            }

                            @Override
                            protected void completed(BaseDownloadTask task) {
                                // On completion the row is marked downloaded. For image rows, the
                                // preview source switches from the thumbnail to the full file's
                                // URL.
                                cht.setFile_status(2);
                                if (cht.getPic() != "") {
                                    cht.setPic(cht.getMsg());
                                }
                                chat_adapter.notifyDataSetChanged();
                            }

                            @Override
                            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                cht.setFile_status(0);
                                chat_adapter.notifyDataSetChanged();
                            }

                            @Override
                            protected void error(BaseDownloadTask task, Throwable e) {
                            }

                            @Override
                            protected void warn(BaseDownloadTask task) {
                            }

                            @Override
                            protected void started(BaseDownloadTask task) {
                            }

                            @Override
                            protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
                            }
                        }).start();
                        // Stores the task id so a later tap on the same row can pause this
                        // download.
                        dl_req.put(cht, task_id);
                    }
                }
            }
        }
    }

    /**
     * Handles a tap on an image preview. A downloaded image opens in a viewer; otherwise nothing
     * happens. A permission grant replays the tap through onMFPClicked, which also starts a
     * download.
     */
    @Override
    public void onPicClicked(int position, Chat msg) {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion > android.os.Build.VERSION_CODES.LOLLIPOP_MR1 && !checkIfAlreadyhavePermission(4)) {
            clicked_req.put(position,msg);
            requestForSpecificPermission(4);
        } else {
            String fileRealPath = Environment.getExternalStorageDirectory() + File.separator + "Veldaria" + File.separator + pid + File.separator + "" + msg.getFile_name();
            String url = msg.getMsg();
            byte status = FileDownloader.getImpl().getStatus(url, fileRealPath);
            File file = new File(fileRealPath);
            if (file.isFile() || status == -3) {
                msg.setFile_status(2);
                chat_adapter.notifyDataSetChanged();
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String type = Fnc.getMimeType(file.getAbsolutePath().toString());
                Uri uri;
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(this, "com.veldaria.android.provider", file);
                intent.setDataAndType(uri, type);

                try {
                    c.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(c, "برنامه ای برای اجرای این فایل یافت نشد", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onMessageRowClicked(int position, Chat msg) {
    }

    /**
     * Recomputes every row's relative time from addate, treated as seconds, against the current
     * time, then redraws the list.
     */
    public void refresh_times() {
        if (chatList.size() > 0) {
            for (int i = 0; i < chatList.size(); i++) {
                Chat msg = chatList.get(i);
                long i_date = msg.getAddate();
                msg.setAgotime(new Fnc()._diff(i_date * 1000, System.currentTimeMillis()));
            }
            chat_adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reposts itself after each run, so the times refresh every delay milliseconds until onDestroy
     * removes the callback.
     */
    private Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            refresh_times();
            handler.postDelayed(this, delay);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        ChatsActivityVisible = false;
    }

    /**
     * Marks the screen visible. If the preferences hold unread messages for this project, the
     * counter is cleared, this activity is started again with the same extras a chat notification
     * carries, and the project's notification is cancelled.
     */
    @Override
    public void onResume() {
        super.onResume();
        ChatsActivityVisible = true;
        int unread_message_count = sh.getInt("unread_message_" + pid, 0);
        if (unread_message_count > 0) {
            Fnc.clear_unread_msg(sh, pid);
            final Intent myIt = new Intent(getApplicationContext(), Chats.class);
            myIt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            myIt.putExtra("project_id", pid);
            myIt.putExtra("namee", "chatNotification");
            c.startActivity(myIt);
            clearNotification(pid);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the refresh loop so it does not keep posting after the activity is gone.
        handler.removeCallbacks(myRunnable);
        super.onDestroy();
    }

    /**
     * Queries MediaStore for external images, newest first by DATE_ADDED. It returns their file
     * paths from the DATA column in that order.
     */
    public static ArrayList<String> getAllShownImagesPath(Activity activity) {
        Uri uri;
        Cursor cursor;
        int column_index_data, column_index_folder_name;
        ArrayList<String> listOfAllImages = new ArrayList<String>();
        String absolutePathOfImage = null;
        uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

        cursor = activity.getContentResolver().query(uri, projection, null,
                null, MediaStore.MediaColumns.DATE_ADDED + " DESC");

        column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        column_index_folder_name = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        while (cursor.moveToNext()) {
            absolutePathOfImage = cursor.getString(column_index_data);

            listOfAllImages.add(absolutePathOfImage);
        }
        return listOfAllImages;
    }

    @Override
    public void onBackPressed() {
        handle_back_btn();
    }

    /**
     * Hides the keyboard, then opens the attachment chooser filled with gallery images that exist
     * and pass Fnc.isValidEXT. Above API 22, read permission is requested first with code 2, and a
     * grant calls this method again.
     */
    private void showaddbox() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion > Build.VERSION_CODES.LOLLIPOP_MR1 && !checkIfAlreadyhavePermission(2)) {
            requestForSpecificPermission(2);
        } else {
            File folder = new File(Environment.getExternalStorageDirectory() + "/Veldaria/");
            if (!folder.exists()) {
                try {
                    folder.mkdir();
                } catch (SecurityException e) {
                    Toast.makeText(c, "خطا در ساخت فلدر تایپسرا در حافظه دستگاه", Toast.LENGTH_SHORT).show();
                }
            }
            ArrayList<String> imgs = getAllShownImagesPath(this);
            ArrayList<FileList> files = new ArrayList<>();
            for (int i = 0; i < imgs.size(); i++) {
                File file = new File(imgs.get(i));
                if (file.isFile() && Fnc.isValidEXT(file.getName())) {
                    FileList filee = new FileList();
                    filee.setFile(file);
                    files.add(filee);
                }
            }
            gallery_adapter = new LastGalleryItems_Adapter(getApplicationContext(), files, this);
            meyChoosefile.setGalleryAdapter(gallery_adapter);
            meyChoosefile.open();
        }
    }

    /**
     * Maps request codes to permissions: 1 is camera, 2 is read storage, 3 is record audio, and
     * any other code is write storage. It returns whether that permission is granted.
     */
    private boolean checkIfAlreadyhavePermission(final int perm_request_code) {
        int result_C = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int result_R = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int result_W = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result_M = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int result = 0;
        switch (perm_request_code) {
            case 1:
                result = result_C;
                break;
            case 2:
                result = result_R;
                break;
            case 3:
                result = result_M;
                break;
            default:
                result = result_W;
                break;
        }
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the same code-to-permission mapping as the check above, and passes the code through so
     * the result handler can resume the right action.
     */
    private void requestForSpecificPermission(final int perm_request_code) {
        String PERMISSION_TYPE = "";
        switch (perm_request_code) {
            case 1:
                PERMISSION_TYPE = Manifest.permission.CAMERA;
                break;
            case 2:
                PERMISSION_TYPE = Manifest.permission.READ_EXTERNAL_STORAGE;
                break;
            case 3:
                PERMISSION_TYPE = Manifest.permission.RECORD_AUDIO;
                break;
            case 4:
                PERMISSION_TYPE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            default:
                PERMISSION_TYPE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
        }
        ActivityCompat.requestPermissions(this, new String[]{PERMISSION_TYPE}, perm_request_code);
    }

    /**
     * Each granted code re-runs the action that asked: 1 opens Camera, 2 reopens the chooser, 3
     * starts recording, and 4 replays every remembered file tap. A denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(getBaseContext(), Camera.class);
                    startActivityForResult(intent, REQUEST_CAMERA);
                    meyChoosefile.close();
                }
                break;
            case 2:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showaddbox();
                }
                break;
            case 3:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    record_voice();
                }
                break;
            case 4:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    for (Map.Entry<Integer, Chat> entry : clicked_req.entrySet()) {
                        Integer position = entry.getKey();
                        Chat msg_ = entry.getValue();
                        onMFPClicked(position,msg_);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
        }
    }

    /**
     * Results from Camera, Gallery or FileManager carry a "selectedfiles" list of File objects.
     * Valid ones join sel_files and are uploaded at once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 202 && resultCode == RESULT_OK) {
            ArrayList<File> files = (ArrayList<File>) data.getSerializableExtra("selectedfiles");
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                if (file.isFile() && Fnc.isValidEXT(file.getName())) {
                    sel_files.add(file);
                }
            }
            handle_sent_file();
            files.clear();
        }
    }

    /**
     * Opens the Camera activity for a result after checking camera permission (code 1), and closes
     * the chooser.
     */
    @Override
    public void MeychooseFile_camera_clicked() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion > Build.VERSION_CODES.LOLLIPOP_MR1 && !checkIfAlreadyhavePermission(1)) {
            requestForSpecificPermission(1);
        } else {
            Intent intent = new Intent(getBaseContext(), Camera.class);
            startActivityForResult(intent, REQUEST_CAMERA);
            meyChoosefile.close();
        }
    }

    /**
     * Opens Gallery for a result without a permission check here, and closes the chooser.
     */
    @Override
    public void MeychooseFile_gallery_clicked() {
        Intent intent = new Intent(getBaseContext(), Gallery.class);
        startActivityForResult(intent, SELECT_GALLERY);
        meyChoosefile.close();
    }

    @Override
    public void MeychooseFile_files_clicked() {
        Intent intent = new Intent(getBaseContext(), FileManager.class);
        startActivityForResult(intent, SELECT_FILE);
        meyChoosefile.close();
    }

    @Override
    public void MeychooseFile_send_clicked() {
        handle_sent_file();
    }

    /**
     * inJustDecodeBounds reads only the image header, without loading pixels. It returns
     * "width,height", and BitmapFactory reports -1 for both when the file cannot be decoded.
     */
    private String getIMGSize(Uri imageUri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(imageUri.getPath()).getAbsolutePath(), options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        return imageWidth + "," + imageHeight;
    }

    /**
     * Removes the new-messages marker. If chatting is allowed, each valid file in sel_files that
     * has not been sent gets a placeholder row (id 0, status 0, type 1, file state 1) and its own
     * UploadFileToServer. Afterwards sel_files is cleared and the gallery selection is reset.
     */
    private void handle_sent_file() {
        clearNewPmCount(0);
        if (Fnc.isChatStatus(project_status)) {
            for (int i = 0; i < sel_files.size(); i++) {
                File file = sel_files.get(i);
                if (file.isFile() && Fnc.isValidEXT(file.getName())) {
                    FileList filee = new FileList();
                    filee.setFile(file);

                    // only files not already sent are uploaded
                    int file_i = inserted_files.indexOf(file);
                    // Recording the file in inserted_files before uploading blocks a duplicate
                    // upload if it is selected again.
                    if (file_i == -1) {
                        selfile.add(filee);
                        inserted_files.add(file);
                        final Chat temp_msg = new Chat();
                        temp_msg.setMsg(sel_files.get(i).getName());
                        temp_msg.setFile_name("در حال ارسال...");
                        temp_msg.setFile_size(Fnc.format_size((int) sel_files.get(i).length()));
                        temp_msg.setFile_status(1);
                        temp_msg.setId(0);
                        // Image placeholders preview the local file, at its measured size scaled
                        // by the same 60% width or 40% height caps used for received images.
                        if (file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(".") + 1).toLowerCase().equals("jpg") ||
                                file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(".") + 1).toLowerCase().equals("jpeg") ||
                                file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(".") + 1).toLowerCase().equals("png")) {
                            temp_msg.setPic(file.getAbsolutePath());
                            int pic_width = 0, pic_height = 0;
                            pic_width = Integer.parseInt(getIMGSize(Uri.parse(file.getAbsolutePath())).split(",")[0]);
                            pic_height = Integer.parseInt(getIMGSize(Uri.parse(file.getAbsolutePath())).split(",")[1]);
                            if (pic_width > pic_height) {
                                int new_img_width = scr_width * 60 / 100;
                                if (pic_width > new_img_width) {
                                    pic_height = (pic_height * new_img_width) / pic_width;
                                    pic_width = new_img_width;
                                }
                            } else {
                                int new_img_height = scr_height * 40 / 100;
                                if (pic_height > new_img_height) {
                                    pic_width = (pic_width * new_img_height) / pic_height;
                                    pic_height = new_img_height;
                                }
                            }
                            temp_msg.setPic_width(pic_width);
                            temp_msg.setPic_height(pic_height);
                            Log.e("dest scr", scr_width + "x" + scr_height);
                            Log.e("dest img", pic_width + "x" + pic_height);
                        } else {
                            temp_msg.setPic("");
                            temp_msg.setPic_width(0);
                            temp_msg.setPic_height(0);
                        }
                        temp_msg.setIs_emp_msg(1);
                        temp_msg.setAddate(System.currentTimeMillis());
                        temp_msg.setAgotime("همین الان");
                        temp_msg.setStatus(0);
                        temp_msg.setType(1);
                        chatList.add(temp_msg);
                        if (chat_adapter == null) {
                            chat_adapter = new Chat_Adapter(getBaseContext(), chatList, false, Chats.this, user);
                            rv.setAdapter(chat_adapter);
                        }
                        chat_adapter.notifyDataSetChanged();
                        rv.scrollToPosition(chat_adapter.getItemCount() - 1);
                        et_msg.setText("");

                        user = sh.getString("user", "");
                        pass = sh.getString("pass", "");
                        UploadFileToServer uploadFile = new UploadFileToServer("https://chat-service.example/mobile/send_mey_chat_file&u=" + URLEncoder.encode(user) + "&p=" + URLEncoder.encode(pass) + "&pid=" + pid + "&validate=" + validate, file, temp_msg);
                        uploadFile.execute();
                        // Registered after execute so a tap on this row can find and cancel the
                        // upload.
                        up_req.put(temp_msg, uploadFile);
                        noitem.setVisibility(View.GONE);
                    }
                }
            }
            sel_files.clear();
            // The adapter is detached, its selection is cleared, and it is reattached. The add
            // button is then hidden and the chooser closed, so the next opening starts with
            // nothing selected.
            if (gallery_adapter != null) {
                meyChoosefile.setGalleryAdapter(null);
                gallery_adapter.notifyDataSetChanged();
                gallery_adapter.unSelectAll();
                meyChoosefile.setGalleryAdapter(gallery_adapter);
                meyChoosefile.showaddbtn(false);
                meyChoosefile.close();
            }
        } else {
            Toast.makeText(c, "امکان ارسال پیام جدید وجود ندارد", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The snackbar's retry repeats the message fetch, which first hides the snackbar.
     */
    @Override
    public void Snackbar_onRetryClicked() {
        get_chat_msgs();
    }

    /**
     * Uploads one file as a multipart POST and ties its progress and result to one placeholder
     * row. Progress updates and the result touch that row and redraw the adapter.
     */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
        String url;
        Chat msg;
        File file;
        long totalSize = 0;
        HttpClient httpclient;
        HttpPost httppost;

        UploadFileToServer(String nurl, File nfile, Chat nmsg) {
            url = nurl;
            file = nfile;
            msg = nmsg;
        }

        @Override
        protected void onPreExecute() {
            msg.setFile_progress(0);
            chat_adapter.notifyDataSetChanged();
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            msg.setFile_progress(progress[0]);
            chat_adapter.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(Void... params) {
            httpclient = new DefaultHttpClient();
            httppost = new HttpPost(url);
            String responseString = null;

            // A task cancelled before its background work begins aborts the request and returns
            // null.
            if (isCancelled()) {
                httppost.abort();
            } else {
                try {
                    AndroidMultiPartEntity entity = new AndroidMultiPartEntity(new AndroidMultiPartEntity.ProgressListener() {

                        @Override
                        public void transferred(long num) {
                            // Converts bytes written into a percentage of totalSize; for example,
                            // 400000 of 800000 bytes publishes 50.
                            publishProgress((int) ((num / (float) totalSize) * 100));
                        }
                    });

                    if (file != null) {
                        entity.addPart("file", new FileBody(file));
                    }

                    Charset chars = Charset.forName("UTF-8");
                    // totalSize is read after the file part is added and before the request is
                    // sent, so progress percentages are relative to the full body.
                    totalSize = entity.getContentLength();
                    httppost.setEntity(entity);

                    // Making server call
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity r_entity = response.getEntity();

                    int statusCode = response.getStatusLine().getStatusCode();
                    // A 200 response returns the body. Any other code, or a protocol or IO
                    // exception, returns descriptive text instead, which onPostExecute shows in an
                    // error dialog.
                    if (statusCode == 200) {
                        // server response
                        responseString = EntityUtils.toString(r_entity);
                    } else {
                        responseString = "Error occurred! Http Status Code: "
                                + statusCode;
                    }

                } catch (ClientProtocolException e) {
                    responseString = e.toString();
                } catch (IOException e) {
                    responseString = e.toString();
                }
            }
            return responseString;
        }

        /**
         * Aborts the in-flight request and shuts down the client's connections. onMFPClicked calls
         * it together with cancel(true).
         */
        public void taskCancel() {
            if (httppost != null) {
                httppost.abort();
                httppost = null;
            }
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }

            httpclient = null;
        }

        @Override
        protected void onCancelled() {
            Toast.makeText(getApplicationContext(), "asynctack cancelled.....", Toast.LENGTH_SHORT).show();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                // A reply of the form sent,<name> means success. The local file is copied into the
                // project folder under the server's name with slashes removed, for example
                // sent,/a1.jpg gives a1.jpg. Later lookups by file name then find it locally, and
                // a fetch replaces the placeholder.
                if (result.startsWith("sent,")) {
                    String path = Environment.getExternalStorageDirectory() + File.separator + "Veldaria" + File.separator + pid + File.separator;
                    String destName = result.split(",")[1].replace("/", "");
                    copyFile(file.getAbsolutePath(), path, destName);
                    msg.setFile_name(destName);
                    msg.setFile_status(2);
                    chat_adapter.notifyDataSetChanged();
                    get_chat_msgs();
                } else {
                    new Error_Dialog()._show(c, "نتیجه", result);
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Copies inputPath to outputPath plus the given name in 1 KB chunks, creating the directory if
     * needed. Errors are only logged, so a failed copy leaves the row marked sent without a local
     * file.
     */
    private void copyFile(String inputPath, String outputPath, String oldname) {

        InputStream in = null;
        OutputStream out = null;

        try {

            //create output directory if it doesn't exist
            File dir = new File(outputPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            in = new FileInputStream(inputPath);
            out = new FileOutputStream(outputPath + oldname);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();

            // write the output file (You have now copied the file)
            out.flush();
            out.close();
            out = null;

        } catch (FileNotFoundException fnfe1) {
            Log.e("tag", fnfe1.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }

    /**
     * A folder opens Gallery at that directory, without waiting for a result. A file opens in a
     * viewer through the FileProvider, the same way downloaded chat files are opened.
     */
    @Override
    public void LastGalleryItems_onClicked(boolean isFolder, File file, int position) {
        if (isFolder) {
            Intent intent = new Intent(getBaseContext(), Gallery.class);
            intent.putExtra("dir", "/" + file.getName());
            startActivity(intent);
        } else {
            //open this file
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String type = Fnc.getMimeType(file.getAbsolutePath().toString());
            Uri uri;
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(this, "com.veldaria.android.provider", file);
            intent.setDataAndType(uri, type);

            try {
                c.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(c, "برنامه ای برای اجرای این فایل یافت نشد", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Removes the file first and re-adds it only if checked, so it appears at most once in
     * sel_files. The chooser's add button is shown while anything is selected.
     */
    @Override
    public void LastGalleryItems_onChecked(boolean is_checked, int position, File file) {
        if (sel_files.indexOf(file) != -1) {
            sel_files.remove(sel_files.indexOf(file));
        }
        if (is_checked) {
            sel_files.add(file);
        }
        if (sel_files.size() > 0) {
            meyChoosefile.showaddbtn(true);
        } else {
            meyChoosefile.showaddbtn(false);
        }
    }
}
