/*
 * Robolectric tests of starting the app from a notification click. clickPush puts the push custom
 * content on a launcher intent, starts SplashActivity through AppRun, requires it to finish, and
 * takes the MainActivity it started. Each act value is then judged by what main shows or starts:
 * act 0 the assets page, act 1 the flash list, act 2 with act_id the news article, and act 2
 * without act_id nothing new. One test also adds a flash item on the server, then sends a shown
 * push broadcast and expects the more bar to appear with its count.
 */
package com.obrevan.WantToken.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.obrevan.WantToken.AppRun;
import com.obrevan.WantToken.R;
import com.obrevan.WantToken.ui.MainActivity;
import com.obrevan.WantToken.ui.SplashActivity;
import com.obrevan.WantToken.ui.found.HeadLineDetailsActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushManager;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A start from a push click (act 0, 1, 2, malformed) and PushReceiver's update_num broadcast. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @After
    public void tearDown() {
        AppRun.stop();
    }

    /** The launcher started by a click on a notification carrying {@code content}. */
    private static MainActivity clickPush(String content) {
        // Same action and category as a plain launch, so only the custom content extra differs
        // from a normal start.
        Intent click = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT, content);
        SplashActivity splash = AppRun.start(click);
        // On this path the splash screen must close itself; the next activity is read from what it
        // started.
        assertTrue(splash.isFinishing());
        return (MainActivity) AppRun.next(splash);
    }

    private static List<String> screen(MainActivity main) {
        return AppRun.texts(main.getWindow().getDecorView());
    }

    @Test
    public void act0OpensTheAssetsTab() {
        // The content is JSON, and its act key picks the page that opens.
        List<String> texts = screen(clickPush("{\"act\":0}"));
        assertTrue(texts.contains("从钱包导入资产"));
        assertTrue(AppRun.buried("homepage"));
    }

    @Test
    public void act1OpensFlashNewsAndAShownPushCountsTheNewOnes() {
        MainActivity main = clickPush("{\"act\":1}");
        assertTrue(screen(main).contains("BTC短线拉升"));
        assertTrue(AppRun.buried("find") && AppRun.buried("news_flash"));
        View more = main.findViewById(R.id.layout_more);
        // Before any push the bar is hidden, so the VISIBLE check below can only come from the
        // broadcast.
        assertEquals(View.GONE, more.getVisibility());

        // One item is added on the server before the broadcast, so the bar text after it is
        // expected to count exactly one.
        AppRun.server.state().addFlash("BTC突破37000美元", "BTC刚刚突破37000美元。", 1);
        // Sent as an ordinary broadcast through the application, typed as a shown notification
        // whose custom content has act 1.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
                .putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_SHOW)
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"act\":1}"));
        AppRun.idle();
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals("1条快讯", ((TextView) main.findViewById(R.id.tv_more_num)).getText().toString());
    }

    @Test
    public void act2OpensTheNewsArticle() {
        MainActivity main = clickPush("{\"act\":2,\"act_id\":3}");
        // With act 2, MainActivity itself is expected to start the article screen, and its WebView
        // must have loaded the news page for act_id 3.
        HeadLineDetailsActivity details = (HeadLineDetailsActivity) AppRun.next(main);
        String url = shadowOf((WebView) details.findViewById(R.id.webview)).getLastLoadedUrl();
        // The expected URL is built from the server's base URL, so only the page/news/3 part ties
        // it to act_id.
        assertEquals(AppRun.server.baseUrl() + "page/news/3", url);
    }

    @Test
    public void malformedContentIsOnlyLogged() {
        // act 2 without act_id: main must start nothing, keep the assets page and stay open.
        MainActivity main = clickPush("{\"act\":2}");
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(screen(main).contains("从钱包导入资产"));
        assertFalse(main.isFinishing());
    }
}
