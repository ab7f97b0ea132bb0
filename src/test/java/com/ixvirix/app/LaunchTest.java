package com.ixvirix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.ixvirix.app.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import unnamed.AppContainer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchShowsLoadingAndLoadsStartUrlOverLegacyBridge() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView webView = shadowOf(activity.webView);
        assertEquals("https://webapp.example/app", webView.getLastLoadedUrl());
        assertTrue(activity.webView.getSettings().getUserAgentString().endsWith(" IxvirixAndroidApp/362-3.6.2"));
        assertSame(activity.webBridge, webView.getJavascriptInterface("$IxvirixApp"));
        assertEquals("legacy-interface", AppContainer.instance.analytics().store.userProperties.get("bridge_transport"));
        assertEquals(View.VISIBLE, activity.binding.llLoading.getVisibility());
        assertEquals(View.GONE, activity.binding.llError.getVisibility());
    }
}
