/*
 * Fetches the media behind the URL passed in the arguments, saves it, and then shows it: a photo
 * in the image view, or a video in an ExoPlayer view. onCreateView wires the views and ads and
 * calls startDownload, which hands a rewritten URL to MediaDownloader. That downloader's callback
 * passes the media URL it reports to VideoDownloader or PhotoDownloader, and their callbacks
 * update the progress text and trigger the interstitial ad. A saved video's local path replaces
 * instagramUrl and is played once the ad closes, fails, or was never loaded. The back button and
 * the Up arrow both pop the back stack and add a fresh HomeFragment.
 */
package com.lantetix.fragments;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.cloudframz.lantetix.R;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lantetix.MyApplication;
import com.lantetix.download.MediaDownloader;
import com.lantetix.download.PhotoDownloader;
import com.lantetix.download.VideoDownloader;
import com.lantetix.utils.DialogHelper;
import com.lantetix.utils.FontLoader;
import com.lantetix.utils.Logger;

public class DownloadStoryFragment extends Fragment {

    public static String TAG = "Fragment_DownloadStory";
    /**
     * Static, so one value is shared by every instance; each lifecycle step writes its own name
     * here before logging it.
     */
    public static String currentStep = "";

    private FloatingActionButton fabBack;
    AppCompatImageView imageView;

    TextView progressText;
    ProgressBar progressBar;

    Bundle arguments;
    FragmentManager fragmentManager;
    AppCompatActivity activity;

    /**
     * instagramUrl holds the source URL from the arguments until a video is saved, and from then
     * on the local video path that initPlayer plays. storyId is set in startDownload and passed to
     * both downloaders.
     */
    String instagramUrl, storyId;
    InterstitialAd interstitialAd;
    private AdView adView;

    private SimpleExoPlayer player;

    private PlayerView playerView;
    private DataSource.Factory dataSourceFactory;
    /**
     * Initialised when the fragment is constructed, so MyApplication's instance must exist before
     * this fragment is created.
     */
    FontLoader fonts = MyApplication.getInstance().getTypefaceProvider();


    public DownloadStoryFragment() {
    }

    /**
     * First stage of the download chain: it forwards the reported media URL to the matching
     * downloader, with the same activity and storyId.
     */
    MediaDownloader.MediaCallback jsonCallback = new MediaDownloader.MediaCallback() {

        @Override
        public void onError(String errorMessage) {
            // getString needs an attached context and would throw IllegalStateException after the
            // fragment is detached, so late callbacks stop here.
            if (!isAdded()) return;
            progressText.setText(getString(R.string.msg_error));
            progressBar.setVisibility(View.GONE);
            DialogHelper.showAlert(activity, errorMessage);
        }

        @Override
        public void onVideoUrl(String videoUrl) {
            new VideoDownloader(activity, videoCallback, videoUrl, storyId).requestVideo();
        }

        @Override
        public void onImageUrl(String imageUrl) {
            new PhotoDownloader(activity, imageCallback, imageUrl, storyId).requestPhoto();
        }
    };

    /**
     * Final stage for photos: shows either the error or the saved file.
     */
    PhotoDownloader.PhotoCallback imageCallback = new PhotoDownloader.PhotoCallback() {
        @Override
        public void onError(String errorMessage) {
            if (!isAdded()) return;
            progressText.setText(getString(R.string.msg_error));
            progressBar.setVisibility(View.GONE);
            DialogHelper.showAlert(activity, errorMessage);
        }
        @Override
        public void onPhotoSaved(String photoPath) {
            try {
                // With false, the ad is only shown; the photo is displayed on the next lines
                // whether or not an ad appears.
                showInterstitialAd(false);
                progressBar.setVisibility(View.GONE);
                progressText.setText(getString(R.string.msg_downloaded_successfully));
                playerView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                // The saved path is parsed as a Uri for Glide, and the player view is hidden so
                // only the image is visible.
                Glide.with(activity).load(Uri.parse(photoPath)).into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    VideoDownloader.VideoCallback videoCallback = new VideoDownloader.VideoCallback() {
        @Override
        public void onError(String errorMessage) {
            if (!isAdded()) return;
            progressText.setText(getString(R.string.msg_error));
            progressBar.setVisibility(View.GONE);
            DialogHelper.showAlert(activity, errorMessage);
        }
        @Override
        public void onVideoSaved(String videoPath) {
            try {
                // Must happen before showInterstitialAd, which may call initPlayer(instagramUrl)
                // at once; without it the player would get the source URL instead of the saved
                // file.
                instagramUrl = videoPath;
                showInterstitialAd(true);
                progressBar.setVisibility(View.GONE);
                progressText.setText(getString(R.string.msg_downloaded_successfully));
                playerView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.fab_back:
                    // Pops the top back-stack entry, then adds a new HomeFragment with its own
                    // back-stack entry; any other clicked id does nothing.
                    fragmentManager.popBackStack();
                    showFragment(new HomeFragment());
                    break;
            }
        }
    };

    /**
     * When the ad exists and isLoaded() returns true, playback waits for the listener's
     * onAdFailedToLoad or onAdClosed() callbacks. Otherwise a video starts at once. Photos only
     * trigger the ad.
     */
    private void showInterstitialAd(boolean isVideo) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new AdListener() {
                public void onAdLoaded() { }

                @Override
                public void onAdClicked() { }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    if (isVideo)
                        initPlayer(instagramUrl);
                }

                public void onAdLeftApplication() { }

                public void onAdOpened() { }

                public void onAdClosed() {
                    if (isVideo)
                        initPlayer(instagramUrl);
                }
            });
        } else {
            if (isVideo)
                initPlayer(instagramUrl);
        }
    }

    /**
     * Requires a non-null instagramUrl. One with fewer than five "/"-separated parts has no story
     * id, so MediaDownloader gets a null URL and reports it as not an Instagram URL.
     */
    private void startDownload(){
        progressText.setText(getString(R.string.msg_downloading));
        String newUrl = instagramUrl.split("\\?")[0] + "?__a=1";
        // the fifth "/"-separated part of the URL serves as the story id
        String[] urlParts = instagramUrl.split("\\/");
        storyId = urlParts.length > 4 ? urlParts[4] : null;
        new MediaDownloader(activity, jsonCallback, storyId == null ? null : newUrl).requestMediaUrl();
    }

    /**
     * Nulls the field even when it is already null, so repeated calls do nothing more and later
     * null checks see the release.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
        }
        player = null;
    }

    private void configureActionBar() {
        // Turns on the Up arrow, whose clicks reach onOptionsItemSelected as android.R.id.home;
        // HomeFragment turns it off again in setupActionBar.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
    @Override
    public void onPause() {
        super.onPause();
        // The SDK check is split at 23 across onPause and onStop, so for any SDK level exactly one
        // of them calls releasePlayer.
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        }
        // Above SDK 23 the player survives onPause, so here it is only paused; on lower levels
        // releasePlayer has already nulled it and this block is skipped.
        if (player != null) {
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication.getInstance().logScreen(TAG);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    /**
     * Must run before setProperties and startDownload, which use the views found here; an
     * exception is logged and leaves the remaining fields null.
     */
    public void initViews(View view) {
        currentStep = "initView";
        Logger.logInfo(TAG, currentStep);
        try {
            progressText = view.findViewById(R.id.tv_progress);
            progressBar = view.findViewById(R.id.progress_bar);

            fabBack = view.findViewById(R.id.fab_back);
            imageView = view.findViewById(R.id.imgDisplay);

            playerView = view.findViewById(R.id.video_view);

            // The interstitial loads asynchronously; showInterstitialAd shows it only if loading
            // has finished by the time a download is saved.
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

            // One request object serves both the interstitial and the banner.
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);

            adView = view.findViewById(R.id.adView);
            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
            MyApplication.getInstance().logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            currentStep = "onCreate";
            Logger.logInfo(TAG, currentStep);
            // Cached here because the callbacks and initPlayer use it; a host that is not an
            // AppCompatActivity throws ClassCastException, which is caught and logged.
            activity = (AppCompatActivity) getActivity();
            fragmentManager = activity.getSupportFragmentManager();
            activity.getSharedPreferences("MY_PREFERENCES", Context.MODE_PRIVATE);
            arguments = getArguments();
            if (arguments != null)
                instagramUrl = arguments.getString("Bundle_Instagram_Url", "");
            // Needed so that onPrepareOptionsMenu and onOptionsItemSelected are called for this
            // fragment.
            setHasOptionsMenu(true);
        } catch (Exception e) {
            e.printStackTrace();
            MyApplication.getInstance().logException(e);
        }
    }

    public void setProperties() {
        currentStep = "setProperties";
        Logger.logInfo(TAG, currentStep);
        try {
            progressText.setTypeface(fonts.getTypeface());
            fabBack.setOnClickListener(backClickListener);
        } catch (Exception e) {
            e.printStackTrace();
            MyApplication.getInstance().logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download_story, container, false);

        currentStep = "onCreateView";
        Logger.logInfo(TAG, currentStep);
        initViews(view);
        setProperties();
        configureActionBar();
        // Runs last because it writes to progressText, which initViews assigns and setProperties
        // styles.
        startDownload();

        return view;
    }

    /**
     * Builds a new player on every call; the media source is prepared without resetting position
     * or state, and playback starts as soon as enough is buffered.
     */
    private void initPlayer(String url) {
        try {
            player = new SimpleExoPlayer.Builder(activity).build();
            // The "exoplayer" string is the user agent; the factory handles both local paths and
            // remote URIs once they are parsed into a Uri.
            dataSourceFactory = new DefaultDataSourceFactory(activity, "exoplayer");
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));
            player.prepare(mediaSource, false, false);
            player.setPlayWhenReady(true);
            player.getPlaybackState();
            // A transparent shutter lets the view's background show until the first frame is
            // drawn.
            playerView.setShutterBackgroundColor(Color.TRANSPARENT);
            playerView.setPlayer(player);
            playerView.requestFocus();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void showFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Adds rather than replaces into container_body; the class's simple name, e.g.
            // "HomeFragment", serves as both the tag and the back-stack name. A null fragment does
            // nothing.
            transaction.add(R.id.container_body, fragment, fragment.getClass().getSimpleName());
            transaction.addToBackStack(fragment.getClass().getSimpleName());
            transaction.commit();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the settings and download items while this screen is shown.
        menu.findItem(R.id.action_settings).setVisible(false);
        menu.findItem(R.id.action_download).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        currentStep = "onOptionsItemSelected";
        Logger.logInfo(TAG, currentStep);
        if (item.getItemId() == android.R.id.home) {
            // The Up arrow does the same as the back button: pop, then add a new HomeFragment.
            fragmentManager.popBackStack();
            showFragment(new HomeFragment());
            return false;
        }
        return super.onOptionsItemSelected(item);
    }
}
