/*
 * Starts the app from its launcher through AppDriver and follows Splash in three cases. In the
 * first it reaches a signed-out Main; in the second the installed version code is below the
 * server's minimum and an update is forced; in the third the network is off and the app offers a
 * retry. Each test gets its own driver through the JUnit rule.
 */
package com.veldaria.android;

import com.veldaria.android.activity.main.Main;
import com.veldaria.android.activity.splash.Splash;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start job: Splash asks the server for the support contact and update state, then opens Main. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * As a rule, JUnit runs the driver around each test method.
     */
    @Rule
    public final AppDriver driver = new AppDriver();

    @Test
    public void splashOpensMainWithTheSignInPrompt() {
        driver.start();
        assertTrue(driver.top() instanceof Splash);
        driver.waitForActivity(Main.class);
        driver.waitFor("sign-in prompt", () -> driver.text().contains("وارد شوید"));
        // No token is stored in the "setting" preferences, so Main was reached signed out.
        assertEquals("", AppDriver.app().getSharedPreferences("setting", 0).getString("token", ""));
    }

    @Test
    public void versionBelowTheServersMinimumIsForcedToUpdate() throws Exception {
        // Version code 0 is set before start, so Splash sees a version below any positive server
        // minimum.
        shadowOf(AppDriver.app().getPackageManager()).getInternalMutablePackageInfo(AppDriver.app().getPackageName()).versionCode = 0;
        driver.start();
        driver.waitFor("forced-update dialog", () -> driver.text().contains("بروز رسانی ضروری"));
        driver.click("بروز رسانی");
        // The update button's intent is recorded in driver.external rather than opened; its data
        // points at the APK path.
        assertTrue(driver.external.get(0).getDataString().endsWith("/apps/app-1.apk"));
        driver.pump(2500);
        assertTrue(driver.top() instanceof Splash);
        driver.click("بستن برنامه");
        // Closing the app leaves no activity on the driver's stack.
        assertTrue(driver.stack.isEmpty());
    }

    @Test
    public void serverDownOffersARetry() {
        AppDriver.network(false);
        try {
            driver.start();
            driver.waitFor("retry dialog", () -> driver.text().contains("خطا در برقراری ارتباط با سرور"));
        } finally {
            // Network state is static; restoring it in finally keeps a failed wait from leaving it
            // off for later tests.
            AppDriver.network(true);
        }
        // The network is back on before the retry, so the second attempt goes through to Main.
        driver.click("تلاش مجدد");
        driver.waitForActivity(Main.class);
    }
}
