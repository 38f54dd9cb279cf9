/*
 * Lists download states, each with an integer code stored in the status column and a display
 * label. The codes are distinct powers of two from 1 to 32.
 */
package com.syrobex.allvideodownloader.download.model;

public enum DownloadStatus {
    STATUS_PAUSED(4, "Paused"),
    STATUS_FAILED(16, "Failed"),
    STATUS_PENDING(1, "Waiting"),
    STATUS_RUNNING(2, "In-Progress"),
    STATUS_SUCCESS(8, "Completed"),
    STATUS_REMOVED(32, "Removed");

    private final int code;
    private final String label;
    DownloadStatus(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Maps a stored code back to its constant, and returns null for any other code. For example, 8
     * gives STATUS_SUCCESS, while 0 or 3 gives null.
     */
    public static DownloadStatus fromCode(int code) {
        DownloadStatus status = null;
        switch(code) {
            case 16:
                status = DownloadStatus.STATUS_FAILED;
                break;
            case 8:
                status = DownloadStatus.STATUS_SUCCESS;
                break;
            case 2:
                status = DownloadStatus.STATUS_RUNNING;
                break;
            case 4:
                status = DownloadStatus.STATUS_PAUSED;
                break;
            case 1:
                status = DownloadStatus.STATUS_PENDING;
                break;
            case 32:
                status = DownloadStatus.STATUS_REMOVED;
                break;
        }
        return status;
    }
}
