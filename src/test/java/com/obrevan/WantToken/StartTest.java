/*
 * Runs the app under Robolectric with native graphics on a fixed 360x640 dp xhdpi screen, so the
 * saved screenshot holds real pixels. It then checks the labels of the three bottom tabs.
 */
package com.obrevan.WantToken;

import static org.junit.Assert.assertTrue;

import com.obrevan.WantToken.ui.MainActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start: the launcher, past the guide pages, to the main screen; prints it and writes target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
    @After
    public void tearDown() {
        // Stops the in-process server and wipes the emulated external storage, so each test starts
        // fresh.
        AppRun.stop();
    }

    @Test
    public void launcherReachesMainWithItsThreeTabs() throws Exception {
        MainActivity main = AppRun.launch();
        List<String> texts = AppRun.texts(main.getWindow().getDecorView());
        System.out.println("screen texts: " + texts);
        AppRun.screenshot(main, "target/start.png");
        // The failure message lists every text found, showing what was on screen.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("资产", "发现", "我")));
    }
}
