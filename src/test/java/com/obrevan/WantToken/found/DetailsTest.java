/*
 * Exercises the detail screens of the 发现 feed against the in-process server. Each test launches
 * the app, often logs in with one phone number, and opens feed row 1 (an article) or row 2 or 3 (a
 * project). It then checks labels, counts and started intents. Some tests change the server's data
 * first, copying a record after AppRun.serve() and before launch, so the feed already lists the
 * copy. Shares are checked by faking an installed QQ and feeding back its result, with candy read
 * from the server's state before and after.
 */
package com.obrevan.WantToken.found;

import static com.obrevan.WantToken.found.FoundTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obrevan.WantToken.AppRun;
import com.obrevan.WantToken.R;
import com.obrevan.WantToken.ui.MainActivity;
import com.obrevan.WantToken.ui.found.HeadLineDetailsActivity;
import com.tencent.tauth.Tencent;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** A news article and a project's profile: their pages, follows, votes and shares. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
    /**
     * The server's user records are looked up by this same number to read candy.
     */
    private static final String PHONE = "13800007777";

    @After
    public void tearDown() {
        AppRun.stop();
    }

    /** Opens a feed row of the 发现 tab: 1 is the news 比特币算力创历史新高, 2 the project EOS. */
    private static Activity open(MainActivity main, int row) {
        AppRun.tab(main, 1);
        // tapRow counts header rows in its position, so the row numbers given to open follow that
        // count.
        AppRun.tapRow(main.findViewById(R.id.lv_head), row);
        return AppRun.next(main);
    }

    /** Taps a tab of the project's pages; returns whether the screen then shows the texts. */
    private static boolean page(Activity project, String tab, String... texts) {
        // click walks up from the matching text to its nearest clickable parent, so the tab's
        // container receives the tap.
        AppRun.click(project.getWindow().getDecorView(), tab);
        return shows(project, 0, texts);
    }

    /** Taps a share sheet target. */
    private static void share(Activity a, int target) {
        shows(a, R.id.layout_share);
        // The share sheet is a PopupWindow, so the target is looked up in the latest popup's
        // content view, not in the activity.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(target).performClick();
        AppRun.idle();
    }

    /** Shares to QQ (installed); the QQ app answers "complete". Returns what QQ got. */
    private static Intent shareToQQ(Activity a) {
        ResolveInfo qq = new ResolveInfo();
        qq.activityInfo = new ActivityInfo();
        qq.activityInfo.packageName = Tencent.QQ_PACKAGE;
        qq.activityInfo.name = "ShareActivity";
        // Registering a resolve entry for intents aimed at the QQ package makes the package
        // manager report QQ as installed.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent().setPackage(Tencent.QQ_PACKAGE), qq);
        share(a, R.id.iv_share_qq);
        IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Tencent.REQUEST_QQ_SHARE, sent.requestCode);
        // Feeds back RESULT_OK with result "complete", as the QQ app would after a finished share;
        // the reward check in the callers relies on this.
        shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK, new Intent().putExtra("result", "complete"));
        AppRun.idle();
        return sent.intent;
    }

    @Test
    public void theArticlePageLoadsWithTheSessionCookieAndShowsItsTitle() throws Exception {
        // Logs in first so that a session cookie exists for the page.
        Activity article = open(AppRun.login(PHONE), 1);
        WebView web = article.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(AppRun.server.baseUrl() + "page/news/1", url);
        // JavaScript must be on, and the user agent must end with the app's marker.
        assertTrue(web.getSettings().getJavaScriptEnabled() && web.getSettings().getUserAgentString().endsWith("wanttokenapp"));
        assertTrue(CookieManager.getInstance().getCookie(url).contains("wt_session="));
        // As the WebView would: it loads the page and reports the page's title.
        Matcher title = Pattern.compile("<title>(.*)</title>").matcher(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next());
        assertTrue(title.find());
        // The title is passed to the chrome client by hand, standing in for the callback the
        // WebView would make.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title.group(1));
        assertTrue(shows(article, 0, "比特币算力创历史新高", "+关注", "利好12", "利空3"));
    }

    @Test
    public void aGuestLogsInFirstAndThenFollowsAndUnfollows() {
        Activity article = open(AppRun.launch(), 1);
        article.findViewById(R.id.tv_right).performClick();
        // A guest's follow tap starts the login screen for a result, with request code 273.
        assertEquals(273, shadowOf(article).peekNextStartedActivityForResult().requestCode);
        // After login, the single-task MainActivity comes back with the intent, and the article is
        // opened again from it.
        article = open((MainActivity) AppRun.logIn(AppRun.next(article), PHONE), 1);
        assertTrue(shows(article, R.id.tv_right, "已关注"));
        // Two checks on the same label expect opposite texts, so the follow turns on and then off.
        assertTrue(shows(article, R.id.tv_right, "+关注"));
    }

    @Test
    public void votesAreCountedCancelledAndRememberedForThisPhone() {
        MainActivity main = AppRun.launch();
        Activity article = open(main, 1);
        // No login here: the bullish count goes from 12 to 13 and the label turns white.
        assertTrue(shows(article, R.id.layout_lh, "利好13"));
        assertEquals(Color.WHITE, ((TextView) article.findViewById(R.id.tv_lh)).getCurrentTextColor());
        // The second check expects the count back at 12, meaning the vote was cancelled.
        assertTrue(shows(article, R.id.layout_lh, "利好12"));
        assertTrue(shows(article, R.id.layout_lk, "利空4"));
        AppRun.back();
        article = open(main, 1);
        // Reopening from the feed, the server still reports the counts with the bearish vote
        // included.
        assertTrue(shows(article, 0, "利好12", "利空4"));
        // The bearish label stays white, so the vote is remembered for this device without a
        // login.
        assertEquals(Color.WHITE, ((TextView) article.findViewById(R.id.tv_lk)).getCurrentTextColor());
    }

    @Test
    public void sharingGoesToWeChatOrQQAndACompletedQQShareEarnsTheShareCandy() {
        MainActivity main = AppRun.login(PHONE);
        // Candy before sharing, compared later against the reward.
        int candy = AppRun.server.state().userByPhone(PHONE).candy;
        Activity article = open(main, 1);
        share(article, R.id.iv_share_wx);
        // WeChat is not installed on the test device, so the app shows its failure toast instead.
        assertEquals("分享失败，请确认已安装微信", ShadowToast.getTextOfLatestToast());
        Intent sent = shareToQQ(article);
        assertEquals("比特币算力创历史新高", sent.getStringExtra("title"));
        assertEquals(AppRun.server.baseUrl() + "page/news/1", sent.getStringExtra("targetUrl"));
        // The completed QQ share added 5 candy on the server.
        assertEquals(candy + 5, AppRun.server.state().userByPhone(PHONE).candy);
    }

    /** Related news page on; their second page first comes without data and is asked for again. */
    @Test
    public void theProfileShowsItsFourPagesAndOpensRelatedNews() throws Exception {
        AppRun.serve();
        // Nine copies of news record 4 lengthen the related-news list, so a second page is needed.
        for (int i = 0; i < 9; i++) {
            AppRun.server.state().copy("news", 4);
        }
        Activity project = open(AppRun.launch(), 2);
        // The profile opens on its fourth page, index 3, which holds the related news.
        assertEquals(3, ((ViewPager) project.findViewById(R.id.vp_content)).getCurrentItem());
        assertTrue(shows(project, 0, "智选详情", "EOS", AppRun.server.baseUrl() + "page/project/1", "EOS生态DApp数量持续增长", "利好20", "利空4"));
        ListView related = project.findViewById(R.id.lv_head);
        // The second page's first answer carries no data, and the list is expected to ask for it
        // again.
        FoundTest.failThenRetry(related, "加载失败，点击重试");
        // getCount includes one row that is not news; row 0 is later tapped as news, so that extra
        // row is not at the top.
        assertEquals(11, related.getCount() - 1);

        assertTrue(page(project, "基本信息", "共识机制", "DPoS"));
        assertTrue(page(project, "团队实力", "Daniel", "首席技术官，资深区块链架构师", "Block.one"));
        assertTrue(page(project, "路线图", "2017", "06-26", "开始代币分发"));
        assertTrue(page(project, "相关资讯"));
        AppRun.tapRow(related, 0);
        assertTrue(AppRun.next(project) instanceof HeadLineDetailsActivity);
    }

    /** A project without a team has no 团队实力 tab; each remaining title still gets its own page. */
    @Test
    public void withATabMissingEachTitleKeepsItsOwnPage() {
        AppRun.serve();
        // An empty team array and is_top 0 make the copy a project without a team; the test opens
        // it as feed row 3.
        JsonObject copy = AppRun.server.state().copy("project", 1);
        copy.add("team", new JsonArray());
        copy.addProperty("is_top", 0);
        Activity project = open(AppRun.launch(), 3);
        assertFalse(shows(project, 0, "团队实力"));
        // The page after the missing tab still shows the roadmap's own content, not another tab's.
        assertTrue(page(project, "路线图", "开始代币分发"));
    }

    @Test
    public void theWhitePaperOpensInTheBrowser() {
        Activity project = open(AppRun.launch(), 2);
        project.findViewById(R.id.tv_link).performClick();
        Intent view = shadowOf(project).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The white paper link is sent as an ACTION_VIEW intent carrying the project page's URL.
        assertEquals(AppRun.server.baseUrl() + "page/project/1", view.getDataString());
    }

    /** A project without a white paper: no app opens the empty link, and the tap leaves the profile as it is. */
    @Test
    public void anEmptyWhitePaperLinkDoesNothing() {
        AppRun.serve();
        JsonObject copy = AppRun.server.state().copy("project", 1);
        copy.addProperty("white_paper", "");
        copy.addProperty("is_top", 0);
        Activity project = open(AppRun.launch(), 3);
        // With activity checking on, Robolectric fails any start that no activity can handle, so
        // the null check below also proves no such start was tried.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        project.findViewById(R.id.tv_link).performClick();
        assertNull(shadowOf(project).getNextStartedActivity());
        assertTrue(shows(project, 0, "智选详情", "EOS"));
    }

    /** A share answer without data breaks nothing; the next tap asks again and shows the share sheet. */
    @Test
    public void aShareAnswerWithoutDataIsAskedForAgain() throws Exception {
        MainActivity main = AppRun.launch();
        for (int row = 1; row <= 2; row++) { // the article, then the project
            Activity details = open(main, row);
            // The first share request is answered without data; the app must stay on the detail
            // screen.
            FoundTest.noData(() -> shows(details, R.id.layout_share));
            shows(details, R.id.layout_share);
            // After the second request the share sheet is the latest popup and must be showing.
            PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(sheet.isShowing());
            // The sheet is dismissed before going back, so the next row starts without it.
            sheet.dismiss();
            AppRun.back();
        }
    }

    /** Follow and unfollow, a bearish vote and its cancel. */
    @Test
    public void followAndVoteFlipTheirLabelsAndCounts() {
        Activity project = open(AppRun.login(PHONE), 2);
        assertTrue(shows(project, R.id.tv_right, "已关注"));
        assertTrue(shows(project, R.id.tv_right, "+关注"));
        // The bearish count goes from 4 to 5, then back to 4 when the vote is cancelled.
        assertTrue(shows(project, R.id.layout_lk, "利空5"));
        assertTrue(shows(project, R.id.layout_lk, "利空4"));
    }

    @Test
    public void theProjectSharesToQQWithItsOwnPage() {
        MainActivity main = AppRun.login(PHONE);
        int candy = AppRun.server.state().userByPhone(PHONE).candy;
        Intent sent = shareToQQ(open(main, 2));
        // The project shares under its own title and its profile page URL, not the article's.
        assertEquals("EOS：面向商用的高性能区块链操作系统", sent.getStringExtra("title"));
        assertEquals(AppRun.server.baseUrl() + "page/project/1", sent.getStringExtra("targetUrl"));
        // The project share earns the same 5 candy as the article share.
        assertEquals(candy + 5, AppRun.server.state().userByPhone(PHONE).candy);
    }
}
