/*
 * Tests the browser screen on Robolectric through Host. Videos are found from the resources a page
 * loads. The search box turns text into an address or a search, and refuses a YouTube address.
 * Refresh and back act on found videos, the full-screen view and history. The videos come from
 * Host's local server, and detection runs on threads, so the tests wait through Host.awaitFound.
 */
package com.syrobex.allvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.syrobex.allvideodownloader.download.model.DownloadRegistry;
import com.syrobex.allvideodownloader.download.model.MediaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    @Test
    public void videosThatThePageLoadsAreFound() throws Exception {
        String server = Host.server();
        // The png is no video, so only two of the three resources are found.
        MainActivity activity = Host.browse(server + "clip.mp4", server + "pic.png", server + "movie.webm");
        Host.awaitFound(2);
        Host.load(activity, server + "clip.mp4");
        // Loading clip.mp4 again and then waiting shows that a video already found is not added a
        // second time.
        Thread.sleep(200);

        List<MediaInfo> found = DownloadRegistry.getInstance().getPendingItems();
        assertEquals(2, found.size());
        // The resolver threads finish in no fixed order, so clip is picked out by name.
        MediaInfo clip = found.get(0).getFileName().equals("clip.mp4") ? found.get(0) : found.get(1);
        MediaInfo movie = found.get(clip == found.get(0) ? 1 : 0);
        // The server sends path length times 1000 bytes. "/clip.mp4" has 9 characters, hence 9000,
        // and "/movie.webm" has 11, hence 11000.
        assertEquals("9000", clip.getContentLength());
        assertEquals("movie.webm", movie.getFileName());
        assertEquals("11000", movie.getContentLength());
        assertTrue(((AnimationDrawable) activity.findViewById(R.id.downloadVideos).getBackground()).isRunning());
    }

    @Test
    public void addressesLoadSearchesSearchAndYoutubeIsRefused() throws Exception {
        MainActivity activity = Host.browse();
        EditText searchBox = activity.findViewById(R.id.searchbox);
        ShadowWebView webView = shadowOf(activity.getWebView());

        searchBox.setText("www.youtube.com/watch");
        searchBox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // A YouTube address loads nothing and shows a dialog instead.
        assertNull(webView.getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        searchBox.setText("example.com");
        searchBox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // A bare host gets the http scheme.
        assertEquals("http://example.com", webView.getLastLoadedUrl());
        webView.getWebViewClient().onPageStarted(activity.getWebView(), "http://example.com/home", null);
        assertEquals("http://example.com/home", searchBox.getText().toString());
        assertEquals("http://example.com/home", activity.getCurrentUrl());

        searchBox.setText("funny cats");
        activity.findViewById(R.id.loadUrl).performClick();
        // Text that is no address becomes a video search that leaves out YouTube.
        assertEquals("https://google.com/search?tbm=vid&q=funny%20cats -site:youtube.com", webView.getLastLoadedUrl());

        // Once the box is cleared, pages that start no longer write into it.
        activity.findViewById(R.id.deleteURL).performClick();
        webView.getWebViewClient().onPageStarted(activity.getWebView(), "http://example.com/next", null);
        assertEquals("", searchBox.getText().toString());
    }

    @Test
    public void refreshDropsTheVideosAndBackLeavesFullScreenThenWalksHistory() throws Exception {
        String server = Host.server();
        MainActivity activity = Host.browse(server + "clip.mp4");
        Host.awaitFound(1);
        ShadowWebView webView = shadowOf(activity.getWebView());
        activity.findViewById(R.id.refresh).performClick();
        assertEquals(1, webView.getReloadInvocations());
        // Refresh reloads the page and drops the videos found so far.
        assertEquals(0, DownloadRegistry.getInstance().pendingCount());

        boolean[] hidden = {false};
        View video = new View(activity);
        webView.getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        FrameLayout container = activity.findViewById(R.id.webVideoViewContainer);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.webViewPlaceholder).getVisibility());
        // With history available, the first back press must only leave full screen, and the second
        // must walk back.
        webView.setCanGoBack(true);
        activity.onBackPressed();
        assertTrue(hidden[0]);
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, webView.getGoBackInvocations());
        activity.onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());
        // The activity stays open after walking back.
        assertFalse(activity.isFinishing());
    }
}
