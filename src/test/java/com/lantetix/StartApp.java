package com.lantetix;

import static com.lantetix.AppRunner.enterDownloadUrl;
import static com.lantetix.AppRunner.homeTab;
import static com.lantetix.AppRunner.shownFragment;
import static com.lantetix.AppRunner.startGranted;
import static com.lantetix.AppRunner.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cloudframz.lantetix.R;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import instagram.InstagramServer;

/**
 * The README's start command, not part of the test run: opens MainActivity in its host,
 * Robolectric, as a user does (the device grants the storage permission), prints what the screen
 * shows and saves it as target/screen-*.png. Given -Durls=<post URL>[,...] and -Dmedia=<folder>,
 * it serves the folder through the Instagram stand-in, enters each URL in the Download dialog,
 * waits for the download and goes back Home with the back button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = startGranted().get();
        show(activity, "home");
        // With no URLs given, the run ends after the single home screenshot.
        String urls = System.getProperty("urls", "");
        if (urls.isEmpty()) {
            return;
        }
        // The media folder path is resolved against the working directory and defaults to "media".
        InstagramServer server = new InstagramServer(new File(System.getProperty("media", "media")));
        server.start();
        try {
            // The counter numbers the screenshot pairs, so the second URL yields download-2 and
            // home-2.
            int n = 0;
            // String.split drops trailing empty entries but keeps inner ones, so "a,,b" yields
            // three rounds, the second with an empty URL.
            for (String url : urls.split(",")) {
                n++;
                System.out.println("Download " + url);
                AlertDialog downloadDialog = enterDownloadUrl(activity, url);
                // Either a newer dialog has replaced the download dialog, which counts as an
                // alert, or the progress text matches the success message.
                waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != downloadDialog
                        || activity.getString(R.string.msg_downloaded_successfully).equals(progress(activity)));
                // The alert is dismissed before the screenshot so the picture and the back click
                // reach the download screen beneath it.
                if (ShadowAlertDialog.getLatestAlertDialog() != downloadDialog) {
                    System.out.println("  Alert: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
                    ShadowAlertDialog.getLatestAlertDialog().dismiss();
                }
                show(activity, "download-" + n);
                shownFragment(activity, "DownloadStoryFragment").getView().findViewById(R.id.fab_back).performClick();
                // Home counts as back once the download fragment is gone and the second tab's
                // fragment exists.
                waitUntil(() -> shownFragment(activity, "DownloadStoryFragment") == null && homeTab(activity, 1) != null);
                show(activity, "home-" + n);
            }
        } finally {
            // Stopping in finally frees the listening port even when a step throws.
            server.stop();
        }
    }

    private static String progress(MainActivity activity) {
        Fragment download = shownFragment(activity, "DownloadStoryFragment");
        // A null result never equals the success text, so waiting continues while the fragment is
        // absent.
        return download == null ? null
                : ((TextView) download.getView().findViewById(R.id.tv_progress)).getText().toString();
    }

    /** Prints what the screen shows and saves it as target/screen-<name>.png. */
    private static void show(MainActivity activity, String name) throws Exception {
        // Idling first lets pending layout and posted tasks finish before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen " + name + ": toolbar \""
                + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle() + "\"");
        Fragment download = shownFragment(activity, "DownloadStoryFragment");
        if (download != null) {
            View view = download.getView();
            // The wait ends as soon as the photo view is hidden, as for a video post, or has a
            // drawable.
            waitUntil(() -> view.findViewById(R.id.imgDisplay).getVisibility() != View.VISIBLE
                    || ((ImageView) view.findViewById(R.id.imgDisplay)).getDrawable() != null);
            System.out.println("  " + progress(activity)
                    + (view.findViewById(R.id.imgDisplay).getVisibility() == View.VISIBLE ? ", photo shown" : "")
                    + (view.findViewById(R.id.video_view).getVisibility() == View.VISIBLE
                    ? ", video player state " + ((PlayerView) view.findViewById(R.id.video_view)).getPlayer()
                    .getPlaybackState() : ""));
        } else {
            TabLayout tabs = shownFragment(activity, "HomeFragment").getView().findViewById(R.id.tab_layout);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                // The loop index is copied because the lambda can only capture an effectively
                // final variable.
                int position = i;
                waitUntil(() -> homeTab(activity, position) != null);
                RecyclerView grid = homeTab(activity, position).getView().findViewById(R.id.rv_gallery);
                // The shown tab's thumbnails load in the background: the picture waits for the first.
                if (i == tabs.getSelectedTabPosition() && grid.getChildCount() > 0) {
                    waitUntil(() -> ((ImageView) grid.getChildAt(0).findViewById(R.id.iv_gallery)).getDrawable() != null);
                }
                // A grid without an adapter is printed as "empty" rather than "0 items".
                System.out.println("  tab " + tabs.getTabAt(i).getText() + ": "
                        + (grid.getAdapter() == null ? "empty" : grid.getAdapter().getItemCount() + " items"));
            }
        }
        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the window must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing yields real pixels only because the class runs with native graphics mode.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // folder is missing.
        File file = new File("target/screen-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file.getAbsolutePath());
    }
}
