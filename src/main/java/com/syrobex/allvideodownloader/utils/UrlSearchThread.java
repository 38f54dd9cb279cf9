/*
 * Looks up the URL of the video playing in the main activity's WebView on a background thread.
 * When that URL is not yet registered for download and resolves to a MediaInfo, it is handed to
 * MainActivity.addDetectedVideo on the UI thread. The context must be a MainActivity; otherwise
 * the cast fails, the exception is swallowed and nothing happens.
 */
package com.syrobex.allvideodownloader.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import com.syrobex.allvideodownloader.MainActivity;
import com.syrobex.allvideodownloader.download.model.DownloadRegistry;
import com.syrobex.allvideodownloader.download.model.MediaInfo;

public class UrlSearchThread extends Thread {

	private Context context = null;

	public UrlSearchThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			final WebView webView = ((MainActivity) context).getWebView();
			// The search and network probes run on a second thread, so scheduleReload below is
			// called without waiting for them.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String uri = null;
						// On Honeycomb and later the holder is found by walking the WebView's
						// fields; earlier versions read it through HtmlVideoUrlFinder's static
						// search.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							uri = MediaUrlResolver.findUrl(webView,
									Class.forName("android.webkit.HTML5VideoViewProxy"));
						} else {
							Object uriVal = HtmlVideoUrlFinder.getInstance()
									.getUri();
							if (uriVal != null && uriVal instanceof Uri) {
								Uri u = (Uri) uriVal;
								uri = u.toString();
							}
						}
						if (uri != null && !DownloadRegistry.getInstance()
								.hasDownload(uri)) {
							// resolveMedia makes network requests, which is why this runs off the
							// UI thread.
							final MediaInfo mediaInfo = MediaUrlResolver.resolveMedia(uri);
							if (mediaInfo != null) {
								((Activity) context).runOnUiThread(
										new Runnable() {
									@Override
									public void run() {
										((MainActivity) context).addDetectedVideo(mediaInfo);
									}
								});
							}
						}
					} catch (Exception e) {
					}
				}
			}).start();
			((MainActivity) context).scheduleReload();
		} catch (Throwable t) {
		}
	}
}
