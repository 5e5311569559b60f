/*
 * Runs the app from its home screen and checks the project list, placing an order with the picker
 * and payment steps, background zipping and upload in the MeyLast service, and the file, gallery
 * and camera pickers. Services and activity results are delivered by hand: runServices builds
 * MeyLast and feeds it every queued start, until does that on each poll of a wait, and handBack
 * passes each finishing screen's result to the one below. The service controller and the start id
 * counter persist across those calls within a test, while setUp clears the static upload flags and
 * the project table. The JpegCamera shadow gives the camera screen real JPEG bytes.
 */
package com.veldaria.android.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.veldaria.android.AppDriver;
import com.veldaria.android.MediaFiles;
import com.veldaria.android.R;
import com.veldaria.android.activity.FileManager;
import com.veldaria.android.activity.Gallery;
import com.veldaria.android.activity.main.Main;
import com.veldaria.android.activity.newproject.NewProject;
import com.veldaria.android.activity.signup.Signup;
import com.veldaria.android.activity.updateprojectexdate.UpdateProjectExdate;
import com.veldaria.android.activity.viewproject.ViewProject;
import com.veldaria.android.app.App;
import com.veldaria.android.app.Fnc;
import com.veldaria.android.database.AppDatabase;
import com.veldaria.android.database.ProjectModel;
import com.veldaria.android.database.ProjectModelDao;
import com.veldaria.android.service.MeyLast;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;


import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home list, ordering, background upload, pickers and camera, from the app's start against the
 * stand-in server. This class plays the system's part that Robolectric lacks: it runs the started
 * service, hands activity results back, serves MediaStore rows and camera JPEGs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp", shadows = OrderTest.JpegCamera.class)
public class OrderTest {
    @Rule
    public final AppDriver d = new AppDriver();
    /**
     * Root of external storage, where pictures, the project folders and the zips live.
     */
    final File sd = Environment.getExternalStorageDirectory();
    final ProjectModelDao dao = AppDatabase.getDatabase(AppDriver.app()).itemAndPersonModel();
    /**
     * The MeyLast instance runServices built; it is replaced only once the instance has stopped
     * itself.
     */
    ServiceController<MeyLast> service;
    /**
     * Grows by one for each start delivered, so each onStartCommand call gets a new id.
     */
    int startId;

    @Before
    public void setUp() {
        // a fresh process: no upload running, nothing left over from another test
        Main.hasNewProjectForUpload = false;
        MeyLast.isRunning = false;
        MeyLast.currentUploadingProjectID = 0;
        dao.deleteAll();
        MediaFiles.install();
        // bindService for this action returns false, so no custom-tabs connection is made.
        shadowOf(AppDriver.app()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void homeListsProjectsAndOpensScreens() {
        AppDriver.signInSeedAccount();
        Main main = startMain();
        assertTrue(d.text().contains("پایان یافته")); // 106
        assertEquals("منقضی شده", text(row("صورت‌جلسه"), R.id.status)); // 105, renewable
        assertEquals("۳", text(main.getWindow().getDecorView(), R.id.tv_notif)); // unread events
        // a chat message arrives for 102 (as the messaging service records it): its row counts it
        App.session.setProjectUnreadMessageCount(102, 2);
        AppDriver.app().sendBroadcast(new Intent("newMsg"));
        // The row's count shows once the broadcast tells the list to re-read the session's unread
        // counts.
        d.waitFor("new messages", () -> "۲ پیام جدید".equals(text(row("جزوه درس آمار"), R.id.newmsg)));
        // progress of an upload that the list doesn't show leaves the shown rows alone
        AppDriver.app().sendBroadcast(new Intent(MeyLast.STR_NOTIFICATION).putExtra("tid", 999).putExtra("step", 1).putExtra("percent", 40));
        d.pump(200);
        assertFalse(d.text().contains("40%"));

        d.tap(row("کتاب داستان"));
        // Tapping a row opens ViewProject for that project's id.
        assertEquals(106, d.waitForActivity(ViewProject.class).getIntent().getIntExtra("project_id", 0));
        d.back();
        d.waitForActivity(Main.class);
        d.tap(d.find("ثبت پروژه جدید"));
        assertTrue(d.waitForActivity(NewProject.class).getIntent().getStringExtra("project_name").startsWith("پروژه "));
        d.back();
        // Leaving the new-project screen asks for confirmation; agreeing returns to Main.
        d.click("بله");
        d.waitForActivity(Main.class);
        // The renew link on the expired row opens UpdateProjectExdate with that project's id and
        // name.
        d.tap(row("صورت‌جلسه").findViewById(R.id.tv_resumbit));
        Intent renew = d.waitForActivity(UpdateProjectExdate.class).getIntent();
        assertEquals(105, renew.getIntExtra("project_id", 0));
        assertEquals("صورت‌جلسه", renew.getStringExtra("project_name"));
    }

    @Test
    public void homeRetriesWhenServerIsDown() {
        AppDriver.signInSeedAccount();
        Main main = startMain();
        View snackbar = main.findViewById(R.id.rv_snackbar);
        AppDriver.network(false);
        // The finally turns the network back on even if an assertion fails, so the retry below and
        // later tests are not left offline.
        try {
            swipe(main);
            d.waitFor("snackbar", () -> snackbar.getVisibility() == View.VISIBLE);
            assertNull(d.find("کتاب داستان"));
        } finally {
            AppDriver.network(true);
        }
        d.click("تلاش مجدد");
        d.waitFor("projects again", () -> d.find("کتاب داستان") != null);
        // A successful retry hides the snackbar again.
        assertEquals(View.GONE, snackbar.getVisibility());
    }

    @Test
    public void homeSignedOutAsksToSignIn() {
        d.start();
        Main main = d.waitForActivity(Main.class);
        d.pump(500);
        assertNull(d.find("صورت‌جلسه"));
        // Signed out, the notifications icon only shows a toast.
        main.findViewById(R.id.iv_notif).performClick();
        assertEquals("برای استفاده از این امکان وارد شوید", ShadowToast.getTextOfLatestToast());
        d.tap(d.find("برای دیدن پروژه‌های خود وارد شوید"));
        d.waitForActivity(Signup.class);
    }

    @Test
    public void orderFromRecentPictures() throws Exception {
        AppDriver.signInSeedAccount();
        File a = MediaFiles.image("DCIM/a.jpg"), b = MediaFiles.image("DCIM/b.jpg");
        // An empty Taken.zip in the app's folder makes the title "Taken" count as an existing
        // project; both calls must return true or the test stops here.
        assertTrue(new File(sd, "Veldaria").mkdirs() && new File(sd, "Veldaria/Taken.zip").createNewFile());
        startMain();
        d.tap(d.find("ثبت پروژه جدید"));
        d.waitForActivity(NewProject.class);
        d.tap(d.find("افزودن فایل"));
        ViewGroup strip = v(R.id.lastgalleryimgs);
        // Ticks the first two thumbnails of the recent-pictures strip.
        for (int i = 0; i < 2; i++) strip.getChildAt(i).findViewById(R.id.checkbox).performClick();
        d.tap(v(R.id.rl1));
        assertEquals(3, items(R.id.selected_files)); // the add tile and both pictures

        // The edit tile toggles the title editor: "Taken" is refused with a toast and "Thesis" is
        // kept.
        v(R.id.img_edittile).performClick();
        type(R.id.ed_title, "Taken"); // an earlier project's zip has this name
        v(R.id.img_edittile).performClick();
        assertEquals("این پروژه وجود دارد", ShadowToast.getTextOfLatestToast());
        type(R.id.ed_title, "Thesis");
        v(R.id.img_edittile).performClick();
        // The saved lang and type below are the positions picked here, 2 and 3.
        pick(R.id.sp_lang, 2);
        pick(R.id.sp_type, 3);
        pick(R.id.sp_days, 4); // today + 3
        pick(R.id.sp_hour, 10);
        type(R.id.et_desc, "two pages");
        d.click("مرحله بعد");
        d.click("مرحله بعد");
        d.waitFor("credit", () -> d.text().contains("موجودی : ۵۰.۰۰۰ تومان"));
        assertTrue(((RadioButton) v(R.id.rb_credit_pay)).isChecked());
        d.click("مرحله بعد");
        assertTrue(d.text().contains("Thesis") && d.text().contains("two pages"));
        v(R.id.btn_next).performClick(); // "send", saved before Main takes it over
        long end = System.currentTimeMillis() + 10000;
        while (dao.getProjectCount() == 0 && System.currentTimeMillis() < end) Thread.sleep(20);
        ProjectModel p = dao.getLastItem();
        // Status 9 is the value a newly saved local project gets; "10" is the hour picked at
        // spinner position 10.
        assertEquals(Arrays.asList("Thesis", 2, 3, "Thesis", "two pages", jalali(3), "10", 9),
                Arrays.asList(p.getName(), p.getLang(), p.getType(), p.getFile(), p.getDesc(), p.getProject_exdate(), p.getProject_hour(), p.getStatus()));
        // The saved file list holds b's path before a's.
        assertEquals(new JSONArray(Arrays.asList(b.getPath(), a.getPath())).toString(),
                new JSONObject(p.getSelected_files()).getJSONArray("filesArrays").toString());
        d.waitForActivity(Main.class);
        assertEquals("پروژه در حال ارسال است", ShadowToast.getTextOfLatestToast());
        d.waitFor("local row", () -> d.find("Thesis") != null);
    }

    @Test
    public void orderSharedWhileSignedOut() throws Exception {
        MediaFiles.image("Download/shared.jpg");
        d.launch(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/0")));
        d.waitForActivity(NewProject.class);
        // The add tile plus the one shared picture.
        assertEquals(2, items(R.id.selected_files));
        d.click("مرحله بعد");
        type(R.id.et_phone, "09125550123");
        d.click("مرحله بعد");
        d.click("بله"); // the number is right
        d.waitFor("code form", () -> v(R.id.sec6).getVisibility() == View.VISIBLE);
        type(R.id.et_active, AppDriver.smsCode("09125550123"));
        d.waitFor("credit", () -> d.text().contains("موجودی : ۰ تومان"));
        // With a zero balance the pay-from-credit option is disabled, so the next step opens the
        // top-up page instead.
        assertFalse(v(R.id.rb_credit_pay).isEnabled());
        d.click("مرحله بعد"); // no credit: the top-up page
        // The last intent sent outside the app is the payment page, with the session token at the
        // end of its address.
        Uri page = d.external.get(d.external.size() - 1).getData();
        assertEquals("https://app-host.example/newmobile/do_pay&token=" + App.session.getToken(), page.toString());
        // The page's answer is opened as a view intent, as the browser would return it; it reports
        // a failed payment.
        d.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(AppDriver.http("GET", page.toString()))));
        assertEquals("کد خطا: 3\nپرداخت انجام نشد", ShadowToast.getTextOfLatestToast());
        d.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("veldaria://newproject?status=2")));
        d.click("ارسال پروژه");
        // top() becomes null once every activity has finished, after sending saves the project.
        d.waitFor("saved", () -> d.top() == null);
        assertEquals(9, dao.getLastItem().getStatus());
    }

    @Test
    public void uploadZipsAndSendsInBackground() throws Exception {
        AppDriver.signInSeedAccount();
        File a = MediaFiles.image("DCIM/a.jpg"), b = MediaFiles.image("DCIM/b.jpg");
        d.launch(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(
                Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(Uri.fromFile(a), Uri.fromFile(b)))));
        d.waitForActivity(NewProject.class);
        String name = ((TextView) v(R.id.title)).getText().toString();
        type(R.id.et_desc, "shared");
        pick(R.id.sp_days, 3); // today + 2, at 14
        pick(R.id.sp_hour, 14);
        d.click("مرحله بعد");
        d.click("مرحله بعد");
        d.waitFor("credit", () -> d.text().contains("موجودی"));
        d.click("مرحله بعد");
        d.click("ارسال پروژه");
        d.waitFor("saved", () -> d.top() == null);

        d.start();
        d.waitForActivity(Main.class);
        // until also runs MeyLast on each poll, so the zipping and upload move on while waiting
        // for the row's status to change.
        until("sent", () -> "در انتظار تایپیست".equals(status(name)));
        // The local row is deleted once the project is sent.
        assertEquals(0, dao.getProjectCount());
        // The first "id" in the server's project list is the project just sent.
        Matcher id = Pattern.compile("\"id\":(\\d+)").matcher(api("my_projects"));
        assertTrue(id.find());
        String detail = api("project/" + id.group(1));
        assertTrue(detail, detail.contains("\"p_name\":\"" + name + "\",\"p_des\":\"shared\",\"p_lang\":1,\"p_type\":1"));
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DATE, 2);
        // The due time is today + 2 at 14:00:00 local time; the milliseconds are left as they
        // were, and dividing by 1000 drops them before the comparison in seconds.
        due.set(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DATE), 14, 0, 0);
        assertTrue(detail, detail.contains("\"p_exdate\":" + due.getTimeInMillis() / 1000 + ","));
        assertTrue(api("get_credit").contains("\"credit\":490000")); // the deposit
        // A notification titled with the project's name plus a fixed suffix reports the send.
        assertTrue(notified(name + " ارسال شد"));
    }

    @Test
    public void uploadErrorShowsOnRowThenDeleted() throws Exception {
        AppDriver.signInSeedAccount();
        File zip = new File(sd, "Download/empty.zip");
        // A zero-byte zip, so the server answers with an error instead of taking the file.
        assertTrue(zip.getParentFile().mkdirs() && zip.createNewFile());
        save("Empty", 2, zip); // a lone zip goes as it is
        startMain();
        until("error", () -> d.text().contains("error: no file"));
        // The row shows the error and marks the project as not sent.
        assertEquals("ارسال نشده", text(row("Empty"), R.id.des));
        assertTrue(notified("خطا"));
        d.click("باشه");
        // The chevron on the failed row offers to cancel; confirming deletes it from the list and
        // from the table.
        d.tap(row("Empty").findViewById(R.id.img_chevron_left));
        d.click("بله لغو شود");
        d.waitFor("row gone", () -> d.find("Empty") == null && d.find("کتاب داستان") != null);
        assertEquals(0, dao.getProjectCount());
    }

    @Test
    public void uploadStopsFromRow() throws Exception {
        AppDriver.signInSeedAccount();
        save("Stop me", 2, MediaFiles.image("DCIM/a.jpg"));
        startMain();
        runServices(); // zipping starts; its results wait for the main looper
        row("Stop me").findViewById(R.id.img_chevron_left).performClick();
        d.find("بله لغو شود").performClick(); // no looper turn in between
        runServices(); // the stop reaches MeyLast before the zip ends
        d.waitFor("row gone", () -> d.find("Stop me") == null && d.find("کتاب داستان") != null);
        // Gives any leftover work a second and one more service run to show up before checking
        // that nothing was stored or sent.
        d.pump(1000);
        runServices();
        assertEquals(0, dao.getProjectCount());
        assertFalse(api("my_projects").contains("Stop me"));
    }

    @Test
    public void expiredLocalDeadlineIsRenewedAndSent() throws Exception {
        AppDriver.signInSeedAccount();
        // -1 days puts the deadline yesterday, so the list shows the project as expired.
        save("Late", -1, MediaFiles.image("DCIM/a.jpg"));
        // Kept for the late start sent to the service at the end.
        int id = dao.getLastItem().getId();
        startMain();
        until("renew offered", () -> "منقضی شده".equals(status("Late")));
        d.tap(row("Late").findViewById(R.id.tv_resumbit));
        ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.sp_days)).setSelection(3);
        d.click("ثبت و ارسال");
        until("sent", () -> "در انتظار تایپیست".equals(status("Late")));
        assertEquals(0, dao.getProjectCount());
        // a late start for the project already sent and removed is ignored
        service.get().onStartCommand(new Intent(AppDriver.app(), MeyLast.class).setAction("ACTION_SetProject")
                .putExtra("ACTION_SetProjectID", id), 0, ++startId);
    }

    @Test
    public void pickersAndCameraHandFilesBack() throws Exception {
        MediaFiles.image("DCIM/a.jpg");
        MediaFiles.image("DCIM/b.jpg");
        Camera.CameraInfo info = new Camera.CameraInfo();
        // An orientation of 90 on camera 0 makes saved shots turn upright, so a 40×30 picture is
        // stored 30 pixels wide.
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // Declares a flash, so the camera screen offers its flash modes.
        shadowOf(AppDriver.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        startMain();
        d.tap(d.find("ثبت پروژه جدید"));
        d.waitForActivity(NewProject.class);

        d.tap(d.find("افزودن فایل"));
        d.tap(v(R.id.rl2));
        d.tap(d.find("DCIM")); // browse into a folder
        d.waitFor("folder", () -> d.top() instanceof FileManager && d.text().contains("a.jpg"));
        row(d.find("a.jpg")).findViewById(R.id.checkbox).performClick();
        // Clicking choose finishes FileManager; handBack passes the result to NewProject.
        handBack(R.id.btn_choose);
        assertEquals(2, items(R.id.selected_files));

        d.tap(d.find("افزودن فایل"));
        d.tap(v(R.id.rl3));
        d.waitForActivity(Gallery.class);
        assertEquals(2, items(R.id.gallery)); // all images
        ((ViewGroup) d.top().findViewById(R.id.gallery)).getChildAt(0).findViewById(R.id.checkbox).performClick();
        handBack(R.id.btn_choose);
        assertEquals(3, items(R.id.selected_files));

        d.tap(d.find("افزودن فایل"));
        d.tap(v(R.id.rl4));
        Activity cam = d.waitForActivity(com.veldaria.android.activity.Camera.class);
        SurfaceView preview = cam.findViewById(R.id.surfaceView);
        // Robolectric creates no surface, so the preview's callbacks are told by hand that it
        // exists, which opens the camera.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(preview.getHolder());
        Camera camera = ReflectionHelpers.getField(cam, "camera");
        d.click("OFF");
        // Clicking the button labelled OFF and then the one labelled AUTO leaves the flash mode
        // "on"; clicking ON sets it to "off".
        d.click("AUTO");
        assertEquals("on", camera.getParameters().getFlashMode());
        d.click("ON");
        assertEquals("off", camera.getParameters().getFlashMode());
        d.click("۰.۵ مگاپیکسل (۸۰۰×۶۰۰)"); // picture sizes
        // Picking item 1 in the size list reopens the camera at 640 pixels wide, which is why the
        // field is read again below.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(1);
        d.pump(300);
        camera = ReflectionHelpers.getField(cam, "camera"); // reopened with the new size
        assertEquals(640, camera.getParameters().getPictureSize().width);
        assertTrue(d.text().contains("۰.۳ مگاپیکسل (۶۴۰×۴۸۰)"));
        long t = SystemClock.uptimeMillis();
        // A touch down on the preview asks the camera to focus; the callback then reports success
        // before the shot.
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertTrue(shadowOf(camera).hasRequestedAutoFocus()); // tap to focus
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        cam.findViewById(R.id.captureImage).performClick();
        d.waitFor("saved", () -> "۱".equals(text(cam.getWindow().getDecorView(), R.id.num)));
        File[] shots = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VeldaRia").listFiles();
        assertEquals(1, shots.length);
        assertEquals(30, ImageIO.read(shots[0]).getWidth()); // the 40x30 shot, turned upright
        camera = ReflectionHelpers.getField(cam, "camera"); // reopened for the next shot
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        cam.findViewById(R.id.captureImage).performClick();
        // The surface goes away while the second shot is being saved; the save must still finish
        // and count it.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) cb.surfaceDestroyed(preview.getHolder());
        d.waitFor("second saved", () -> "۲".equals(text(cam.getWindow().getDecorView(), R.id.num)));
        assertNull("left mid-save: the camera stays released", ReflectionHelpers.getField(cam, "camera"));
        handBack(R.id.ok);
        // The add tile, a.jpg, the gallery picture and the two camera shots.
        assertEquals(5, items(R.id.selected_files));
    }

    /** The camera hardware: its JPEG callback gets a real picture. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Ignores the shutter and raw callbacks and hands the JPEG callback a picture at once,
            // inside takePicture.
            jpeg.onPictureTaken(MediaFiles.jpeg(), null);
        }
    }

    /** Starts every service the app asked for, as the system would (MeyLast is the only one). */
    void runServices() {
        Intent i;
        // Delivers every start the app queued, one by one, until none is left.
        while ((i = shadowOf(AppDriver.app()).getNextStartedService()) != null) {
            // A new instance is built when there is none yet or the current one has called
            // stopSelf; the old one is destroyed first.
            if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
                if (service != null) service.destroy();
                service = Robolectric.buildService(MeyLast.class, i).create();
            }
            service.get().onStartCommand(i, 0, ++startId); // as the system does, without a looper turn
        }
    }

    void until(String what, BooleanSupplier done) {
        // Delivers pending service starts before each check, so work the app hands to MeyLast
        // moves on while waiting.
        d.waitFor(what, () -> { runServices(); return done.getAsBoolean(); });
    }

    /** Clicks the button that closes the top screen(s); each result goes to the screen below. */
    void handBack(int button) {
        d.top().findViewById(button).performClick();
        // Walks down from the top while each screen is finishing, giving the one below its result
        // code and result intent, keyed by the finishing screen's own intent; the bottom screen
        // never gives a result. For a camera screen above NewProject that is one step.
        for (int i = d.stack.size() - 1; i > 0 && d.stack.get(i).get().isFinishing(); i--) {
            Activity a = d.stack.get(i).get();
            shadowOf(d.stack.get(i - 1).get()).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        }
        d.pump(300);
    }

    <T extends View> T v(int id) {
        // The type is inferred from the caller, so a wrong view type fails at the cast at the call
        // site.
        return d.top().findViewById(id);
    }

    void type(int id, String text) {
        ((EditText) v(id)).setText(text);
    }

    void pick(int spinner, int position) {
        ((Spinner) v(spinner)).setSelection(position);
    }

    Main startMain() {
        d.start();
        Main main = d.waitForActivity(Main.class);
        // Done once a known project row shows, or right away when no one is signed in.
        d.waitFor("projects", () -> d.find("کتاب داستان") != null || App.session.getToken() == null);
        return main;
    }

    /** A project as NewProject saves it, due the given number of days from today. */
    void save(String name, int days, File file) {
        // Language 1, type 1, the name as the file name, hour "23", status 9, and one file path in
        // the JSON list.
        dao.addProject(new ProjectModel(name, 1, 1, name, "", jalali(days), "23", 9,
                "{\"filesArrays\":[\"" + file.getAbsolutePath() + "\"]}"));
    }

    static String jalali(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        // Calendar months count from 0, hence the + 1 before conversion to the Shamsi date with
        // "/" between parts.
        return Fnc._shamsi(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR), "/");
    }

    View row(String text) {
        return row(d.find(text));
    }

    static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** The status shown on the row of the project with this title, "" while it is not listed. */
    String status(String title) {
        View v = d.find(title);
        return v == null ? "" : text(row(v), R.id.status);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    int items(int list) {
        // Counts adapter items, not views on screen, so rows scrolled out of sight still count.
        return ((RecyclerView) d.top().findViewById(list)).getAdapter().getItemCount();
    }

    boolean notified(String title) {
        NotificationManager nm = AppDriver.app().getSystemService(NotificationManager.class);
        // True when any posted notification has exactly this title.
        return shadowOf(nm).getAllNotifications().stream().anyMatch(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE)));
    }

    /** A completed swipe on the list calls the layout's refresh listener. */
    static void swipe(Main main) {
        // Reads the listener SwipeRefreshLayout keeps in its private field mListener and calls it,
        // as a finished swipe would.
        Object listener = ReflectionHelpers.getField(main.findViewById(R.id.swiperefresh), "mListener");
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener).onRefresh();
    }

    static String api(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.example/newmobile/" + path).openConnection();
        // Sent with the seed account's token, so the server answers for that account.
        c.setRequestProperty("X-Mobile-Token", "seed-token-1");
        // Reads the whole body as UTF-8; an error status makes getInputStream throw instead.
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }
}
