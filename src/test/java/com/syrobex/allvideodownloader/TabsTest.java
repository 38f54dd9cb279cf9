/*
 * Tests the Downloads and Files tabs on Robolectric. open clicks a bottom-bar button, checks which
 * tab the started intent names and builds that tab from the intent; row, rowTitled and text read a
 * list's rows as freshly built views. The Downloads test queues the two videos Host serves and
 * drives their DownloadManager states through shadow requests. It checks each row after a pause
 * and resume, then removes one download and follows the bar's other buttons. The Files test writes
 * two files, records them as completed downloads, then plays, checks, unchecks and deletes them in
 * the grid.
 */
package com.syrobex.allvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrobex.allvideodownloader.db.DownloadDao;
import com.syrobex.allvideodownloader.db.DownloadInfo;
import com.syrobex.allvideodownloader.db.VideoDbHelper;
import com.syrobex.allvideodownloader.download.model.DownloadStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    private static <T extends BottomNavActivity> ActivityController<T> open(BottomNavActivity from, int button,
            Class<T> tab) {
        from.findViewById(button).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(tab.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(tab, intent).setup();
    }

    private static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * DownloadManager gives its rows in no order the test relies on, so rows are found by title. A
     * missing title fails the test.
     */
    private static View rowTitled(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            if (text(row(list, i), R.id.download_name).equals(title)) {
                return row(list, i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadsTabShowsEachDownloadAsItStandsAndRemovesOne() throws Exception {
        MainActivity activity = Host.findTwoVideos();
        activity.findViewById(R.id.downloadVideos).performClick();
        Host.dialogRow(activity, 0).findViewById(R.id.download).performClick();
        // Two taps on the first dialog row queue both videos. The test takes the first queued
        // record as clip and the second as movie.
        Host.dialogRow(activity, 0).findViewById(R.id.download).performClick();
        DownloadDao dao = VideoDbHelper.getInstance(activity).getDao();
        List<DownloadInfo> queued = dao.queryByStatus(true);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        ShadowDownloadManager.ShadowRequest clip = shadowOf(downloads.getRequest(queued.get(0).getDownloadId()));
        ShadowDownloadManager.ShadowRequest movie = shadowOf(downloads.getRequest(queued.get(1).getDownloadId()));
        clip.setStatus(DownloadManager.STATUS_RUNNING);
        clip.setTotalSize(9000);
        clip.setBytesSoFar(4500);
        movie.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        movie.setTotalSize(11000);

        // Opening the tab runs refresh, which finds movie successful and writes it back as
        // completed.
        ActivityController<Download> tab = open(activity, R.id.downloadButton, Download.class);
        ListView list = tab.get().findViewById(R.id.downloadList);
        assertEquals(2, list.getCount());
        View running = rowTitled(list, "clip.mp4");
        assertEquals("In-Progress", text(running, R.id.download_status_actual));
        // 4500 bytes is 4.39 KB and 9000 bytes is 8.79 KB, each shown to one decimal, and half of
        // the total is 50%.
        assertEquals("4.4 KB/8.8 KB ( 50% )", text(running, R.id.download_percentage));
        assertEquals(View.VISIBLE, running.findViewById(R.id.download_manager_progressbar).getVisibility());
        View done = rowTitled(list, "movie.webm");
        assertEquals("Completed", text(done, R.id.download_status_actual));
        // A completed row shows only the total: 11000 bytes is 10.74 KB.
        assertEquals("10.7 KB", text(done, R.id.download_percentage));
        assertEquals(View.GONE, done.findViewById(R.id.download_manager_progressbar).getVisibility());
        List<DownloadInfo> completed = dao.queryByStatus(false);
        assertEquals(movie.getId(), completed.get(0).getDownloadId());
        // The write-back keeps the request's destination as the record's local URI.
        assertEquals(movie.getDestination().toString(), completed.get(0).getLocalUri());

        clip.setStatus(DownloadManager.STATUS_FAILED);
        // Pause and resume rerun refresh against the changed status.
        tab.pause().resume();
        View failed = rowTitled(list, "clip.mp4");
        assertEquals("Failed", text(failed, R.id.download_status_actual));
        assertEquals(View.GONE, failed.findViewById(R.id.download_percentage).getVisibility());

        // Resumed past 2 GB, the download shows its progress again in the row view that showed the failure.
        clip.setStatus(DownloadManager.STATUS_RUNNING);
        // 3 << 30 is 3 GB and 3 << 29 is 1.5 GB. Both are past the int range, yet the row must
        // show 50%.
        clip.setTotalSize(3L << 30);
        clip.setBytesSoFar(3L << 29);
        tab.pause().resume();
        View context = failed.findViewById(R.id.current_download_context_image);
        // The failed row's view is passed back as the view to reuse, at the position its context
        // image carries. The reused view must therefore show the percentage again.
        View resumed = list.getAdapter().getView((Integer) context.getTag(R.id.current_download_context_image), failed, list);
        assertEquals("1.5 GB/3.0 GB ( 50% )", text(resumed, R.id.download_percentage));
        assertEquals(View.VISIBLE, resumed.findViewById(R.id.download_percentage).getVisibility());

        // Clicking the context image removes clip from DownloadManager, the database and the list.
        context.performClick();
        assertEquals(1, list.getCount());
        assertEquals(1, downloads.getRequestCount());
        assertNull(dao.findByDownloadId(clip.getId()));

        tab.get().findViewById(R.id.settingsButtton).performClick();
        Intent store = shadowOf(tab.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The settings button opens the app's store page.
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details"));
        open(tab.get(), R.id.fileButton, History.class);
        // The host does not carry out the way up, which leads to MainActivity.
        tab.get().findViewById(R.id.browseButton).performClick();
        assertEquals(MainActivity.class.getName(),
                NavUtils.getParentActivityIntent(tab.get()).getComponent().getClassName());
    }

    @Test
    public void filesTabPlaysChecksUnchecksAndDeletesCompletedDownloads() throws Exception {
        MainActivity activity = Host.browse();
        DownloadDao dao = VideoDbHelper.getInstance(activity).getDao();
        File dir = Files.createTempDirectory("downloads").toFile();
        File[] videos = {new File(dir, "first.mp4"), new File(dir, "second.webm")};
        for (int i = 0; i < videos.length; i++) {
            Files.write(videos[i].toPath(), new byte[100]);
            // Each record is inserted, then marked completed with its file URI, in the same form
            // Download.refresh writes.
            dao.insert(new DownloadInfo(i + 1));
            dao.update(new DownloadInfo(i + 1, null, DownloadStatus.STATUS_SUCCESS,
                    Uri.fromFile(videos[i]).toString()), true);
        }

        History tab = open(activity, R.id.fileButton, History.class).get();
        GridView grid = tab.findViewById(R.id.historyGrid);
        // Both files match completed records, so the grid shows two.
        assertEquals(2, grid.getCount());
        grid.performItemClick(row(grid, 1), 1, grid.getItemIdAtPosition(1));
        Intent play = shadowOf(tab).getNextStartedActivity();
        assertEquals(VideoPlay.class.getName(), play.getComponent().getClassName());
        // Tapping position 1 plays second.webm, passing its file URI and its title.
        assertEquals(Uri.fromFile(videos[1]).toString(), play.getStringExtra("com.t.t.vu"));
        assertEquals("second.webm", play.getStringExtra("com.t.t.vt"));

        int blue = tab.getResources().getColor(R.color.blue);
        AdapterView.OnItemLongClickListener longPress = grid.getOnItemLongClickListener();
        // A long press checks a row, colouring only that row blue; a second long press unchecks
        // it.
        longPress.onItemLongClick(grid, row(grid, 0), 0, grid.getItemIdAtPosition(0));
        assertEquals(blue, ((ColorDrawable) row(grid, 0).getBackground()).getColor());
        assertFalse(blue == ((ColorDrawable) row(grid, 1).getBackground()).getColor());
        longPress.onItemLongClick(grid, row(grid, 0), 0, grid.getItemIdAtPosition(0));
        assertFalse(blue == ((ColorDrawable) row(grid, 0).getBackground()).getColor());

        longPress.onItemLongClick(grid, row(grid, 1), 1, grid.getItemIdAtPosition(1));
        tab.findViewById(R.id.deleteSelected).performClick();
        // Deleting the checked row removes its file while the unchecked file stays, and the
        // remaining row is not left checked.
        assertFalse(videos[1].exists());
        assertTrue(videos[0].exists());
        assertEquals(1, grid.getCount());
        assertFalse(blue == ((ColorDrawable) row(grid, 0).getBackground()).getColor());
    }
}
