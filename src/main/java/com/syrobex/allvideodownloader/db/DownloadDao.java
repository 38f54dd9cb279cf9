/*
 * Reads and writes rows of videoDownloadInfo through a SQLiteDatabase given by the caller, and
 * maps each row read to a DownloadInfo. Lookups, updates and deletes all match on downloadId,
 * never on the id primary key. A row starts with insert, which marks it pending. update then
 * changes its status, and delete removes it. Reads fill only downloadId, timestamp, status and
 * localdownloadUri, and leave the other columns unread.
 */
package com.syrobex.allvideodownloader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrobex.allvideodownloader.download.model.DownloadStatus;
import com.syrobex.allvideodownloader.utils.FormatUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DownloadDao {
    private static String SUCCESS_QUERY = "SELECT  * FROM videoDownloadInfo where status ='" + DownloadStatus.STATUS_SUCCESS.getCode() + "'";
    private SQLiteDatabase database = null;

    public DownloadDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Returns a DownloadInfo for the first row whose downloadId matches, or null when no row
     * matches.
     */
    public DownloadInfo findByDownloadId(long downloadId) {
        DownloadInfo downloadInfo = null;
        String querySql  = "SELECT  * FROM videoDownloadInfo where downloadId ='" + downloadId + "'";
        Cursor cursor = database.rawQuery(querySql, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // downloadId is read as a string and parsed back to a long. The status code goes
                // through DownloadStatus.fromCode, so a stored code outside the enum gives a null
                // status.
                downloadInfo = new DownloadInfo(Long.parseLong(cursor.getString(cursor.getColumnIndex("downloadId"))),
                        cursor.getString(cursor.getColumnIndex("timestamp")),
                        DownloadStatus.fromCode(cursor.getInt(cursor.getColumnIndex("status"))),
                        cursor.getString(cursor.getColumnIndex("localdownloadUri")));
            }
        }
        cursor.close();
        return downloadInfo;
    }

    /**
     * true selects rows with code 1 (STATUS_PENDING), and false selects code 8 (STATUS_SUCCESS).
     * Running, paused, failed and removed rows are never returned. When nothing matches, the
     * result is an empty list, not null.
     */
    public List<DownloadInfo> queryByStatus(boolean pending) {
        List<DownloadInfo> downloadList = new ArrayList<>();
        String queryString = "SELECT  * FROM videoDownloadInfo";
        if(pending) {
            queryString = queryString + " where status ='" + DownloadStatus.STATUS_PENDING.getCode() + "'";
        } else {
            queryString = queryString + " where status ='" + DownloadStatus.STATUS_SUCCESS.getCode() + "'";
        }
        Cursor cursor = database.rawQuery(queryString, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // A do-while is used because moveToFirst has already placed the cursor on the
                // first row, so that row is read before moveToNext advances.
                do {
                    downloadList.add(new DownloadInfo(Long.parseLong(cursor.getString(cursor.getColumnIndex("downloadId"))),
                            cursor.getString(cursor.getColumnIndex("timestamp")),
                            DownloadStatus.fromCode(cursor.getInt(cursor.getColumnIndex("status"))),
                            cursor.getString(cursor.getColumnIndex("localdownloadUri"))));
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return downloadList;
    }

    /**
     * Only the downloadId is taken from info, and its status and local URI are ignored. The row
     * always starts as pending, stamped with the current time.
     */
    public void insert(DownloadInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("downloadId",info.getDownloadId());
        cv.put("timestamp", FormatUtils.formatDate(new Date()));
        cv.put("status", DownloadStatus.STATUS_PENDING.getCode());
        database.insert("videoDownloadInfo", null, cv);
    }

    /**
     * Writes info's status code to every row with the same downloadId and returns how many rows
     * changed, 0 when none matched. With updateDownloadUri false, the stored URI is kept. With
     * true, info's local URI replaces it, even when that URI is null.
     */
    public int update(DownloadInfo info, boolean updateDownloadUri) {
        ContentValues cv = new ContentValues();
        cv.put("status", info.getStatus().getCode());
        if(updateDownloadUri) {
            cv.put("localdownloadUri", info.getLocalUri());
        }
        return database.update("videoDownloadInfo", cv, "downloadId" + " = ?",
                new String[] { String.valueOf(info.getDownloadId()) });
    }

    /**
     * Returns true when at least one row with this downloadId was deleted.
     */
    public boolean delete(long downloadId) {
        return 0 < database.delete("videoDownloadInfo", "downloadId" + " = ?",
                new String[] { String.valueOf(downloadId) });
    }
}
