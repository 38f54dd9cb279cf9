/*
 * Plays a video in full screen from a URL and title passed as intent extras, with a media
 * controller and a loading dialog that stays until the player is prepared or reports an error.
 * Playback finishes the activity when the video ends. On pause the position is saved and the
 * player released, and on resume the player is reopened and seeks back to that position; the up
 * button returns to the parent activity.
 */
package com.syrobex.allvideodownloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoPlay extends Activity {

    private VideoView videoView = null;
    /**
     * Playback position in milliseconds saved by onPause; 0 means play from the beginning.
     */
    private int savedPosition = 0;
    /**
     * Cannot be cancelled by the user; it is closed by preparation, an error or a back press.
     */
    private ProgressDialog loadingDialog;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                navigateUp();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * If the parent is not in this task, the task is rebuilt with its parent stack; otherwise
     * CLEAR_TOP returns to the existing parent instance.
     */
    private void navigateUp() {
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
            TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
        } else {
            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NavUtils.navigateUpTo(this, upIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.play_downloded_video_view);
        savedPosition = 0;

        videoView = (VideoView) findViewById(R.id.fullscreen_videoview);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading...");
        loadingDialog.setIndeterminate(false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // The activity closes when the video ends.
                finish();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int type, int extra) {
                dismissLoadingDialog();
                // Returning false leaves the error to VideoView's default handling after the
                // loading dialog is closed.
                return false;
            }
        });

        Intent startingIntent = getIntent();
        // The extra keys must match those set by MainActivity when it starts this screen.
        setTitle((String) startingIntent.getExtras().get("com.t.t.vt"));
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);

        videoView.setVideoURI(Uri.parse((String) startingIntent.getExtras().get("com.t.t.vu")));
        videoView.setMediaController(mediaController);
        videoView.requestFocus();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Playback starts only once the player is ready, and the loading dialog closes at
                // that point.
                dismissLoadingDialog();
                videoView.start();
            }
        });
    }

    private void dismissLoadingDialog() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        dismissLoadingDialog();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved only while playing; a pause during loading leaves savedPosition at
        // 0.
        if (videoView.isPlaying()) {
            savedPosition = videoView.getCurrentPosition();
            videoView.stopPlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 0 means start from the beginning: either nothing was saved or playback had not started.
        // Otherwise onPause released the player, which is opened again here, because a surface
        // that outlived the pause does not reopen it.
        if (savedPosition > 0) {
            videoView.resume();
            videoView.seekTo(savedPosition);
        }

        videoView.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
