/*
 * Checks that LegacyDownloader.enqueue returns a positive id for a request to the test server's
 * clip.mp4 with a file destination, and that the file is then filled in the background.
 */
package com.syrobex.allvideodownloader.utils;

import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.syrobex.allvideodownloader.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LegacyDownloaderTest {

    @Test
    public void enqueueFetchesTheUrlToItsDestinationOffTheCallingThread() throws Exception {
        File file = new File(Files.createTempDirectory("legacy").toFile(), "clip.mp4");
        LegacyDownloader.Request request = new LegacyDownloader.Request(Uri.parse(Host.server() + "clip.mp4"));
        request.setDestinationUri(Uri.fromFile(file));
        assertTrue(new LegacyDownloader(RuntimeEnvironment.getApplication().getContentResolver(), "test")
                .enqueue(request) > 0);
        // enqueue returns before the body is written, so the test polls until all 9000 bytes that
        // the server sends for clip.mp4 have arrived.
        Host.await(() -> file.length() == 9000);
    }
}
