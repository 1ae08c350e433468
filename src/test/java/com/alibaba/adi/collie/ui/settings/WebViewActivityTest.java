/*
 * Starts WebViewActivity and checks that it loads the help page, keeps followed links inside its
 * own WebView, and uses the back key to walk the WebView history before back finishes the
 * activity.
 */
package com.alibaba.adi.collie.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.alibaba.adi.collie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void loadsTheHelpPageAndBackWalksItsHistory() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("http://help.example/?c=faq", shadow.getLastLoadedUrl());

        // a link opens in the same WebView; the shadow keeps no history of its own, so the visits
        // are recorded as the browser engine would
        shadow.pushEntryToHistory("http://help.example/?c=faq");
        // Returning true means the client handled the link itself, and it must have loaded that
        // link in the same WebView.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "http://help.example/?c=faq2"));
        assertEquals("http://help.example/?c=faq2", shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory("http://help.example/?c=faq2");

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With two history entries there is a page to go back to, so the key is consumed and
        // goBack runs once.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // The second back finds no earlier page, so goBack is not called again and the key falls
        // through to default handling; the up event carries FLAG_TRACKING because the platform
        // treats only a tracked, uncancelled back up event as a back press.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0, 0, 0, KeyEvent.FLAG_TRACKING));
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }
}
