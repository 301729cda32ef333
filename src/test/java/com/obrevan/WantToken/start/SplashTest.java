/*
 * Robolectric tests of SplashActivity's two start paths, chosen by the last_ver value kept in
 * ACache. With nothing or "0" stored, it shows the guide pager and asks for PERMS after a tap on
 * the last page. With "1" stored, it plays the loading video and goes on to MainActivity.
 * tapLastGuidePage drives the guide path up to the permission answer and is shared by the allowed
 * and refused tests. The tests that store last_ver do so before the start, so the value is already
 * in place when SplashActivity is created.
 */
package com.obrevan.WantToken.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.VideoView;

import com.obrevan.WantToken.AppRun;
import com.obrevan.WantToken.R;
import com.obrevan.WantToken.network.Constans;
import com.obrevan.WantToken.ui.MainActivity;
import com.obrevan.WantToken.ui.SplashActivity;
import com.obrevan.WantToken.ui.WTApplication;
import com.obrevan.WantToken.utils.ACache;
import com.tencent.android.tpush.XGPushConfig;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

/** The first run (guide pages, permissions allowed or refused), a later start (loading video), what runs at start. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * The three permissions the guide asks for, in the order the request must list them; the same
     * array is denied, granted and passed back with the result.
     */
    private static final String[] PERMS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @After
    public void tearDown() {
        AppRun.stop();
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** The three guide pages with the permissions not yet given; taps the last page and answers the request. */
    private static SplashActivity tapLastGuidePage(int answer) {
        SplashActivity splash = AppRun.start(launcher());
        // Denied after the start, so when the last page is tapped the activity finds them not yet
        // given and has to request them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMS);
        ViewPager pager = splash.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // A tap on the first page must request nothing; only the last page does.
        pager.getChildAt(0).performClick();
        assertNull(shadowOf(splash).getLastRequestedPermission());
        // Jumps to the third page without animation; after idle, the pager's last child is taken
        // as that page's view.
        pager.setCurrentItem(2, false);
        AppRun.idle();
        pager.getChildAt(pager.getChildCount() - 1).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMS), Arrays.asList(request.requestedPermissions));
        // Every permission gets the same answer.
        int[] results = new int[PERMS.length];
        Arrays.fill(results, answer);
        // For an allowed answer the shadow application is granted the permissions as well, so a
        // check the activity makes agrees with the results passed in.
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        }
        splash.onRequestPermissionsResult(request.requestCode, PERMS, results);
        AppRun.idle();
        return splash;
    }

    @Test
    public void firstRunGuideAllowedStoresTheVersionAndOpensMain() {
        SplashActivity splash = tapLastGuidePage(PackageManager.PERMISSION_GRANTED);
        // Allowing opens MainActivity and stores last_ver "1", the value
        // laterStartPlaysTheLoadingVideoThenOpensMain stores to skip the guide.
        MainActivity main = (MainActivity) AppRun.next(splash);
        assertTrue(splash.isFinishing());
        assertEquals("1", ACache.get(main).getAsString("last_ver"));
        assertTrue(AppRun.texts(main.getWindow().getDecorView()).contains("资产"));
        assertTrue(AppRun.buried("launch"));
        WTApplication app = WTApplication.getApp();
        assertTrue(app.uploadManager != null && app.mTencent != null && app.iwxapi != null);
        // This device's push token must be registered with user id 0, which the server's
        // send_token stores when no user is logged in; it is read under the state's lock.
        synchronized (AppRun.server.state()) {
            assertEquals(Integer.valueOf(0), AppRun.server.state().pushTokens.get(XGPushConfig.getToken(main)));
        }
    }

    @Test
    public void firstRunGuideRefusedClosesTheApp() {
        SplashActivity splash = tapLastGuidePage(PackageManager.PERMISSION_DENIED);
        assertTrue(splash.isFinishing());
        // getNextStartedActivity removes what it returns, so the null after the permission request
        // shows nothing else was started, MainActivity included; last_ver stays unset, so the
        // guide would show again.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNull(ACache.get(splash).getAsString("last_ver"));
    }

    @Test
    public void laterStartPlaysTheLoadingVideoThenOpensMain() {
        // A stored "1" makes the start take the video path.
        ACache.get(RuntimeEnvironment.getApplication()).put("last_ver", "1");
        SplashActivity splash = AppRun.start(launcher());
        // The video must exist as a non-empty file under Constans.BASE_PATH, and the VideoView
        // must have been given that same path and be in START state.
        File video = new File(Constans.BASE_PATH + "/loading.mp4");
        assertTrue(video.length() > 0);
        ShadowVideoView shadow = shadowOf((VideoView) splash.findViewById(R.id.iv_loading));
        assertEquals(video.getPath(), shadow.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        MainActivity main = (MainActivity) AppRun.next(splash);
        assertTrue(splash.isFinishing());
        assertTrue(AppRun.texts(main.getWindow().getDecorView()).contains("资产"));
    }

    @Test
    public void backDuringTheLoadingVideoOpensNothing() {
        ACache.get(RuntimeEnvironment.getApplication()).put("last_ver", "1");
        AppRun.serve();
        // Built with Robolectric.buildActivity after AppRun.serve instead of through AppRun.start;
        // back is pressed during the video, and after idle the splash must be finishing without
        // having started anything.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        splash.onBackPressed();
        AppRun.idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void anOlderStoredVersionShowsTheGuideAgain() {
        // "0" differs from the "1" the first run writes, so the guide pager shows, the video view
        // is hidden and nothing is started.
        ACache.get(RuntimeEnvironment.getApplication()).put("last_ver", "0");
        SplashActivity splash = AppRun.start(launcher());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.viewpager).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.iv_loading).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
