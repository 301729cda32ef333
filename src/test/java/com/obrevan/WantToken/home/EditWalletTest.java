/*
 * Drives the editing screen of an imported wallet card against the fake server that AppRun holds.
 * Each test logs in with its own phone number, so server records do not mix between tests.
 * openEdit taps a card's menu icon on the 资产 tab and returns the screen that opens. The tests then
 * change a coin's cost basis or delete the wallet, and check both the editing screen and the tab
 * they return to.
 */
package com.obrevan.WantToken.home;

import static com.obrevan.WantToken.home.Assets.row;
import static com.obrevan.WantToken.home.Assets.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obrevan.WantToken.AppRun;
import com.obrevan.WantToken.R;
import com.obrevan.WantToken.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The imported card's menu, cost basis and delete, on EditWalletActivity. */
@RunWith(RobolectricTestRunner.class)
public class EditWalletTest {
    @After
    public void tearDown() {
        // Runs after every test, so the next test starts without the app or server state this one
        // left behind.
        AppRun.stop();
    }

    /**
     * Finds the card by its wallet title; if no card shows that title, row returns null and the
     * chained call fails with a NullPointerException.
     */
    private static Activity openEdit(MainActivity main, String wallet) {
        row(main.findViewById(R.id.lv_home), wallet).findViewById(R.id.iv_menu).performClick();
        return AppRun.next(main);
    }

    /** Only the ETH row gets a cost: the other coins keep none (a reused row once wrote it into them). */
    @Test
    public void aCostSetInOneRowIsSavedForThatCoinOnly() {
        MainActivity main = Assets.withWallet("13800004001", Assets.ETH);
        Activity edit = openEdit(main, "ETH钱包");
        assertEquals("ETH钱包", text(edit.findViewById(R.id.title_bar), R.id.tv_title));
        // The address is shortened to its first ten and last ten characters: "0x52908400", then
        // "...", then "D2E4169EE7".
        assertEquals("0x52908400...D2E4169EE7", text(edit, R.id.tv_address));
        assertTrue(text(edit, R.id.tv_time).startsWith("添加时间：20"));
        ViewGroup coins = edit.findViewById(R.id.lv_wallet);
        assertTrue(AppRun.texts(row(coins, "ETH")).contains("3.200000"));

        // Switches the ETH row's cost currency to USD through the popup, then picks the unit-cost
        // mode; each idle lets the row update before the next tap.
        row(coins, "ETH").findViewById(R.id.layout_choice_coin_type).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_usd).performClick();
        AppRun.idle();
        row(coins, "ETH").findViewById(R.id.tv_single).performClick();
        AppRun.idle();
        EditText cost = row(coins, "ETH").findViewById(R.id.et_money);
        cost.requestFocus();
        cost.setText("100");
        edit.findViewById(R.id.tv_save).performClick();
        AppRun.idle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // The saved screen has closed. On the card, ETH must show $100.00 while USDT and EOS stay
        // at ¥0.00, which is how a coin with no cost shows.
        AppRun.finished();
        ViewGroup card = row(main.findViewById(R.id.lv_home), "ETH钱包").findViewById(R.id.lv_wallet);
        assertEquals("$100.00", text(row(card, "ETH"), R.id.tv_init_price));
        assertEquals("¥0.00", text(row(card, "USDT"), R.id.tv_init_price));
        assertEquals("¥0.00", text(row(card, "EOS"), R.id.tv_init_price));
        // Reopening the screen checks that the saved values come back: USD, 100.00, and the
        // unit-cost label in its selected colour.
        View eth = row(openEdit(main, "ETH钱包").findViewById(R.id.lv_wallet), "ETH");
        assertEquals("USD", text(eth, R.id.tv_coin_type));
        assertEquals("100.00", text(eth, R.id.et_money));
        assertEquals(Color.parseColor("#005848"), ((TextView) eth.findViewById(R.id.tv_single)).getCurrentTextColor());
    }

    @Test
    public void deletingTheWalletLeavesTheEmptyTab() {
        MainActivity main = Assets.withWallet("13800004002", Assets.BTC);
        Activity edit = openEdit(main, "BTC钱包");
        // The title bar's right item deletes the wallet, but only after the confirmation dialog's
        // positive button.
        edit.findViewById(R.id.title_bar).findViewById(R.id.tv_right).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您确定要删除吗？", text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        AppRun.finished();
        // With its only wallet gone, the tab swaps back to the empty layout.
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_stub_empty).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.view_stub_data).getVisibility());
    }
}
