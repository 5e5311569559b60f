/*
 * Walks the SMS sign-in from Main. The phone number is checked, the send is confirmed, a countdown
 * keeps resend disabled, a wrong code is rejected and the right code signs in, and the account
 * then signs out from Dashboard. The real code comes from the server through AppDriver.smsCode.
 * The server log is read to confirm the device registration request. A second test backdates the
 * last send so the resend button comes up already enabled.
 */
package com.veldaria.android.account;

import android.widget.Button;
import android.widget.EditText;

import com.veldaria.android.AppDriver;
import com.veldaria.android.R;
import com.veldaria.android.activity.dashboard.Dashboard;
import com.veldaria.android.activity.main.Main;
import com.veldaria.android.activity.signup.Signup;
import com.veldaria.android.app.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Sign in / register by SMS code from Main, and log out from Dashboard. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Rule
    public final AppDriver driver = new AppDriver();

    @Test
    public void signInBySmsCodeListsTheProjectsAndLogOutSignsOut() throws Exception {
        driver.start();
        driver.waitForActivity(Main.class).findViewById(R.id.iv_signup).performClick();
        Signup signup = driver.waitForActivity(Signup.class);
        // Ten digits is one short, so an error dialog appears instead of a confirmation.
        type(R.id.et_phone, "0912000000");
        driver.click("ارسال پیامک فعالسازی");
        assertTrue(driver.text().contains("شماره تلفن همراه بصورت کامل وارد نشده است"));
        driver.click("باشه");
        type(R.id.et_phone, "09120000001");
        driver.click("ارسال پیامک فعالسازی");
        // Confirming the number sends the code and switches to the code form.
        driver.click("بله");
        driver.waitFor("code form and countdown", () -> driver.text().contains("ثانیه تا ارسال مجدد پیامک فعالسازی"));
        // Resend stays disabled while the countdown runs.
        assertFalse(((Button) signup.findViewById(R.id.btn_resendsms)).isEnabled());

        String code = AppDriver.smsCode("09120000001");
        // The wrong code always differs from the real one: 222222 when the real code is 111111,
        // otherwise 111111.
        type(R.id.et_active, code.equals("111111") ? "222222" : "111111");
        driver.waitFor("the server's error", () -> driver.text().contains("کد فعال‌سازی وارد شده صحیح نیست"));
        driver.click("باشه");
        // The log size is recorded before the correct code is typed, so the substring after it
        // covers only this sign-in's requests.
        long logStart = Files.size(Paths.get("stubs/server/run/server.log"));
        type(R.id.et_active, code);
        Main main = driver.waitForActivity(Main.class);
        driver.waitFor("the account's projects", () -> driver.text().contains("کتاب داستان"));
        // The user name is stored without the leading zero: 09120000001 becomes 9120000001.
        assertEquals("9120000001", App.session.getUser().getUserName());
        assertTrue(App.session.getToken().length() > 0);
        String log = new String(Files.readAllBytes(Paths.get("stubs/server/run/server.log")), "UTF-8");
        // Signing in must have posted the device registration, and the server must have answered
        // 200.
        assertTrue(log.substring((int) logStart).contains("HTTP POST /newmobile/set_fbregid -> 200"));

        main.findViewById(R.id.iv_signup).performClick();
        driver.waitForActivity(Dashboard.class);
        driver.tap("خروج از حساب کاربری");
        driver.click("بله");
        driver.waitForActivity(Main.class);
        driver.waitFor("signed-out Main", () -> driver.text().contains("برای دیدن پروژه‌های خود وارد شوید"));
        assertFalse(driver.text().contains("کتاب داستان"));
        // Logging out clears the session token.
        assertNull(App.session.getToken());
    }

    @Test
    public void aCodeSentOverTwoMinutesAgoCanBeResent() {
        // 121000 ms is just over two minutes (120000 ms), so Signup opens on the code form with
        // its countdown already over.
        App.session.setLastSignupSentSms(System.currentTimeMillis() - 121000);
        driver.start();
        driver.waitForActivity(Main.class).findViewById(R.id.iv_signup).performClick();
        Signup signup = driver.waitForActivity(Signup.class);
        Button resend = signup.findViewById(R.id.btn_resendsms);
        assertTrue(driver.text().contains("بررسی کد فعالسازی"));
        driver.waitFor("resend enabled", resend::isEnabled);
        assertEquals("ارسال مجدد پیامک فعالسازی", resend.getText().toString());
        resend.performClick();
        driver.pump(300);
        // Resend goes back to the phone form with the number field editable again.
        assertTrue(driver.text().contains("ارسال پیامک فعالسازی"));
        assertTrue(signup.findViewById(R.id.et_phone).isEnabled());
    }

    private void type(int id, String s) {
        ((EditText) driver.top().findViewById(id)).setText(s);
        driver.pump(200);
    }
}
