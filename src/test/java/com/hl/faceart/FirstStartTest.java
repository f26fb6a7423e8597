/*
 * Tests for the first-launch consent dialog. A stored preference flag decides whether launching
 * shows the dialog or goes straight to the home screen. Agreeing stores the flag, starts the
 * analytics SDK and opens home; disagreeing or backing out leaves the flag unset. Links in the
 * dialog text open the web page screen.
 */
package com.hl.faceart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.hl.faceart.activity.HomeActivity;
import com.hl.faceart.activity.WebviewActivity;
import com.solteza.universal.util.SpUtils;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Test
    public void agreeStoresFlagAndOpensHomeWithTwoTabs() throws Exception {
        // With SDK logging on, log lines under the UMConfigure tag show whether initialisation has
        // run yet.
        UMConfigure.setLogEnabled(true);
        Activity splash = TestSupport.launchApp();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No SDK logs may appear before the user agrees.
        assertTrue(ShadowLog.getLogsForTag("UMConfigure").isEmpty());
        dialog.findViewById(R.id.agree_button).performClick();
        assertTrue(SpUtils.isYsqxDialogShown(splash));
        assertTrue(splash.isFinishing());
        assertFalse(ShadowLog.getLogsForTag("UMConfigure").isEmpty());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        TabLayout tabs = home.findViewById(R.id.home_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("首页", tabs.getTabAt(0).getText().toString());
        assertEquals("美颜", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void agreementLinksOpenAgreementAndPrivacyPages() throws Exception {
        TestSupport.launchApp();
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content);
        // 23 and 30 are character offsets that fall inside each link's text in the dialog content.
        assertLink(text, 23, "用户协议", "https://app.example/about/user-agreement_android.html");
        assertLink(text, 30, "隐私政策", "https://app.example/about/privacy.html");
    }

    @Test
    public void backKeepsDialogAndDisagreeClosesApp() throws Exception {
        Activity splash = TestSupport.launchApp();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A full back press, down and up, must not dismiss the dialog.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.disagree_button).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(splash.isFinishing());
        assertFalse(SpUtils.isYsqxDialogShown(splash));
        assertNull(TestSupport.nextStarted());
    }

    @Test
    public void laterStartGoesStraightHome() throws Exception {
        // Presetting the flag simulates a launch after consent was already given.
        SpUtils.setYsqxDialogShown(TestSupport.app(), true);
        Activity splash = TestSupport.launchApp();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(splash.isFinishing());
        assertEquals(HomeActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }

    private static void assertLink(TextView text, int start, String label, String url) {
        Spanned spanned = (Spanned) text.getText();
        // Finds spans that overlap the single character at the offset; exactly one clickable span
        // must cover it.
        ClickableSpan[] spans = spanned.getSpans(start, start + 1, ClickableSpan.class);
        assertEquals(1, spans.length);
        assertEquals(label, spanned.subSequence(spanned.getSpanStart(spans[0]), spanned.getSpanEnd(spans[0])).toString());
        // Clicking the span must start the web page screen with the expected address in its extra.
        spans[0].onClick(text);
        Intent web = TestSupport.nextStarted();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("web_url"));
    }
}
