/*
 * Drives the deadline-renewal screen for the expired project from Main's renew action. Each test
 * signs in with the seed account, starts the app, opens the screen and waits for the credit
 * balance from the server. It then sets the day and hour spinners, steps on with the next button
 * and checks the server's answers, the gateway redirect and the deep link back. The AppDriver rule
 * reloads the server's seed data before each test, so every test starts from the same projects and
 * credit.
 */
package com.veldaria.android.project;

import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.Spinner;

import com.veldaria.android.AppDriver;
import com.veldaria.android.R;
import com.veldaria.android.activity.main.Main;
import com.veldaria.android.activity.updateprojectexdate.UpdateProjectExdate;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/** A new deadline for the expired project 105, from Main's renew action. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // tall enough for every row of Main's list
public class UpdateProjectExdateTest {
    @Rule
    public final AppDriver d = new AppDriver();
    /**
     * The renewal activity reached in set-up; tests read and click its views directly instead of
     * going through the driver's text search.
     */
    private UpdateProjectExdate u;

    @Before
    public void renew() {
        // Set before start so the launched app finds a session, as a stored sign-in would leave
        // it.
        AppDriver.signInSeedAccount();
        d.start();
        d.waitForActivity(Main.class);
        d.tap("تمدید مهلت");
        u = d.waitForActivity(UpdateProjectExdate.class);
        // The credit line appears only once the screen's data request has answered, so the steps
        // below run on loaded state.
        d.waitFor("credit", () -> d.text().contains("موجودی : ۵۰.۰۰۰ تومان"));
    }

    /**
     * Arguments are spinner positions, not dates; position 0 is the unchosen entry. The pump lets
     * selection listeners run, for example the dialog that refuses an hour.
     */
    private void pick(int day, int hour) {
        ((Spinner) u.findViewById(R.id.sp_days)).setSelection(day);
        ((Spinner) u.findViewById(R.id.sp_hour)).setSelection(hour);
        d.pump(300);
    }

    /**
     * Clicks the button by id and waits until the given text is shown, proving the step changed.
     */
    private void next(String shown) {
        u.findViewById(R.id.btn_next).performClick();
        d.waitFor(shown, () -> d.text().contains(shown));
    }

    @Test
    public void newDayAndHourPaidFromCredit() {
        pick(3, 10);
        assertTrue(u.findViewById(R.id.rb_credit_pay).isEnabled());
        next(" - پسفردا - ساعت ۱۰"); // day 3 is the day after tomorrow
        // After step one the same button becomes the send button.
        assertEquals("ارسال پروژه", ((Button) u.findViewById(R.id.btn_next)).getText().toString());
        u.findViewById(R.id.btn_next).performClick();
        d.waitFor("toast", () -> "پروژه آپدیت شد".equals(ShadowToast.getTextOfLatestToast()));
        d.waitForActivity(Main.class);
        // Main reloads: 105 waits for a typist again, as 101 does
        d.waitFor("Main refreshed", () -> d.texts().stream().filter("در انتظار تایپیست"::equals).count() == 2);
        assertNull(d.find("تمدید مهلت"));
    }

    @Test
    public void hourRuleServerErrorsAndGateway() {
        pick(1, 1); // today, 1 o'clock: refused at once
        assertTrue(d.text().contains("ساعت تحویل پروژه نامعتبر است"));
        // The refused hour is reset to position 0 on the client, before any request.
        assertEquals(0, ((Spinner) u.findViewById(R.id.sp_hour)).getSelectedItemPosition());
        d.tap("باشه");
        pick(0, 0); // no day chosen: the server answers "errors"
        next("ارسال پروژه");
        u.findViewById(R.id.btn_next).performClick();
        d.waitFor("errors dialog", () -> d.text().contains("نتیجه") && d.text().contains("تاریخ تحویل پروژه نامعتبر است"));
        // After the error dialog the button is enabled again, so the user can retry.
        assertTrue(u.findViewById(R.id.btn_next).isEnabled());
        d.tap("باشه");
        d.back(); // step 1 again
        u.findViewById(R.id.rb_bank_pay).performClick();
        u.findViewById(R.id.btn_next).performClick();
        // Choosing the bank makes the screen open a page in another app; the driver records that
        // intent in external instead of starting it.
        d.waitFor("gateway page", () -> !d.external.isEmpty());
        String page = d.external.get(0).getData().toString();
        assertEquals("https://payments.example/newmobile/do_pay&token=seed-token-1&updateprojectexdate=yes", page);
        // The driver does not follow redirects and returns the Location header, so this is the
        // deep link the gateway sends back.
        String back = AppDriver.http("GET", page);
        assertEquals("veldaria://updateprojectexdate?status=3", back);
        d.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(back)));
        assertEquals("کد خطا: 3\nپرداخت انجام نشد", ShadowToast.getTextOfLatestToast());
        assertEquals("پرداخت", ((Button) u.findViewById(R.id.btn_next)).getText().toString());
        d.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("veldaria://updateprojectexdate?status=2")));
        // The link reached the existing instance through onNewIntent; the driver delivers it that
        // way instead of stacking a new activity.
        assertSame(u, d.top());
        assertEquals("ارسال پروژه", ((Button) u.findViewById(R.id.btn_next)).getText().toString());
    }
}
