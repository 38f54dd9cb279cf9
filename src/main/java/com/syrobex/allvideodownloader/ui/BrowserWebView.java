/*
 * Hosts the browser page and reacts to what it loads. The chrome client drives the progress bar
 * and swaps the page placeholder for the video container while a page shows a full-screen view.
 * customView and customViewCallback hold that view until hideCustomView undoes the swap; either
 * the page or the activity can call it. The view client reports each started page's URL to the
 * activity. For each loaded resource that looks like a video and is not yet registered, it
 * resolves the URL on a new thread and posts the result back to the UI thread.
 */
package com.syrobex.allvideodownloader.ui;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.syrobex.allvideodownloader.MainActivity;
import com.syrobex.allvideodownloader.R;
import com.syrobex.allvideodownloader.download.model.DownloadRegistry;
import com.syrobex.allvideodownloader.download.model.MediaInfo;
import com.syrobex.allvideodownloader.download.model.VideoExtension;
import com.syrobex.allvideodownloader.utils.MediaUrlResolver;

/**
 * The browser's web view. The progress bar follows the page, a full-screen video shows in the
 * video container in place of the page, and from API 19 on each video that a page loads is
 * resolved off the UI thread and handed to MainActivity.addDetectedVideo.
 */
public class BrowserWebView extends WebView {

    private final MainActivity activity;
    private final FrameLayout webViewPlaceholder;
    private final FrameLayout webVideoViewContainer;
    /**
     * Non-null exactly while a full-screen view is showing; isCustomViewShowing reads it.
     */
    private View customView = null;
    private WebChromeClient.CustomViewCallback customViewCallback = null;

    public BrowserWebView(MainActivity activity, FrameLayout webViewPlaceholder, FrameLayout webVideoViewContainer,
            final ProgressBar progressBar) {
        super(activity);
        this.activity = activity;
        this.webViewPlaceholder = webViewPlaceholder;
        this.webVideoViewContainer = webVideoViewContainer;
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                // The bar stays visible below 100 and is hidden once loading reaches 100.
                progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                customView = view;
                customViewCallback = callback;
                BrowserWebView.this.webVideoViewContainer.addView(view);
                BrowserWebView.this.webVideoViewContainer.setVisibility(View.VISIBLE);
                BrowserWebView.this.webViewPlaceholder.setVisibility(View.GONE);
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }
        });
        setWebViewClient(new VideoFindingClient());
    }

    public boolean isCustomViewShowing() {
        return customView != null;
    }

    public void hideCustomView() {
        // Does nothing when no view is showing, so a second call is harmless.
        if (customView != null) {
            webVideoViewContainer.removeView(customView);
            webVideoViewContainer.setVisibility(View.GONE);
            webViewPlaceholder.setVisibility(View.VISIBLE);
            // Cleared before the callback runs, so the view already reads as hidden inside that
            // callback.
            customView = null;
            customViewCallback.onCustomViewHidden();
        }
    }

    private class VideoFindingClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The current URL is always recorded, but the search box follows it only while
            // auto-load is on.
            activity.setCurrentUrl(url);
            if (activity.isAutoLoad()) {
                ((EditText) activity.findViewById(R.id.searchbox)).setText(url);
            }
        }

        @Override
        public void onLoadResource(WebView view, final String url) {
            // Below API 19 MainActivity's UrlSearchThread finds the videos.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && VideoExtension.isVideoUrl(url)
                    && !DownloadRegistry.getInstance().hasDownload(url)) {
                // Starts one thread per matching URL, so the resolving is kept off the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final MediaInfo mediaInfo = MediaUrlResolver.resolveMedia(url);
                        // A null result adds nothing. A found video reaches the activity on the UI
                        // thread.
                        if (mediaInfo != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.addDetectedVideo(mediaInfo);
                                }
                            });
                        }
                    }
                }).start();
            }
        }
    }
}
