/*
 * Carries one download row in memory: its downloadId, DownloadStatus, timestamp text and local
 * URI, as built by DownloadDao from query results. equals and hashCode both rest on downloadId
 * alone, so two instances with different status or URI are equal and collapse to one entry in a
 * HashSet. The shorter constructors leave status, timestamp and localUri null.
 */
package com.syrobex.allvideodownloader.db;

import com.syrobex.allvideodownloader.download.model.DownloadStatus;

public class DownloadInfo {
    private long downloadId;
    private DownloadStatus status;
    private String timestamp;
    private String localUri;

    public DownloadInfo(long downloadId, String timestamp, DownloadStatus status, String localUri) {
        this(downloadId, timestamp, status);
        this.localUri = localUri;
    }
    public DownloadInfo(long downloadId, String timestamp, DownloadStatus status) {
        this.downloadId = downloadId;
        this.timestamp = timestamp;
        this.status = status;
    }
    public DownloadInfo(long downloadId) {
        this.downloadId = downloadId;
    }

    public DownloadInfo() {

    }

    public long getDownloadId() {
        return downloadId;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DownloadInfo) {
            return this.downloadId == ((DownloadInfo)o).getDownloadId();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(downloadId).hashCode();
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    public String getLocalUri() {
        return localUri;
    }
}
