/*
 * Walks the hand-entry path on the 资产 tab: choosing a coin through the search screen, typing an
 * amount and a cost, saving, and then editing or deleting that entry from the hand-added card's
 * list. The helpers chain in order: openAdd logs in and opens the entry screen, choose fills in
 * the coin, and addEth fills in the rest, saves and opens the card's list. The values on screen
 * come from the fake server's prices; at its ETH price, 2.5 ETH shows as ¥35500, which is ¥14200
 * each.
 */
package com.obrevan.WantToken.home;

import static com.obrevan.WantToken.home.Assets.row;
import static com.obrevan.WantToken.home.Assets.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.obrevan.WantToken.AppRun;
import com.obrevan.WantToken.R;
import com.obrevan.WantToken.ui.MainActivity;
import com.obrevan.WantToken.ui.WTApplication;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Hand-added coins and their card's menu: InputFromHandActivity, SearchCoinActivity, HandAddWalletListActivity. */
@RunWith(RobolectricTestRunner.class)
public class HandAddTest {
    @After
    public void tearDown() {
        AppRun.stop();
    }

    /** A finger's tap (down, up), which a view that is not clickable ignores. */
    private static void tap(View v) {
        // The up event comes 50 ms after the down, at the same point, so the view reads the pair
        // as a short tap rather than a long press or a drag.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // A view posts the click from a touch's up event instead of running it at once, so the
        // queue must run before the caller looks for its effect.
        AppRun.idle();
    }

    private static void type(Activity a, int id, String text) {
        EditText e = a.findViewById(id);
        // The field takes focus before its text is set, as it would when a user types into it.
        e.requestFocus();
        e.setText(text);
    }

    /** The empty tab's "手动添加资产" row, logged in. */
    private static Activity openAdd(String phone) {
        MainActivity main = AppRun.login(phone);
        AppRun.tab(main, 0);
        main.findViewById(R.id.layout_input_from_hand).performClick();
        return AppRun.next(main);
    }

    /** Picks the coin from the search results for query. */
    private static void choose(Activity hand, String query, String result) {
        tap(hand.findViewById(R.id.layout_choice_coin_type));
        Activity search = AppRun.next(hand);
        ((EditText) search.findViewById(R.id.et_search)).setText(query);
        AppRun.idle();
        ListView results = search.findViewById(R.id.lv_search_result);
        // Taps the result row that shows the coin's text; if the search gave no such result, row
        // returns null.
        results.performItemClick(row(results, result), 0, 0);
        // Picking a result closes the search screen and returns to the entry screen with the coin
        // filled in.
        AppRun.finished();
    }

    /** Adds 2.5 ETH at a unit cost of $100 with a note, then opens the hand-added card's list. */
    private static Activity addEth(Activity hand) {
        choose(hand, "eth", "ETH—Ethereum");
        type(hand, R.id.et_input_num, "2.5");
        // The cost currency is switched to USD in the popup and the unit-cost mode is chosen
        // before the cost of 100 is typed.
        hand.findViewById(R.id.tv_coin_type).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_usd).performClick();
        hand.findViewById(R.id.tv_single).performClick();
        type(hand, R.id.et_cost, "100");
        type(hand, R.id.et_desc, "长期");
        hand.findViewById(R.id.tv_sure).performClick();
        AppRun.idle();
        // Saving brings the main screen back, where the card titled 手动添加钱包 holds the hand-added
        // coins.
        MainActivity main = (MainActivity) AppRun.next(hand);
        row(main.findViewById(R.id.lv_home), "手动添加钱包").findViewById(R.id.iv_menu).performClick();
        return AppRun.next(main);
    }

    @Test
    public void aCoinAddedByHandShowsOnItsCardAndInTheList() {
        Activity hand = openAdd("13800005001");
        // The save button stays off with no coin and no amount, and a lone "." does not count as
        // an amount.
        assertFalse(hand.findViewById(R.id.tv_sure).isEnabled());
        type(hand, R.id.et_input_num, ".");
        assertFalse(hand.findViewById(R.id.tv_sure).isEnabled());
        Activity list = addEth(hand);
        assertEquals("手动添加", text(list.findViewById(R.id.title_bar), R.id.tv_title));
        List<String> shown = AppRun.texts(list.findViewById(R.id.lv_wallet));
        // 2.5 ETH is valued at ¥35500.00, while the cost keeps the USD sign it was entered with.
        assertEquals("[2.500000ETH ≈ ¥35500.00, 编辑, 单价, $100.00, 长期]", shown.toString());
        ViewGroup card = (ViewGroup) row(AppRun.back().findViewById(R.id.lv_home), "手动添加钱包");
        // The card shows the whole value rounded as ¥35500 and also as ¥3.55万, which is 35500 /
        // 10000 in units of ten thousand.
        assertTrue(AppRun.texts(card).containsAll(java.util.Arrays.asList("¥35500", "ETH", "2.5", "¥3.55万", "$100.00")));
    }
    @Test
    public void aCoinPickedBeforeIsOfferedInTheSearchHistory() {
        Activity hand = openAdd("13800005003");
        choose(hand, "eos", "EOS—EOS");
        tap(hand.findViewById(R.id.layout_choice_coin_type));
        Activity search = AppRun.next(hand);
        // The history holds one entry, the coin picked earlier, and tapping it fills in the coin
        // without a second search.
        ViewGroup history = search.findViewById(R.id.flow_layout);
        assertEquals("[EOS]", AppRun.texts(history).toString());
        history.getChildAt(0).performClick();
        AppRun.finished();
        assertEquals("EOS", text(hand, R.id.tv_choice_coin));
    }

    /** Edit keeps the coin (its row takes no tap) and the unit-cost type; the list reloads once. */
    @Test
    public void editingChangesTheAmountAndKeepsCoinAndCostType() {
        Activity list = addEth(openAdd("13800005004"));
        list.findViewById(R.id.tv_edit).performClick();
        Activity edit = AppRun.next(list);
        // In edit mode the coin row loses its arrow, and a tap on it starts no search screen.
        assertEquals(View.GONE, edit.findViewById(R.id.iv_right_arrow).getVisibility());
        assertEquals("100.00", text(edit, R.id.et_cost));
        tap(edit.findViewById(R.id.layout_choice_coin_type));
        assertNull(shadowOf(edit).getNextStartedActivity());
        type(edit, R.id.et_input_num, "3");
        edit.findViewById(R.id.tv_sure).performClick();
        AppRun.idle();
        assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
        AppRun.finished();
        // 3 ETH at the same ¥14200 each gives ¥42600.00; the USD unit cost and the note are kept.
        assertEquals("[3.000000ETH ≈ ¥42600.00, 编辑, 单价, $100.00, 长期]", AppRun.texts(list.findViewById(R.id.lv_wallet)).toString());
        // The refresh flag is back to false once the list has reloaded.
        assertFalse(WTApplication.getApp().isNeedRefreshList);
    }

    @Test
    public void deletingTheCoinEmptiesTheList() {
        Activity list = addEth(openAdd("13800005005"));
        list.findViewById(R.id.tv_edit).performClick();
        Activity edit = AppRun.next(list);
        edit.findViewById(R.id.title_bar).findViewById(R.id.tv_right).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        AppRun.finished();
        // Deleting the only coin leaves the list with no rows, and the main screen falls back to
        // the empty layout.
        assertEquals(0, ((ListView) list.findViewById(R.id.lv_wallet)).getCount());
        assertEquals(View.VISIBLE, AppRun.back().findViewById(R.id.view_stub_empty).getVisibility());
    }
}
