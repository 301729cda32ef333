/*
 * Robolectric tests for MyFollowActivity, opened from layout_tab4 on tab index 1; its two fragment
 * pages are tagged "0" for projects and "1" for news. Each test logs in with its own phone number.
 * Follows are made either through the app's details screens (followFromFeed) or straight through
 * the API (follow). The tests then check list contents, empty states, opening details, unfollowing
 * and paging, and one of them reads the events recorded on the server.
 */
package com.obrevan.WantToken.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.obrevan.WantToken.AppRun;
import com.obrevan.WantToken.R;
import com.obrevan.WantToken.network.RetrofitUtil;
import com.obrevan.WantToken.ui.MainActivity;
import com.obrevan.WantToken.ui.custome.CustomeTitleBar;
import com.obrevan.WantToken.ui.found.HeadLineDetailsActivity;
import com.obrevan.WantToken.ui.found.MyFollowActivity;
import com.obrevan.WantToken.ui.found.ZXDetailsActivity;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 我的关注, opened from the 发现 tab's 关注 entry. */
@RunWith(RobolectricTestRunner.class)
public class MyFollowTest {
    private MainActivity main;

    @After
    public void tearDown() {
        AppRun.stop();
    }

    private Activity openFollows() {
        // The entry is clicked on the main screen, which must already show tab 1; the activity it
        // starts is returned.
        main.findViewById(R.id.layout_tab4).performClick();
        AppRun.idle();
        return AppRun.next(main);
    }

    /** The page (tag "0" 智选, "1" 头条) of my follows. */
    private static View page(Activity follows, String tag) {
        // The tests click layout_tab2 before reading the news page "1".
        return ((FragmentActivity) follows).getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static List<String> texts(Activity a) {
        return AppRun.texts(a.getWindow().getDecorView());
    }

    /** Taps the feed row showing text, then 关注 on the details screen it opens, and comes back. */
    private void followFromFeed(String text) {
        ListView feed = main.findViewById(R.id.lv_head);
        // Only children on screen are searched, so the text must be visible; the adapter position
        // is the child index plus the first visible position.
        for (int i = 0; i < feed.getChildCount(); i++) {
            if (AppRun.texts(feed.getChildAt(i)).contains(text)) {
                feed.performItemClick(feed.getChildAt(i), feed.getFirstVisiblePosition() + i, 0);
            }
        }
        Activity details = AppRun.next(main);
        ((CustomeTitleBar) details.findViewById(R.id.title_bar)).getTv_right().performClick();
        AppRun.idle();
        assertTrue(texts(details).contains("已关注"));
        AppRun.back();
    }

    @Test
    public void theEmptyStateLeadsToTheFeed() {
        main = AppRun.login("13800007777");
        AppRun.tab(main, 1);
        Activity follows = openFollows();
        // The projects page is the one shown first, with its empty-state texts.
        assertTrue(texts(follows).containsAll(Arrays.asList("还没有关注的项目", "去关注")));
        follows.findViewById(R.id.layout_tab2).performClick();
        AppRun.idle();
        assertTrue(texts(follows).contains("还没有关注的头条"));
        // tv_follow on the empty news page goes back to the main screen with the feed list shown.
        page(follows, "1").findViewById(R.id.tv_follow).performClick();
        assertEquals(main, AppRun.next(follows));
        assertTrue(main.findViewById(R.id.lv_head).isShown());
        boolean buried = false;
        for (JsonObject e : AppRun.server.state().events) {
            // |= keeps buried true once any recorded event has funnel_type to_attention.
            buried |= "to_attention".equals(e.get("funnel_type").getAsString());
        }
        assertTrue(buried);
    }

    @Test
    public void followedProjectsAndNewsOpenTheirDetailsAndGoWhenUnfollowed() {
        main = AppRun.login("13800008888");
        AppRun.tab(main, 1);
        main.findViewById(R.id.layout_tab2).performClick();
        AppRun.idle();
        followFromFeed("比特币算力创历史新高");
        followFromFeed("EOS | EOS");

        Activity follows = openFollows();
        ListView projects = page(follows, "0").findViewById(R.id.lv_follow_zx);
        // The adapter counts the single followed project plus the load-more footer.
        assertEquals(1 + 1, projects.getAdapter().getCount()); // and the load-more footer
        assertTrue(AppRun.texts(projects).contains("EOS | EOS"));
        projects.performItemClick(projects.getChildAt(0), 0, 0);
        Activity project = AppRun.next(follows);
        assertTrue(project instanceof ZXDetailsActivity);
        assertTrue(texts(project).contains("EOS"));
        AppRun.back();

        follows.findViewById(R.id.layout_tab2).performClick();
        AppRun.idle();
        ListView news = page(follows, "1").findViewById(R.id.lv_follow_head);
        assertTrue(AppRun.texts(news).contains("比特币算力创历史新高"));
        news.performItemClick(news.getChildAt(0), 0, 0);
        Activity article = AppRun.next(follows);
        assertTrue(article instanceof HeadLineDetailsActivity);
        assertEquals(AppRun.server.baseUrl() + "page/news/1", shadowOf((WebView) article.findViewById(R.id.webview)).getLastLoadedUrl());
        ((CustomeTitleBar) article.findViewById(R.id.title_bar)).getTv_right().performClick();
        AppRun.idle();
        AppRun.back();
        AppRun.pull(page(follows, "1").findViewById(R.id.ptr_layout));
        assertTrue(texts(follows).contains("还没有关注的头条"));

        follows.findViewById(R.id.iv_back).performClick();
        // iv_back finishes the follows screen.
        assertTrue(follows.isFinishing());
        assertTrue(follows instanceof MyFollowActivity);
    }

    /** Follows the item as the logged-in app (setup: the details screens do this one by one). */
    private static void follow(String key, int id) throws IOException {
        // The body puts the id under project_id or news_id, with is_concern set to 1. execute()
        // runs the call on the test thread, so the login has to happen before this.
        Map<String, Object> body = new HashMap<>();
        body.put(key, id);
        body.put("is_concern", 1);
        RetrofitUtil.create().concern_submit(RetrofitUtil.buildBody(body)).execute();
    }

    /**
     * Eleven followed projects and news: two pages each. A second page that comes without data is
     * asked for again; after the end, a pull whose first page has more lets the news page on again.
     */
    @Test
    public void aFailedPageIsAskedForAgainAndAPullAfterTheEndPagesOn() throws IOException {
        AppRun.serve();
        // Nine copies of each kind are added before launch. The test then follows ids 1 to 11 of
        // both and expects eleven rows of each: ten on the first page, one on the second.
        for (int i = 0; i < 9; i++) {
            AppRun.server.state().copy("project", 1);
            AppRun.server.state().copy("news", 4);
        }
        main = AppRun.login("13800009999");
        for (int id = 1; id <= 11; id++) {
            follow("project_id", id);
            follow("news_id", id);
        }
        AppRun.tab(main, 1);
        Activity follows = openFollows();
        ListView projects = page(follows, "0").findViewById(R.id.lv_follow_zx);
        FoundTest.failThenRetry(projects, "加载失败，点击重试");
        // The retried second page brings the list to 11 items plus the footer.
        assertEquals(11 + 1, projects.getAdapter().getCount());

        follows.findViewById(R.id.layout_tab2).performClick();
        AppRun.idle();
        ListView news = page(follows, "1").findViewById(R.id.lv_follow_head);
        FoundTest.failThenRetry(news, "加载失败，点击重试");
        assertEquals(11 + 1, news.getAdapter().getCount());
        // A twelfth follow is made after the list has reached its end. The pull loads a first page
        // with more to come, which turns paging back on, so scrolling to the end brings in 12
        // items plus the footer.
        follow("news_id", 12);
        news.setSelection(0);
        AppRun.idle();
        AppRun.pull(page(follows, "1").findViewById(R.id.ptr_layout));
        AppRun.scrollToEnd(news);
        assertEquals(12 + 1, news.getAdapter().getCount());
    }
}
