/*
 * Drives the project detail screen, opened from Main's list with the seed account signed in. Each
 * test taps a project row by its title, waits for the status text shown for that project, then
 * uses the actions offered for that status: cancel, review request, paying the rest from credit or
 * through the gateway and deep link, accepting, rating, and the typed file's download, copy and
 * share. Intents for other apps are checked in the driver's external list, and file and payment
 * links are fetched straight from the test server. The rule reloads seed data per test, so a
 * cancel or rating made in one test is gone in the next.
 */
package com.veldaria.android.project;

import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldaria.android.AppDriver;
import com.veldaria.android.R;
import com.veldaria.android.activity.Float_Items;
import com.veldaria.android.activity.chats.Chats;
import com.veldaria.android.activity.contact.Contact;
import com.veldaria.android.activity.main.Main;
import com.veldaria.android.activity.notifs.Notifs;
import com.veldaria.android.activity.review.Review;
import com.veldaria.android.activity.viewproject.ViewProject;
import com.veldaria.android.dialog.Confirm_Dialog;
import com.veldaria.android.dialog.Rate_Dialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** ViewProject and its follow-ups, from the app's start (signed in) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // tall enough for every row of Main's list
public class ViewProjectTest {
    @Rule
    public final AppDriver d = new AppDriver();

    @Before
    public void signedIn() {
        AppDriver.signInSeedAccount();
        d.start();
        d.waitForActivity(Main.class);
    }

    /**
     * Taps the row by its visible title, then waits for text that appears only once that project's
     * details have loaded; returns the activity for lookups by id.
     */
    private ViewProject open(String row, String shown) {
        d.tap(row);
        ViewProject vp = d.waitForActivity(ViewProject.class);
        d.waitFor(shown, () -> d.text().contains(shown));
        return vp;
    }

    /**
     * Polls the latest toast until its text equals the given one, up to the driver's 20 s limit.
     */
    private void toast(String text) {
        d.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Removes the first recorded intent, so a later call waits for the next one.
     */
    private Intent external() {
        d.waitFor("an intent for another app", () -> !d.external.isEmpty());
        return d.external.remove(0);
    }

    /**
     * Back from ViewProject must land on Main; waitForActivity fails after 20 s otherwise.
     */
    private void back2Main() {
        d.back();
        d.waitForActivity(Main.class);
    }

    @Test
    public void showsDetailsTypistAndTypedFilesOncePaid() {
        ViewProject vp = open("مقاله انگلیسی", "تایپیست پروژه شما را انجام داده است.");
        assertTrue(d.text().contains("علی رضایی"));
        assertTrue(d.text().contains("قابل پرداخت: ۱۹۰.۰۰۰ ریال"));
        // find returns null here: the typed file row is shown only after the rest is paid.
        assertNull("not paid yet: no typed files", d.find("فایل تایپ شده"));
        vp.findViewById(R.id.iv_moreinfo).performClick();
        d.pump(300);
        assertTrue(d.text().contains("جدول‌ها هم تایپ شوند."));
        assertTrue(d.text().contains("فارسی - تایپ متن ساده"));
        TextView sfile = vp.findViewById(R.id.tv_sfile);
        // The source file link is a URLSpan inside the text; the first span's URL is the download
        // address.
        String url = ((Spanned) sfile.getText()).getSpans(0, sfile.length(), URLSpan.class)[0].getURL();
        assertEquals("http://service.example/uploads/103/source.zip", url);
        // A zip archive begins with the bytes PK, so this shows the link serves the archive
        // itself.
        assertTrue(AppDriver.http("GET", url).startsWith("PK"));
        d.back(); // closes the details
        // status 2: the sheet slides down and the list stays above it
        vp.findViewById(R.id.iv_handle_bottom_box).performClick();
        d.pump(1200);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vp.findViewById(R.id.swiperefresh).getLayoutParams();
        // After the 1200 ms pump the slide has ended, and the list's layout rule places it above
        // the sheet.
        assertEquals(R.id.ll_bottomsheet, lp.getRules()[RelativeLayout.ABOVE]);
        back2Main();
        // The second row is project 104, whose typed file has been delivered.
        open("نامه اداری", "فایل نهایی");
        assertTrue(d.text().contains("هزینه پروژه: ۱۵۰.۰۰۰ ریال"));
    }

    @Test
    public void statusBoxes() {
        // One row per status: each shows its own status text and the actions that status allows.
        open("پایان‌نامه فصل اول", "هنوز تایپیستی پروژه شما را نپذیرفته است.");
        assertNotNull(d.find("لغو پروژه"));
        back2Main();
        open("جزوه درس آمار", "تایپیست در حال انجام پروژه شماست.");
        assertNotNull(d.find("لغو پروژه"));
        back2Main();
        ViewProject vp = open("صورت‌جلسه", "پروژه شما منقضی شده است.");
        // For the expired project the source file link is replaced by a deleted-file notice.
        assertTrue(((TextView) vp.findViewById(R.id.tv_sfile)).getText().toString().contains("فایل حذف شده"));
        back2Main();
        open("کتاب داستان", "انقضای فایل ها");
        assertNotNull(d.find("امتیاز شما به تایپیست"));
        back2Main();
        open("مقاله انگلیسی", "تایپیست پروژه شما را انجام داده است.");
        d.tap("درخواست داوری");
        Review r = d.waitForActivity(Review.class);
        ((EditText) r.findViewById(R.id.et_desc)).setText("هزینه بیش از تعرفه است.");
        r.findViewById(R.id.btn_next).performClick();
        // Sending the review returns to ViewProject, which reloads and shows the new status while
        // still offering payment.
        d.waitForActivity(ViewProject.class);
        d.waitFor("status 7", () -> d.text().contains("پروژه شما در حال داوری است."));
        assertNotNull(d.find("پرداخت هزینه پروژه"));
    }

    @Test
    public void cancelAfterConfirmThenShownFromNotifs() {
        open("پایان‌نامه فصل اول", "هنوز تایپیستی پروژه شما را نپذیرفته است.");
        d.tap("لغو پروژه");
        // Cancelling asks first; only the confirm button in Confirm_Dialog sends the request.
        assertTrue(ShadowDialog.getLatestDialog() instanceof Confirm_Dialog);
        d.tap("بله، مطمئنم");
        toast("پروژه با موفقیت لغو شد");
        d.waitForActivity(Main.class);
        d.top().findViewById(R.id.iv_notif).performClick();
        d.waitForActivity(Notifs.class);
        // The notification written for the cancel opens the same project, now showing the
        // cancelled status.
        open("تغییر در وضعیت پروژه", "پروژه شما لغو شده است.");
    }

    @Test
    public void menuCancelEntryAndSupport() {
        ViewProject vp = open("جزوه درس آمار", "تایپیست در حال انجام پروژه شماست.");
        vp.findViewById(R.id.iv_menu).performClick();
        d.pump(300);
        assertTrue(ShadowDialog.getLatestDialog() instanceof Float_Items);
        d.tap("لغو پروژه");
        // For a project already in progress the confirm text warns about the deposit paid to the
        // typist.
        assertTrue(d.text().contains("مبلغ بیعانه به تایپیست پرداخت می شود"));
        d.tap("بی خیال");
        // Dismissing leaves no confirm button shown, so nothing was sent.
        assertNull(d.find("بله، مطمئنم"));
        vp.findViewById(R.id.iv_menu).performClick();
        d.pump(300);
        d.tap("تماس با پشتیبانی");
        d.waitForActivity(Contact.class);
    }

    @Test
    public void payTheRestFromCredit() {
        open("مقاله انگلیسی", "تایپیست پروژه شما را انجام داده است.");
        d.tap("پرداخت هزینه پروژه");
        d.waitFor("credit", () -> d.text().contains("موجودی : ۵۰۰.۰۰۰ ریال"));
        d.tap("پرداخت");
        toast("هزینه پروژه با موفقیت پرداخت شد");
        // The typed file row appears on the same screen after payment, without reopening the
        // project.
        d.waitFor("typed files", () -> d.text().contains("فایل PDF"));
    }

    @Test
    public void payTheRestThroughGatewayAndDeepLink() {
        ViewProject vp = open("مقاله انگلیسی", "تایپیست پروژه شما را انجام داده است.");
        d.tap("پرداخت هزینه پروژه");
        d.waitFor("credit", () -> d.text().contains("موجودی : ۵۰۰.۰۰۰ ریال"));
        vp.findViewById(R.id.rb_bank_pay).performClick();
        d.tap("پرداخت");
        Uri page = external().getData();
        // The amount in the page address, 190000, equals the payable amount shown for this
        // project.
        assertEquals("https://service.example/newmobile/do_pay&token=seed-token-1&a=190000", page.toString());
        String back = AppDriver.http("GET", page.toString());
        assertEquals("veldaria://viewproject?status=3", back);
        d.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(back)));
        toast("کد خطا: 3\nپرداخت انجام نشد");
        // A link without a status gives a generic payment error and leaves the project unpaid.
        d.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("veldaria://viewproject"))); // no status
        toast("خطا در پرداخت");
        assertNull(d.find("فایل تایپ شده"));
        // With status 7 the screen treats the payment as done and shows the typed files.
        d.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("veldaria://viewproject?status=7")));
        toast("هزینه پروژه با موفقیت پرداخت شد");
        d.waitFor("typed files", () -> d.text().contains("فایل PDF"));
    }

    @Test
    public void acceptTypedFile() {
        open("نامه اداری", "فایل نهایی");
        d.tap("تائید صحت انجام پروژه");
        toast("صحت انجام پروژه با موفقیت تائید شد");
        // Accepting the file moves the project to its finished state, with file expiry and the
        // rating row.
        d.waitFor("finished", () -> d.text().contains("انقضای فایل ها"));
        assertNotNull(d.find("امتیاز شما به تایپیست"));
    }

    @Test
    public void rateTheTypistOnce() {
        ViewProject vp = open("کتاب داستان", "انقضای فایل ها");
        ((RatingBar) vp.findViewById(R.id.ratebar)).setRating(4);
        d.pump(300);
        Rate_Dialog rd = (Rate_Dialog) ShadowDialog.getLatestDialog();
        assertEquals(4f, ((RatingBar) rd.findViewById(R.id.ratebar)).getRating(), 0f);
        ((EditText) rd.findViewById(R.id.et_des)).setText("خوب بود");
        d.tap("ثبت امتیاز");
        toast("امتیاز ثبت شد");
        assertNull(d.find("امتیاز شما به تایپیست"));
        back2Main();
        open("کتاب داستان", "انقضای فایل ها");
        // Still hidden after reopening, so the rating was stored on the server, not only hidden on
        // screen.
        assertNull(d.find("امتیاز شما به تایپیست"));
    }

    @Test
    public void typedFileDownloadCopyShare() {
        ViewProject vp = open("نامه اداری", "فایل نهایی");
        String url = "https://service.example/typed/104/typed_104_1.zip";
        d.tap("دانلود");
        DownloadManager dm = (DownloadManager) vp.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download action enqueues exactly one DownloadManager request for the typed file's
        // URL.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(url, shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        assertTrue(AppDriver.http("GET", url).startsWith("PK"));
        d.tap("کپی لینک");
        ClipboardManager cm = (ClipboardManager) vp.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, cm.getPrimaryClip().getItemAt(0).getText().toString());
        d.tap("اشتراک گذاری");
        // Sharing goes out as a chooser; the ACTION_SEND intent with the link sits in its
        // EXTRA_INTENT.
        Intent share = external().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void reviewChatAndCallSupport() {
        open("مقاله انگلیسی", "تایپیست پروژه شما را انجام داده است.");
        d.tap("درخواست داوری");
        Review r = d.waitForActivity(Review.class);
        assertEquals("price_review_request", r.getIntent().getStringExtra("review"));
        // The review screen receives the project price, 200000, through the intent extras.
        assertEquals(200000, r.getIntent().getIntExtra("p_price", 0));
        d.back();
        d.waitForActivity(ViewProject.class);
        d.tap("گفتگو با تایپیست");
        // The chat screen is opened for project 103, the project of this row.
        assertEquals(103, d.waitForActivity(Chats.class).getIntent().getIntExtra("project_id", 0));
        d.back();
        d.waitForActivity(ViewProject.class);
        d.tap("تماس با پشتیبانی");
        Intent dial = external();
        // Calling support goes to the dialer app, so it lands in external with ACTION_DIAL.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02100000000", dial.getData().toString());
    }
}
