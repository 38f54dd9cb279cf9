package com.syrobex.allvideodownloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.android.providers.media.MediaProvider;
import com.sun.net.httpserver.HttpServer;
import com.syrobex.allvideodownloader.db.VideoDbHelper;
import com.syrobex.allvideodownloader.download.model.DownloadRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Prepares the host as a device has it: external storage mounted, the download provider package
 * installed and the media store stand-in registered. For the tests, it also serves videos on
 * 127.0.0.1 and has the browser find them as a page that loads them would.
 */
public class Host {

    private static String server;
    private static final List<Object> replacedDbHelpers = new ArrayList<>();

    public static void prepare() throws Exception {
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(downloads);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A device's download ids start at 1, the host's at 0: the host's first id is used up.
        DownloadManager downloadManager = (DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.remove(downloadManager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/"))));
        // The database helper is process-wide: each test starts on a database of its own. The
        // replaced helper is kept, as its finalizer would close the helper that replaces it.
        Field instance = VideoDbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        replacedDbHelpers.add(instance.get(null));
        instance.set(null, null);
    }

    /**
     * The base URL of a server on 127.0.0.1 that answers .mp4 as video/mp4, .webm as video/webm,
     * .png as image/png and anything else with a type of no known extension, each with a length of
     * its own; /moved.mp4 is redirected to /clip.mp4.
     */
    public static synchronized String server() throws Exception {
        if (server == null) {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                if (path.equals("/moved.mp4")) {
                    exchange.getResponseHeaders().set("Location",
                            "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/clip.mp4");
                    exchange.sendResponseHeaders(302, -1);
                    exchange.close();
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", path.endsWith(".mp4") ? "video/mp4"
                        : path.endsWith(".webm") ? "video/webm" : path.endsWith(".png") ? "image/png" : "x/unknown");
                byte[] body = new byte[path.length() * 1000];
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            http.start();
            server = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        }
        return server;
    }

    /** Starts MainActivity as the app starts, and has its page load the given resources. */
    public static MainActivity browse(String... urls) throws Exception {
        prepare();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        load(activity, urls);
        return activity;
    }

    /** Starts MainActivity and has it find clip.mp4, then movie.webm. */
    public static MainActivity findTwoVideos() throws Exception {
        MainActivity activity = browse(server() + "clip.mp4");
        awaitFound(1);
        load(activity, server() + "movie.webm");
        awaitFound(2);
        return activity;
    }

    public static void load(MainActivity activity, String... urls) {
        WebView webView = activity.getWebView();
        for (String url : urls) {
            shadowOf(webView).getWebViewClient().onLoadResource(webView, url);
        }
    }

    /** Waits for the videos found to reach the registry. */
    public static void awaitFound(int count) throws InterruptedException {
        await(() -> DownloadRegistry.getInstance().pendingCount() == count);
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The found-videos dialog's row at position, as its list shows it. */
    public static View dialogRow(MainActivity activity, int position) {
        ListView list = activity.findViewById(com.orhanobut.dialogplus.R.id.dialogplus_list);
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }
}
