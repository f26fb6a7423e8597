package com.hl.faceart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;


import com.google.android.material.tabs.TabLayout;
import com.hl.faceart.activity.HomeActivity;
import com.solteza.universal.util.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Test
    public void agreeStoresFlagAndOpensHomeWithTwoTabs() throws Exception {
        Activity splash = TestSupport.launchApp();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.agree_button).performClick();
        assertTrue(SpUtils.isYsqxDialogShown(splash));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        TabLayout tabs = home.findViewById(R.id.home_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("首页", tabs.getTabAt(0).getText().toString());
        assertEquals("美颜", tabs.getTabAt(1).getText().toString());
    }
}
