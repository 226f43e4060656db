/*
 * Shows one video full-screen with ExoPlayer inside a DialogFragment, under a toolbar and above a
 * banner ad. onCreate reads the path and item from the arguments and keeps the host as an
 * AppCompatActivity. onCreateView then finds the views, installs the toolbar as the action bar and
 * starts the ad load. The player is created and freed in paired lifecycle callbacks, and
 * orientation changes reapply immersive flags to the player view. The static currentAction names
 * the step in progress and is prefixed to every error log the catch blocks write.
 */
package com.lantetix.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.cloudframz.lantetix.R;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.lantetix.MyApplication;
import com.lantetix.models.StoryItem;
import com.lantetix.utils.Logger;

/**
 * Full-screen viewer for one video, taken from the "Bundle_Selected_Video_Path" argument. Each
 * player is built and released in a pair of callbacks chosen by the Util.SDK_INT threshold of 23.
 */
public class VideoViewerFragment extends DialogFragment {

    private static final String TAG = "Fragment_VideoViewer";
    /**
     * Static, so it is shared by all instances; each step overwrites it, and it holds only the
     * most recent step name.
     */
    public static String currentAction = "";

    View rootView;
    Bundle arguments;

    private PlayerView playerView;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private Drawable downloadIcon;

    private SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    String videoPath;
    /**
     * Replaced by the parcelable argument whenever arguments exist, and getParcelable returns null
     * when that key is absent.
     */
    StoryItem videoItem = new StoryItem();

    Context context;
    AppCompatActivity activity;


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The view is gone, so the dialog is closed too; the state-loss variant does not throw
        // when the host's state has already been saved, as plain dismiss() can.
        dismissAllowingStateLoss();
    }

    /**
     * Needs activity set by onCreate. Lookups run in order, so an exception while loading the icon
     * is logged and leaves playerView unassigned.
     */
    private void initViews(View rootView) {
        currentAction = "initUI";
        Logger.logInfo(TAG, "initUI");

        try {
            toolbar = rootView.findViewById(R.id.toolbar);
            collapsingToolbar = rootView.findViewById(R.id.collapsing_toolbar);

            // Load the download icon tinted white
            downloadIcon = activity.getResources().getDrawable(R.drawable.ic_action_download);
            // SRC_IN keeps the icon's alpha shape and replaces every visible pixel's colour with
            // white.
            downloadIcon.setColorFilter(new PorterDuffColorFilter(activity.getResources().getColor(R.color.color_white), PorterDuff.Mode.SRC_IN));

            playerView = rootView.findViewById(R.id.video_view);
        } catch (Exception ex) {
            Logger.logError(TAG, currentAction + ", Exception Occurs " + ex);
            MyApplication.getInstance().logException(ex);
        }
    }

    /**
     * Sets the same flags as setLandscapeLayout, so both orientations look alike; LAYOUT_STABLE
     * with LAYOUT_HIDE_NAVIGATION lays content out as if the bars were hidden, so it does not
     * resize when they reappear.
     */
    private void setPortraitLayout() {
        // Hide the system bars in sticky immersive mode
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void setLandscapeLayout() {
        // Hide the system bars in sticky immersive mode
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Builds a new player on every call and overwrites the field, so each call must be matched by
     * a releasePlayer call; it needs videoPath and playerView already set.
     */
    private void initPlayer() {
        player = new SimpleExoPlayer.Builder(activity).build();
        // The string is the user agent sent on HTTP requests; the factory also serves local file
        // and content URIs.
        dataSourceFactory = new DefaultDataSourceFactory(activity, "exoplayer");

        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoPath));
        // The two false flags keep the position and state on prepare.
        player.prepare(mediaSource, false, false);
        player.setPlayWhenReady(true);
        player.getPlaybackState();
        // The shutter covers the surface until the first frame renders; transparent lets the
        // background show through it instead.
        playerView.setShutterBackgroundColor(Color.TRANSPARENT);
        playerView.setPlayer(player);
        playerView.requestFocus();
    }


    private void releasePlayer() {
        if (player != null)
            player.release();
        // Clearing the field lets the null checks in onResume and onPause skip a released player.
        player = null;
    }

    /**
     * Needs toolbar, collapsingToolbar and activity set; after setSupportActionBar, taps on the
     * home arrow reach onOptionsItemSelected as android.R.id.home.
     */
    private void setupToolbar() {
        toolbar.setTitle(R.string.lbl_videos);
        collapsingToolbar.setTitleEnabled(false);


        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        currentAction = "onStart";
        Logger.logInfo(TAG, "onStart");

        // Must use the same threshold as onStop, so each player built here is released there.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            initPlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Must use the same threshold as onPause, so each player built here is released there.
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            initPlayer();
        }
        MyApplication.getInstance().logScreen(TAG);
        // Restarts playback whichever callback built the player.
        if (player != null) {
            player.setPlayWhenReady(true);
            player.getPlaybackState();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        }
        // On API 23 and below the player was just released and is null, so this pause only takes
        // effect on newer APIs, where the player survives until onStop.
        if (player != null) {
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_video_viewer, container, false);

        currentAction = "CreateView";
        Logger.logInfo(TAG, currentAction);

        try {
            if (rootView != null) {
                // Initializing instance variables
                initViews(rootView);
            }
            // Runs after initViews because it uses the toolbars that initViews finds; an exception
            // here is logged, loadAdView is skipped and the view is still returned.
            setupToolbar();
            loadAdView();

        } catch (Exception ex) {
            Logger.logError(TAG, currentAction + ", Exception Occurs " + ex);
            MyApplication.getInstance().logException(ex);
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentAction = "onCreate";
        Logger.logInfo(TAG, currentAction);

        try {
            context = getActivity();
            // The same object as context. If the host is not an AppCompatActivity, the cast
            // throws, the error is logged and both fields stay unset.
            activity = (AppCompatActivity) getActivity();

            // Must run before the dialog is created, which is why it sits in onCreate and not in
            // onCreateView.
            setStyle(DialogFragment.STYLE_NORMAL, R.style.MyMaterialTheme);
            getTheme();

            arguments = getArguments();
            // Without arguments, videoPath stays null and videoItem keeps the empty StoryItem.
            if (arguments != null) {
                videoPath = arguments.getString("Bundle_Selected_Video_Path");
                videoItem = arguments.getParcelable("Bundle_Selected_Video");
            }

            // Without this the fragment's onPrepareOptionsMenu and onOptionsItemSelected are not
            // called.
            setHasOptionsMenu(true);
        } catch (Exception ex) {
            Logger.logError(TAG, currentAction + " Exception Occurs : " + ex);
            MyApplication.getInstance().logException(ex);
        }
    }

    /**
     * Needs rootView already inflated; loadAd returns at once and the ad fills the view later.
     */
    public void loadAdView() {
        currentAction = "setProperties";
        Logger.logInfo(TAG, currentAction);

        // Create an ad request
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad in the background
        AdView mAdView = rootView.findViewById(R.id.adView);
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        currentAction = "onConfigurationChanged";
        Logger.logInfo(TAG, currentAction);

        // This switch only writes a log line; the layout choice is made by the check below.
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_UNDEFINED:
                Logger.logInfo(TAG, currentAction + "Portrait");
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                Logger.logInfo(TAG, currentAction + "Reverse Landscape");
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                Logger.logInfo(TAG, currentAction + "Reverse Portrait");
                break;

        }

        // Only landscape takes the first branch; portrait and undefined both fall to
        // setPortraitLayout.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // LANDSCAPE mode - Hide status bar and nav bar
            setLandscapeLayout();
        } else {
            setPortraitLayout();
        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared; both items end up hidden, and the download item
        // still gets the white icon in case it is shown later.
        menu.findItem(R.id.action_settings).setVisible(false);
        menu.findItem(R.id.action_download).setVisible(false).setIcon(downloadIcon);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Home closes the dialog, download delegates to downloadVideo, and any other item goes to the
     * default handling, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        currentAction = "onOptionsItemSelected";
        Logger.logInfo(TAG, currentAction);

        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: // go back
                dismiss();
                return true;

            case R.id.action_download:
                downloadVideo();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    // Downloading is not implemented
    private void downloadVideo() {
    }
}
