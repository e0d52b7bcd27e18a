/*
 * Checks the web screen in one pass. The start page is loaded on create. A link given to the
 * client is loaded in place and reported as handled. Back steps through the history before it
 * finishes the screen.
 */
package com.jc.pugongyingyuedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void showsStartPageFollowsLinksInsideAndGoesBack() {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.webview_web);
        assertEquals(WebActivity.START_PAGE, shadowOf(web).getLastLoadedUrl());

        String link = "https://www.baidu.com/s?wd=GBK";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());

        // The engine's own history of the two visited pages.
        shadowOf(web).pushEntryToHistory(WebActivity.START_PAGE);
        shadowOf(web).pushEntryToHistory(link);

        activity.onBackPressed();
        // One goBack and no finish while the history held two entries. With one entry left, the
        // next back finishes the activity.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(WebActivity.START_PAGE, web.getOriginalUrl());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
