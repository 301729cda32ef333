/*
 * Robolectric tests for tab index 1 and its four entries: layout_tab1 opens courses, layout_tab2
 * the news-and-projects feed, layout_tab3 flash news and layout_tab4 my follows. Each test starts
 * or logs in through AppRun, selects the tab with found(), checks visible texts with shows() and
 * follows the activities it starts with AppRun.next. noData and failThenRetry are shared with the
 * other test classes: they make one load come back empty and then retry it against the real
 * server. copies() adds items to the test server's state before launch wherever a test needs a
 * second page.
 */
package com.obrevan.WantToken.found;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.VideoView;

import com.obrevan.WantToken.AppRun;
import com.obrevan.WantToken.R;
import com.obrevan.WantToken.network.Constans;
import com.obrevan.WantToken.ui.MainActivity;
import com.obrevan.WantToken.ui.WTApplication;
import com.obrevan.WantToken.ui.custome.OpenNotificationDialog;
import com.obrevan.WantToken.ui.found.MyFollowActivity;
import com.obrevan.WantToken.ui.found.ZXDetailsActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The 发现 tab: sections, my-follows entry, notification prompt, courses and the feed. */
@RunWith(RobolectricTestRunner.class)
public class FoundTest {
    @After
    public void tearDown() {
        AppRun.stop();
    }

    /** Taps the view (0: none); returns whether the screen then shows all the texts. */
    static boolean shows(Activity a, int tap, String... texts) {
        // Passing 0 as tap means "only look"; any other id is clicked and the app settles before
        // the texts are read.
        if (tap != 0) {
            a.findViewById(tap).performClick();
            AppRun.idle();
        }
        return AppRun.texts(a.getWindow().getDecorView()).containsAll(asList(texts));
    }

    /** Runs the steps while every call of the app is answered with code 0 and no data. */
    static void noData(Runnable steps) throws IOException {
        // Port 0 lets the system choose a free port, which is read back from getAddress() to build
        // the URL.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", ex -> {
            // Every path gets this reply: code 0 with a null data field.
            byte[] body = "{\"code\":0,\"msg\":\"成功\",\"data\":null}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        empty.start();
        // Constans.BASE_URL is a mutable static, so every call the app makes while the steps run
        // goes to the empty server.
        Constans.BASE_URL = "http://127.0.0.1:" + empty.getAddress().getPort() + "/";
        try {
            steps.run();
        } finally {
            Constans.BASE_URL = AppRun.server.baseUrl();
            empty.stop(0);
        }
    }

    /** Scrolls to the list's end while the next page comes without data, then taps the footer to retry. */
    static void failThenRetry(ListView list, String footer) throws IOException {
        // Only the scroll that asks for the next page runs against the empty server; the footer
        // click then retries against the real one.
        noData(() -> AppRun.scrollToEnd(list));
        AppRun.click(list, footer);
    }

    private static MainActivity found(MainActivity main) {
        AppRun.tab(main, 1);
        return main;
    }

    private static String loaded(Activity a) {
        // Returns the last URL the shadow WebView was asked to load, with no network involved.
        return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** The banner's page at the position, laid out at once, before the banner turns on its own. */
    private static View page(RecyclerView pages, int position) {
        // Measuring with EXACTLY specs at the current size and then laying out binds the
        // scrolled-to position right away, so findViewHolderForAdapterPosition finds a holder
        // instead of null.
        pages.scrollToPosition(position);
        pages.measure(View.MeasureSpec.makeMeasureSpec(pages.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(pages.getHeight(), View.MeasureSpec.EXACTLY));
        pages.layout(pages.getLeft(), pages.getTop(), pages.getRight(), pages.getBottom());
        return pages.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Adds n copies of item id of the given kind. For example, after eight copies of course 3 the
     * course test expects eleven courses: ten on the first page and one on the second.
     */
    private static void copies(String kind, int id, int n) {
        AppRun.serve();
        for (int i = 0; i < n; i++) {
            AppRun.server.state().copy(kind, id);
        }
    }

    @Test
    public void sectionsSwitchAndTheChosenOneStays() {
        MainActivity main = found(AppRun.launch());
        assertTrue(shows(main, 0, "比特币算力创历史新高"));
        // Each switch must also hide the text of the section shown before it.
        assertTrue(shows(main, R.id.layout_tab1, "区块链入门：什么是比特币") && !shows(main, 0, "比特币算力创历史新高"));
        assertTrue(shows(main, R.id.layout_tab3, "BTC短线拉升") && !shows(main, 0, "区块链入门：什么是比特币"));
        // After leaving for tab 0 and coming back, layout_tab3 is still the chosen section, stored
        // as fondIndex 2 on the application.
        AppRun.tab(main, 0);
        assertTrue(shows(found(main), 0, "BTC短线拉升"));
        assertEquals(2, WTApplication.getApp().fondIndex);
    }

    @Test
    public void myFollowsAskAGuestToLogInFirst() {
        MainActivity main = found(AppRun.launch());
        // A guest tapping the entry reaches the login screen. logIn there brings back the main
        // screen as that user, and only then does the entry open MyFollowActivity.
        main.findViewById(R.id.layout_tab4).performClick();
        main = found((MainActivity) AppRun.logIn(AppRun.next(main), "13800005555"));
        main.findViewById(R.id.layout_tab4).performClick();
        assertTrue(AppRun.next(main) instanceof MyFollowActivity);
    }

    @Test
    public void withNotificationsOffThePromptOpensTheirSettings() {
        // Notifications are switched off in the shadow before launch, and then the prompt dialog
        // appears as soon as the tab opens.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        MainActivity main = found(AppRun.launch());
        AppRun.click(((OpenNotificationDialog) ShadowDialog.getLatestDialog()).getWindow().getDecorView(), "去开启");
        // 去开启 starts the system's app notification settings for this package.
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(main.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    /** When the page's view goes while the app runs, its sections leave the manager they were added to. */
    @Test
    public void sectionsAreRemovedFromThePagesOwnManager() {
        MainActivity main = found(AppRun.launch());
        FragmentManager fm = main.getSupportFragmentManager();
        // The fragment tagged "1" is the page added for tab 1, and its sections live in its child
        // manager.
        Fragment page = fm.findFragmentByTag("1");
        fm.beginTransaction().detach(page).commitNow();
        AppRun.idle();
        // After detaching, the child manager must hold no sections; once reattached, switching
        // sections still works.
        assertTrue(page.getChildFragmentManager().getFragments().isEmpty());
        fm.beginTransaction().attach(page).commitNow();
        assertTrue(shows(main, R.id.layout_tab1, "区块链入门：什么是比特币"));
    }

    /** The second page first comes without data; the retry asks for that page again. */
    @Test
    public void coursesPageOnAndPullingReloadsTheFirstPage() throws IOException {
        copies("course", 3, 8);
        MainActivity main = found(AppRun.launch());
        // 置顶 and 320浏览 belong to the first course; the video test later sees the count rise to
        // 321.
        assertTrue(shows(main, R.id.layout_tab1, "置顶", "区块链入门：什么是比特币", "WT学院", "五分钟了解比特币的由来", "320浏览"));
        ListView list = main.findViewById(R.id.lv_course);
        // One row is subtracted for the footer.
        assertEquals(10, list.getCount() - 1);
        failThenRetry(list, "加载失败，点击重试");
        AppRun.scrollToEnd(list);
        // After the retry, the second page adds the single remaining course.
        assertEquals(11, list.getCount() - 1);
        assertTrue(shows(main, 0, "没有更多了"));
        list.setSelection(0);
        AppRun.idle();
        // The pull replaces the list with the first page again: ten courses.
        AppRun.pull((View) list.getParent());
        assertEquals(10, list.getCount() - 1);
    }

    /** The video screen counts a view; the first play while logged in earns the course candy. */
    @Test
    public void aCourseOpensItsVideoWhichCountsAViewAndPlays() throws Exception {
        MainActivity main = found(AppRun.login("13800006666"));
        // The candy is read before playing, so that the first play's reward can be measured.
        int candy = AppRun.server.state().userByPhone("13800006666").candy;
        assertTrue(shows(main, R.id.layout_tab1, "区块链入门：什么是比特币"));
        ListView list = main.findViewById(R.id.lv_course);
        AppRun.tapRow(list, 0);
        Activity course = AppRun.next(main);
        assertTrue(shows(course, 0, "视频", "区块链入门：什么是比特币", "主讲人：WT学院"));
        String video = shadowOf((VideoView) course.findViewById(R.id.video_view)).getVideoURIString();
        assertEquals(AppRun.server.baseUrl() + "media/course-1.mp4", video);
        // The test server answers the video URL with content type video/mp4.
        assertEquals("video/mp4", new URL(video).openConnection().getContentType());

        course.findViewById(R.id.iv_play).performClick();
        // Play swaps the play icon for pause at once; after two idles the control bar is hidden
        // and the candy has gone up by exactly 20.
        assertEquals(View.VISIBLE, course.findViewById(R.id.iv_pause).getVisibility());
        AppRun.idle();
        AppRun.idle();
        assertEquals(View.GONE, course.findViewById(R.id.layout_control).getVisibility());
        assertEquals(candy + 20, AppRun.server.state().userByPhone("13800006666").candy);
        // Full screen asks for landscape. The first back returns the same course screen in
        // portrait, and the second back leaves it.
        course.findViewById(R.id.iv_full).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, course.getRequestedOrientation());
        assertEquals(course, AppRun.back());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, course.getRequestedOrientation());
        AppRun.back();
        // Reloading the course list shows the counted view: 320 has become 321.
        AppRun.pull((View) list.getParent());
        assertTrue(shows(main, 0, "321浏览"));
    }

    @Test
    public void theFeedShowsNewsAndProjectsPagesOnAndReloadsOnPull() {
        copies("news", 4, 5);
        MainActivity main = found(AppRun.launch());
        assertTrue(shows(main, 0, "比特币算力创历史新高", "置顶", "EOS | EOS", "面向商用的高性能区块链操作系统"));
        // The feed shows at least one time in MM-dd HH:mm form.
        assertTrue(AppRun.texts(main.getWindow().getDecorView()).stream().anyMatch(s -> s.matches("\\d\\d-\\d\\d \\d\\d:\\d\\d")));
        ListView feed = main.findViewById(R.id.lv_head);
        // The feed count has two rows besides the items. Five copies of news 4 make eleven items
        // in total: ten on the first page, and one more after scrolling to the end.
        assertEquals(10, feed.getCount() - 2);
        AppRun.scrollToEnd(feed);
        assertEquals(11, feed.getCount() - 2);

        // copy returns the new item's JsonObject, and its title is changed in place before the
        // pull reloads the first page.
        AppRun.server.state().copy("news", 1).addProperty("title", "刚刚置顶的资讯");
        feed.setSelection(0);
        AppRun.idle();
        AppRun.pull((View) feed.getParent());
        assertEquals(10, feed.getCount() - 2);
        assertTrue(shows(main, 0, "刚刚置顶的资讯"));
    }

    @Test
    public void theBannersOpenAPageOrACourse() {
        MainActivity main = found(AppRun.launch());
        // The banner's first child is the RecyclerView that holds its pages.
        RecyclerView pages = (RecyclerView) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        // Banner page 0 loads news 1 in a web view, and page 1 opens the course screen.
        page(pages, 0).performClick();
        assertEquals(AppRun.server.baseUrl() + "page/news/1", loaded(AppRun.next(main)));
        AppRun.back();
        page(pages, 1).performClick();
        assertTrue(shows(AppRun.next(main), 0, "区块链入门：什么是比特币"));
    }

    @Test
    public void aNewsRowOpensTheArticleAndAProjectRowItsProfile() {
        MainActivity main = found(AppRun.launch());
        // Adapter row 1 opens the article web page for news 1, and row 2 opens the project screen.
        AppRun.tapRow(main.findViewById(R.id.lv_head), 1);
        assertEquals(AppRun.server.baseUrl() + "page/news/1", loaded(AppRun.next(main)));
        AppRun.back();
        AppRun.tapRow(main.findViewById(R.id.lv_head), 2);
        assertTrue(AppRun.next(main) instanceof ZXDetailsActivity);
    }
}
