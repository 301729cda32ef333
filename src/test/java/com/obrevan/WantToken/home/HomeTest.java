/*
 * Checks the 资产 tab's header totals, wallet cards and refresh paths against the balances and
 * prices of the fake server that AppRun holds. Most tests first import one wallet through Assets,
 * so the totals follow from its coins. For example, 0.52 BTC shows as ¥137,800, which is ¥265,000
 * a BTC, and at that price the ETH wallet's ¥60,560 reads as 0.228528 BTC. The currency is set on
 * tab 2 (我) and read back on tab 0. candy reads the user's count straight from server state, to
 * show what a refresh added.
 */
package com.obrevan.WantToken.home;

import static com.obrevan.WantToken.home.Assets.row;
import static com.obrevan.WantToken.home.Assets.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevan.WantToken.AppRun;
import com.obrevan.WantToken.R;
import com.obrevan.WantToken.ui.MainActivity;
import com.obrevan.WantToken.ui.WTApplication;
import com.obrevan.WantToken.ui.home.InputFromHandActivity;
import com.obrevan.WantToken.ui.login.LoginActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 资产 tab's header, cards, refreshes and add-wallet entries. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @After
    public void tearDown() {
        AppRun.stop();
    }

    /**
     * Reads the count from the server's records rather than from the screen, so it can be compared
     * before and after an action.
     */
    private static int candy(String phone) {
        return AppRun.server.state().userByPhone(phone).candy;
    }

    @Test
    public void theOverviewTotalsTheWalletsInCnyThenUsd() {
        MainActivity main = AppRun.login("13800003001");
        AppRun.tab(main, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_stub_empty).getVisibility());
        main.findViewById(R.id.layout_input_from_wallet).performClick();
        main = Assets.importAddress(AppRun.next(main), Assets.ETH);
        // The day change is negative, -353 on the total, so it shows in red with the down arrow.
        assertEquals(Arrays.asList("¥", "60,560", "0.228528BTC", "-353(-0.58%)"), Arrays.asList(text(main, R.id.tv_rmb),
                text(main, R.id.tv_money), text(main, R.id.tv_btc), text(main, R.id.tv_day_result)));
        assertEquals(main.getResources().getColor(R.color.red), ((TextView) main.findViewById(R.id.tv_day_result)).getCurrentTextColor());
        assertEquals(R.mipmap.down, shadowOf(((ImageView) main.findViewById(R.id.iv_day_result)).getDrawable()).getCreatedFromResId());
        assertTrue(AppRun.texts(row(main.findViewById(R.id.lv_home), "ETH钱包")).containsAll(Arrays.asList("¥60560", "USDT", "EOS")));

        AppRun.tab(main, 2);
        // Choosing USD on tab 2 turns the header and the card into dollars. The day change keeps
        // -0.58% while the amounts scale: ¥60,560 becomes $8,412 and -353 becomes -49.
        main.findViewById(R.id.tv_usd).performClick();
        AppRun.tab(main, 0);
        assertEquals(Arrays.asList("$", "8,412", "-49(-0.58%)"), Arrays.asList(text(main, R.id.tv_rmb),
                text(main, R.id.tv_money), text(main, R.id.tv_day_result)));
        assertTrue(AppRun.texts(row(main.findViewById(R.id.lv_home), "ETH钱包")).contains("$8412"));
    }

    @Test
    public void pullingTheListRefreshesTheValuations() {
        MainActivity main = Assets.withWallet("13800003002", Assets.BTC);
        int before = candy("13800003002");
        View ptr = main.findViewById(R.id.layout_content);
        // A drag from y 100 to 700 in steps of 20 pulls the list down far enough to start its
        // refresh, which shows 收益计算中... until the refresh ends.
        ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 700; y += 20) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(0, 800, MotionEvent.ACTION_UP, 100, 700, 0));
        assertTrue(AppRun.texts(ptr).contains("收益计算中..."));
        assertFalse(WTApplication.getApp().isRefreshSuccess);
        // 250 frames give the refresh time to finish; then the app flag turns true and the server
        // has added 5 to the candy count.
        AppRun.frames(250);
        assertTrue(WTApplication.getApp().isRefreshSuccess);
        assertEquals(before + 5, candy("13800003002"));
        assertEquals("137,800", text(main, R.id.tv_money));
    }

    /** Amounts stay hidden after a visit to the add-wallet screen. */
    @Test
    public void hiddenAmountsStayHiddenAfterVisitingAddWallet() {
        MainActivity main = Assets.withWallet("13800003003", Assets.BTC);
        // The eye icon hides the amounts, and the hidden state must survive opening the add screen
        // and its hand-entry screen and coming back.
        main.findViewById(R.id.iv_eye).performClick();
        main.findViewById(R.id.iv_add_wallet).performClick();
        Activity add = AppRun.next(main);
        assertEquals("添加资产", text(add.findViewById(R.id.title_bar), R.id.tv_title));
        add.findViewById(R.id.layout_input_from_hand).performClick();
        assertTrue(AppRun.next(add) instanceof InputFromHandActivity);
        AppRun.back();
        add.findViewById(R.id.title_bar).findViewById(R.id.iv_back).performClick();
        AppRun.finished();
        // Hidden amounts show as ******, the BTC line keeps its unit, and the currency sign is
        // hidden.
        assertEquals(Arrays.asList("******", "******BTC", "******"), Arrays.asList(text(main, R.id.tv_money),
                text(main, R.id.tv_btc), text(main, R.id.tv_day_result)));
        assertEquals(View.GONE, main.findViewById(R.id.tv_rmb).getVisibility());
        assertTrue(AppRun.texts(row(main.findViewById(R.id.lv_home), "BTC钱包")).contains("******"));

        // A second tap on the eye shows the amounts again, both in the header and on the card.
        main.findViewById(R.id.iv_eye).performClick();
        AppRun.idle();
        assertEquals("137,800", text(main, R.id.tv_money));
        assertTrue(AppRun.texts(row(main.findViewById(R.id.lv_home), "BTC钱包")).contains("¥137800"));
    }

    /** A coin with no 24h rate shows no 24h earnings, not those of the coin its reused row showed. */
    @Test
    public void aCoinWithNo24hRateShowsNoEarnings() {
        // The server is set up first so that ETH's change field can be removed before the wallet
        // is imported.
        AppRun.serve();
        AppRun.server.state().coins.get("ETH").remove("change");
        MainActivity main = Assets.withWallet("13800003005", Assets.ETH);
        View eth = row((ViewGroup) row(main.findViewById(R.id.lv_home), "ETH钱包").findViewById(R.id.lv_wallet), "ETH");
        // Both 24h fields on the ETH row are empty, while another row of the card still shows its
        // own ↑4.80%.
        assertEquals(Arrays.asList("", ""), Arrays.asList(text(eth, R.id.tv_day_money), text(eth, R.id.tv_day_percent)));
        assertTrue(AppRun.texts(row(main.findViewById(R.id.lv_home), "ETH钱包")).contains("↑4.80%"));
    }

    /** The currency changed on 我, then the screen is rebuilt (a rotation): 资产 comes back in it. */
    @Test
    public void aCurrencyChangeShowsAfterTheScreenIsRebuilt() {
        MainActivity main = Assets.withWallet("13800003006", Assets.BTC);
        AppRun.tab(main, 2);
        main.findViewById(R.id.tv_usd).performClick();
        // recreate rebuilds the activity as a rotation does, and finished hands back the new
        // MainActivity; its header must show $ and 19,136 for the 0.52 BTC.
        main.recreate();
        AppRun.idle();
        main = (MainActivity) AppRun.finished();
        assertEquals(Arrays.asList("$", "19,136"), Arrays.asList(text(main, R.id.tv_rmb), text(main, R.id.tv_money)));
    }

    @Test
    public void theEmptyTabsAddRowsAskALoggedOutUserToLogIn() {
        // launch opens the app with no login, so the empty tab's import row leads to the login
        // screen.
        MainActivity main = AppRun.launch();
        AppRun.tab(main, 0);
        main.findViewById(R.id.layout_input_from_wallet).performClick();
        assertTrue(AppRun.next(main) instanceof LoginActivity);
    }

    @Test
    public void aCardReSyncsItsWalletWithProgress() {
        MainActivity main = Assets.withWallet("13800003004", Assets.BTC);
        int before = candy("13800003004");
        View card = row(main.findViewById(R.id.lv_home), "BTC钱包");
        // The card's refresh shows its loading layout, with progress at 50% and then 100%, one
        // queue run apart. Two more runs hide the layout, bring back the icon and add 5 candy.
        card.findViewById(R.id.iv_refresh).performClick();
        AppRun.idle();
        assertEquals(View.VISIBLE, card.findViewById(R.id.layout_loading).getVisibility());
        assertEquals("50%", text(card, R.id.tv_progress));
        AppRun.idle();
        assertEquals("100%", text(card, R.id.tv_progress));
        AppRun.idle();
        AppRun.idle();
        assertEquals(View.GONE, card.findViewById(R.id.layout_loading).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.iv_refresh).getVisibility());
        assertEquals(before + 5, candy("13800003004"));
    }
}
