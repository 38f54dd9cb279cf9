package com.syrobex.allvideodownloader.download.model;

import com.syrobex.allvideodownloader.utils.FormatUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide registry of media items keyed by URL, split into pending and completed maps.
 */
public class DownloadRegistry {
    private static DownloadRegistry INSTANCE = new DownloadRegistry();

    private Map<String, MediaInfo> pendingDownloads = null;
    private Map<String, MediaInfo> completedDownloads = null;

    /**
     * This only grows. Each accepted add takes the next value as its priority, so priorities run
     * 1, 2, 3… in add order.
     */
    private int counter = 0;

    private DownloadRegistry() {
        this.pendingDownloads = new HashMap<String, MediaInfo>();
        this.completedDownloads = new HashMap<String, MediaInfo>();
    }

    public static DownloadRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void clearAll() {
        pendingDownloads.clear();
        completedDownloads.clear();
    }

    /**
     * Existing completed entries with the same URL are overwritten by the pending ones.
     */
    public synchronized void commitPending() {
        if (!pendingDownloads.isEmpty()) {
            completedDownloads.putAll(pendingDownloads);
            pendingDownloads.clear();
        }
    }
    public int pendingCount() {
        return pendingDownloads.size();
    }
    public void clearCompleted() {
        completedDownloads.clear();
    }
    public boolean hasDownload(String url) {
        return hasEntry(url, true);
    }
    public int activeCount() {
        return pendingDownloads.size();
    }

    /**
     * Returns null, not an empty list, when nothing is pending. Otherwise it returns a new list
     * sorted by priority, which is add order.
     */
    public synchronized List<MediaInfo> getPendingItems() {
        Collection<MediaInfo> values = pendingDownloads.values();
        List<MediaInfo> items = null;
        if (values != null && !values.isEmpty()) {
            items = new ArrayList<MediaInfo>(values);
            Collections.sort(items);
        }
        return items;
    }

    /**
     * Moves the stored pending item, not the argument, into completed. Returns false for null or
     * for URLs that are not pending.
     */
    public synchronized boolean completeItem(MediaInfo item) {
        if (item == null || !pendingDownloads.containsKey(item.getUrl())) {
            return false;
        }
        MediaInfo pendingItem = pendingDownloads.remove(item.getUrl());
        completedDownloads.put(pendingItem.getUrl(), pendingItem);
        return true;
    }

    /**
     * Rejects null items and URLs already pending or completed. The title argument only sets the
     * title, and the map key is always item.getUrl().
     */
    public synchronized boolean addItem(String title, MediaInfo item) {
        if (item == null || hasEntry(item.getUrl(), true)) {
            return false;
        }
        // For an empty title, the name extracted from the URL is used, then the raw URL if that
        // extraction is empty.
        if (title == null || title.length() <= 0) {
            title = FormatUtils.extractName(item.getUrl());
            if (FormatUtils.isEmpty(title)) {
                title = item.getUrl();
            }
        }
        item.setTitle(title);
        if (item.getFileName() == null) {
            item.setFileName(title);
        }
        counter = counter + 1;
        item.setPriority(counter);
        pendingDownloads.put(item.getUrl(), item);
        // Every successful add wipes the completed map, so hasDownload remembers completed items
        // only until the next add.
        clearCompleted();
        return true;
    }
	
	private boolean hasEntry(String url, boolean checkCompleted) {
        return (url != null && (pendingDownloads.containsKey(url) || (checkCompleted && completedDownloads.containsKey(url))));
    }

    /**
     * Matches with equals, so any Integer of the same value finds the item. Returns null when
     * nothing matches or nothing is pending.
     */
    public synchronized MediaInfo findByPriority(Integer priority) {
        Collection<MediaInfo> values = pendingDownloads.values();
        if (!FormatUtils.isEmpty(values)) {
            for (MediaInfo item : values) {
                if (item.getPriority().equals(priority)) {
                    return item;
                }
            }
        }
        return null;
    }
}
