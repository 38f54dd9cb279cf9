/*
 * Checks how MediaUrlResolver.resolveMedia turns a test-server URL into a MediaInfo: the file name
 * and size it reports, how it follows a redirect, and which URLs it rejects with null.
 */
package com.syrobex.allvideodownloader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syrobex.allvideodownloader.Host;
import com.syrobex.allvideodownloader.download.model.MediaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaUrlResolverTest {

    @Test
    public void aTypeThatNamesNoVideoFallsBackToTheUrlsExtensionAndDropsTheSize() throws Exception {
        // The served type names no video, so the name is built from the path segment watch plus
        // the mp4 found in the URL, and the content length is left empty.
        MediaInfo stream = MediaUrlResolver.resolveMedia(Host.server() + "watch?v=clip.mp4");
        assertEquals("watch.mp4", stream.getFileName());
        assertEquals("", stream.getContentLength());
        // The file's own suffix wins over a video extension's text elsewhere in the URL.
        assertEquals("clip.mkv", MediaUrlResolver.resolveMedia(Host.server() + "avid/clip.mkv").getFileName());
        // A URL with no video extension resolves to null.
        assertNull(MediaUrlResolver.resolveMedia(Host.server() + "page"));
    }

    @Test
    public void aRedirectIsFollowedForTheNameAndSizeButTheFoundUrlStaysTheDownload() throws Exception {
        MediaInfo moved = MediaUrlResolver.resolveMedia(Host.server() + "moved.mp4");
        // moved.mp4 redirects to clip.mp4: name and size come from the target, while getUrl still
        // returns moved.mp4 for the download.
        assertEquals(Host.server() + "clip.mp4", moved.getRedirectUrl());
        assertEquals("clip.mp4", moved.getFileName());
        assertEquals("9000", moved.getContentLength());
        assertTrue(moved.isEnabled());
        assertEquals(Host.server() + "moved.mp4", moved.getUrl());
    }

    @Test
    public void youtubeAndInvalidUrlsAreNotResolved() throws Exception {
        // A youtube.com address and text that is not a URL both resolve to null.
        assertNull(MediaUrlResolver.resolveMedia("https://www.youtube.com/clip.mp4"));
        assertNull(MediaUrlResolver.resolveMedia("not a url.mp4"));
    }
}
