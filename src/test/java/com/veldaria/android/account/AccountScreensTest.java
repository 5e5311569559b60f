/*
 * Checks each account screen as the signed-in seed account reaches it from Main. signedInMain()
 * signs in and starts the app, and dashboard() opens Dashboard from Main's account icon and waits
 * for the account data. Tests assert on visible texts, toasts, dialogs and the intents that
 * AppDriver records in driver.external instead of starting other apps. Some tests also call the
 * server directly through AppDriver.http, either to confirm what it stored or to change the
 * account behind the app's back. type() and pay() hold the steps that several tests share.
 */
package com.veldaria.android.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.veldaria.android.AppDriver;
import com.veldaria.android.R;
import com.veldaria.android.activity.chats.Chats;
import com.veldaria.android.activity.contact.Contact;
import com.veldaria.android.activity.credit.Credit;
import com.veldaria.android.activity.dashboard.Dashboard;
import com.veldaria.android.activity.dashboard.DashboardPresenter;
import com.veldaria.android.activity.fee.Fee;
import com.veldaria.android.activity.main.Main;
import com.veldaria.android.activity.messages.Messages;
import com.veldaria.android.activity.notifs.Notifs;
import com.veldaria.android.activity.review.Review;
import com.veldaria.android.activity.transactions.Transactions;
import com.veldaria.android.activity.viewmessage.ViewMessage;
import com.veldaria.android.activity.viewproject.ViewProject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screens, each reached from Main as the signed-in seed user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Reading the account straight from the server with the seed token shows what was stored,
     * independent of the screen.
     */
    static final String INFO = "http://api.example/newmobile/get_info?token=seed-token-1";
    @Rule
    public final AppDriver driver = new AppDriver();

    @Test
    public void dashboardShowsTheAccountAndEditsTheName() {
        Dashboard d = dashboard();
        List<String> t = driver.texts();
        // Phone, name and balance are shown in Persian digits, and money uses dot grouping.
        assertTrue(t.containsAll(List.of("۰۹۱۲۰۰۰۰۰۰۱", "سارا احمدی", "۵۰.۰۰۰ تومان")));
        assertEquals("۲", ((android.widget.TextView) d.findViewById(R.id.tv_message_new)).getText().toString());
        assertEquals("۳", ((android.widget.TextView) d.findViewById(R.id.tv_notif_new)).getText().toString());
        // The rl_off block is expected hidden for the seed account.
        assertEquals(View.GONE, d.findViewById(R.id.rl_off).getVisibility());

        driver.tap("ویرایش");
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.edtxt);
        // A lone space is refused on the device with a toast, before any request is sent.
        type(driver, name, " ");
        driver.click("ثبت");
        assertEquals("نام و نام خانوادگی کوتاه است", ShadowToast.getTextOfLatestToast());
        type(driver, name, "مینا احمدی");
        driver.click("ثبت");
        driver.waitFor("new name", () -> driver.texts().contains("مینا احمدی"));
        // The new name must be stored on the server, not only shown on the screen.
        assertTrue(AppDriver.http("GET", INFO).contains("\"fullname\":\"مینا احمدی\""));
    }

    @Test
    public void aNameTheServerRejectsIsReportedAsNotSaved() {
        Dashboard d = dashboard();
        driver.tap("ویرایش");
        // The name field takes at most 60 characters; the stand-in server rejects a longer name.
        new DashboardPresenter(d).setFullname("ن".repeat(61));
        // Calling the presenter directly skips the field's length cap. After the failure, a toast
        // appears, the edit dialog closes and the old name stays on screen.
        driver.waitFor("failure toast", () -> "خطا در ارتباط با سرور".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(driver.texts().contains("سارا احمدی"));
    }

    @Test
    public void contactShowsSupportInfoAndItsLinks() {
        dashboard();
        driver.tap("پشتیبانی");
        driver.waitForActivity(Contact.class);
        driver.waitFor("address", () -> driver.text().contains("تهران، خیابان نمونه"));
        List<String> opened = new ArrayList<>();
        // Rows are tapped in order, and the newest recorded intent is the one each tap opened. The
        // action prefix is stripped, so a dial intent compares as "DIAL tel:...".
        for (String row : new String[]{"تماس تلفنی", "آدرس", "وب سایت", "اینستاگرام", "تلگرام"}) {
            driver.tap(row);
            Intent i = driver.external.get(driver.external.size() - 1);
            opened.add(i.getAction().replace("android.intent.action.", "") + " " + i.getDataString());
        }
        assertEquals(List.of("DIAL tel:02100000000", "VIEW https://service.example/map", "VIEW https://service.example/",
                "VIEW https://service.example/insta", "VIEW https://service.example/telegram"), opened);
    }

    @Test
    public void feeLoadsTheFeePage() {
        dashboard();
        driver.tap("تعرفه ها");
        WebView wv = driver.waitForActivity(Fee.class).findViewById(R.id.wv);
        // Robolectric's WebView shadow records the requested URL instead of fetching it.
        assertEquals("https://service.example/newmobile/fee", shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void creditOpensThePaymentPageAndHandlesTheReturn() {
        dashboard();
        driver.tap("افزایش اعتبار");
        driver.waitForActivity(Credit.class);
        driver.tap("۱۰.۰۰۰ تومان");
        // The URL carries ten times the shown amount: the 10.000 button sends amount=100000, and a
        // typed 1000 sends 10000.
        assertEquals("https://payments.example/newmobile/add_credit&token=seed-token-1&amount=100000", pay());
        driver.tap("مبلغ دلخواه");
        EditText own = driver.top().findViewById(R.id.et_credit);
        type(driver, own, "999");
        int launched = driver.external.size();
        driver.click("پرداخت و افزایش اعتبار");
        assertEquals("حداقل مبلغ قابل پرداخت هزار تومان می باشد", ShadowToast.getTextOfLatestToast());
        // 999 is below the minimum, so only a toast appears and no payment intent is added.
        assertEquals(launched, driver.external.size());
        type(driver, own, "1000");
        String page = pay();
        assertTrue(page.endsWith("&amount=10000"));

        // The stand-in gateway answers unpaid; meanwhile the account changes on the server.
        String back = AppDriver.http("GET", page);
        assertEquals("veldaria://credit?status=3", back);
        // The name is changed on the server before returning, so seeing it on Dashboard later
        // proves the screen reloads from the server.
        AppDriver.http("POST", "http://api.example/newmobile/set_fullname?token=seed-token-1&fullname=" + Uri.encode("نام تازه"));
        // Credit turns the return link into a toast: status 3 gives an error with its code, a
        // missing status a generic payment error, status 2 success. Each case then goes back to
        // Dashboard.
        driver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(back)));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("کد خطا: 3"));
        driver.waitForActivity(Dashboard.class);
        driver.waitFor("refreshed Dashboard", () -> driver.texts().contains("نام تازه"));

        driver.tap("افزایش اعتبار");
        driver.waitForActivity(Credit.class);
        driver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("veldaria://credit"))); // no status
        assertEquals("خطا در پرداخت", ShadowToast.getTextOfLatestToast());
        driver.waitForActivity(Dashboard.class);
        driver.tap("افزایش اعتبار");
        driver.waitForActivity(Credit.class);
        driver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("veldaria://credit?status=2")));
        assertEquals("پرداخت انجام شد", ShadowToast.getTextOfLatestToast());
        driver.waitForActivity(Dashboard.class);
    }

    @Test
    public void transactionsAreListed() {
        dashboard();
        driver.tap("تراکنش ها");
        driver.waitForActivity(Transactions.class);
        driver.waitFor("rows", () -> driver.texts().contains("۲۰.۰۰۰ تومان"));
        List<String> t = driver.texts();
        // Each row shows its amount followed by its type label, so the text right after an amount
        // is that row's type.
        assertEquals("کسر از اعتبار", t.get(t.indexOf("۱.۰۰۰ تومان") + 1));
        assertEquals("افزایش اعتبار", t.get(t.indexOf("۲۰.۰۰۰ تومان") + 1));
    }

    @Test
    public void readingAMessageMarksItRead() {
        dashboard();
        driver.tap("پیام ها");
        driver.waitForActivity(Messages.class);
        driver.waitFor("rows", () -> driver.text().contains("تخفیف ویژه"));
        // Two messages start unread; after one is opened and the list is loaded again, one unread
        // marker remains.
        assertEquals(2, Collections.frequency(driver.texts(), "جدید"));
        driver.tap("تخفیف ویژه");
        driver.waitForActivity(ViewMessage.class);
        driver.waitFor("body", () -> driver.text().contains("ده درصد تخفیف برای پروژه‌های این هفته."));
        driver.back();
        // Two backs return to Dashboard, so entering Messages again builds a fresh list.
        driver.back();
        driver.tap("پیام ها");
        driver.waitForActivity(Messages.class);
        driver.waitFor("rows", () -> driver.text().contains("تخفیف ویژه"));
        assertEquals(1, Collections.frequency(driver.texts(), "جدید"));
    }

    @Test
    public void eachNotificationOpensItsScreen() {
        dashboard();
        driver.tap("اعلان ها");
        driver.waitForActivity(Notifs.class);
        driver.waitFor("rows", () -> driver.text().contains("پیام جدید در گفتگوی پروژه"));
        // Newest first: modes 40, 4, 14, 13, 3, 19.
        Object[][] routes = {{Chats.class, 102}, {ViewProject.class, 103}, {Messages.class, 0},
                {ViewProject.class, 105}, {ViewProject.class, 102}, {Transactions.class, 0}};
        for (int i = 0; i < routes.length; i++) {
            RecyclerView rv = driver.top().findViewById(R.id.recycler_view);
            rv.scrollToPosition(i);
            // Scrolling and then pumping lets the row be laid out;
            // findViewHolderForAdapterPosition returns null for a row not yet bound.
            driver.pump(200);
            // The click goes to the row view inside the item, which carries the listener.
            rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.row).performClick();
            driver.pump(300);
            Activity top = driver.top();
            assertEquals(routes[i][0], top.getClass());
            assertEquals(routes[i][1], top.getIntent().getIntExtra("project_id", 0));
            driver.back();
            driver.waitForActivity(Notifs.class);
        }
    }

    @Test
    public void reviewRequestPutsTheProjectUnderReview() {
        Main main = signedInMain();
        RecyclerView rv = main.findViewById(R.id.recycler_view);
        // The project sits at adapter position 4, possibly off screen, so each poll scrolls there
        // and looks for its title again.
        driver.waitFor("project 103", () -> {
            rv.scrollToPosition(4);
            return driver.find("مقاله انگلیسی") != null;
        });
        driver.tap("مقاله انگلیسی");
        driver.waitForActivity(ViewProject.class);
        driver.waitFor("review button", () -> driver.find("درخواست داوری") != null);
        driver.tap("درخواست داوری");
        driver.waitForActivity(Review.class);
        assertTrue(driver.text().contains("هزینه پروژه: ۲۰۰.۰۰۰ ریال"));
        EditText des = driver.top().findViewById(R.id.et_desc);
        // A description this short is refused with a toast and no request; the longer text below
        // is accepted.
        type(driver, des, "۹ حرف است");
        driver.click("ثبت درخواست");
        assertEquals("شرح درخواست داوری کوتاه است", ShadowToast.getTextOfLatestToast());
        type(driver, des, "هزینه بیش از تعرفه است");
        driver.click("ثبت درخواست");
        driver.waitForActivity(ViewProject.class);
        driver.waitFor("under review", () -> driver.text().contains("پروژه شما در حال داوری است."));
        // Once the project is under review, its review button is no longer shown.
        assertFalse(driver.text().contains("درخواست داوری"));
    }

    /** Clicks the shown pay button and returns the page that the Custom Tab was asked to open. */
    private String pay() {
        int before = driver.external.size();
        driver.click("پرداخت و افزایش اعتبار");
        // Exactly one intent must be recorded per click; the page is the data of that new entry.
        assertEquals(before + 1, driver.external.size());
        return driver.external.get(before).getDataString();
    }

    Main signedInMain() {
        // Seeding the session before start makes Main open signed in.
        AppDriver.signInSeedAccount();
        driver.start();
        return driver.waitForActivity(Main.class);
    }

    Dashboard dashboard() {
        // When signed in, Main's account icon opens Dashboard.
        signedInMain().findViewById(R.id.iv_signup).performClick();
        Dashboard d = driver.waitForActivity(Dashboard.class);
        // Waiting for the name means callers get a Dashboard already filled with server data.
        driver.waitFor("account info", () -> driver.texts().contains("سارا احمدی"));
        return d;
    }

    static void type(AppDriver driver, EditText field, String s) {
        field.setText(s);
        // The pump lets text watchers and posted work run before the next step.
        driver.pump(200);
    }
}
