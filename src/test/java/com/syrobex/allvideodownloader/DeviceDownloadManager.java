package com.syrobex.allvideodownloader;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Part of the host's preparation: the host's DownloadManager answers query() with a cursor that
 * only moves forward, a device's with one that moves anywhere, as a CursorAdapter needs; and the
 * host reports a request that nobody moved on with status 0, a device with STATUS_PENDING. This
 * answers with the same rows as a device does.
 */
@Implements(DownloadManager.class)
public class DeviceDownloadManager extends ShadowDownloadManager {

    private static final String[] COLUMNS = {DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_ID,
            DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
            DownloadManager.COLUMN_TITLE, DownloadManager.COLUMN_URI, DownloadManager.COLUMN_LOCAL_URI};

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        Cursor result = super.query(query);
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        while (result.moveToNext()) {
            Object[] row = new Object[COLUMNS.length];
            row[0] = Math.max(result.getInt(result.getColumnIndex(COLUMNS[0])), DownloadManager.STATUS_PENDING);
            for (int i = 1; i < COLUMNS.length; i++) {
                int column = result.getColumnIndex(COLUMNS[i]);
                row[i] = i < 4 ? result.getLong(column) : result.getString(column);
            }
            cursor.addRow(row);
        }
        result.close();
        return cursor;
    }
}
