/*
 * Shows every download the database records, in either state, with the status DownloadManager
 * reports for it now. refresh gathers the pending and completed records, asks DownloadManager for
 * all their ids in one query, marks pending ones that have succeeded as completed with their local
 * URI, and hands the resulting cursor to the adapter. removeDownload reads a row's id from that
 * same cursor, so it needs refresh to have run first. onResume runs refresh each time the tab
 * shows.
 */
package com.syrobex.allvideodownloader;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.syrobex.allvideodownloader.adapters.DownloadRecordsAdapter;
import com.syrobex.allvideodownloader.db.DownloadDao;
import com.syrobex.allvideodownloader.db.DownloadInfo;
import com.syrobex.allvideodownloader.db.DownloadRemover;
import com.syrobex.allvideodownloader.db.VideoDbHelper;
import com.syrobex.allvideodownloader.download.model.DownloadStatus;

import java.util.List;

/**
 * Downloads tab: the downloads that the database holds, as DownloadManager reports them, brought up
 * to date each time the screen shows. A download found successful is written back, so that the
 * Files tab finds it. The image on a row removes that download.
 */
public class Download extends BottomNavActivity {

    /**
     * Holds the DownloadManager cursor, from which removeDownload reads ids by row position.
     */
    private DownloadRecordsAdapter adapter;
    private DownloadDao dao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download);
        applyButtonTypefaces();
        dao = VideoDbHelper.getInstance(getApplicationContext()).getDao();
        // Starts without a cursor, so rows appear only once onResume calls refresh.
        adapter = new DownloadRecordsAdapter(this, null, false);
        ((ListView) findViewById(R.id.downloadList)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        List<DownloadInfo> pending = dao.queryByStatus(true);
        List<DownloadInfo> downloads = dao.queryByStatus(false);
        downloads.addAll(pending);
        Cursor cursor = null;
        // DownloadManager takes no empty id filter.
        if (!downloads.isEmpty()) {
            long[] ids = new long[downloads.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = downloads.get(i).getDownloadId();
            }
            cursor = ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE))
                    .query(new DownloadManager.Query().setFilterById(ids));
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                // Only pending records are written back, so a download already marked completed is
                // not updated again on every resume.
                if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL
                        && pending.contains(new DownloadInfo(id))) {
                    dao.update(new DownloadInfo(id, null, DownloadStatus.STATUS_SUCCESS,
                            cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))), true);
                }
            }
        }
        // The cursor is null when the database holds no downloads, which empties the list.
        // changeCursor also closes the previous cursor.
        adapter.changeCursor(cursor);
    }

    public void removeDownload(View view) {
        Cursor cursor = adapter.getCursor();
        // The row's image carries its list position as a tag under its own id. The shared cursor
        // is moved to that position before the id is read.
        cursor.moveToPosition((Integer) view.getTag(R.id.current_download_context_image));
        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        new DownloadRemover(this).remove(id);
        dao.delete(id);
        // Requeries, because the current cursor still holds the removed row.
        refresh();
    }

    @Override
    public int currentTab() {
        return 1;
    }
}
