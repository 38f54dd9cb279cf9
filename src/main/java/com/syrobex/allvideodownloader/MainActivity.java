/*
 * Runs an in-app browser that loads typed URLs or turns other text into a video search, collects
 * media found in pages, and lets the user download or play it. Found items go through
 * addDetectedVideo into the DownloadRegistry singleton; detectedVideosAdapter mirrors the
 * registry's pending items for the DialogPlus list, and the animated download button signals that
 * items are waiting. Downloads go to the system DownloadManager, or to LegacyDownloader for https
 * on API 10 and below, and each accepted one is removed from the list and recorded in the
 * database. onCreate must build the adapter before anything that clears or adds detected videos
 * runs. Below KitKat, a reload task is posted four seconds after each resume and cancelled on
 * pause.
 */
package com.syrobex.allvideodownloader;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnClickListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.syrobex.allvideodownloader.adapters.DetectedVideoAdapter;
import com.syrobex.allvideodownloader.db.DownloadInfo;
import com.syrobex.allvideodownloader.db.VideoDbHelper;
import com.syrobex.allvideodownloader.download.model.DownloadRegistry;
import com.syrobex.allvideodownloader.download.model.MediaInfo;
import com.syrobex.allvideodownloader.flags.Flags;
import com.syrobex.allvideodownloader.ui.BrowserWebView;
import com.syrobex.allvideodownloader.utils.FormatUtils;
import com.syrobex.allvideodownloader.utils.LegacyDownloader;
import com.syrobex.allvideodownloader.utils.UrlSearchThread;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

public class MainActivity extends BottomNavActivity implements View.OnClickListener {

    /**
     * Hosts the web view; the view is added here on creation and removed and released in
     * onDestroy.
     */
    private FrameLayout webViewPlaceholder;
    private WebView webView;
    private ProgressBar progressBar = null;
    private EditText searchBox = null;
    /**
     * Created only below KitKat, so it stays null on newer devices, where scheduleReload and
     * cancelPendingReload never touch it.
     */
    private UrlSearchThread reloadTask = null;
    private Handler handler = new Handler();
    private DownloadManager downloadManager;
    /**
     * Set false while the search box has focus or after the URL is cleared, and true when a page
     * load or back navigation starts; other classes read it through isAutoLoad.
     */
    private boolean autoLoad = true;
    private SharedPreferences preferences = null;
    /**
     * Starts true and becomes false on the first click handled by onClick; only after that does
     * losing focus in the search box turn autoLoad back on.
     */
    private boolean focusClicked = true;
    private DetectedVideoAdapter detectedVideosAdapter;
    private String downloadDirectory;
    private String currentUrl;
    private DialogPlus downloadDialog;
    private AnimationDrawable downloadAnimation;
    private StartAppAd startAppAd = new StartAppAd(this);
    /**
     * Parity counter for ads: it is set to 1 on every second launch, an ad is refreshed when it is
     * even at a download removal, and back presses are swallowed while it is odd.
     */
    private int adCounter = 0;

    public void setCurrentUrl(String url) {
        currentUrl = url;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public boolean isAutoLoad() {
        return autoLoad;
    }

    /**
     * Removes the reload posted by scheduleReload; guarded by the same API check, since reloadTask
     * exists only below KitKat.
     */
    private void cancelPendingReload() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            handler.removeCallbacks(reloadTask);
        }
    }

    /**
     * Shows the ad that is currently loaded, then loads the next one so it is ready for a later
     * call.
     */
    private void refreshAd() {
        startAppAd.showAd();
        startAppAd.loadAd();

    }

    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        super.onPause();
        startAppAd.onPause();
        if (webView != null) {

            // The full-screen custom view is left before pausing, so the activity does not pause
            // while a video covers the browser.
            if (((BrowserWebView) webView).isCustomViewShowing()) {
                /* before going to paused state exit from full screen */
                ((BrowserWebView) webView).hideCustomView();
            }

            webView.onPause();
            cancelPendingReload();
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        startAppAd.onResume();
        if (webView != null) {
            webView.onResume();
            // Queues the delayed reload again; it pairs with the cancel in onPause.
            scheduleReload();
        }

        Flags.checkFlag();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // clearCache(true) also removes the on-disk cache. The web view is detached and
            // destroyed so it does not keep the activity. Any failure during teardown is
            // swallowed so destruction always completes.
            if (webView != null) {
                webView.clearCache(true);
                webViewPlaceholder.removeView(webView);
                webView.destroy();
                webView = null;
                webViewPlaceholder = null;
            }
        } catch (Throwable t) {
        }
    }

    @Override
    public void onBackPressed() {

        if (webView != null && ((BrowserWebView) webView).isCustomViewShowing()) {
            ((BrowserWebView) webView).hideCustomView();
        } else if (webView != null && webView.canGoBack()) {
            autoLoad = true;
            webView.goBack();
            clearDetectedVideos(false);
        } else {
            // Leaving the screen is allowed only when adCounter is even; the ad library sees the
            // back press before the activity finishes.
            if (adCounter % 2 == 1) {
                // The back press is consumed without leaving the activity.
            } else {
                startAppAd.onBackPressed();
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Ad SDK start-up failures are swallowed so the rest of onCreate still runs.
        try {
            StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", true);
        } catch (Throwable t) {
        }
        Flags.readFlag(this);

        setContentView(R.layout.search_online_videos);

        // The count is 1 on the first launch, so the flag reset and the odd adCounter happen on
        // launches 2, 4, 6 and so on.
        if (incrementLaunchCount() % 2 == 0) {
            Flags.resetFlag(this);
            adCounter = 1;
        }

        // Initialize the detected video container.
        initDetectedVideosAdapter();
        initWebView(savedInstanceState);

        if (!isDownloadServiceEnabled()) {
            showDownloadServiceDisabledDialog();
        }
        // Shows the download button at its first frame without starting the animation.
        updateDownloadAnimation(true);

        // Each new activity instance starts with an empty registry.
        DownloadRegistry.getInstance().clearAll();
        // Null means no directory was chosen yet, and downloads then go to the public Downloads
        // folder.
        downloadDirectory = getPreferences().getString("prefsdownloaddirectory", null);
    }

    /**
     * Updates the animated download button.
     */
    private void updateDownloadAnimation(boolean shouldReset) {
        ImageView downloadButton = (ImageView) findViewById(R.id.downloadVideos);
        downloadButton.setBackgroundResource(R.drawable.download_animation);
        downloadAnimation = (AnimationDrawable) downloadButton.getBackground();
        if (shouldReset) {
            downloadAnimation.selectDrawable(0);
        } else {
            downloadAnimation.start();
        }
    }

    /**
     * Needs downloadAnimation to have been set by updateDownloadAnimation, which onCreate does.
     */
    private void resetDownloadAnimation() {
        downloadAnimation.stop();
        downloadAnimation.selectDrawable(0);
    }

    /**
     * Reads the stored count, where a missing value counts as 0, adds one and writes it with
     * commit so it is stored before returning; the first launch returns 1.
     */
    private long incrementLaunchCount() {
        SharedPreferences prefs = getSharedPreferences("applicationpreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        long count = prefs.getLong("pref_launch_count", 0) + 1;
        editor.putLong("pref_launch_count", count);
        editor.commit();
        return count;
    }

    /**
     * Builds the adapter from the registry's pending items, using a new empty list when there are
     * none, so the adapter always has a list to add to and clear.
     */
    private void initDetectedVideosAdapter() {
        List<MediaInfo> list = DownloadRegistry.getInstance().getPendingItems();
        detectedVideosAdapter = new DetectedVideoAdapter(this, R.layout.detected_video_layout,
                FormatUtils.isEmpty(list) ? new ArrayList<MediaInfo>() : list);
        detectedVideosAdapter.setNotifyOnChange(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one passed to startActivityForResult for DirectoryChooserActivity.
        if (requestCode == 1) {
            if (resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {
                String dir = data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR);
                if (downloadDialog != null && downloadDialog.isShowing() && dir != null) {
                    if (isWritableDirectory(dir)) {
                        getPreferences().edit().putString("prefsdownloaddirectory", dir).commit();
                        downloadDirectory = dir;
                        ((TextView) downloadDialog.getHolderView().findViewById(R.id.downlaodDirectory)).setText(downloadDirectory);
                    } else {
                        Toast.makeText(this, "Please select another directory", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * A path that does not exist counts as not writable, so the user is asked to pick again.
     */
    private boolean isWritableDirectory(String path) {
        File file = new File(path);
        return (file.exists() && file.canWrite());
    }

    /**
     * Rebuilds the adapter contents from the registry, then creates and shows a dialog that cannot
     * be cancelled, so it closes only through its footer buttons, a completed download or an empty
     * list.
     */
    private void showDownloadDialog() {

        ListHolder listHolder = new ListHolder();

        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {

                int id = view.getId();
                switch (id) {
                    case R.id.footer_clearall_button: {
                        // Below KitKat, passing false hands pending items to commitPending instead
                        // of discarding them.
                        clearDetectedVideos(false);
                        dialog.dismiss();
                    }
                    break;
                    case R.id.footer_close_button: {
                        dialog.dismiss();
                    }
                    break;
                    case R.id.directorySelector: {
                        // The dialog stays open so onActivityResult can update its directory
                        // label; request code 1 must match the check there.
                        Intent chooserIntent = new Intent(MainActivity.this, DirectoryChooserActivity.class);
                        chooserIntent.putExtra(DirectoryChooserActivity.EXTRA_CONFIG, DirectoryChooserConfig.builder()
                                .newDirectoryName("VideoDownloader").build());
                        startActivityForResult(chooserIntent, 1);
                    }
                    break;
                }
            }
        };

        detectedVideosAdapter.clear();
        // The list is emptied first and refilled only when the registry reports active items; the
        // loop covers API levels below Honeycomb, where ArrayAdapter.addAll is not available.
        if (DownloadRegistry.getInstance().activeCount() > 0) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                for (MediaInfo info : DownloadRegistry.getInstance().getPendingItems()) {
                    detectedVideosAdapter.add(info);
                }
            } else {
                detectedVideosAdapter.addAll(DownloadRegistry.getInstance().getPendingItems());
            }
            detectedVideosAdapter.notifyDataSetChanged();
        }

        downloadDialog = DialogPlus.newDialog(this).setContentHolder(listHolder).setCancelable(false)
                .setFooter(R.layout.dialog_footer).setHeader(R.layout.dialog_header).setGravity(Gravity.CENTER)
                .setAdapter(detectedVideosAdapter).setOnClickListener(clickListener).create();

        // Choosing a directory is offered only below KitKat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            downloadDialog.getHolderView().findViewById(R.id.directorySelector).setVisibility(View.VISIBLE);
        }
        ((TextView) downloadDialog.getHolderView().findViewById(R.id.downlaodDirectory)).setText(getDisplayDirectory(true));
        applyTypefaceSimpleItalic((TextView) downloadDialog.getHolderView().findViewById(R.id.downlaodDirectory));
        applyTypeface((TextView) downloadDialog.getHolderView().findViewById(R.id.headerTitle));

        downloadDialog.show();
    }

    /**
     * Returns the downloadDirectory if it has been selected, however, if it is not selected it will return the default
     * system download directory path.
     */
    private String getDisplayDirectory(boolean defaultDisplay) {
        return defaultDisplay ? (downloadDirectory == null ? Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() : downloadDirectory) : downloadDirectory;
    }

    /**
     * Starts the download right away; downloadVideo's result is not used.
     */
    private void queueDownload(MediaInfo info) {
        downloadVideo(info);
    }

    private void showDownloadServiceDisabledDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View viewInflated = layoutInflater.inflate(R.layout.message_layout, null);
        TextView messageBody = (TextView) viewInflated.findViewById(R.id.message_alert);
        messageBody.setText(R.string.downloadservicedisabled);
        applyTypefaceSimpleItalic(messageBody);

        builder.setView(viewInflated);
        // set dialog message
        builder.setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Yes opens the system settings page for the download provider package so
                        // the user can enable it there.
                        startActivity(FormatUtils.packageSettingsIntent(MainActivity.this,
                                "com.android.providers.downloads"));
                        dialog.cancel();
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The string resource is read as HTML, so markup inside it is rendered in the message.
     */
    private void showMessageDialog(int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View viewInflated = layoutInflater.inflate(R.layout.message_layout, null);
        TextView messageBody = (TextView) viewInflated.findViewById(R.id.message_alert);
        messageBody.setText(Html.fromHtml(getResources().getString(message)));
        applyTypefaceSimpleItalic(messageBody);

        builder.setView(viewInflated);
        // set dialog message
        builder.setCancelable(true).setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Opens the private preferences file on first use and reuses it; it holds the chosen download
     * directory and is separate from the file that keeps the launch count.
     */
    private SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = this.getSharedPreferences("com.t.t.preferences", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return the newest one.
        setIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Views and listeners are wired only when no web view exists yet, but the web view is always
     * added to the placeholder; a saved bundle restores its history.
     */
    private void initWebView(Bundle savedInstanceState) {

        if (webView == null) {

            webViewPlaceholder = (FrameLayout) findViewById(R.id.webViewPlaceholder);

            searchBox = (EditText) findViewById(R.id.searchbox);
            applyTypeface(searchBox);
            searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // Typing in the box pauses automatic loading; losing focus brings it back only
                    // after one of the buttons has been clicked.
                    if (hasFocus) {
                        autoLoad = false;
                    } else if (!focusClicked) {
                        autoLoad = true;
                    }
                }
            });

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                reloadTask = new UrlSearchThread(this);
            }
            progressBar = (ProgressBar) findViewById(R.id.progressbar);

            searchBox.setOnKeyListener(new View.OnKeyListener() {
                // Only the Enter key-down event is handled and consumed; every other key event,
                // including Enter key-up, is passed on.
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // If the event is a key-down event on the "enter" button
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        String searchTerms = ((EditText) v).getText().toString();
                        loadUrlOrSearch(searchTerms, true);
                    } else {
                        return false;
                    }
                    return true;
                }
            });

            findViewById(R.id.loadUrl).setOnClickListener(this);
            findViewById(R.id.deleteURL).setOnClickListener(this);
            findViewById(R.id.downloadVideos).setOnClickListener(this);

            applyButtonTypefaces();

            webView = new BrowserWebView(this, webViewPlaceholder,
                    (FrameLayout) findViewById(R.id.webVideoViewContainer), progressBar);
        }

        webViewPlaceholder.addView(webView);

        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
    }

    public String prefixHttp(String searchString) {
        if (searchString != null) {
            if (!searchString.startsWith("http")) {
                searchString = "http://" + searchString;
            }
        }
        return searchString;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Below KitKat, reloadTask runs once, 4000 ms after this call.
     */
    public void scheduleReload() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Run the reload task after 4 seconds.
            handler.postDelayed(reloadTask, 4L * 1000L);
        }
    }

    /**
     * Only items the registry accepts for the current page URL are shown: they are appended to the
     * list if the dialog is open, otherwise the button animation starts.
     */
    public void addDetectedVideo(MediaInfo videoInfo) {
        if (videoInfo != null) {
            if (DownloadRegistry.getInstance().addItem(currentUrl, videoInfo)) {

                if (downloadDialog != null && downloadDialog.isShowing()) {
                    detectedVideosAdapter.add(videoInfo);
                    detectedVideosAdapter.notifyDataSetChanged();
                } else {
                    toggleDownloadAnimation(true);
                }
            }
        }
    }

    /**
     * Once the registry has no pending items, the dialog is closed and the button goes back to its
     * first frame.
     */
    public void dismissIfEmpty() {
        if (DownloadRegistry.getInstance().pendingCount() <= 0) {
            if (downloadDialog != null && downloadDialog.isShowing()) {
                downloadDialog.dismiss();
            }
            toggleDownloadAnimation(false);
        }
    }

    public void clearUrlText(View button) {
        searchBox.setText("");
    }

    /**
     * A reload counts as a new page, so detected items are fully discarded.
     */
    public void refereshWebView(View button) {
        Editable searchTerm = searchBox.getText();
        if (searchTerm != null) {
            webView.reload();
            clearDetectedVideos(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (webView != null) {
            webView.stopLoading();
        }
    }

    /**
     * Handles taps inside list rows; each button carries the item's priority as an Integer tag
     * stored under its own view id, and that value is used to find the item in the registry.
     */
    public void handleDownloadDialogPlusClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.download: {
                Integer priority = (Integer) v.getTag(R.id.download);
                MediaInfo info = DownloadRegistry.getInstance().findByPriority(priority);
                if (info != null) {
                    queueDownload(info);
                }
            }
            break;
            case R.id.play: {
                Integer priority = (Integer) v.getTag(R.id.play);
                MediaInfo info = DownloadRegistry.getInstance().findByPriority(priority);
                if (info != null) {
                    Intent intent = new Intent(this, VideoPlay.class);
                    // Same choice as getVideoUrl: the URL found when enabled, otherwise the one it
                    // redirects to. The extra keys must match those read in VideoPlay.
                    intent.putExtra("com.t.t.vu", info.isEnabled() ? info.getUrl() : info
                            .getRedirectUrl());
                    intent.putExtra("com.t.t.vt", info.getTitle());
                    startActivity(intent);
                }

            }
            break;
            case R.id.current_download_context_image: {
                Integer priority = (Integer) v.getTag(R.id.current_download_context_image);
                MediaInfo info = DownloadRegistry.getInstance().findByPriority(priority);
                if (info != null) {
                    // Marks the item as done in the registry and removes it from the list; unlike
                    // removeDetectedVideo, this does not advance adCounter.
                    DownloadRegistry.getInstance().completeItem(info);
                    detectedVideosAdapter.remove(info);
                    detectedVideosAdapter.notifyDataSetChanged();
                    dismissIfEmpty();
                }

            }
            break;
        }
    }

    @Override
    public void onClick(View view) {

        // Any handled click enables the focus-loss rule in the search box listener.
        focusClicked = false;

        int id = view.getId();
        switch (id) {
            case R.id.downloadVideos: {
                // With no pending items, a message explains there is nothing to download instead
                // of showing an empty dialog.
                if (DownloadRegistry.getInstance().pendingCount() <= 0) {
                    showMessageDialog(R.string.alertNoDownload);
                } else {
                    showDownloadDialog();
                }
            }
            break;

            case R.id.loadUrl: {
                Editable searchTerm = searchBox.getText();
                if (searchTerm != null) {
                    loadUrlOrSearch(searchTerm.toString(), true);
                }
            }

            break;
            case R.id.deleteURL: {
                searchBox.setText("");
                // Clearing the text stops automatic loading until a new load starts.
                autoLoad = false;
            }
            break;
        }
    }

    public void loadUrl(View button) {
        Editable searchTerm = searchBox.getText();
        if (searchTerm != null) {
            loadSearchTerm(searchTerm.toString());
        }
    }

    public void loadSearchTerm(String searchTerm) {
        loadUrlOrSearch(searchTerm, false);
    }

    public void loadUrlOrSearch(String searchString, boolean force) {

        if (searchString != null) {

            if (!searchString.contains("youtube")) {
                String text = prefixHttp(searchString);
                String currentURl = webView.getUrl();
                if (currentURl != null && currentURl.equals(text)) {
                    clearDetectedVideos(true);
                } else {
                    clearDetectedVideos(false);
                }

                if (!Patterns.WEB_URL.matcher(text).matches()) {
                    autoLoad = true;
                    webView.loadUrl(String.format(
                            "https://google.com/search?tbm=vid&q=%s -site:youtube.com", Uri.encode(searchString)));
                    searchBox.setText(String.format(
                            "https://google.com/search?tbm=vid&q=%s -site:youtube.com", searchString));
                    resetDownloadAnimation();
                } else {
                    autoLoad = true;
                    searchBox.setText(text);
                    webView.loadUrl(text);
                }
                hideKeyboard();
            } else {
                showMessageDialog(R.string.youtubemessage);
            }
        }
    }

    /**
     * On KitKat and above, or for a new URL, everything is discarded; below KitKat without a new
     * URL, pending items go to commitPending. The adapter is emptied and the animation stopped in
     * both cases.
     */
    public void clearDetectedVideos(boolean newUrl) {
        if (newUrl || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            DownloadRegistry.getInstance().clearAll();
            detectedVideosAdapter.clear();
        } else {
            DownloadRegistry.getInstance().commitPending();
            detectedVideosAdapter.clear();
        }
        toggleDownloadAnimation(false);
    }

    private void toggleDownloadAnimation(boolean active) {
        if (active) {
            updateDownloadAnimation(false);
        } else {
            resetDownloadAnimation();
        }
    }

    /**
     * Only when the registry confirms completion is the item removed from the list and the dialog
     * closed if nothing is left. With adCounter at 0, removals 1, 3, 5 and so on refresh an ad;
     * after a launch that set it to 1, removals 2, 4 and so on do.
     */
    public void removeDetectedVideo(MediaInfo info) {
        if (info != null) {
            if (DownloadRegistry.getInstance().completeItem(info)) {
                detectedVideosAdapter.remove(info);
                detectedVideosAdapter.notifyDataSetChanged();
                dismissIfEmpty();
                if (adCounter % 2 == 0) {
                    refreshAd();
                }
                adCounter++;
            }
        }
    }

    /**
     * Every state other than the three disabled ones counts as enabled, including the default
     * state.
     */
    public boolean isDownloadServiceEnabled() {
        int state = getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
        return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
    }

    @Override
    public int currentTab() {
        return 0;
    }

    private void hideKeyboard() {
        try {
            // Failures while hiding the keyboard are ignored, since the page load has already
            // started.
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        } catch (Throwable t) {
            // Ignore for now
        }
    }

    /**
     * Opens the download list and hides the button that was tapped.
     */
    public void floatButtonClick(View view) {
        showDownloadDialog();
        view.setVisibility(View.GONE);
    }

    /**
     * Returns false for an unsupported protocol or an unexpected failure. It returns true after a
     * successful enqueue, when no external storage is mounted, after a storage or security error
     * has been reported, and when the file name is null, in which case nothing is done.
     */
    @SuppressLint("NewApi")
    public boolean downloadVideo(MediaInfo info) {
        Uri uri = Uri.parse(getVideoUrl(info));
        if (uri != null && info.getFileName() != null) {
            if (!FormatUtils.isSupportedProtocol(getVideoUrl(info))) {
                Toast.makeText(this, "Sorry !! this Video protocol is not supported, please download another video.",
                        Toast.LENGTH_LONG).show();
                return false;
            } else {
                String fileName = info.getFileName();
                if (FormatUtils.isValidTitle(info.getTitle())) {
                }

                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    Toast.makeText(this, "Unable to download.No external storage found.", Toast.LENGTH_LONG).show();
                    return true;
                }

                try {
                    long result = 0;
                    // The legacy downloader handles https on API 10 and below; newer levels use
                    // the system DownloadManager.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1
                            && uri.getScheme().equalsIgnoreCase("https")) {
                        // Old versions of Android download https through the legacy downloader
                        LegacyDownloader.Request request = new LegacyDownloader.Request(uri);
                        request.setVisibleInDownloadsUi(true);
                        request.setTitle(fileName);
                        if (downloadDirectory == null) {
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                        } else {
                            // The canonical file resolves the chosen directory plus the file name
                            // into one path; an IOException here reaches the Throwable handler and
                            // returns false.
                            request.setDestinationUri(Uri.fromFile(new File(downloadDirectory, fileName)
                                    .getCanonicalFile()));
                        }
                        final LegacyDownloader manager = new LegacyDownloader(getContentResolver(), getPackageName());
                        result = manager.enqueue(request);
                    } else {
                        DownloadManager.Request request = new DownloadManager.Request(uri);
                        request.setVisibleInDownloadsUi(true);
                        request.setTitle(fileName);
                        request.allowScanningByMediaScanner();
                        if (downloadDirectory == null) {
                            // Download to the public download folder of the external storage.
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                        } else {
                            // Download to the user selected directory
                            request.setDestinationUri(Uri.fromFile(new File(downloadDirectory, fileName)
                                    .getCanonicalFile()));
                        }
                        configureRequest(request);
                        final DownloadManager manager = getDownloadManager();
                        result = manager.enqueue(request);
                    }
                    // A positive id means the request was queued: the item leaves the list and the
                    // id is stored in the downloads table.
                    if (result > 0) {
                        removeDetectedVideo(info);
                        // Record the enqueued download
                        VideoDbHelper.getInstance(getApplicationContext()).getDao()
                                .insert(new DownloadInfo(result));
                    }
                } catch (IllegalStateException e) {
                    Toast.makeText(this, "Failed to get external storage public directory.", Toast.LENGTH_LONG).show();
                } catch (SecurityException e) {
                    Toast.makeText(this, "Failed to get external storage public directory.", Toast.LENGTH_LONG).show();
                } catch (Throwable t) {
                    Toast.makeText(this, "We are unable to download this video, please try again.", Toast.LENGTH_LONG)
                            .show();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * getVideoUrl and the play button use the same rule, so the URL that is played is the URL that
     * is downloaded.
     */
    private String getVideoUrl(MediaInfo info) {
        // When enabled, the URL found is downloaded; otherwise the one it redirects to.
        return info.isEnabled() ? info.getUrl() : info.getRedirectUrl();
    }

    @SuppressLint("NewApi")
    public void configureRequest(DownloadManager.Request request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.allowScanningByMediaScanner();
        }
    }

    /**
     * Looks up the system service once and keeps it for later calls.
     */
    public DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        }
        return downloadManager;
    }

}
