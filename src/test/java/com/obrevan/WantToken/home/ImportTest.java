/*
 * Types a wallet address on the import screen and follows it to the 资产 tab. It checks that a wrong
 * address starts nothing and that a right one passes through the progress screen. A last check
 * reads the fake server's event log to confirm that the app reported a successful import.
 */
package com.obrevan.WantToken.home;

import static com.obrevan.WantToken.home.Assets.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.obrevan.WantToken.AppRun;
import com.obrevan.WantToken.R;
import com.obrevan.WantToken.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Import by typing an address and its progress screen, ending on the 资产 tab. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {
    @After
    public void tearDown() {
        AppRun.stop();
    }

    @Test
    public void aBadAddressSendsNothingAndAGoodOneIsImported() {
        MainActivity main = AppRun.login("13800006001");
        AppRun.tab(main, 0);
        main.findViewById(R.id.layout_input_from_wallet).performClick();
        Activity in = AppRun.next(main);
        assertFalse(in.findViewById(R.id.tv_sure).isEnabled());
        ((EditText) in.findViewById(R.id.et_url)).setText("1BoatSLRHtKNngkdXEeobR76b53LETtpy0");
        assertEquals("34/100", text(in, R.id.tv_word_num));
        in.findViewById(R.id.tv_sure).performClick();
        AppRun.idle();
        assertEquals("请输入正确的钱包地址", ShadowToast.getTextOfLatestToast());
        // The refusal shows a toast and starts no screen.
        assertNull(shadowOf(in).getNextStartedActivity());
        in.findViewById(R.id.tv_clear).performClick();
        assertEquals("", text(in, R.id.et_url));
        assertFalse(in.findViewById(R.id.tv_sure).isEnabled());

        ((EditText) in.findViewById(R.id.et_url)).setText(" " + Assets.BTC);
        in.findViewById(R.id.tv_sure).performClick();
        AppRun.idle();
        Activity loading = AppRun.next(in);
        // The progress screen may already have reached 50% or 100% at this point, so either value
        // passes.
        assertTrue(text(loading, R.id.tv_process).matches("(50|100)%"));
        main = Assets.untilMain(loading);
        assertNotNull(Assets.row(main.findViewById(R.id.lv_home), "BTC钱包"));
        assertEquals("137,800", text(main, R.id.tv_money));
        boolean buried = false;
        // One of the recorded events must have funnel_type scan_succ, even though the address was
        // typed rather than scanned.
        for (JsonObject e : AppRun.server.state().events) {
            buried |= "scan_succ".equals(e.get("funnel_type").getAsString());
        }
        assertTrue(buried);
    }
}
