package com.lantetix.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.cloudframz.lantetix.R;
import com.google.android.exoplayer2.source.t;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.j_2;
import com.google.android.exoplayer2.upstream.o;
import com.google.android.exoplayer2.util.f0;
import com.google.android.exoplayer2.x0;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.d_2;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.lantetix.MyApplication;
import com.lantetix.models.StoryItem;
import com.lantetix.utils.Logger;

/**
 * Full-screen viewer for one video, taken from the "Bundle_Selected_Video_Path" argument. Each
 * player is built and released in a pair of callbacks chosen by the f0.a threshold of 23.
 */
public class VideoViewerFragment extends androidx.fragment.app.c {

    private static final String TAG = "Fragment_VideoViewer";
    /**
     * Static, so all instances share it. Each step overwrites it before logging, so error logs
     * name the last step entered.
     */
    public static String currentAction = "";

    View rootView;
    Bundle arguments;

    private SimpleExoPlayerView playerView;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private Drawable downloadIcon;

    private x0 player;
    private j_2.a dataSourceFactory;
    String videoPath;
    StoryItem videoItem = new StoryItem();

    Context context;
    androidx.appcompat.app.c activity;


    @Override
    public void P() {
        super.P();

        m0();
    }

    private void initViews(View rootView) {
        currentAction = "initUI";
        Logger.logInfo(TAG, "initUI");

        // If one lookup throws, the fields after it stay null, and setupToolbar and initPlayer
        // read them.
        try {
            toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
            collapsingToolbar = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar);

            // Load the download icon tinted white
            downloadIcon = activity.getResources().getDrawable(R.drawable.ic_action_download);
            downloadIcon.setColorFilter(new PorterDuffColorFilter(activity.getResources().getColor(R.color.color_white), PorterDuff.Mode.MULTIPLY));

            playerView = (SimpleExoPlayerView) rootView.findViewById(R.id.video_view);
        } catch (Exception ex) {
            Logger.logError(TAG, currentAction + ", Exception Occurs " + ex);
            MyApplication.getInstance().logException(ex);
        }
    }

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
     * Builds a new player from videoPath every call. videoPath is null when no arguments were
     * passed.
     */
    private void initPlayer() {
        player = new x0.b(activity).a();
        dataSourceFactory = new o(activity, "exoplayer");

        t mediaSource = new t.a(dataSourceFactory).a(Uri.parse(videoPath));
        player.a(mediaSource, false, false);
        player.a(true);
        player.C();
        // Colour 0 is fully transparent ARGB.
        playerView.setShutterBackgroundColor(0);
        playerView.setPlayer(player);
        playerView.requestFocus();
    }


    private void releasePlayer() {
        if (player != null)
            player.d();
    }

    private void setupToolbar() {
        toolbar.setTitle(R.string.lbl_videos);
        collapsingToolbar.setTitleEnabled(false);


        activity.a(toolbar);
        activity.k().d(true);
        activity.k().e(true);
    }

    @Override
    public void V() {
        super.V();
        currentAction = "onStart";
        Logger.logInfo(TAG, "onStart");

        // Must use the same threshold as W, so each player built here is released there.
        if (f0.a > 23) {
            initPlayer();
        }
    }

    @Override
    public void U() {
        super.U();

        // Must use the same threshold as T, so each player built here is released there.
        if (f0.a <= 23) {
            initPlayer();
        }
        MyApplication.getInstance().logScreen(TAG);
        if (player != null) {
            player.a(true);
            player.C();
        }
    }

    @Override
    public void W() {
        super.W();

        if (f0.a > 23) {
            releasePlayer();
        }
    }

    @Override
    public void T() {
        super.T();

        if (f0.a <= 23) {
            releasePlayer();
        }
        if (player != null) {
            player.a(false);
            player.C();
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the container adds the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_video_viewer, container, false);

        currentAction = "CreateView";
        Logger.logInfo(TAG, currentAction);

        try {
            if (rootView != null) {
                // Initializing instance variables
                initViews(rootView);
            }
            // Runs even when rootView is null. A failure here or in loadAdView is caught below and
            // logged.
            setupToolbar();
            loadAdView();

        } catch (Exception ex) {
            Logger.logError(TAG, currentAction + ", Exception Occurs " + ex);
            MyApplication.getInstance().logException(ex);
        }

        return rootView;
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

        currentAction = "onCreate";
        Logger.logInfo(TAG, currentAction);

        try {
            context = f();
            // The same object as context. If the host is not androidx.appcompat.app.c, the cast
            // throws, the error is logged and both fields stay unset.
            activity = (androidx.appcompat.app.c) f();

            b(0, R.style.MyMaterialTheme);
            E();

            arguments = k();
            // Without arguments, videoItem keeps the empty StoryItem. With arguments but no
            // "Bundle_Selected_Video" key, getParcelable returns null and replaces it.
            if (arguments != null) {
                videoPath = arguments.getString("Bundle_Selected_Video_Path");
                videoItem = arguments.getParcelable("Bundle_Selected_Video");
            }

            g(true);
        } catch (Exception ex) {
            Logger.logError(TAG, currentAction + " Exception Occurs : " + ex);
            MyApplication.getInstance().logException(ex);
        }
    }

    public void loadAdView() {
        currentAction = "setProperties";
        Logger.logInfo(TAG, currentAction);

        // Create an ad request
        d_2 adRequest = new d_2.a()
                .a();

        // Start loading the ad in the background
        AdView mAdView = rootView.findViewById(R.id.adView);
        mAdView.a(adRequest);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        currentAction = "onConfigurationChanged";
        Logger.logInfo(TAG, currentAction);

        switch (y().getConfiguration().orientation) {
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

        // Undefined orientation also takes the portrait path.
        if (y().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // LANDSCAPE mode - Hide status bar and nav bar
            setLandscapeLayout();
        } else {
            setPortraitLayout();
        }

    }

    @Override
    public void b(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false);
        // setVisible returns the same item, so the icon chains onto it. downloadIcon is null if
        // initViews failed before loading it.
        menu.findItem(R.id.action_download).setVisible(false).setIcon(downloadIcon);
        super.b(menu);
    }

    @Override
    public boolean b(MenuItem item) {
        currentAction = "onOptionsItemSelected";
        Logger.logInfo(TAG, currentAction);

        int id = item.getItemId();
        // Returning true marks the item as handled. Anything else goes to super.
        switch (id) {
            case android.R.id.home: // go back
                m0();
                return true;

            case R.id.action_download:
                downloadVideo();
                return true;

            default:
                return super.b(item);
        }
    }


    // Downloading is not implemented
    private void downloadVideo() {
    }
}
