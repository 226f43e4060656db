/*
 * Drives the download flow end to end under Robolectric against a test server backed by a
 * temporary folder. Each test first places media in that folder, then enters a post URL in the
 * menu's download dialog and runs the main looper. It waits until the download screen reports
 * success or an alert replaces the dialog. It then checks the saved file, what is shown, and the
 * request paths the server recorded. The server is started before the app, and every test gets an
 * activity with storage already granted and Home showing.
 */
package com.lantetix;

import static com.lantetix.AppRunner.enterDownloadUrl;
import static com.lantetix.AppRunner.homeTab;
import static com.lantetix.AppRunner.savedFolder;
import static com.lantetix.AppRunner.shownFragment;
import static com.lantetix.AppRunner.startGranted;
import static com.lantetix.AppRunner.waitUntil;
import static com.lantetix.AppRunner.writeJpeg;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.cloudframz.lantetix.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import instagram.InstagramServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadTest {

    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    private InstagramServer server;
    private MainActivity activity;

    @Before
    public void startServerAndApp() throws Exception {
        // Files written under the temporary root are what the server offers; a test writes ABC.jpg
        // before it asks for post ABC.
        server = new InstagramServer(media.getRoot());
        server.start();
        // startGranted returns only once Home is shown with its tabs, so every test begins from a
        // ready Home screen.
        activity = startGranted().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void copyClip(File to) throws Exception {
        to.getParentFile().mkdirs();
        // Files.copy without a replace option throws if the target already exists, so each clip
        // path may be copied only once per test.
        Files.copy(getClass().getResourceAsStream("/media/clip.mp4"), to.toPath());
    }

    private Fragment waitForDownload() {
        // Success is read from the progress text and not from the fragment's presence, because the
        // download screen is on show before the request has finished.
        waitUntil(() -> shownFragment(activity, "DownloadStoryFragment") != null && getString(R.string.msg_downloaded_successfully)
                .equals(((TextView) shownFragment(activity, "DownloadStoryFragment").getView()
                        .findViewById(R.id.tv_progress)).getText().toString()));
        return shownFragment(activity, "DownloadStoryFragment");
    }

    /** Waits until the download screen is gone and the reloaded Home's tab lists one file. */
    private void waitForHomeListingOne(int tab) {
        // homeTab is looked up afresh on every poll, because Home's tab fragments may be replaced
        // while Home reloads after the download screen closes.
        waitUntil(() -> shownFragment(activity, "DownloadStoryFragment") == null
                && homeTab(activity, tab) != null && homeTab(activity, tab).getView() != null);
        RecyclerView grid = homeTab(activity, tab).getView().findViewById(R.id.rv_gallery);
        waitUntil(() -> grid.getChildCount() == 1);
    }

    private String getString(int id) {
        return activity.getString(id);
    }

    private String alertAfterDownloading(String url) {
        AlertDialog downloadDialog = enterDownloadUrl(activity, url);
        // At first the latest alert is the download dialog itself, so waiting for a different one
        // catches the alert the failure raises.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != downloadDialog);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(alert).getMessage().toString();
        // Dismissed so that the next call in the same test starts with no alert over the screen.
        alert.dismiss();
        return message;
    }

    @Test
    public void aPhotoPostEnteredInTheDownloadDialogIsSavedShownAndListedBackHome() throws Exception {
        writeJpeg(media.newFile("ABC.jpg"), 60, 40, 1_000_000L);
        // The share query after the post code must not change the saved name, which is still
        // ABC.jpeg.
        enterDownloadUrl(activity, "https://www.instagram.com/p/ABC/?utm_source=share");
        Fragment download = waitForDownload();

        // Photos are saved under InstaStories/Photos with a jpeg extension whatever the served
        // name was, and the 60 by 40 size check shows the pixels came through.
        File saved = new File(savedFolder("Photos"), "ABC.jpeg");
        BufferedImage image = ImageIO.read(saved);
        assertEquals(60, image.getWidth());
        assertEquals(40, image.getHeight());
        // The saved path must also have been handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        ImageView shown = download.getView().findViewById(R.id.imgDisplay);
        assertEquals(View.VISIBLE, shown.getVisibility());
        // The photo is loaded asynchronously, so the test polls for its drawable.
        waitUntil(() -> shown.getDrawable() != null);

        download.getView().findViewById(R.id.fab_back).performClick();
        // Tab 0 is the photos tab of the reloaded Home.
        waitForHomeListingOne(0);
    }

    @Test
    public void aVideoPostIsSavedByteForBytePlayedAndUpListsItBackHome() throws Exception {
        File served = new File(media.getRoot(), "VID.mp4");
        copyClip(served);
        enterDownloadUrl(activity, "https://www.instagram.com/p/VID/");
        Fragment download = waitForDownload();

        // A video is compared byte for byte with the served file, as it is saved under Videos with
        // an mp4 extension.
        assertArrayEquals(Files.readAllBytes(served.toPath()),
                Files.readAllBytes(new File(savedFolder("Videos"), "VID.mp4").toPath()));
        PlayerView playerView = download.getView().findViewById(R.id.video_view);
        assertEquals(View.VISIBLE, playerView.getVisibility());
        Player player = playerView.getPlayer();
        // Playing to the end with no player error shows the saved clip is a valid video.
        waitUntil(() -> player.getPlaybackState() == Player.STATE_ENDED);
        assertNull(player.getPlayerError());

        // The Up button leaves the download screen too, and the clip must then be listed in the
        // videos tab at position 1.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        waitForHomeListingOne(1);
    }

    @Test
    public void aSidecarWhoseFirstChildIsAVideoSavesThatVideo() throws Exception {
        // The post folder holds a video as its first child and a JPEG as its second, and only the
        // video is saved, under the post's code.
        copyClip(new File(media.getRoot(), "SIDE/1.mp4"));
        writeJpeg(new File(media.getRoot(), "SIDE/2.jpg"), 20, 20, 1_000_000L);
        enterDownloadUrl(activity, "https://www.instagram.com/p/SIDE/");
        waitForDownload();
        assertTrue(new File(savedFolder("Videos"), "SIDE.mp4").length() > 0);
    }

    @Test
    public void aPostAlreadySavedIsShownWithoutRequestingItsMedia() throws Exception {
        writeJpeg(media.newFile("OLD.jpg"), 60, 40, 1_000_000L);
        // The same post is already saved in Photos, although the server could serve it too, so the
        // only recorded request is the post's data request and its media is never fetched.
        writeJpeg(new File(savedFolder("Photos"), "OLD.jpeg"), 60, 40, 1_000_000L);
        enterDownloadUrl(activity, "https://www.instagram.com/p/OLD/");
        waitForDownload();
        assertEquals(Collections.singletonList("/p/OLD/?__a=1"), server.requests());
    }

    @Test
    public void everyFailureEndsInAnAlertWithItsMessage() throws Exception {
        // BROKEN.jpg is a directory rather than an image, and PICS is a folder whose only child is
        // a JPEG.
        new File(media.getRoot(), "BROKEN.jpg").mkdir();
        new File(media.getRoot(), "PICS").mkdir();
        writeJpeg(new File(media.getRoot(), "PICS/1.jpg"), 20, 20, 1_000_000L);

        // A URL on another host and one with no post path both end in the generic message.
        assertEquals(getString(R.string.msg_err_something_weird_happened),
                alertAfterDownloading("https://example.com/p/ABC/"));
        assertEquals(getString(R.string.msg_err_something_weird_happened),
                alertAfterDownloading("https://www.instagram.com"));
        // A post with nothing served for it gives the private-post message, and BROKEN gives the
        // server error.
        assertEquals(getString(R.string.msg_private_post),
                alertAfterDownloading("https://www.instagram.com/p/MISSING/"));
        assertEquals(getString(R.string.server_error),
                alertAfterDownloading("https://www.instagram.com/p/BROKEN/"));
        // The PICS post is answered with this literal text rather than a string resource.
        assertEquals("Something went wrong! Please try again.",
                alertAfterDownloading("https://www.instagram.com/p/PICS/"));
        server.stop();
        // With the server stopped the request cannot connect, which yields the no-internet
        // message. The server is started again for the stop after the test.
        assertEquals(getString(R.string.msg_no_internet),
                alertAfterDownloading("https://www.instagram.com/p/ABC/"));
        server.start();
    }

    @Test
    public void aFileThatCannotBeSavedEndsInAnAlertInsteadOfBeingShown() throws Exception {
        writeJpeg(media.newFile("PHOTO.jpg"), 20, 20, 1_000_000L);
        copyClip(new File(media.getRoot(), "VIDEO.mp4"));
        for (String folder : new String[]{"Photos", "Videos"}) {
            File saved = savedFolder(folder);
            saved.delete();
            // Each save folder is replaced by a plain file of the same name, so neither the photo
            // nor the video can be written.
            saved.createNewFile();
        }
        assertEquals(getString(R.string.save_error), alertAfterDownloading("https://www.instagram.com/p/PHOTO/"));
        assertEquals(getString(R.string.save_error), alertAfterDownloading("https://www.instagram.com/p/VIDEO/"));
    }

    @Test
    public void aFailureThatArrivesAfterLeavingTheDownloadScreenIsDropped() {
        shadowOf(activity).clickMenuItem(R.id.action_download);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_url)).setText("https://www.instagram.com/p/MISSING/");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FragmentManager manager = activity.getSupportFragmentManager();
        // Runs the main looper only until the download screen has sent its request, then leaves it.
        while (manager.findFragmentByTag("DownloadStoryFragment") == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Back is pressed before the response arrives, and executePendingTransactions removes the
        // download screen at once.
        manager.findFragmentByTag("DownloadStoryFragment").getView().findViewById(R.id.fab_back).performClick();
        manager.executePendingTransactions();
        AtomicBoolean finished = new AtomicBoolean();
        // The queue is read from its private field. It exists because the download screen's
        // request went through addToRequestQueue.
        RequestQueue queue = ReflectionHelpers.getField(MyApplication.getInstance(), "requestQueue");
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) finished.set(true);
        });

        waitUntil(finished::get);
        // Only the post's data request reached the server.
        assertEquals(Collections.singletonList("/p/MISSING/?__a=1"), server.requests());
        // The last dialog shown is the reloaded Home's loading dialog: no alert followed it.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertNotNull(shownFragment(activity, "HomeFragment"));
    }

    @Test
    public void downloadWithAnEmptyFieldStartsNothing() {
        // Spaces only are trimmed to an empty URL, so neither a download screen nor a request may
        // follow.
        enterDownloadUrl(activity, "  ");
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("DownloadStoryFragment"));
        assertTrue(server.requests().isEmpty());
    }
}
