/*
 * Hosts the chat screen for a single project. Loading happens in two steps: the project's status
 * is fetched first, and only then are messages requested through ChatsPresenter. Newer messages
 * are pulled after lastmsgid, and older pages before firstitem_id when the list is scrolled to its
 * top. Every row lives in chatList, which is shared with Chat_Adapter, so each change to it is
 * followed by a notify call. Text is sent through the presenter. Files are uploaded by the
 * UploadFileToServer task and downloaded with FileDownloader into a per-project folder on external
 * storage. Storage, camera and audio actions are gated by runtime permission requests whose result
 * re-enters the action, and a Handler refreshes the relative time labels once a minute.
 */
package com.veldaria.android.activity.chats;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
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
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.veldaria.android.R;
import com.veldaria.android.activity.Camera;
import com.veldaria.android.activity.FileManager;
import com.veldaria.android.activity.Gallery;
import com.veldaria.android.activity.MeyChooseFile;
import com.veldaria.android.activity.Seen;
import com.veldaria.android.activity.Snackbar;
import com.veldaria.android.adapter.Chat_Adapter;
import com.veldaria.android.adapter.LastGalleryItems_Adapter;
import com.veldaria.android.app.AndroidMultiPartEntity;
import com.veldaria.android.app.App;
import com.veldaria.android.app.Fnc;
import com.veldaria.android.app.MeyFont;
import com.veldaria.android.dialog.Confirm_Dialog;
import com.veldaria.android.dialog.Error_Dialog;
import com.veldaria.android.unit.Chat;
import com.veldaria.android.unit.FileList;
import com.veldaria.android.unit.ProjectDetail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

/**
 * Implements the callbacks of the row adapter, the presenter view, the attach chooser, the gallery
 * strip and the retry snackbar, so all of their events come back to this activity's methods.
 */
public class Chats extends AppCompatActivity
        implements
        Chat_Adapter.HeaderAdapterListener,
        ChatsInteractor.View,
        MeyChooseFile.choosefileListener,
        LastGalleryItems_Adapter.Gallery_AdapterListener,
        Snackbar.OnRetryListener {
    /**
     * Set true in onResume and false in onPause, so other code can tell whether this screen is in
     * the foreground.
     */
    public static Boolean ChatsActivityVisible = false;
    /**
     * Static copy of the current project id, assigned in onCreate after pid is read from the
     * intent.
     */
    public static int PIDD = 0;
    /**
     * Request codes given to startActivityForResult. onActivityResult handles every code other
     * than 202 the same way, so these three values are not told apart there.
     */
    final private static int REQUEST_CAMERA = 101;
    final private static int SELECT_FILE = 100;
    final private static int SELECT_GALLERY = 102;
    /**
     * True while a synthetic row with id -1 (the "new messages" marker) is in chatList. It is
     * reset by clearNewPmCount.
     */
    Boolean unread_msg_count_block_created = false;
    /**
     * Stays true until the first setChatMessages finishes. It keeps that first load from
     * auto-scrolling past the unread marker.
     */
    Boolean is_first_load = true;
    /**
     * Path of the voice recording. It is rebuilt in record_voice, send_recorded_voice and
     * cancel_record_voice as the same temp file inside the project folder.
     */
    String recorded_outputFile;
    String token, user;
    /**
     * MD5 value built in onCreate from the user name and the project id. It is sent with every
     * presenter request and with each upload URL.
     */
    String validate;
    /**
     * Collects one FileList for each file handed to an upload in handle_sent_file.
     */
    ArrayList<FileList> selfile;
    /**
     * Queue of files waiting to be sent. Gallery checks, picker results and a finished recording
     * add to it, and handle_sent_file empties it.
     */
    ArrayList<File> sel_files;
    /**
     * Files already uploaded from this screen. handle_sent_file skips any file found here, and
     * indexOf compares File objects by path.
     */
    ArrayList<File> inserted_files;
    /**
     * Screen size in pixels, filled at the end of onCreate. It caps image previews at 60% of the
     * width or 40% of the height.
     */
    int scr_width, scr_height;
    /**
     * SDK level. Runtime permission checks only run when it is above LOLLIPOP_MR1 (API 22).
     */
    int MyVersion;
    LastGalleryItems_Adapter gallery_adapter;
    Confirm_Dialog confirm_dialog;
    EditText et_msg;
    ImageButton btn_send, btn_attach, btn_rec_sound, btn_cancel_record, btn_send_rec_sound;
    RecyclerView.LayoutManager mLayoutManager;
    Chat_Adapter chat_adapter;
    ImageView img_back, iv_recording;
    RelativeLayout rl_noitem;
    TextView tv_title, tv_noitem, tv_chatclosed, tv_unread_msg_count;
    /**
     * pid is the project id from the intent. cid stays 0 here and is passed to sendChatMessage.
     * firstitem_id is the smallest loaded message id, set to -1 once no older page remains.
     * lastmsgid is the largest loaded id and acts as the cursor for the next request for newer
     * messages.
     */
    int pid, cid, firstitem_id, lastmsgid;
    RelativeLayout bot_bar, rv_snackbar;
    /**
     * Kept current by the scroll listener. While true, new loads scroll to the bottom instead of
     * counting toward the unread badge.
     */
    boolean isLasItemVisible = true;
    /**
     * Vertical scroll accumulated since the last jump to the bottom. A value of 0 lets the layout
     * listener treat the list as pinned to the newest message.
     */
    int rv_Yscroll;
    Context c;
    ArrayList<Seen> seenList;
    RelativeLayout rv_go2newmsg;
    /**
     * Passed to LoadChatMessages on each request. No code in this class changes it from 0.
     */
    int last_typ_readed_msg_id = 0;

    /**
     * unread_msg_count feeds the badge over the jump button and counts messages that arrived while
     * the bottom was out of view. unread_msg_count_in_block is the number written into the id -1
     * marker row.
     */
    int unread_msg_count, unread_msg_count_in_block;

    /**
     * Period in milliseconds of myRunnable, which refreshes the relative times: 60000 means once a
     * minute.
     */
    int delay = 60000;

    Handler handler;

    FragmentTransaction ft;

    /**
     * Empty until setProject maps the server status. get_chat_msgs reads this emptiness to decide
     * whether the project must be loaded before any messages.
     */
    String project_status = "";

    /**
     * dl_req maps a row to its download id. up_req maps a row to its running upload, which
     * onMFPClicked looks up to cancel the upload on a tap.
     */
    Map<Chat, Integer> dl_req;
    Map<Chat, UploadFileToServer> up_req;

    /**
     * Row taps waiting for the storage permission, keyed by adapter position. They are replayed
     * through onMFPClicked once the permission is granted.
     */
    Map<Integer, Chat> clicked_req;

    Boolean newmsgblock = false;

    MeyChooseFile meyChoosefile;
    RecyclerView rv;
    /**
     * The single list backing Chat_Adapter. The adapter is built around this same list, so it is
     * mutated in place rather than replaced.
     */
    ArrayList<Chat> chatList = new ArrayList<Chat>();

    /**
     * Set before an older page is requested and cleared only in setPrevChatMessages, so repeated
     * scroll events at the top do not send duplicate requests.
     */
    boolean isloadingPrev;
    ChatsPresenter presenter;
    ProgressBar firstloading, loading;
    FileDownloadListener queueTarget;

    /**
     * Start time of the current voice recording.
     */
    long starttime = 0;
    /**
     * rec_sound_bar replaces bot_bar while a recording runs. Its visibility is what
     * handle_back_btn checks.
     */
    RelativeLayout rec_sound_bar, rv_root, rv_container;
    TextView tv_rec_sound_time;

    /**
     * Non-null only while a recording is running. onDestroy uses this to decide whether a
     * recording must be torn down.
     */
    MediaRecorder myAudioRecorder;
    Timer timer;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Builds the views and the listeners and reads pid from the intent, then starts the first
        // load through get_chat_msgs and schedules the periodic time refresh.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        c = this;
        selfile = new ArrayList<>();
        dl_req = new HashMap<>();
        up_req = new HashMap<>();
        clicked_req = new HashMap<>();
        sel_files = new ArrayList<File>();
        inserted_files = new ArrayList<File>();
        pid = 0;
        cid = 0;
        firstitem_id = 0;
        lastmsgid = 0;
        rv_Yscroll = 0;

        MyVersion = Build.VERSION.SDK_INT;

        user = App.session.getUser().getUserName();
        token = App.session.getToken();

        presenter = new ChatsPresenter(this);

        // FileDownloader is set up before any message rows are built, because building them
        // queries download status through getImpl.
        FileDownloader.setup(c);

        rv_snackbar = (RelativeLayout) findViewById(R.id.rv_snackbar);
        // Puts the retry Snackbar fragment into rv_snackbar. That container is then shown or
        // hidden by the load callbacks, and a retry tap lands in Snackbar_onRetryClicked.
        ft = getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        ft.replace(R.id.rv_snackbar, new Snackbar());
        ft.addToBackStack(null);
        ft.commit();

        tv_title = (TextView) findViewById(R.id.tv_title);
        img_back = (ImageView) findViewById(R.id.img_back);
        iv_recording = (ImageView) findViewById(R.id.iv_recording);
        Animation an = AnimationUtils.loadAnimation(this, R.anim.tween);
        iv_recording.startAnimation(an);
        firstloading = (ProgressBar) findViewById(R.id.firstloading);
        loading = (ProgressBar) findViewById(R.id.loading);
        rl_noitem = (RelativeLayout) findViewById(R.id.noitem);
        tv_noitem = (TextView) findViewById(R.id.tv_noitem);
        tv_noitem.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tv_noitem.setTextSize(12);
        tv_noitem.setText("برای شروع گفتگو پیام ارسال کنید");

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
        meyChoosefile.setListener(this);

        MeyFont.set(c, tv_title, "sans", 1);
        MeyFont.set(c, tv_noitem, "sans", 0);
        MeyFont.set(c, et_msg, "sans", 0);
        MeyFont.set(c, tv_chatclosed, "sans", 0);
        MeyFont.set(c, tv_rec_sound_time, "sans", 0);


        rv = (RecyclerView) findViewById(R.id.recycler_view);
        ((SimpleItemAnimator) rv.getItemAnimator()).setSupportsChangeAnimations(false);
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(mLayoutManager);

        // A missing extra gives 0. That case shows a toast, asks Fnc to refresh the main screen
        // and finishes this activity.
        pid = getIntent().getIntExtra("project_id", 0);
        if (pid == 0) {
            Toast.makeText(c, "اطلاعات پروژه نامعتبر است", Toast.LENGTH_SHORT).show();
            Fnc.refresh("Main");
            finish();
        }
        PIDD = pid;
        // The validate value depends on both the user and the project, so it is computed only
        // after pid is known.
        validate = Fnc.md5("VALIDATE_SALT_PREFIX" + user + "VALIDATE_SALT_INFIX" + pid);
        // Without a user name there is no session, so the login is cleared and the user is sent to
        // the signup screen.
        if (user != null) {
            get_chat_msgs();
        } else {
            finish();
            Toast.makeText(c, "لطفا مجددا وارد شوید", Toast.LENGTH_LONG).show();
            Fnc.clear_login();
            Fnc.go2(c, "Signup");
        }

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handle_back_btn();

            }
        });

        rv_go2newmsg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Jumps to the newest row and resets rv_Yscroll, so the layout listener treats the
                // list as pinned to the bottom again.
                rv.scrollToPosition(chat_adapter.getItemCount() - 1);
                rv_Yscroll = 0;
            }
        });

        btn_attach.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showaddbox();
            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is rejected with a toast before any placeholder row is created.
                if (et_msg.getText().length() > 0)
                    send_msg(et_msg.getText().toString());
                else
                    Toast.makeText(c, "متن پیام کوتاه است", Toast.LENGTH_SHORT).show();
            }
        });

        btn_rec_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                record_voice();

            }
        });

        btn_cancel_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel_record_voice();

            }
        });
        btn_send_rec_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send_recorded_voice();
            }
        });

        if (rv.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rv.getLayoutManager();
            // Tracks the scroll offset, shows the jump button when scrolling up, asks for older
            // messages at the top and clears the unread badge at the bottom.
            rv.setOnScrollListener(new RecyclerView.OnScrollListener() {
                int firstVisibleItem, lastVisibleItem, totalItemCount, lastVisible;

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    rv_Yscroll += dy;
                    firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    lastVisible = linearLayoutManager.findLastVisibleItemPosition();
                    // A negative dy means the user moved toward older messages, so the
                    // jump-to-newest button appears.
                    if (dy < 0) {
                        rv_go2newmsg.setVisibility(View.VISIBLE);
                    }
                    // Once the first row is fully visible, the previous page is requested.
                    // isloadingPrev blocks further requests until setPrevChatMessages clears it.
                    if ((linearLayoutManager.findFirstCompletelyVisibleItemPosition()) == 0) {
                        Log.e("SCROLLING-----", "----------------------TOP------------------");
                        if (!isloadingPrev) {
                            isloadingPrev = true;
                            get_prev_chat_msgs();
                        }
                    }
                    // The end counts as reached when the last visible position is at least count
                    // minus one. For example, with 30 rows and position 29 visible, the badge is
                    // hidden and its counter reset.
                    boolean endHasBeenReached = lastVisible >= totalItemCount - 1;

                    if (totalItemCount > 0 && endHasBeenReached) {
                        isLasItemVisible = true;
                        rv_go2newmsg.setVisibility(View.GONE);
                        tv_unread_msg_count.setText("...");
                        tv_unread_msg_count.setVisibility(View.GONE);
                        unread_msg_count = 0;
                    } else isLasItemVisible = false;
                }
            });
        }

        if (Build.VERSION.SDK_INT >= 11) {

            // The layout listener is attached only if chatList already has rows at this point in
            // onCreate.
            if (chatList.size() > 0) {

                rv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // A shrinking bottom edge (for example, the keyboard opening) while the
                        // list is pinned at the bottom triggers a scroll to the last row after 100
                        // ms, so the newest message stays visible.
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
        }

        handler = new Handler();
            // Schedules the first time refresh. myRunnable then reposts itself every delay
            // milliseconds until onDestroy removes it.
            handler.postDelayed(myRunnable, delay);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        scr_height = displayMetrics.heightPixels;
        scr_width = displayMetrics.widthPixels;
    }

    @Override
    public void onBackPressed() {
        handle_back_btn();
    }

    /**
     * Back is handled in priority order: first close the open attach chooser, then ask before
     * discarding a running recording, and only otherwise finish.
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
    ////// audio record

    private void send_recorded_voice() {
        // Assumes a running recording, since timer and myAudioRecorder come from record_voice. It
        // stops both, queues the temp file if its extension is accepted, and removes the file from
        // inserted_files so the reused path is not skipped as already sent. It then uploads
        // through handle_sent_file.
        Fnc.alpha(false, rec_sound_bar);
        bot_bar.setVisibility(View.VISIBLE);
        timer.cancel();
        myAudioRecorder.stop();
        myAudioRecorder.release();
        myAudioRecorder = null;
        recorded_outputFile = new File(Environment.getExternalStorageDirectory() + "/Veldaria/" + pid) + "/rec_temp.mp3";
        File file = new File(recorded_outputFile);
        if (file.isFile()) {
            if (Fnc.isValidEXT(file.getName())) {
                sel_files.add(file);
            }
        }
        int f_p = inserted_files.indexOf(file);
        if (f_p != -1) inserted_files.remove(f_p);
        handle_sent_file();
    }

    /**
     * Same teardown as sending, but the temp file is deleted instead of being queued.
     */
    private void cancel_record_voice() {
        Fnc.alpha(false, rec_sound_bar);
        bot_bar.setVisibility(View.VISIBLE);
        timer.cancel();
        myAudioRecorder.stop();
        myAudioRecorder.release();
        myAudioRecorder = null;
        recorded_outputFile = new File(Environment.getExternalStorageDirectory() + "/Veldaria/" + pid) + "/rec_temp.mp3";
        new File(recorded_outputFile).delete();
    }

    /**
     * Above API 22, three grants must all be present: index 0 (which falls to the write-storage
     * check), storage, and audio. Request code 3 asks for audio, write and read, and
     * onRequestPermissionsResult calls back here when all three are granted.
     */
    private void record_voice() {
        if ((MyVersion > Build.VERSION_CODES.LOLLIPOP_MR1) && !(checkIfAlreadyhavePermission(0) && checkIfAlreadyhavePermission(2) && checkIfAlreadyhavePermission(3))) {

            requestForSpecificPermission(3);
        } else {
            timer = new Timer();
            // mkdir creates one level only, so the base folder is created before the per-project
            // folder inside it.
            File direct = new File(Environment.getExternalStorageDirectory() + "/Veldaria/");

            if (!direct.exists()) {
                try {

                    direct.mkdir();


                } catch (SecurityException e) {
                    Toast.makeText(c, "خطا در ساخت فلدر تایپسرا در حافظه دستگاه", Toast.LENGTH_SHORT).show();
                }
            }
            File file_folder = new File(Environment.getExternalStorageDirectory() + "/Veldaria/" + pid);

            if (!file_folder.exists()) {
                try {
                    file_folder.mkdir();
                } catch (SecurityException e) {
                    Toast.makeText(c, "خطا در ساخت فلدر تایپسرا در حافظه دستگاه", Toast.LENGTH_SHORT).show();
                }
            }

            // Each project records to a single fixed temp file, so a new recording overwrites the
            // previous one.
            recorded_outputFile = file_folder + "/rec_temp.mp3";

            myAudioRecorder = new MediaRecorder();
            myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            myAudioRecorder.setOutputFile(recorded_outputFile);

            try {
                myAudioRecorder.prepare();
                myAudioRecorder.start();
                Fnc.alpha(true, rec_sound_bar);
                bot_bar.setVisibility(View.INVISIBLE);
                starttime = System.currentTimeMillis();
                // The timer fires every 500 ms starting immediately. secondTask turns the time
                // elapsed since starttime into the label text.
                timer.schedule(new secondTask(), 0, 500);
            } catch (IllegalStateException e1) {
                Toast.makeText(c, "خطای شماره 1 در ضبط صدا پیش آمده است", Toast.LENGTH_SHORT).show();
                Log.e("err1", "err hereeeeeee");
            } catch (IOException e2) {
                Toast.makeText(c, "خطای شماره 2 در ضبط صدا پیش آمده است", Toast.LENGTH_SHORT).show();
                Log.e("err1", e2.getMessage() + "err hereeeeeee2");
            }
        }
    }
    /////// end audio record


    /////// new messages
    private void updateNewPmCount(int new_msgs) {
        if (chatList.size() > 0) {
            Chat chat;
            for (int i = 0; i < chatList.size(); i++) {
                chat = chatList.get(i);
                if (chat.getId() == -1) {
                    chat.setMsg(Fnc._faNum(new_msgs + "") + " پیام جدید");
                }
            }
            chat_adapter.notifyDataSetChanged();
        }
    }

    /**
     * With state 0, marker rows are removed. With any other value, only markers whose addate is
     * older than the computed cutoff are removed. Either way, the block counter and the created
     * flag are reset, but only when chatList is not empty.
     */
    private void clearNewPmCount(int state) {

        if (chatList.size() > 0) {
            Chat chat;
            for (int i = 0; i < chatList.size(); i++) {
                chat = chatList.get(i);
                if (state == 0) {
                    if (chat.getId() == -1) chatList.remove(chat);
                } else {
                    state *= 1000;
                    if (chat.getId() == -1 && chat.getAddate() < ((Fnc.time()) - state))
                        chatList.remove(chat);
                }
            }
            chat_adapter.notifyDataSetChanged();
            unread_msg_count_in_block = 0;
            unread_msg_count_block_created = false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String namee = intent.getStringExtra("namee");
        int pp_id = intent.getIntExtra("project_id", 0);
        if (namee != null) {
            if (namee.equals("chatSeen")) {
                Bundle args = intent.getBundleExtra("BUNDLE");
                if (args != null) {
                    seenList = (ArrayList<Seen>) args.getSerializable("ARRAYLIST");
                    update_seen();
                } else Toast.makeText(c, "bundle was null ", Toast.LENGTH_SHORT).show();
            } else if (namee.equals("chatNotification")) {
                if (pp_id == pid) {
                    get_chat_msgs();
                } else {
                    finish();
                    Intent i = new Intent(c, Chats.class);
                    i.putExtra("project_id", pp_id);
                    c.startActivity(i);
                }

            }
        } else Toast.makeText(c, "intent.getAction() was null ", Toast.LENGTH_SHORT).show();
    }

    /**
     * Cancels the notification whose id equals the given project id.
     */
    public void clearNotification(int pp_id) {
        (((NotificationManager) c.getSystemService(NOTIFICATION_SERVICE))).cancel(pp_id);
    }

    /**
     * Sets status 1 on every row whose id matches an entry in seenList. Matching goes through
     * contains, so it depends on how Seen compares instances.
     */
    private void update_seen() {

        if (chatList.size() > 0 && seenList.size() > 0) {
            Chat chat;
            for (int i = 0; i < chatList.size(); i++) {
                chat = chatList.get(i);
                int temp_id = chat.getId();
                Seen seen = new Seen();
                seen.setId(temp_id);
                if (seenList.contains(seen)) {
                    chat.setStatus(1);
                }
            }
            chat_adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setProject(ProjectDetail projectDetails) {
        // check project status
        Fnc fnc = new Fnc();
        project_status = fnc.p_id2status(projectDetails.getStatus() + "");
        if (!fnc.isChatStatus(project_status)) {
            Fnc.alpha(true, tv_chatclosed);
            tv_chatclosed.setText("امکان ارسال پیام جدید وجود ندارد");
            et_msg.setEnabled(false);
        }
        get_chat_msgs();
    }

    @Override
    public void on_TokenInvalid() {
        Toast.makeText(c, "اطلاعات پروژه نامعتبر است", Toast.LENGTH_SHORT).show();
        Fnc.refresh("Main");
        finish();
    }

    @Override
    public void onLoadProject_NoItem() {
        Toast.makeText(c, "اطلاعات پروژه نامعتبر است", Toast.LENGTH_SHORT).show();
        Fnc.refresh("Main");
        finish();
    }

    @Override
    public void onLoadProject_Failed() {
        Toast.makeText(c, "اطلاعات پروژه نامعتبر است", Toast.LENGTH_SHORT).show();
        Fnc.refresh("Main");
        finish();
    }

    /**
     * First step of loading: hides the empty view, shows the spinner and asks the presenter for
     * the project.
     */
    void get_project_status() {
        rl_noitem.setVisibility(View.GONE);
        firstloading.setVisibility(View.VISIBLE);
            presenter.LoadProject(pid);
    }

    @Override
    public void onLoadChatMessages_Failed() {
        firstloading.setVisibility(View.GONE);
        if (Fnc.isChatStatus(project_status)) {
            Fnc.alpha(false, tv_chatclosed);
            et_msg.setEnabled(true);
        }
        rv_snackbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadChatMessages_NoItem() {
        firstloading.setVisibility(View.GONE);
        if (Fnc.isChatStatus(project_status)) {
            Fnc.alpha(false, tv_chatclosed);
            et_msg.setEnabled(true);
        }
        rl_noitem.setVisibility(View.VISIBLE);
    }

    @Override
    public void setChatMessages(List<Chat> chatmsgs, int newmsg_count) {
        firstloading.setVisibility(View.GONE);
        if (Fnc.isChatStatus(project_status)) {
            Fnc.alpha(false, tv_chatclosed);
            et_msg.setEnabled(true);
        }
        unread_msg_count_in_block += newmsg_count;
        // Rows with id 0 are the local rows added by send_msg and handle_sent_file. They are
        // removed because the server batch carries the real rows, and i-- keeps the loop from
        // skipping the element that slides into the removed slot.
        if (chatList.size() > 0) {
            Chat item;
            for (int i = 0; i < chatList.size(); i++) {
                item = chatList.get(i);
                if (item.getId() == 0) {
                    chatList.remove(item);
                    i--;
                }
            }
            chat_adapter.notifyDataSetChanged();
        }
        // Index where the new rows start, used later for notifyItemRangeInserted.
        int firstAdded = chatList.size();
        // The marker row is created once per block with id -1 and is_emp_msg 2. Later batches only
        // rewrite its count through updateNewPmCount.
        if (unread_msg_count_in_block > 0) {
            if (!unread_msg_count_block_created) {

                Chat chat = new Chat();
                chat.setMsg(Fnc._faNum(unread_msg_count_in_block + "") + " پیام جدید");
                chat.setId(-1);
                chat.setIs_emp_msg(2);
                chat.setAddate(Fnc.time());
                chat.setAgotime("");
                chat.setStatus(1);
                chatList.add(chat);
                unread_msg_count_block_created = true;
            } else updateNewPmCount(unread_msg_count_in_block);
        }

        for (int i = 0; i < chatmsgs.size(); i++) {
            Chat chat = chatmsgs.get(i);
            // The server sends line breaks as <br>, which are turned into newlines for display.
            String msg = chat.getMsg().replace("<br>", "\n");
            int id = chat.getId();
            int is_emp_msg = chat.getIs_emp_msg();
            long addate = chat.getAddate();
            Fnc fnc = new Fnc();
            String time_since = fnc._diff(chat.getAddate() * 1000, System.currentTimeMillis());
            int status = chat.getStatus();
            int type = chat.getType();

            int file_size = chat.getReal_file_size() > 0 ? chat.getReal_file_size() : 0;
            // The file name is the last "/" segment of the message: ".../files/a.pdf" gives
            // "a.pdf". Plain text without a slash yields the whole text.
            String file_name = msg.split("/")[msg.split("/").length - 1];

            String fullFileName = Environment.getExternalStorageDirectory() + File.separator + "Veldaria" + File.separator + pid + File.separator + file_name;
            File locFile = new File(fullFileName);
            // A row counts as downloaded (file_status 2) if the file is already in the project
            // folder or if the downloader reports status -3 for this URL and path. Otherwise it is
            // 0.
            byte dlstatus = FileDownloader.getImpl().getStatus(msg, fullFileName);
            int file_status = 0;
            if (locFile.isFile() || dlstatus == -3) {
                file_status = 2;
            }
            String pic = "";
            int w, h;
            // Images are recognised by a jpg, jpeg or png extension after the last dot. They
            // preview from the local file when present, and otherwise from a thumbnail URL made by
            // replacing the extension, so ".../p.jpg" becomes ".../p_thumb.jpg".
            if (file_status == 2) {
                if (msg.substring(msg.lastIndexOf(".") + 1).toLowerCase().equals("jpg") || msg.substring(msg.lastIndexOf(".") + 1).toLowerCase().equals("jpeg") || msg.substring(msg.lastIndexOf(".") + 1).toLowerCase().equals("png")) {
                    pic = locFile.getAbsolutePath();
                }
            } else {
                if (msg.substring(msg.lastIndexOf(".") + 1).toLowerCase().equals("jpg") || msg.substring(msg.lastIndexOf(".") + 1).toLowerCase().equals("jpeg") || msg.substring(msg.lastIndexOf(".") + 1).toLowerCase().equals("png"))
                    pic = msg.replace(msg.substring(msg.lastIndexOf(".")).toLowerCase(), "_thumb.jpg");
            }
            // image_size must be two numbers of 2 to 4 digits joined by a comma. Anything else
            // gives a 0x0 preview.
            if (chat.getImage_size().matches("[0-9]{2,4},[0-9]{2,4}")) {
                w = Integer.parseInt(chat.getImage_size().split(",")[0]);
                h = Integer.parseInt(chat.getImage_size().split(",")[1]);
            } else w = h = 0;
            // A landscape image is capped at 60% of the screen width and a portrait one at 40% of
            // the screen height, keeping the aspect ratio. On a 1080x1920 screen, 2000x1000
            // becomes 648x324, and 900x1600 becomes 432x768.
            if (w > h) {
                int spc = scr_width * 60 / 100;
                if (w > spc) {
                    h = (h * spc) / w;
                    w = spc;
                }
            } else {
                int spc = scr_height * 40 / 100;
                if (h > spc) {
                    w = (w * spc) / h;
                    h = spc;
                }
            }
            Log.e("dest scr", scr_width + "x" + scr_height);
            Log.e("dest img", w + "x" + h);

            // Set from the first message of the first batch while it is still 0. Older pages lower
            // it later.
            if (firstitem_id == 0) firstitem_id = id;


            // Only ids above lastmsgid are appended, so reloading the same range adds no
            // duplicates. lastmsgid then advances to the newest id.
            if (id > lastmsgid) {
                lastmsgid = id;

                Chat cc = new Chat();
                cc.setMsg(msg);
                cc.setId(id);
                cc.setIs_emp_msg(is_emp_msg);
                cc.setAddate(addate);
                cc.setAgotime(time_since);
                cc.setStatus(status);
                cc.setType(type);
                cc.setFile_size(Fnc.format_size(file_size));
                cc.setFile_name(file_name);
                cc.setFile_status(file_status);
                cc.setPic(pic);
                cc.setPic_width(w);
                cc.setPic_height(h);
                chatList.add(cc);
            }
        }
        // The adapter is created lazily on the first data. After that, only the appended range is
        // announced.
        if (chat_adapter == null) {
            chat_adapter = new Chat_Adapter(getBaseContext(), chatList, false, this, user);
            rv.setAdapter(chat_adapter);
        } else {
            chat_adapter.notifyItemRangeInserted(
                    firstAdded,
                    chatList.size() - firstAdded);
            // While the bottom is out of view, the badge adds the full batch size to its count.
            if (!isLasItemVisible) {
                unread_msg_count += chatmsgs.size();
                tv_unread_msg_count.setText(unread_msg_count + "");
                tv_unread_msg_count.setVisibility(View.VISIBLE);
            }
            // The new-message sound plays only for batches after the adapter exists.
            Fnc.play_new_message_adding(c);
        }
        // With an unread block, the list scrolls only after the first load and only when it is at
        // the bottom, so the first load leaves the marker in view. Without one, it follows the
        // bottom when pinned there.
        if (unread_msg_count_in_block > 0) {
            if (isLasItemVisible && (!is_first_load))
                rv.scrollToPosition(chat_adapter.getItemCount() - 1);

        } else if (isLasItemVisible)
            rv.scrollToPosition(chat_adapter.getItemCount() - 1);
        // Messages were just shown, so the stored unread count for this project is reset.
        App.session.setProjectUnreadMessageCount(pid,0);
        is_first_load = false;

    }

    /**
     * Hides the snackbar. If the project status is still unknown, it loads the project first and
     * setProject calls back here. Otherwise it asks for messages newer than lastmsgid.
     */
    void get_chat_msgs() {
        rv_snackbar.setVisibility(View.GONE);
        String status = project_status;
        if (status == "") {
            get_project_status();
        } else {
            rl_noitem.setVisibility(View.GONE);
            presenter.LoadChatMessages(pid ,lastmsgid,last_typ_readed_msg_id, validate);
        }
    }

    @Override
    public void setPrevChatMessages(List<Chat> prevchatmsgs) {
        loading.setVisibility(View.GONE);
        for (int i = 0; i < prevchatmsgs.size(); i++) {
            Chat chat = prevchatmsgs.get(i);
            String msg = chat.getMsg().replace("<br>", "\n");
            int id = chat.getId();
            int is_emp_msg = chat.getIs_emp_msg();
            long addate = chat.getAddate();
            Fnc fnc = new Fnc();
            String time_since = fnc._diff(chat.getAddate() * 1000, System.currentTimeMillis());
            int status = chat.getStatus();
            int type = chat.getType();
            int file_size = chat.getReal_file_size() > 0 ? chat.getReal_file_size() : 0;
            String file_name = msg.split("/")[msg.split("/").length - 1];

            String fullFileName = Environment.getExternalStorageDirectory() + File.separator + "Veldaria" + File.separator + pid + File.separator + file_name;
            File locFile = new File(fullFileName);
            byte dlstatus = FileDownloader.getImpl().getStatus(msg, fullFileName);
            int file_status = 0;
            if (locFile.isFile() || dlstatus == -3){
                file_status = 2;
            }
            String pic = "";
            int w, h;
            if (file_status == 2) {
                if (msg.substring(msg.lastIndexOf(".") + 1).toLowerCase().equals("jpg") || msg.substring(msg.lastIndexOf(".") + 1).toLowerCase().equals("jpeg") || msg.substring(msg.lastIndexOf(".") + 1).toLowerCase().equals("png")) {
                    pic = locFile.getAbsolutePath();
                }
            } else {
                if (msg.substring(msg.lastIndexOf(".") + 1).toLowerCase().equals("jpg") || msg.substring(msg.lastIndexOf(".") + 1).toLowerCase().equals("jpeg") || msg.substring(msg.lastIndexOf(".") + 1).toLowerCase().equals("png"))
                    pic = msg.replace(msg.substring(msg.lastIndexOf(".")).toLowerCase(), "_thumb.jpg");
            }
            if (chat.getImage_size().matches("[0-9]{2,4},[0-9]{2,4}")) {
                w = Integer.parseInt(chat.getImage_size().split(",")[0]);
                h = Integer.parseInt(chat.getImage_size().split(",")[1]);
            } else w = h = 0;
            if (w > h) {
                int spc = scr_width * 60 / 100;
                if (w > spc) {
                    h = (h * spc) / w;
                    w = spc;
                }
            } else {
                int spc = scr_height * 40 / 100;
                if (h > spc) {
                    w = (w * spc) / h;
                    h = spc;
                }
            }

            Log.e("dest scr", scr_width + "x" + scr_height);
            Log.e("dest img", w + "x" + h);

            // firstitem_id follows the smallest id seen, and that id becomes the cursor for the
            // next older page.
            if (firstitem_id > id)
                firstitem_id = id;

            Chat cc = new Chat();
            cc.setMsg(msg);
            cc.setId(id);
            cc.setIs_emp_msg(is_emp_msg);
            cc.setAddate(addate);
            cc.setAgotime(time_since);
            cc.setStatus(status);
            cc.setType(type);
            cc.setFile_size(Fnc.format_size(file_size));
            cc.setFile_name(file_name);
            cc.setFile_status(file_status);
            cc.setPic(pic);
            cc.setPic_width(w);
            cc.setPic_height(h);
            chatList.add(0,cc);
        }
        if (chat_adapter == null) {
            chat_adapter = new Chat_Adapter(getBaseContext(), chatList,false, this, user);
            rv.setAdapter(chat_adapter);
        } else {
            chat_adapter.notifyItemRangeInserted(0,prevchatmsgs.size());
        }
        // A page of fewer than 20 rows means history is exhausted. For example, 12 rows sets
        // firstitem_id to -1, and get_prev_chat_msgs requests nothing after that.
        if (prevchatmsgs.size() < 20) firstitem_id = -1;
        isloadingPrev = false;
    }

    /**
     * Requests older messages only while firstitem_id is positive.
     */
    void get_prev_chat_msgs() {
        if (firstitem_id > 0) {
            loading.setVisibility(View.VISIBLE);
            rl_noitem.setVisibility(View.GONE);
            presenter.LoadPrevChatMessages(pid, firstitem_id, validate);
        }
    }

    @Override
    public void ChatMessage_Sent() {
        get_chat_msgs();
    }

    @Override
    public void onSendChatMessage_NoItem() {
        rl_noitem.setVisibility(View.VISIBLE);
    }

    /**
     * Drops the unread marker, then, if the project allows chatting, appends a placeholder row
     * with id 0 and status 2. It clears the input, scrolls to the end and sends the text through
     * the presenter.
     */
    void send_msg(String txt) {
        clearNewPmCount(0);
        String status = project_status;
        if (Fnc.isChatStatus(status)) {
            if (txt.length() > 0) {

                Chat cc = new Chat();
                cc.setMsg(txt);
                cc.setId(0);
                cc.setIs_emp_msg(1);
                cc.setAddate(Fnc.time());
                cc.setAgotime("همین الان");
                cc.setStatus(2);
                chatList.add(cc);
                if (chat_adapter == null) {
                    chat_adapter = new Chat_Adapter(getBaseContext(), chatList,false, this, user);
                    rv.setAdapter(chat_adapter);
                }
                chat_adapter.notifyDataSetChanged();
                et_msg.setText("");
                rv.scrollToPosition(chat_adapter.getItemCount() - 1);
                presenter.sendChatMessage(pid, validate, cid, txt);
            }
        } else
            Toast.makeText(c, "امکان ارسال پیام جدید وجود ندارد", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSendChatMessage_Failed() {
    }

    @Override
    public void onSendChatMessage_MessageEmpty() {

    }

    @Override
    public void onSendChatMessage_ValidateOrMessageEmpty() {

    }

    @Override
    public void onMessageRowClicked(int pos, Chat chat) {

    }

    @Override
    public void onMFPClicked(int pos, Chat chat) {
        if ((MyVersion > Build.VERSION_CODES.LOLLIPOP_MR1) && !checkIfAlreadyhavePermission(4)) {
            clicked_req.put(pos, chat);
            requestForSpecificPermission(4);
        } else {
            // Resolves the tapped item to the instance held in chatList, which is also the key
            // used in up_req.
            final Chat cht = chatList.get(chatList.indexOf(chat));
            if (up_req.get(cht) != null && (up_req.get(cht).getStatus() == AsyncTask.Status.PENDING || up_req.get(cht).getStatus() == AsyncTask.Status.RUNNING)) {
                up_req.get(cht).taskCancel();
                up_req.get(cht).cancel(true);
                chatList.remove(cht);
                chat_adapter.notifyDataSetChanged();
            } else {
                String path = Environment.getExternalStorageDirectory() + File.separator + "Veldaria" + File.separator + pid + File.separator + cht.getFile_name();
                String link = cht.getMsg();
                byte dlstatus = FileDownloader.getImpl().getStatus(link, path);
                File locFile = new File(path);
                if (locFile.isFile() || dlstatus == -3) {
                    cht.setFile_status(2);
                    chat_adapter.notifyDataSetChanged();

                    MimeTypeMap myMime = MimeTypeMap.getSingleton();
                    Intent newIntent = new Intent(Intent.ACTION_VIEW);
                    String mimeType = Fnc.getMimeType(locFile.getAbsolutePath());

                    newIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    newIntent.setDataAndType(FileProvider.getUriForFile(this, "com.veldaria.android.provider", locFile), mimeType);
                    try {
                        c.startActivity(newIntent);
                    } catch (android.content.ActivityNotFoundException e) {
                        Toast.makeText(c, "برنامه ای برای اجرای این فایل یافت نشد", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Download statuses 1, 6, 2 and 3 are treated as active, so a tap on such a
                    // row pauses the transfer rather than starting another one.
                    if (dlstatus == (byte) 1 || dlstatus == (byte) 6 || dlstatus == (byte) 2 || dlstatus == (byte) 3) {
                        FileDownloader.getImpl().pause(FileDownloadUtils.generateId(link, path));
                    }
                    cht.setFile_status(1);
                    chat_adapter.notifyDataSetChanged();
                    File direct = new File(Environment.getExternalStorageDirectory() + "/Veldaria/" + pid);
                    if (!direct.exists()) {
                        try {
                            direct.mkdir();
                        } catch (SecurityException e) {
                            Toast.makeText(c, "خطا در ساخت فلدر تایپسرا در حافظه دستگاه", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // A new download starts only when none was active, which makes a second tap
                    // act as pause.
                    if (!(dlstatus == (byte) 1 || dlstatus == (byte) 6 || dlstatus == (byte) 2 || dlstatus == (byte) 3)) {
                        int p_id = FileDownloader.getImpl().create(cht.getMsg())
                                .setTag(chat)
                                .setPath(path)
                                .setListener(new FileDownloadListener() {
                                    @Override
                                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                        // Progress percentage, guarded against a zero total: 250
                                        // of 1000 bytes gives 25.
                                        int p = totalBytes > 0 ? soFarBytes * 100 / totalBytes : 0;
                                        cht.setFile_progress(p);
                                        chat_adapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                        cht.setFile_progress(soFarBytes * 100 / totalBytes);
                                        chat_adapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    protected void completed(BaseDownloadTask task) {
                                        cht.setFile_status(2);
                                        // When the row had an image preview, the finished download
                                        // switches it to the full image at the message URL.
                                        if (cht.getPic() != "")
                                            cht.setPic(cht.getMsg());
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
                                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

                                    }

                                    @Override
                                    protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
                                    }

                                    @Override
                                    protected void blockComplete(BaseDownloadTask task) {
                                    }

                                    @Override
                                    protected void started(BaseDownloadTask task) {

                                    }
                                }).start();
                        // Keeps the download id for this row.
                        dl_req.put(cht, p_id);
                    }
                }
            }
        }
    }

    @Override
    public void onPicClicked(int pos, Chat chat) {
        if ((MyVersion > Build.VERSION_CODES.LOLLIPOP_MR1) && !checkIfAlreadyhavePermission(4)) {
            clicked_req.put(pos, chat);
            requestForSpecificPermission(4);
        } else {
            String path = Environment.getExternalStorageDirectory() + File.separator + "Veldaria" + File.separator + pid + File.separator + chat.getFile_name();
            String link = chat.getMsg();
            byte dlstatus = FileDownloader.getImpl().getStatus(link, path);
            File locFile = new File(path);
            if (locFile.isFile() || dlstatus == -3) {
                chat.setFile_status(2);
                chat_adapter.notifyDataSetChanged();
                MimeTypeMap myMime = MimeTypeMap.getSingleton();
                Intent newIntent = new Intent(Intent.ACTION_VIEW);
                String mimeType = Fnc.getMimeType(locFile.getAbsolutePath());
                newIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                newIntent.setDataAndType(FileProvider.getUriForFile(this, "com.veldaria.android.provider", locFile), mimeType);
                try {
                    c.startActivity(newIntent);
                } catch (android.content.ActivityNotFoundException e) {
                    Toast.makeText(c, "برنامه ای برای اجرای این فایل یافت نشد", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Recomputes the relative time label for every row. addate is multiplied by 1000 to compare
     * with currentTimeMillis.
     */
    public void refresh_times() {
        if (chatList.size() > 0) {
            Chat chat;
            for (int i = 0; i < chatList.size(); i++) {
                chat = chatList.get(i);
                long adate = chat.getAddate();
                Fnc fnc = new Fnc();
                chat.setAgotime(fnc._diff(adate * 1000, System.currentTimeMillis()));
            }
            chat_adapter.notifyDataSetChanged();
        }
    }

    /**
     * Refreshes the time labels and reschedules itself every delay milliseconds. onDestroy removes
     * the pending callback.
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

    @Override
    public void onResume() {
        super.onResume();
        ChatsActivityVisible = true;
        if (App.session.getProjectUnreadMessageCount(pid) > 0) {
            App.session.setProjectUnreadMessageCount(pid, 0);
            Intent intent = new Intent(getApplicationContext(), Chats.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("project_id", pid);
            intent.putExtra("namee", "chatNotification");
            c.startActivity(intent);
            clearNotification(pid);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(myRunnable);
        if (myAudioRecorder != null) cancel_record_voice();
        super.onDestroy();
    }

    /**
     * Returns the file paths of all images in external MediaStore, newest first by date added.
     */
    public static ArrayList<String> getAllShownImagesPath(Activity activity) {
        Uri uri;
        Cursor cursor;
        int column_index_data, column_index_folder_name;
        ArrayList<String> listOfAllImages = new ArrayList<String>();
        String absolutePathOfImage = null;
        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        String sort = MediaStore.MediaColumns.DATE_ADDED + " DESC";
        cursor = activity.getContentResolver().query(uri, projection, null, null, sort);
        column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        column_index_folder_name = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        while (cursor.moveToNext()) {
            absolutePathOfImage = cursor.getString(column_index_data);
            listOfAllImages.add(absolutePathOfImage);
        }
        return listOfAllImages;
    }

    ///////// gallery

    private void showaddbox() {

        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if ((MyVersion > Build.VERSION_CODES.LOLLIPOP_MR1) && !checkIfAlreadyhavePermission(2)) {

            requestForSpecificPermission(2);
        } else {
            File direct = new File(Environment.getExternalStorageDirectory() + "/Veldaria/");

            if (!direct.exists()) {
                try {
                    direct.mkdir();
                } catch (SecurityException e) {
                    Toast.makeText(c, "خطا در ساخت فلدر تایپسرا در حافظه دستگاه", Toast.LENGTH_SHORT).show();
                }
            }
            ArrayList<String> gallery_paths = getAllShownImagesPath(this);
            ArrayList<FileList> FL = new ArrayList<FileList>();
            for (int f = 0; f < gallery_paths.size(); f++) {
                File temppp = new File(gallery_paths.get(f));
                if (temppp.isFile()) {
                    if (Fnc.isValidEXT(temppp.getName())) {
                        FileList fl = new FileList();
                        fl.setFile(temppp);
                        FL.add(fl);
                    }
                }
            }
            gallery_adapter = new LastGalleryItems_Adapter(getApplicationContext(), FL, this);
            meyChoosefile.setGalleryAdapter(gallery_adapter);
            meyChoosefile.open();
        }
    }

    // 1 camera, 2 read and write storage, 3 record audio, anything else write storage
    private boolean checkIfAlreadyhavePermission(int n) {
        int camera_result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int store_result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int write_result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int record_result = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int result = write_result;
        switch (n) {
            case 1:
                result = camera_result;
                break;
            case 2:
                result = store_result;
                break;
            case 3:
                result = record_result;
                break;
        }
        if (n == 2)
            return (store_result == PackageManager.PERMISSION_GRANTED) && (write_result == PackageManager.PERMISSION_GRANTED);
        else return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The request code equals n, so onRequestPermissionsResult can resume the matching action.
     * Code 2 asks for write then read, code 3 for audio, write and read, and any other code for a
     * single permission.
     */
    private void requestForSpecificPermission(int n) {
        String permission = "";
        String[] audio_permissions = new String[3];
        String[] storage_permissions = new String[2];
        switch (n) {
            case 1: {
                permission = Manifest.permission.CAMERA;
                break;
            }
            case 2: {
                storage_permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                storage_permissions[1] = Manifest.permission.READ_EXTERNAL_STORAGE;
                break;
            }
            case 3: {
                audio_permissions[0] = Manifest.permission.RECORD_AUDIO;
                audio_permissions[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                audio_permissions[2] = Manifest.permission.READ_EXTERNAL_STORAGE;
                break;
            }
            case 4: {
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            }
            default: {
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            }
        }
        if (n == 2) ActivityCompat.requestPermissions(this, storage_permissions, n);
        else if (n == 3) ActivityCompat.requestPermissions(this, audio_permissions, n);
        else ActivityCompat.requestPermissions(this, new String[]{permission}, n);
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] a, int[] b) {
        switch (i) {
            case 1: { //CAMERA
                if (b.length > 0 && b[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent0 = new Intent(getBaseContext(), Camera.class);
                    startActivityForResult(intent0, REQUEST_CAMERA);
                    meyChoosefile.close();
                }
                break;
            }
            case 2: { //READ/WRITE STORAGE
                if (b.length > 0 && b[0] == PackageManager.PERMISSION_GRANTED && b[1] == PackageManager.PERMISSION_GRANTED) {
                    showaddbox();
                }
                break;
            }
            case 3: { //RECORD AUDIO
                if (b.length > 0 && b[0] == PackageManager.PERMISSION_GRANTED && b[1] == PackageManager.PERMISSION_GRANTED && b[2] == PackageManager.PERMISSION_GRANTED) {
                    record_voice();
                }
                break;
            }
            case 4: {
                if (b.length > 0 && b[0] == PackageManager.PERMISSION_GRANTED) {
                    for (Map.Entry<Integer, Chat> entry : clicked_req.entrySet()) {
                        Integer key = entry.getKey();
                        Chat value = entry.getValue();
                        onMFPClicked(key, value);
                    }
                    clicked_req.clear();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(i, a, b);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 202) {
            if (resultCode == RESULT_OK) {
                ArrayList<File> selected_files = (ArrayList<File>) data.getSerializableExtra("selectedfiles");
                for (int j = 0; j < selected_files.size(); j++) {
                    File temppp = selected_files.get(j);
                    if (temppp.isFile()) {
                        if (Fnc.isValidEXT(temppp.getName())) {
                            sel_files.add(temppp);
                        }
                    }
                }
                handle_sent_file();
                selected_files.clear();
            }
        }
    }

    @Override
    public void MeychooseFile_camera_clicked() {
        if ((MyVersion > Build.VERSION_CODES.LOLLIPOP_MR1) && !checkIfAlreadyhavePermission(1)) {
            requestForSpecificPermission(1);
        } else {
            Intent intent0 = new Intent(getBaseContext(), Camera.class);
            startActivityForResult(intent0, REQUEST_CAMERA);
            meyChoosefile.close();
        }
    }

    @Override
    public void MeychooseFile_gallery_clicked() {
        Intent intent1 = new Intent(getBaseContext(), Gallery.class);
        startActivityForResult(intent1, SELECT_GALLERY);
        meyChoosefile.close();
    }

    @Override
    public void MeychooseFile_files_clicked() {
        Intent intent2 = new Intent(getBaseContext(), FileManager.class);
        startActivityForResult(intent2, SELECT_FILE);
        meyChoosefile.close();
    }

    @Override
    public void MeychooseFile_send_clicked() {
        handle_sent_file();
    }

    /**
     * Decodes only the image bounds, so no pixel data is loaded, and returns the size as
     * "width,height".
     */
    private String getIMGSize(Uri uri) {
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(uri.getPath()).getAbsolutePath(), bmpFactoryOptions);
        int imageHeight = bmpFactoryOptions.outHeight;
        int imageWidth = bmpFactoryOptions.outWidth;
        return imageWidth + "," + imageHeight;
    }

    /**
     * Uploads every queued file that is new to this screen. Each gets a placeholder row with id 0,
     * status 0 and file_status 1, a capped preview size for images, and its own UploadFileToServer
     * stored in up_req. Afterwards the queue is emptied and the chooser selection is reset and
     * closed. A closed project only gets a toast.
     */
    private void handle_sent_file() {
        clearNewPmCount(0);
        String status = project_status;
        if (Fnc.isChatStatus(status)) {
            for (int n = 0; n < sel_files.size(); n++) {
                File file = sel_files.get(n);
                if (file.isFile()) {
                    if (Fnc.isValidEXT(file.getName())) {
                        FileList fl = new FileList();
                        fl.setFile(file);
                        int f_idx = inserted_files.indexOf(file);
                        if (f_idx == -1) {
                            selfile.add(fl);
                            inserted_files.add(file);
                            Chat cc = new Chat();
                            cc.setMsg(sel_files.get(n).getName());
                            cc.setFile_name("در حال ارسال...");
                            cc.setFile_size(Fnc.format_size((int) sel_files.get(n).length()));
                            cc.setFile_status(1);
                            cc.setId(0);
                            if (file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(".") + 1).toLowerCase().equals("jpg") || file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(".") + 1).toLowerCase().equals("jpeg") || file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(".") + 1).toLowerCase().equals("png")) {
                                cc.setPic(file.getAbsolutePath());
                                // The preview size is capped with the same 60%-of-width and
                                // 40%-of-height rule used for received images.
                                int w = Integer.parseInt(getIMGSize(Uri.parse(file.getAbsolutePath())).split(",")[0]);
                                int h = Integer.parseInt(getIMGSize(Uri.parse(file.getAbsolutePath())).split(",")[1]);
                                if (w > h) {
                                    int spc = scr_width * 60 / 100;
                                    if (w > spc) {
                                        h = (h * spc) / w;
                                        w = spc;
                                    }
                                } else {
                                    int spc = scr_height * 40 / 100;
                                    if (h > spc) {
                                        w = (w * spc) / h;
                                        h = spc;
                                    }
                                }
                                cc.setPic_width(w);
                                cc.setPic_height(h);
                                Log.e("dest scr", scr_width + "x" + scr_height);
                                Log.e("dest img", w + "x" + h);
                            } else {
                                cc.setPic("");
                                cc.setPic_width(0);
                                cc.setPic_height(0);
                            }
                            cc.setIs_emp_msg(1);
                            cc.setAddate(Fnc.time());
                            cc.setAgotime("همین الان");
                            cc.setStatus(0);
                            cc.setType(1);
                            chatList.add(cc);
                            if (chat_adapter == null) {
                                chat_adapter = new Chat_Adapter(getBaseContext(), chatList,false, this, user);
                                rv.setAdapter(chat_adapter);
                            }
                            chat_adapter.notifyDataSetChanged();
                            rv.scrollToPosition(chat_adapter.getItemCount() - 1);
                            et_msg.setText("");
                            UploadFileToServer uploadTask = null;
                            uploadTask = new UploadFileToServer("https://api.example/newmobile/send_mey_chat_file&token=" + token + "&pid=" + pid + "&validate=" + validate, file, cc);
                            uploadTask.execute();
                            up_req.put(cc, uploadTask);
                            rl_noitem.setVisibility(View.GONE);
                        }
                    }
                }
            }
            // The queue is emptied even for files that were skipped, so a later send starts from
            // an empty selection.
            sel_files.clear();
            // The chooser's adapter is detached while the selection is cleared, then reattached,
            // and the add button is hidden before closing.
            if (gallery_adapter != null) {
                meyChoosefile.setGalleryAdapter(null);
                gallery_adapter.notifyDataSetChanged();
                gallery_adapter.unSelectAll();
                meyChoosefile.setGalleryAdapter(gallery_adapter);

                meyChoosefile.showaddbtn(false);
                meyChoosefile.close();
            }

        } else
            Toast.makeText(c, "امکان ارسال پیام جدید وجود ندارد", Toast.LENGTH_LONG).show();
    }

    @Override
    public void Snackbar_onRetryClicked() {
        get_chat_msgs();
    }

    /**
     * Runs on the timer thread and posts the label update to the UI thread. For example, 75
     * seconds since starttime shows "1:15".
     */
    class secondTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int secsfromstart = (int) ((System.currentTimeMillis() - starttime) / 1000);
                    int mins = secsfromstart / 60;
                    int sen = secsfromstart % 60;
                    tv_rec_sound_time.setText(String.format("%d:%02d", mins, sen));
                }
            });
        }

    }

    /**
     * Creates the target folder and copies the source into targetPath + fn in 1 KB chunks, so
     * targetPath must end with a separator. Failures are only logged.
     */
    private void copyFile(String sourcePath, String targetPath, String fn) {
        try {
            File f = new File(targetPath);
            if (!f.exists())
                f.mkdirs();
            InputStream in = new FileInputStream(sourcePath);
            OutputStream out = new FileOutputStream(targetPath + fn);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            Log.e("tag", e.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }

    @Override
    public void LastGalleryItems_onClicked(boolean isdir, File file, int position) {
        if (isdir) {
            Intent intent = new Intent(getBaseContext(), Gallery.class);
            intent.putExtra("dir", "/" + file.getName());
            startActivity(intent);
        } else {
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            Intent newIntent = new Intent(Intent.ACTION_VIEW);
            String mimeType = Fnc.getMimeType(file.getAbsolutePath());
            newIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            newIntent.setDataAndType(FileProvider.getUriForFile(this, "com.veldaria.android.provider", file), mimeType);
            try {
                c.startActivity(newIntent);
            } catch (android.content.ActivityNotFoundException e) {
                Toast.makeText(c, "برنامه ای برای اجرای این فایل یافت نشد", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void LastGalleryItems_onChecked(boolean ischecked, int pos, File image) {
        if (sel_files.indexOf(image) != -1) {
            sel_files.remove(image);
        }
        if (ischecked) {
            sel_files.add(image);
        }
        if (sel_files.size() > 0)
            meyChoosefile.showaddbtn(true);
        else meyChoosefile.showaddbtn(false);
    }

    /**
     * One task per uploaded file, bound to its placeholder row. Progress is written into that row
     * and the outcome updates it.
     */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
        String url;
        File file;
        Chat msg;
        HttpClient httpclient;
        HttpPost httppost;
        /**
         * Filled from the entity's content length before the request runs, so the progress
         * callback can turn bytes into a percentage.
         */
        long totalSize = 0;

        UploadFileToServer(String url, File file, Chat msg) {
            this.url = url;
            this.file = file;
            this.msg = msg;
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
            String responseString = "";
            httpclient = new DefaultHttpClient();
            httppost = new HttpPost(url);
            // A task cancelled before the request is built returns null.
            if (isCancelled()) {
                httppost.abort();
                return responseString = null;
            }
            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                                // Bytes sent become a percentage of totalSize: 512000 of 2048000
                                // gives 25.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });
                if (file != null) entity.addPart("file", new FileBody(file));

                Charset chars = Charset.forName("UTF-8");

                // The length is read after the file part is added, so it covers the whole
                // multipart body.
                totalSize = entity.getContentLength();
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Any non-200 status becomes an error text. It does not start with "sent,", so
                // onPostExecute shows it in the error dialog.
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: " + statusCode;
                }

            } catch (ClientProtocolException e) {
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }

            return responseString;
        }

        /**
         * Aborts the request and shuts down the client's connection manager, so a blocked execute
         * ends. onMFPClicked calls this before cancel(true).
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
                if (result.startsWith("sent,")) {
                    String targetPath = Environment.getExternalStorageDirectory() + File.separator + "Veldaria" + File.separator + pid + File.separator;
                    String fname = result.split(",")[1].replace("/", "");
                    copyFile(file.getAbsolutePath(), targetPath, fname);
                    msg.setFile_name(fname);
                    msg.setFile_status(2);
                    chat_adapter.notifyDataSetChanged();
                    get_chat_msgs();
                } else {
                    Error_Dialog err = new Error_Dialog();
                    err._show(c, "نتیجه", result);
                }
            }
            super.onPostExecute(result);
        }
    }


}
