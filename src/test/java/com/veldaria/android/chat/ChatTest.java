/*
 * Drives the chat screen under Robolectric, reaching it as a user would from the home list through
 * a project's page, and checks paging, the one-minute refresh, sending text, pictures, files and
 * voice, cancelling an upload, downloading and opening an attachment, and the read-only chat of a
 * finished project. Each test signs in and grants permissions first. For the project most tests
 * use, openChat then waits for the first page and the older page, so every such test starts from
 * 29 list items. holdUploads swaps the AsyncTask executor so tasks park in a list until release
 * runs them on worker threads, which lets a test see or cancel an upload midway. Kept copies are
 * looked up by file-name suffix in the project's folder on external storage.
 */
package com.veldaria.android.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.veldaria.android.AppDriver;
import com.veldaria.android.MediaFiles;
import com.veldaria.android.R;
import com.veldaria.android.activity.Camera;
import com.veldaria.android.activity.FileManager;
import com.veldaria.android.activity.Gallery;
import com.veldaria.android.activity.chats.Chats;
import com.veldaria.android.activity.main.Main;
import com.veldaria.android.activity.viewproject.ViewProject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Chatting on a project, from Main through ViewProject into Chats. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * The rule object every test and helper goes through to start the app, find views by their
     * text, pump the looper and wait on conditions.
     */
    @Rule
    public final AppDriver d = new AppDriver();
    /**
     * Tasks parked by holdUploads instead of run; release starts each on its own thread and
     * empties the list. JUnit makes a new instance per test, so the list starts empty each time.
     */
    List<Runnable> held = new ArrayList<>();

    @Before
    public void signIn() {
        AppDriver.signInSeedAccount();
        // Storage, microphone and camera permissions are granted before any screen opens, since
        // the tests below read pictures, record voice and open the camera picker.
        shadowOf(AppDriver.app()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO", "android.permission.CAMERA");
    }

    @Test
    public void readsPagesBackAndRefreshesEveryMinute() {
        // 20 messages and the divider; the list opens at the top, which pages back the 8 older ones.
        openChat("جزوه درس آمار");
        // Straight after opening, the unread divider is shown and the closed-chat notice is not.
        assertNotNull(d.find("۲ پیام جدید"));
        assertNull(d.find("امکان ارسال پیام جدید وجود ندارد"));
        assertTrue(view(R.id.et_msg).isEnabled());
        // Scrolling to position 0 reaches the top, which asks for the older page; the 200 ms pump
        // lets it arrive before the oldest message is looked for.
        list().scrollToPosition(0);
        d.pump(200);
        assertNotNull(d.find("تایپیست پروژه شما را پذیرفت."));
        // A one-element array, because the anonymous observer can only change state it captures,
        // not a local int.
        int[] redraws = {0};
        list().getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onChanged() { redraws[0]++; }
        });
        // any 60 s of the main looper's clock holds exactly one tick
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Only onChanged is counted, so each refresh must redraw the whole adapter; two 60 s steps
        // must give exactly two calls, not more.
        assertEquals(1, redraws[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(2, redraws[0]);
    }

    @Test
    public void sendsTextShowingClockThenServerCopyWithSound() {
        List<MediaPlayer> players = new ArrayList<>();
        // Every data source gets an empty MediaInfo, so the shadow player can prepare it without a
        // registered file.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        // Keeps every player created from here on, so the last assertion can check that one of
        // them was started.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
        ((AudioManager) AppDriver.app().getSystemService("audio")).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        openChat("جزوه درس آمار");
        List<int[]> inserted = new ArrayList<>();
        list().getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onItemRangeInserted(int start, int count) { inserted.add(new int[]{start, count}); }
        });
        // Messages loaded when the chat opens must not play a sound.
        assertTrue("no sound for the first load", players.isEmpty());
        ((EditText) view(R.id.et_msg)).setText("صفحه ۳ را دوباره می‌فرستم");
        view(R.id.btn_send).performClick();
        // Lays the list out at once, so the row for the sent message exists as a child before
        // looking it up.
        layoutNow();
        View mine = row("صفحه ۳ را دوباره می‌فرستم");
        // While the message is unsent its status icon is built from the clock drawable;
        // getCreatedFromResId names the resource it came from.
        assertEquals(R.drawable.ic_clock, shadowOf(((ImageView) mine.findViewById(R.id.iv_check)).getDrawable()).getCreatedFromResId());
        d.waitFor("typist's reply", () -> d.find("پیام شما دریافت شد") != null);
        // Looked up again, because rows may be rebound or replaced once the poll brings the
        // server's copy.
        mine = row("صفحه ۳ را دوباره می‌فرستم");
        assertEquals(R.drawable.ic_check_gray, shadowOf(((ImageView) mine.findViewById(R.id.iv_check)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_see).getVisibility());
        assertNotNull(d.find("۱ پیام جدید"));
        // 29 - the old divider + the message, the reply and the new divider
        assertEquals(31, list().getAdapter().getItemCount());
        int[] last = inserted.get(inserted.size() - 1); // the rows this poll added, at the end
        // start + count equal to the item count means the poll's rows went in at the tail; for
        // example 2 rows inserted at 29 end at 31.
        assertEquals(31, last[0] + last[1]);
        // At least one player reached STARTED, meaning a sound played for the incoming reply.
        assertTrue(players.stream().anyMatch(p -> shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED));
    }

    @Test
    public void sendsRecentPictureThroughTheSheetWithProgressRing() throws Exception {
        File pic = picture("DCIM/page_3.jpg");
        // Held before the chat opens, so the upload the send starts is parked and its progress
        // ring stays on screen.
        holdUploads();
        openChat("جزوه درس آمار");
        view(R.id.btn_attach).performClick();
        d.pump(300);
        RecyclerView strip = (RecyclerView) view(R.id.lastgalleryimgs);
        // Ticks the first thumbnail in the sheet's strip of recent pictures.
        strip.getChildAt(0).findViewById(R.id.checkbox).performClick();
        assertNotNull(d.find("انتخاب"));
        // rl1 sends what is ticked; the sheet must close afterwards.
        view(R.id.rl1).performClick();
        d.pump(300);
        assertEquals("sheet closed", View.GONE, view(R.id.addbar).getVisibility());
        // The placeholder row of the parked upload shows its progress ring until release lets the
        // upload run.
        View ring = row("در حال ارسال...").findViewById(R.id.rl_fileimg);
        assertEquals(View.VISIBLE, ring.findViewById(R.id.pb).getVisibility());
        release();
        File kept = waitForKept("_page_3.jpg");
        // The copy the app keeps in the project folder must be byte for byte the original picture.
        assertTrue(Arrays.equals(Files.readAllBytes(pic.toPath()), Files.readAllBytes(kept.toPath())));
        d.waitFor("server copy", () -> d.find("در حال ارسال...") == null && d.find("پیام شما دریافت شد") != null);
    }

    @Test
    public void pickersOpenFromTheSheetAndOnlyValidFilesAreSent() throws Exception {
        Chats chats = openChat("جزوه درس آمار");
        int[] ids = {R.id.rl3, R.id.rl4, R.id.rl2};
        Class<?>[] pickers = {Gallery.class, Camera.class, FileManager.class};
        // Opens the three pickers through the sheet in turn, rl3, rl4 and rl2; the first two are
        // left with back, while FileManager stays open so its request is the last one started.
        for (int i = 0; i < 3; i++) {
            view(R.id.btn_attach).performClick();
            d.pump(300);
            view(ids[i]).performClick();
            d.waitForActivity(pickers[i].asSubclass(Activity.class));
            if (i < 2) d.back();
        }
        // The result must carry the intent FileManager was started with, which lastAskedFor picks
        // as the last request.
        Intent asked = lastAskedFor(chats);
        File doc = new File(Environment.getExternalStorageDirectory(), "Documents/notes_2.txt");
        File exe = new File(doc.getParentFile(), "setup.exe");
        doc.getParentFile().mkdirs();
        Files.write(doc.toPath(), "یادداشت".getBytes("UTF-8"));
        // A two-byte .exe next to the text file; only the .txt may turn into a bubble.
        Files.write(exe.toPath(), new byte[]{1, 2});
        // Robolectric does not route activity results, so the picker is finished and its result
        // handed to Chats by hand.
        d.top().finish();
        d.waitForActivity(Chats.class);
        shadowOf(chats).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra("selectedfiles", new ArrayList<>(Arrays.asList(doc, exe))));
        assertEquals("the divider goes, one bubble for the .txt comes", 29, list().getAdapter().getItemCount());
        waitForKept("_notes_2.txt");
    }

    @Test
    public void tappingTheRingCancelsAndARefusedUploadIsShown() throws Exception {
        picture("DCIM/a.jpg");
        holdUploads();
        openChat("جزوه درس آمار");
        view(R.id.btn_attach).performClick();
        d.pump(300);
        ((RecyclerView) view(R.id.lastgalleryimgs)).getChildAt(0).findViewById(R.id.checkbox).performClick();
        view(R.id.rl1).performClick();
        d.pump(300);
        // Tapping the ring of a parked upload cancels it, and its placeholder row goes at once.
        row("در حال ارسال...").findViewById(R.id.rl_fileimg).performClick();
        d.pump(300);
        assertNull(d.find("در حال ارسال..."));
        // Lets the cancelled task run, so the next upload is not queued behind a parked one.
        release();
        // An empty file reaches the server, which refuses it; the reply is shown as it came.
        File empty = new File(Environment.getExternalStorageDirectory(), "Documents/empty.txt");
        empty.getParentFile().mkdirs();
        empty.createNewFile();
        // From here each AsyncTask starts at once on its own thread instead of being held.
        ShadowPausedAsyncTask.overrideExecutor(r -> new Thread(r).start());
        view(R.id.btn_attach).performClick();
        d.pump(300);
        view(R.id.rl2).performClick();
        d.waitForActivity(FileManager.class).finish();
        Chats chats = d.waitForActivity(Chats.class);
        shadowOf(chats).receiveResult(lastAskedFor(chats), Activity.RESULT_OK,
                new Intent().putExtra("selectedfiles", new ArrayList<>(Arrays.asList(empty))));
        d.waitFor("refusal", () -> d.find("فایلی ارسال نشد") != null);
        assertNotNull(d.find("نتیجه"));
        // list() returns null when the folder does not exist, so both null and empty mean nothing
        // was kept.
        String[] kept = new File(Environment.getExternalStorageDirectory(), "Veldaria/102").list();
        assertTrue(kept == null || kept.length == 0);
    }

    @Test
    public void recordsVoiceAndSendsIt() throws Exception {
        Chats chats = openChat("جزوه درس آمار");
        view(R.id.btn_rec_sound).performClick();
        d.pump(300);
        assertEquals(View.VISIBLE, view(R.id.rec_sound_bar).getVisibility());
        // Must run while the recording bar is open, since it writes to the recorder's output path.
        byte[] voice = recorded(chats);
        view(R.id.btn_send_rec_sound).performClick();
        // Sending the recording brings the normal input bar back.
        assertEquals(View.VISIBLE, view(R.id.bot_bar).getVisibility());
        File kept = waitForKept("_rec_temp.mp3");
        assertTrue(Arrays.equals(voice, Files.readAllBytes(kept.toPath())));
        d.waitFor("server copy", () -> d.find(kept.getName()) != null);
    }

    @Test
    public void chatClosedWhileRecordingReleasesTheMicrophone() throws Exception {
        Chats chats = openChat("جزوه درس آمار");
        view(R.id.btn_rec_sound).performClick();
        d.pump(300);
        // The activity's private recorder, read by reflection so its state can be checked after
        // the activity is gone.
        MediaRecorder rec = ReflectionHelpers.getField(chats, "myAudioRecorder");
        // a notification for another project's chat closes this one
        d.launch(new Intent(AppDriver.app(), Chats.class).putExtra("namee", "chatNotification").putExtra("project_id", 104));
        d.waitFor("closed", chats::isDestroyed);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(rec).getState());
    }

    @Test
    public void opensAnAttachmentAfterDownloadingIt() {
        // Done before the chat opens, so the download library finds its service already bound in
        // this process.
        bindDownloadService();
        openChat("جزوه درس آمار");
        show("notes_1.txt").findViewById(R.id.rl_fileimg).performClick();
        File saved = new File(Environment.getExternalStorageDirectory(), "Veldaria/102/notes_1.txt");
        d.waitFor("download", saved::isFile);
        d.waitFor("downloaded mark", () -> shadowOf(((ImageView) row("notes_1.txt").findViewById(R.id.iv_fileimg))
                .getDrawable()).getCreatedFromResId() == R.drawable.ic_file);
        // Nothing has been sent to another app yet: the first tap only downloads.
        assertTrue(d.external.isEmpty());
        // Once downloaded, a second tap opens the file through a content URI under the project's
        // folder instead of a file path.
        row("notes_1.txt").findViewById(R.id.rl_fileimg).performClick();
        d.pump(200);
        Intent view = d.external.get(0);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals("content://com.veldaria.android.provider/external_files/Veldaria/102/notes_1.txt", view.getData().toString());
    }

    @Test
    public void backKeyClosesTheSheetAndAsksBeforeDroppingARecording() throws Exception {
        Chats chats = openChat("جزوه درس آمار");
        view(R.id.btn_attach).performClick();
        d.pump(300);
        // With the attachment sheet open, back only closes the sheet and leaves Chats on top.
        d.back();
        assertEquals(View.GONE, view(R.id.addbar).getVisibility());
        assertTrue(d.top() instanceof Chats);
        view(R.id.btn_rec_sound).performClick();
        d.pump(300);
        recorded(chats);
        d.back();
        // With a recording in progress, back asks first; this choice keeps the recording bar open.
        d.click("ادامه میدم");
        assertEquals(View.VISIBLE, view(R.id.rec_sound_bar).getVisibility());
        d.back();
        assertNotNull(d.find("آیا از لغو ضبط صدا اطمینان دارید؟"));
        // The dialog's btn confirms dropping the recording, which must also delete its temporary
        // file.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
        d.waitFor("bar hidden", () -> view(R.id.rec_sound_bar).getVisibility() != View.VISIBLE);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Veldaria/102/rec_temp.mp3").exists());
        // With nothing left open, back leaves the chat for the project page.
        d.back();
        d.waitForActivity(ViewProject.class);
    }

    @Test
    public void finishedProjectsChatIsReadOnly() {
        openChat("کتاب داستان");
        d.waitFor("closed notice", () -> d.find("امکان ارسال پیام جدید وجود ندارد") != null);
        assertNotNull(d.find("فایل نهایی ارسال شد."));
        // The message box is disabled besides the notice, so nothing can be typed.
        assertFalse(view(R.id.et_msg).isEnabled());
    }

    // ---------------------------------------------------------------- helpers

    /** Main, the project's row, ViewProject, its chat link: returns Chats once its messages are shown. */
    Chats openChat(String project) {
        d.start();
        d.waitForActivity(Main.class);
        d.waitFor("projects", () -> d.find("کتاب داستان") != null);
        // Scrolls the home list one position at a time until the project's title is on screen.
        for (int i = 0; d.find(project) == null; i++) {
            list().scrollToPosition(i);
            d.pump(100);
        }
        d.tap(d.find(project));
        d.waitForActivity(ViewProject.class);
        d.waitFor("chat link", () -> d.find("گفتگو با تایپیست") != null);
        d.tap(d.find("گفتگو با تایپیست"));
        Chats chats = d.waitForActivity(Chats.class);
        // firstloading hides once the first page is shown.
        d.waitFor("messages", () -> view(R.id.firstloading).getVisibility() != View.VISIBLE);
        // For this project, 20 messages plus the divider make 21, and opening at the top pages
        // back 8 older ones: 29 in all.
        if (project.equals("جزوه درس آمار")) d.waitFor("older messages", () -> list().getAdapter().getItemCount() == 29);
        return chats;
    }

    View view(int id) {
        // Reads from whichever activity is on top now, so after a screen change it sees the new
        // screen.
        return d.top().findViewById(id);
    }

    RecyclerView list() {
        // In Chats the message list is found by id; on other screens it is the first RecyclerView
        // in the window's views.
        return d.top() instanceof Chats ? (RecyclerView) view(R.id.recycler_view) : find(d.top().getWindow().getDecorView());
    }

    /**
     * Depth-first and in child order; returns the first RecyclerView found, or null when there is
     * none.
     */
    static RecyclerView find(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = find(((android.view.ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    /** Scrolls up from the newest message until this text is on screen; returns its row. */
    View show(String text) {
        // Walks down from the newest item and stops at the first position where the text is on
        // screen, or after position 0.
        for (int i = list().getAdapter().getItemCount() - 1; i >= 0 && d.find(text) == null; i--) {
            list().scrollToPosition(i);
            d.pump(60);
        }
        return row(text);
    }

    /** The chat row (a child of the list) that shows this text. */
    View row(String text) {
        View v = d.find(text);
        assertNotNull("row " + text, v);
        while (v.getParent() != list()) v = (View) v.getParent();
        return v;
    }

    /** Runs the list's layout pass now, as the next frame would. */
    void layoutNow() {
        RecyclerView l = list();
        // Measures at the list's current size, then lays it out in its current bounds, so pending
        // adapter changes become child views without waiting for a frame.
        l.measure(View.MeasureSpec.makeMeasureSpec(l.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(l.getHeight(), View.MeasureSpec.EXACTLY));
        l.layout(l.getLeft(), l.getTop(), l.getRight(), l.getBottom());
    }

    static Intent lastAskedFor(Activity a) {
        Intent last = null;
        // Drains every request recorded so far and keeps the last; gives null when there is none,
        // and later calls only see requests made after this one.
        for (org.robolectric.shadows.ShadowActivity.IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null; ) last = r.intent;
        return last;
    }

    File picture(String path) throws Exception {
        MediaFiles.install();
        return MediaFiles.image(path);
    }

    /** Uploads wait until release(), so a test can see (or cancel) one in progress. */
    void holdUploads() {
        // Applies to every AsyncTask executed from now on, not only uploads: each is added to held
        // and none runs.
        ShadowPausedAsyncTask.overrideExecutor(r -> held.add(r));
    }

    void release() {
        // Each parked task gets its own thread; clearing the list keeps a second release from
        // running them again.
        for (Runnable r : held) new Thread(r).start();
        held.clear();
    }

    File waitForKept(String suffix) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Veldaria/102");
        File[] found = new File[1];
        d.waitFor("kept *" + suffix, () -> {
            // Matches names that end with the suffix but are not the bare name, so "_page_3.jpg"
            // matches "1234_page_3.jpg" but not "page_3.jpg".
            File[] l = dir.listFiles((x, n) -> n.endsWith(suffix) && !n.equals(suffix.substring(1)));
            // Exactly one match is required; the assignment in the condition hands that file out
            // of the lambda.
            return l != null && l.length == 1 && (found[0] = l[0]) != null;
        });
        return found[0];
    }

    /** The recorder writes no file under Robolectric: put the bytes where it was told to write. */
    static byte[] recorded(Chats chats) throws Exception {
        MediaRecorder rec = ReflectionHelpers.getField(chats, "myAudioRecorder");
        byte[] voice = "ID3 voice bytes".getBytes("UTF-8");
        Files.write(new File(shadowOf(rec).getOutputPath()).toPath(), voice);
        return voice;
    }

    /** Binds FileDownloader's service as the system would, handing its binder to the library. */
    static void bindDownloadService() {
        Class<? extends Service> cls = FileDownloadService.SeparateProcessService.class;
        Intent i = new Intent(AppDriver.app(), cls);
        // Registers the service's binder for its component, so binding to it gets this binder back
        // at once.
        shadowOf(AppDriver.app()).setComponentNameAndServiceForBindService(new ComponentName(AppDriver.app(), cls),
                Robolectric.buildService(cls, i).create().get().onBind(i));
    }
}
