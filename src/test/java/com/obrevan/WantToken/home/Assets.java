package com.obrevan.WantToken.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obrevan.WantToken.AppRun;
import com.obrevan.WantToken.R;
import com.obrevan.WantToken.ui.MainActivity;

/** The 资产 tab's tests: reaching a logged-in tab with a wallet, and finding rows on screen. */
final class Assets {
    /** Addresses the server's data holds: 0.52 BTC; 3.2 ETH, 1500 USDT and 800 EOS. */
    static final String BTC = "1BoatSLRHtKNngkdXEeobR76b53LETtpyT", ETH = "0x52908400098527886E0F7030069857D2E4169EE7";

    private Assets() {
    }

    /** Logs in and, on the empty 资产 tab, imports the wallet at addr by typing its address. */
    static MainActivity withWallet(String phone, String addr) {
        MainActivity main = AppRun.login(phone);
        AppRun.tab(main, 0);
        main.findViewById(R.id.layout_input_from_wallet).performClick();
        return importAddress(AppRun.next(main), addr);
    }

    /** Types addr into the import screen, confirms, and waits on the progress screen for the tab. */
    static MainActivity importAddress(Activity in, String addr) {
        ((EditText) in.findViewById(R.id.et_url)).setText(addr);
        in.findViewById(R.id.tv_sure).performClick();
        AppRun.idle();
        return untilMain(AppRun.next(in));
    }

    /** Idles on the progress screen until it opens the main screen. */
    static MainActivity untilMain(Activity loading) {
        for (int i = 0; i < 5 && shadowOf(loading).peekNextStartedActivity() == null; i++) {
            AppRun.idle();
        }
        return (MainActivity) AppRun.next(loading);
    }

    /** The shown child of list (a row or card) that shows the text, or null. */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRun.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The text of the view id in root, an Activity or a View. */
    static String text(Object root, int id) {
        View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
