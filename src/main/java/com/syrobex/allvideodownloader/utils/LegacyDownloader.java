/*
 * Fetches each request's URI into its destination file on a new thread and returns a new id at
 * once, without waiting for the transfer to finish.
 */
package com.syrobex.allvideodownloader.utils;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Downloads for Android 2.3.3 and below, whose DownloadManager takes no https: each enqueued
 * request is fetched to its destination on a thread of its own.
 */
public class LegacyDownloader {

    /**
     * Shared by all instances and incremented before each return, so ids run 1, 2, 3 across them.
     */
    private static final AtomicLong lastId = new AtomicLong();

    public LegacyDownloader(ContentResolver resolver, String packageName) {
    }

    /**
     * Starts the download and returns its id, which is always positive.
     */
    public long enqueue(final Request request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Creates any missing parent directories before the file is opened.
                    request.destination.getParentFile().mkdirs();
                    InputStream in = new URL(request.uri.toString()).openStream();
                    OutputStream out = new FileOutputStream(request.destination);
                    try {
                        byte[] buffer = new byte[8192];
                        // Copies in 8 KB chunks until the stream ends.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                } catch (Exception e) {
                    // Any failure deletes the partly written file.
                    request.destination.delete();
                }
            }
        }).start();
        return lastId.incrementAndGet();
    }

    public static class Request {
        private final Uri uri;
        private File destination;

        public Request(Uri uri) {
            this.uri = uri;
        }

        /**
         * Accepts the call and keeps nothing; setTitle does the same.
         */
        public void setVisibleInDownloadsUi(boolean visible) {
        }

        public void setTitle(CharSequence title) {
        }

        public void setDestinationInExternalPublicDir(String dirType, String subPath) {
            destination = new File(Environment.getExternalStoragePublicDirectory(dirType), subPath);
        }

        public void setDestinationUri(Uri uri) {
            destination = new File(uri.getPath());
        }
    }
}
