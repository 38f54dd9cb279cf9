/*
 * Removes downloads from the system DownloadManager by id. The service is fetched from the stored
 * Context on first use, and the count that DownloadManager.remove reports is returned.
 */
package com.syrobex.allvideodownloader.db;

import android.app.DownloadManager;
import android.content.Context;

public class DownloadRemover {
	private Context context = null;
	private DownloadManager downloadManager = null;
	
	public DownloadRemover(Context context) {
		this.context = context;
	}

	private DownloadManager getDownloadManager() {
		if (downloadManager == null) {
			downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		}
		return downloadManager;
	}
	public int remove(long... ids) {
		return getDownloadManager().remove(ids);
	}
}
