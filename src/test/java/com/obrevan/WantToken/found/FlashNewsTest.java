/*
 * Robolectric tests for the flash-news section. Each test launches the app through AppRun and
 * calls open(), which selects tab 1, switches to layout_tab3 and keeps the list wrapped inside the
 * sticky-header view. Rows are then read either fresh from the adapter with row() or as on-screen
 * children with shown(). Assertions compare the flat list of visible, non-empty texts that texts()
 * gathers, so they do not depend on how a row's views are nested. The tests cover day grouping and
 * paging, expanding long text, the bar counting newer items, pictures in reused rows, full-screen
 * preview, votes, and the share card with its QR code, saved copy and outside shares.
 */
package com.obrevan.WantToken.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obrevan.WantToken.AppRun;
import com.obrevan.WantToken.R;
import com.obrevan.WantToken.network.Constans;
import com.obrevan.WantToken.third.chociepic.BGAPhotoPreviewActivity;
import com.obrevan.WantToken.ui.MainActivity;
import com.obrevan.WantToken.ui.custome.stickylistheaders.StickyListHeadersListView;
import com.obrevan.WantToken.ui.found.ShareActivity;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The 快讯 section of the 发现 tab and its share card. */
@RunWith(RobolectricTestRunner.class)
public class FlashNewsTest {
    /**
     * Matches a day header with an optional "今天 " prefix, then month, day and weekday; the first
     * test uses it to tell a header text from a clock time in a row.
     */
    private static final String DAY = "(今天 )?\\d+月\\d+日 星期[一二三四五六日]";
    /**
     * main and list are set only by open(), so every helper below needs open() to have run in the
     * test first.
     */
    private MainActivity main;
    private ListView list;

    @After
    public void tearDown() {
        AppRun.stop();
    }

    private void open(MainActivity m) {
        main = m;
        // Tab index 1 must be selected before layout_tab3 can be clicked, because that view
        // belongs to the tab's page.
        AppRun.tab(main, 1);
        main.findViewById(R.id.layout_tab3).performClick();
        AppRun.idle();
        // getWrappedList gives the inner ListView, whose count has one row beyond the items; the
        // footer clicks in the tests show that this row is the load-more footer.
        list = ((StickyListHeadersListView) main.findViewById(R.id.lv_quick_new)).getWrappedList();
    }

    /** Row i as the list draws it: its day header when it starts a day, then the item's texts. */
    private View row(int i) {
        // Passing null as convertView forces a fresh view, so the result does not depend on
        // scrolling or on what is currently on screen.
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * Gathers texts depth-first in child order and skips empty TextViews; a view that is not
     * VISIBLE adds nothing, and neither do its children.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        // The visibility check sits in the loop condition, so the walk never goes down into a
        // hidden group.
        for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private View shown(int i) {
        // Turns an adapter position into an on-screen child; this works only while position i is
        // inside the visible range, since getChildAt gives null outside it.
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    private void switchSection() {
        // Leaving for layout_tab2 and coming back to layout_tab3 shows the section again, which
        // lets the tests check what is redrawn from stored state or loaded again.
        main.findViewById(R.id.layout_tab2).performClick();
        main.findViewById(R.id.layout_tab3).performClick();
        AppRun.idle();
    }

    /** The second page first comes without data; the retry asks for that page again. */
    @Test
    public void itemsShowByDayPageOnScrollAndReloadOnPull() throws Exception {
        open(AppRun.launch());
        // The first page holds ten items plus the footer row.
        assertEquals(10 + 1, list.getCount());
        String before = null;
        // Row 0 must start with a header because before is null. After that, a header appears
        // exactly when the clock time goes up: for example, 09:10 below 08:05 means an earlier day
        // has begun.
        for (int i = 0; i < 10; i++) {
            List<String> t = texts(row(i));
            boolean header = t.get(0).matches(DAY);
            // When the row starts with a header, t.get(0) is the header and the time is the second
            // text; otherwise the time is the first text.
            String time = t.get(header ? 1 : 0);
            assertTrue(time.matches("\\d\\d:\\d\\d"));
            // Newest first, so a later clock time than the row above means an earlier day.
            assertEquals(t.toString(), before == null || time.compareTo(before) > 0, header);
            before = time;
        }
        View btc = row(0), eth = row(1);
        assertTrue(texts(btc).containsAll(Arrays.asList("BTC短线拉升", "BTC十五分钟内上涨1.5%，现报36800美元。", "利好6", "利空1")));
        // The two items' content texts are drawn in different colours, so the colour depends on
        // the item.
        assertEquals(0xFFFF3C58, ((TextView) btc.findViewById(R.id.tv_quick_content)).getCurrentTextColor());
        assertEquals(0xFF333333, ((TextView) eth.findViewById(R.id.tv_quick_content)).getCurrentTextColor());
        // Only the first item has a picture. The second item hides the ImageView as GONE, so it
        // takes up no space.
        assertEquals(View.VISIBLE, btc.findViewById(R.id.iv_pic).getVisibility());
        assertEquals(View.GONE, eth.findViewById(R.id.iv_pic).getVisibility());

        // Scrolling to position 9 asks for the next page while the empty server answers with null
        // data; the footer click afterwards goes to the real server and gets the page.
        FoundTest.noData(() -> {
            list.setSelection(9);
            AppRun.idle();
        });
        AppRun.click(list, "上拉加载更多");
        // The second page adds two items: 12 items plus the footer, with the last item at row 11.
        assertEquals(12 + 1, list.getCount());
        assertTrue(texts(row(11)).contains("行业峰会开幕"));
        list.setSelection(11);
        AppRun.idle();
        // Once the final page is loaded, scrolling to the last item shows the end-of-list footer
        // text.
        assertTrue(AppRun.texts(list).contains("没有更多了"));

        // The item is added on the server first, so the pull that follows loads a fresh first page
        // with it on top.
        AppRun.server.state().addFlash("交易所维护公告", "今晚进行系统维护。", 0);
        list.setSelection(0);
        AppRun.idle();
        // The pull gesture is sent to the sticky list's parent, not to the list; the list then
        // goes back to ten items.
        AppRun.pull((View) main.findViewById(R.id.lv_quick_new).getParent());
        assertEquals(10 + 1, list.getCount());
        assertTrue(texts(row(0)).contains("交易所维护公告"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring: the line count decides
    public void aLongItemExpandsAndCollapsesOnTap() {
        // serve() is called before state() is touched, as in FoundTest.copies, so the extra item
        // exists before the launch loads the first page.
        AppRun.serve();
        StringBuilder text = new StringBuilder();
        // Twelve copies of a ten-character phrase make 120 characters, which need more than two
        // lines when text is measured for real.
        for (int i = 0; i < 12; i++) {
            text.append("比特币价格波动加剧，");
        }
        AppRun.server.state().addFlash("长快讯", text.toString(), 0);
        open(AppRun.launch());
        TextView open = shown(0).findViewById(R.id.tv_open);
        assertEquals("展开", open.getText().toString());
        // A collapsed row is capped at 2 lines; expanding it raises the cap to 100, and the label
        // switches between 展开 and 收起.
        assertEquals(2, ((TextView) shown(0).findViewById(R.id.tv_quick_content)).getMaxLines());
        // The tap goes to the row itself, not to tv_open; a second tap brings back the collapsed
        // state.
        list.performItemClick(shown(0), 0, 0);
        AppRun.idle();
        assertEquals("收起", ((TextView) shown(0).findViewById(R.id.tv_open)).getText().toString());
        assertEquals(100, ((TextView) shown(0).findViewById(R.id.tv_quick_content)).getMaxLines());
        list.performItemClick(shown(0), 0, 0);
        AppRun.idle();
        assertEquals("展开", ((TextView) shown(0).findViewById(R.id.tv_open)).getText().toString());
        // Row 1 is short enough to fit, so its toggle label is GONE.
        assertEquals(View.GONE, shown(1).findViewById(R.id.tv_open).getVisibility());
    }

    @Test
    public void newerItemsShowAsACountThatLoadsThemOnTap() {
        open(AppRun.launch());
        View bar = main.findViewById(R.id.layout_more);
        // The bar stays hidden until a count of newer items has arrived.
        assertFalse(bar.isShown());
        AppRun.server.state().addFlash("新快讯一", "内容一", 0);
        AppRun.server.state().addFlash("新快讯二", "内容二", 1);
        // After the "update_num" local broadcast, the bar counts the two items added since the
        // first load.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("update_num"));
        AppRun.idle();
        assertEquals(Arrays.asList("2条快讯"), AppRun.texts(bar));
        // Tapping the bar hides it and reloads the list: 10 + 2 items plus the footer, with the
        // item added last on top.
        bar.performClick();
        AppRun.idle();
        assertFalse(bar.isShown());
        assertEquals(12 + 1, list.getCount());
        assertTrue(texts(row(0)).contains("新快讯二"));
        assertTrue(texts(row(1)).contains("新快讯一"));

        AppRun.server.state().addFlash("新快讯三", "内容三", 0);
        // Showing the section again refreshes the count without any broadcast. It counts only the
        // one item added after the reload, because the two before it are already in the list.
        switchSection();
        assertEquals(Arrays.asList("1条快讯"), AppRun.texts(bar));
    }

    /** A row reused, as the list does on scrolling, before its item's first picture came shows its new item's picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels: the pictures differ by colour
    public void aReusedRowShowsThePictureOfItsNewItem() throws Exception {
        open(AppRun.launch());
        // Row 0's view is given back to the adapter as convertView, just as the list does when it
        // recycles rows.
        View reused = shown(0);
        // Holding the server state's monitor delays the server's answer, so the picture request
        // for position 3 is still pending when the same view is bound again to position 0.
        synchronized (AppRun.server.state()) { // the server is slow to answer meanwhile
            list.getAdapter().getView(3, reused, list); // 某交易所上线EOS合约: its picture starts loading
            list.getAdapter().getView(0, reused, list); // BTC短线拉升 again, before that picture came
            AppRun.idle();
        }
        // Once the monitor is released, both picture loads can finish; the view must keep
        // flash-1.png, the picture of the item it now shows.
        AppRun.idle();
        Bitmap pic = ((BitmapDrawable) ((ImageView) reused.findViewById(R.id.iv_pic)).getDrawable()).getBitmap();
        Bitmap btc = BitmapFactory.decodeStream(new URL(AppRun.server.baseUrl() + "img/flash-1.png").openStream());
        // One pixel is enough to compare, because the two pictures differ by colour.
        assertEquals(btc.getPixel(0, 0), pic.getPixel(0, 0));
    }

    @Test
    public void aPictureOpensFullScreen() {
        open(AppRun.launch());
        shown(0).findViewById(R.id.iv_pic).performClick();
        // Tapping the picture starts BGAPhotoPreviewActivity with a list holding a single URL, the
        // picture of that item.
        Activity preview = AppRun.next(main);
        assertTrue(preview instanceof BGAPhotoPreviewActivity);
        assertEquals(Arrays.asList(AppRun.server.baseUrl() + "img/flash-1.png"),
                preview.getIntent().getStringArrayListExtra(BGAPhotoPreviewActivity.EXTRA_PREVIEW_PHOTOS));
        assertTrue(((ImageView) preview.findViewById(R.id.iv_item_photo_preview)).getDrawable() instanceof BitmapDrawable);
        // The preview window shows no visible text at all, so it has no 完成 label or any other.
        assertEquals("no 完成 button", 0, AppRun.texts(preview.getWindow().getDecorView()).size());
    }

    @Test
    public void aVoteIsCountedKeptOnTheItemAndCancelled() {
        open(AppRun.launch());
        // layout_lh is the 利好 vote. The first tap raises 6 to 7, the count survives a redraw of
        // the section, and a second tap cancels it back to 6.
        shown(0).findViewById(R.id.layout_lh).performClick();
        AppRun.idle();
        assertTrue(AppRun.texts(shown(0)).contains("利好7"));
        switchSection();
        assertTrue(AppRun.texts(shown(0)).contains("利好7"));
        shown(0).findViewById(R.id.layout_lh).performClick();
        AppRun.idle();
        assertTrue(AppRun.texts(shown(0)).contains("利好6"));
        // The row is drawn again from its item: a cancelled vote must not come back as cast.
        switchSection();
        // A tap after the second redraw counts as a fresh vote from 6 to 7, which shows that the
        // item kept the cancelled state.
        shown(0).findViewById(R.id.layout_lh).performClick();
        AppRun.idle();
        assertTrue(AppRun.texts(shown(0)).contains("利好7"));
    }

    private ShareActivity openCard(String phone) {
        // The login decides whose invite id the card's QR code holds; the share tap is on row 0,
        // and the next activity started is the card.
        open(AppRun.login(phone));
        shown(0).findViewById(R.id.layout_share).performClick();
        return (ShareActivity) AppRun.next(main);
    }

    @Test
    public void theShareCardShowsTheItemAndTheInviteQrCodeAndSavesToThePhone() throws Exception {
        ShareActivity card = openCard("13800005555");
        // Row 0 starts with its day header, so index 1 holds its clock time.
        String time = texts(row(0)).get(1);
        List<String> t = AppRun.texts(card.getWindow().getDecorView());
        assertTrue(t.containsAll(Arrays.asList("BTC短线拉升", "BTC十五分钟内上涨1.5%，现报36800美元。", "利好 6", "利空 1")));
        // Characters 11 to 16 of tv_date must hold the same HH:MM as the row, so that text has
        // exactly eleven characters before the time.
        assertEquals(time, ((TextView) card.findViewById(R.id.tv_date)).getText().toString().substring(11, 16));
        ProgressBar bar = card.findViewById(R.id.progress);
        // The bar's maximum is 利好 plus 利空, 6 + 1, and its progress is the 利好 count, 6.
        assertEquals(6 + 1, bar.getMax());
        assertEquals(6, bar.getProgress());
        User user = AppRun.server.state().userByPhone("13800005555");
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        // The QR bitmap's ARGB pixels are fed to ZXing's luminance source, hybrid binarizer and QR
        // reader; the decoded text must be the invite page URL ending in this user's id.
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals(AppRun.server.baseUrl() + "page/invite/" + user.id, new QRCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText());

        card.findViewById(R.id.iv_share_local).performClick();
        // The toast is "保存成功" followed by the saved path; substring(4) removes those four
        // characters, leaving the .jpg path.
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("保存成功") && toast.endsWith(".jpg"));
        Bitmap saved = BitmapFactory.decodeFile(toast.substring(4));
        // The saved image is exactly as wide as the scroll view, which shows it was drawn from the
        // whole card.
        assertEquals(card.findViewById(R.id.scroll).getWidth(), saved.getWidth());
    }

    @Test
    public void theCardIsSharedAsAnImageAndACompletedQqShareIsReported() {
        ShareActivity card = openCard("13800006666");
        // Both share buttons write the card to share.png under Constans.BASE_PATH before they try
        // to share it.
        File image = new File(Constans.BASE_PATH, "share.png");
        card.findViewById(R.id.iv_share_wx).performClick();
        assertTrue(image.isFile());
        // The real WeChat SDK finds no WeChat on this device.
        assertEquals("分享失败，请确认已安装微信", ShadowToast.getTextOfLatestToast());
        // Deleting the file here means the isFile check further down proves that the second share
        // wrote it again.
        image.delete();

        // A QQ app that takes the share.
        ResolveInfo qq = new ResolveInfo();
        // Registering a default activity for that package lets the package manager resolve the
        // share intent, so it can be started.
        qq.activityInfo = new ActivityInfo();
        qq.activityInfo.packageName = "com.tencent.mobileqq";
        qq.activityInfo.name = "com.tencent.mobileqq.ShareActivity";
        qq.isDefault = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent().setPackage("com.tencent.mobileqq"), qq);
        card.findViewById(R.id.iv_share_qq).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(card).getNextStartedActivityForResult();
        assertEquals("com.tencent.mobileqq", sent.intent.getPackage());
        // req_type 5 with imageLocalUrl pointing at share.png means the card is sent as a local
        // image file.
        assertEquals(5, sent.intent.getIntExtra("req_type", 0));
        assertEquals(image.getAbsolutePath(), sent.intent.getStringExtra("imageLocalUrl"));
        assertTrue(image.isFile());
        User user = AppRun.server.state().userByPhone("13800006666");
        int candy = user.candy;
        // Answering the request with RESULT_OK and result "complete" makes the app report the
        // finished share, and the user's candy on the server goes up.
        shadowOf(card).receiveResult(sent.intent, Activity.RESULT_OK, new Intent().putExtra("result", "complete"));
        AppRun.idle();
        assertTrue(user.candy > candy);
    }
}
