/*
 * Drives the main activity under Robolectric through the found-videos dialog and checks what each
 * control does. Download queues a request with DownloadManager and records it, play starts the
 * player, the third image drops a video without downloading it, the footer clears or closes, the
 * directory selector saves a chosen folder, and a disabled download service prompts for its
 * settings. Most tests start from an activity that Host has brought to two found videos. Results
 * are read back through Robolectric shadows, the download database and the DownloadRegistry
 * singleton.
 */
package com.syrobex.allvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.syrobex.allvideodownloader.db.VideoDbHelper;
import com.syrobex.allvideodownloader.download.model.DownloadRegistry;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoDialogTest {

    /**
     * Runs main-looper tasks posted up to two seconds ahead so that any delayed opening or closing
     * of the dialog has happened. It then counts the dialog as shown only when its header title
     * view can be found from the activity.
     */
    private static boolean dialogShows(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity.findViewById(R.id.headerTitle) != null;
    }

    /**
     * The shadow records each enqueued request instead of downloading it, so tests can count
     * requests and read their titles and destinations.
     */
    private static ShadowDownloadManager downloads(MainActivity activity) {
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** The request of the download that the database recorded at index. */
    private static ShadowDownloadManager.ShadowRequest request(MainActivity activity, int index) {
        // Takes the entry at index among the database records whose status flag is true, then
        // fetches the request DownloadManager received under that entry's id; in these tests index
        // 0 is the first video queued and index 1 the second.
        long id = VideoDbHelper.getInstance(activity).getDao().queryByStatus(true).get(index).getDownloadId();
        return shadowOf(downloads(activity).getRequest(id));
    }

    @Test
    public void downloadQueuesTheVideoRecordsItAndClosesTheDialogOnceEmpty() throws Exception {
        // Row 0 holds clip.mp4 at first; once it is downloaded it leaves the list, so row 0 then
        // holds movie.webm.
        MainActivity activity = Host.findTwoVideos();
        activity.findViewById(R.id.downloadVideos).performClick();
        assertTrue(dialogShows(activity));
        // With no directory saved, the dialog shows the public Downloads folder as the target.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
                ((TextView) activity.findViewById(R.id.downlaodDirectory)).getText().toString());

        Host.dialogRow(activity, 0).findViewById(R.id.download).performClick();
        // One click enqueues exactly one request, titled with the file name and aimed at
        // Downloads, and leaves one video pending, so the dialog stays open.
        assertEquals(1, downloads(activity).getRequestCount());
        assertEquals("clip.mp4", request(activity, 0).getTitle());
        assertTrue(request(activity, 0).getDestination().getPath().endsWith("/Download/clip.mp4"));
        assertEquals(1, DownloadRegistry.getInstance().pendingCount());
        assertTrue(dialogShows(activity));

        Host.dialogRow(activity, 0).findViewById(R.id.download).performClick();
        assertEquals("movie.webm", request(activity, 1).getTitle());
        // Downloading the last pending video empties the list, and the dialog closes itself.
        assertFalse(dialogShows(activity));

        // DownloadManager takes http and https alone: any other video stays in the list.
        Host.load(activity, "rtsp://127.0.0.1:1/live.mp4");
        // Blocks until the rtsp page has yielded one found video before the dialog is reopened.
        Host.awaitFound(1);
        activity.findViewById(R.id.downloadVideos).performClick();
        Host.dialogRow(activity, 0).findViewById(R.id.download).performClick();
        // The count stays at the earlier 2 because the rtsp video is refused with a toast, and it
        // stays pending, so the registry still counts 1.
        assertEquals(2, downloads(activity).getRequestCount());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("protocol is not supported"));
        assertEquals(1, DownloadRegistry.getInstance().pendingCount());
    }

    @Test
    public void playOpensThePlayerWhichLoadsPlaysKeepsItsPlaceAndFinishes() throws Exception {
        MainActivity activity = Host.findTwoVideos();
        activity.findViewById(R.id.downloadVideos).performClick();
        Host.dialogRow(activity, 0).findViewById(R.id.play).performClick();
        // Play starts an activity with the video URL and file name as extras; VideoPlay is then
        // built from that same intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Host.server() + "clip.mp4", intent.getStringExtra("com.t.t.vu"));
        assertEquals("clip.mp4", intent.getStringExtra("com.t.t.vt"));

        org.robolectric.android.controller.ActivityController<VideoPlay> player =
                Robolectric.buildActivity(VideoPlay.class, intent).setup();
        android.widget.VideoView video = player.get().findViewById(R.id.fullscreen_videoview);
        org.robolectric.shadows.ShadowVideoView shadowVideo = shadowOf(video);
        assertEquals(Host.server() + "clip.mp4", shadowVideo.getVideoURIString());
        // A dialog shows while the video prepares; calling the prepared listener by hand dismisses
        // it and starts playback.
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        shadowVideo.getOnPreparedListener().onPrepared(null);
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
        assertTrue(video.isPlaying());

        // The player keeps the 5000 ms place taken at pause, so the seek to 0 while paused is
        // overridden and resume returns to 5000.
        video.seekTo(5000);
        player.pause();
        video.seekTo(0);
        player.resume();
        // The player that the pause released is opened again before it seeks and starts.
        assertEquals(org.robolectric.shadows.ShadowVideoView.RESUME, shadowVideo.getPrevVideoState());
        assertEquals(5000, video.getCurrentPosition());
        assertTrue(video.isPlaying());
        // Reaching the end of the video finishes the player activity.
        shadowVideo.getOnCompletionListener().onCompletion(null);
        assertTrue(player.get().isFinishing());
    }

    @Test
    public void theThirdImageDismissesAVideoWithoutDownloadingIt() throws Exception {
        MainActivity activity = Host.findTwoVideos();
        // The floating button opens the same dialog and hides itself.
        activity.findViewById(R.id.floatDownload).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.floatDownload).getVisibility());
        // Dismissing row 1 (movie.webm) leaves only clip.mp4 pending, queues nothing and keeps the
        // dialog open; dismissing the last row then closes it.
        Host.dialogRow(activity, 1).findViewById(R.id.current_download_context_image).performClick();
        assertEquals("clip.mp4", DownloadRegistry.getInstance().getPendingItems().get(0).getFileName());
        assertEquals(0, downloads(activity).getRequestCount());
        assertTrue(dialogShows(activity));
        Host.dialogRow(activity, 0).findViewById(R.id.current_download_context_image).performClick();
        assertFalse(dialogShows(activity));
    }

    @Test
    public void footerClearsAllOrCloses() throws Exception {
        // Host.browse finds no video, so the button shows a plain alert instead of the list
        // dialog.
        MainActivity activity = Host.browse();
        activity.findViewById(R.id.downloadVideos).performClick();
        assertFalse(dialogShows(activity));
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());

        activity = Host.findTwoVideos();
        activity.findViewById(R.id.downloadVideos).performClick();
        // Close hides the dialog but keeps both videos pending; clear all hides it and empties the
        // registry.
        activity.findViewById(R.id.footer_close_button).performClick();
        assertFalse(dialogShows(activity));
        assertEquals(2, DownloadRegistry.getInstance().pendingCount());
        activity.findViewById(R.id.downloadVideos).performClick();
        activity.findViewById(R.id.footer_clearall_button).performClick();
        assertFalse(dialogShows(activity));
        assertEquals(0, DownloadRegistry.getInstance().pendingCount());
    }

    @Test
    public void aChosenWritableDirectoryIsSavedShownAndDownloadedTo() throws Exception {
        MainActivity activity = Host.findTwoVideos();
        activity.findViewById(R.id.downloadVideos).performClick();
        activity.findViewById(R.id.directorySelector).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The selector launches the directory chooser for a result with request code 1; building
        // the chooser from that intent shows it has a confirm button.
        assertEquals(1, chooser.requestCode);
        assertNotNull(Robolectric.buildActivity(DirectoryChooserActivity.class, chooser.intent).setup().get()
                .findViewById(net.rdrei.android.dirchooser.R.id.btnConfirm));

        // A path that does not exist is refused with a toast; a real temporary directory is shown
        // in the dialog and saved in the preferences under prefsdownloaddirectory.
        shadowOf(activity).receiveResult(chooser.intent, 1, new Intent().putExtra("selected_dir", "/no/such/dir"));
        assertEquals("Please select another directory", ShadowToast.getTextOfLatestToast());
        File dir = Files.createTempDirectory("videos").toFile();
        shadowOf(activity).receiveResult(chooser.intent, 1, new Intent().putExtra("selected_dir", dir.getPath()));
        assertEquals(dir.getPath(), ((TextView) activity.findViewById(R.id.downlaodDirectory)).getText().toString());
        assertEquals(dir.getPath(), activity.getSharedPreferences("com.t.t.preferences", Context.MODE_PRIVATE)
                .getString("prefsdownloaddirectory", null));

        Host.dialogRow(activity, 0).findViewById(R.id.download).performClick();
        // The request's destination equals the canonical path of clip.mp4 inside the chosen
        // directory, so the expected value uses getCanonicalPath rather than the raw path.
        assertEquals(new File(dir, "clip.mp4").getCanonicalPath(),
                request(activity, 0).getDestination().getPath());
    }

    @Test
    public void aDisabledDownloadServiceIsReportedAndYesOpensItsSettings() throws Exception {
        // The download provider package is marked disabled after Host.prepare and before the
        // activity is built, so the activity finds it disabled at start-up and shows its alert.
        Host.prepare();
        RuntimeEnvironment.getApplication().getPackageManager().setApplicationEnabledSetting(
                "com.android.providers.downloads", PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the click run before the started intent and the alert's state
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.android.providers.downloads", settings.getDataString());
        assertFalse(dialog.isShowing());
    }
}
