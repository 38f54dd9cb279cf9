/*
 * Lists, from the media store, the video files whose paths match the local URIs of completed
 * download records. refresh turns each URI into a file path and queries with one selection
 * placeholder per path. The adapter's cursor is then read by position to play a tapped video. Long
 * presses toggle a checked state that the adapter holds, and deleteChecked deletes each checked
 * media-store row, clears the checks and requeries.
 */
package com.syrobex.allvideodownloader;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.syrobex.allvideodownloader.adapters.VideoHistoryAdapter;
import com.syrobex.allvideodownloader.db.DownloadInfo;
import com.syrobex.allvideodownloader.db.VideoDbHelper;

import java.io.File;
import java.util.List;

/**
 * Files tab: a grid of the completed downloads' video files, from the media store. A tap plays a
 * video, a long press checks or unchecks it, and the delete control removes the checked ones.
 */
public class History extends BottomNavActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Column order matters: onItemClick reads the file path at index 1 and the title at index 2.
     */
    private static final String[] PROJECTION = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DISPLAY_NAME};

    private VideoHistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history);
        applyButtonTypefaces();
        adapter = new VideoHistoryAdapter(this, null, false);
        GridView grid = (GridView) findViewById(R.id.historyGrid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        grid.setOnItemLongClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        List<DownloadInfo> completed = VideoDbHelper.getInstance(getApplicationContext()).getDao().queryByStatus(false);
        Cursor cursor = null;
        if (!completed.isEmpty()) {
            String[] paths = new String[completed.size()];
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < paths.length; i++) {
                paths[i] = Uri.parse(completed.get(i).getLocalUri()).getPath();
                // Adds one placeholder per path. Two completed downloads give "?,?", so the
                // selection reads DATA IN (?,?) with the two paths as its arguments.
                placeholders.append(i == 0 ? "?" : ",?");
            }
            cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                    MediaStore.Video.Media.DATA + " IN (" + placeholders + ")", paths, null);
        }
        // A record whose file the media store does not index gives no row. With no completed
        // records the cursor stays null and the grid empties.
        adapter.changeCursor(cursor);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = adapter.getCursor();
        cursor.moveToPosition(position);
        Intent intent = new Intent(this, VideoPlay.class);
        intent.putExtra("com.t.t.vu", Uri.fromFile(new File(cursor.getString(1))).toString());
        intent.putExtra("com.t.t.vt", cursor.getString(2));
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter.isItemChecked(position)) {
            adapter.uncheckItem(position);
        } else {
            adapter.setItemChecked(position, true);
        }
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    public void deleteChecked(View button) {
        for (Long id : adapter.getCheckedIds()) {
            getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id),
                    null, null);
        }
        // Checks are cleared before the requery, so no row in the new cursor starts out checked.
        adapter.clearChecked();
        refresh();
    }

    @Override
    public int currentTab() {
        return 3;
    }
}
