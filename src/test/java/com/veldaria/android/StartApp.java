package com.veldaria.android;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): Robolectric is the host here. It launches the manifest's
 * launcher activity through the app's own App class against the stand-in server, lets it run,
 * then prints the screen reached and its visible texts and writes target/start.png.
 * Left out of the test run; run with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppDriver driver = new AppDriver();
        driver.start();
        Activity shown = driver.settle();
        driver.pump(3000);
        shown = driver.top();
        System.out.println("Screen reached: " + shown.getClass().getName());
        for (String t : driver.texts()) System.out.println("  " + t);
        File png = new File("target/start.png");
        driver.screenshot(png);
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
