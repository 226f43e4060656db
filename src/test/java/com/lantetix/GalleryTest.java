/*
 * Checks the gallery under Robolectric with native graphics. It covers Home's tabs listing saved
 * photos and videos, a stories tab fed by hand, the viewers opened from those tabs, and the
 * zoomable photo view. Each test writes real JPEG or MP4 files into the saved folders before
 * starting the app through AppRunner, then runs the main looper until the views show the result.
 * The touch tests build multi-pointer MotionEvents by hand and send them through the view's normal
 * dispatch. That lets the pager and TouchImageView decide between them who takes a drag.
 */
package com.lantetix;

import static com.lantetix.AppRunner.findFragment;
import static com.lantetix.AppRunner.homeTab;
import static com.lantetix.AppRunner.savedFolder;
import static com.lantetix.AppRunner.shownFragment;
import static com.lantetix.AppRunner.startGranted;
import static com.lantetix.AppRunner.waitUntil;
import static com.lantetix.AppRunner.writeJpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.cloudframz.lantetix.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.tabs.TabLayout;
import com.lantetix.components.TouchImageView;
import com.lantetix.fragments.ImageViewerFragment;
import com.lantetix.fragments.PhotoGalleryFragment;
import com.lantetix.fragments.StoryDashboardFragment;
import com.lantetix.gallery.TabsPagerAdapter;
import com.lantetix.models.StoryDetails;
import com.lantetix.models.StoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /** Saves two photos, older.jpeg before newer.jpeg, and starts the app. */
    private static ActivityController<MainActivity> startWithTwoPhotos() throws Exception {
        // Order comes from the modified times, 1,000,000 and 2,000,000 ms, not from the file
        // names.
        File photos = savedFolder("Photos");
        writeJpeg(new File(photos, "older.jpeg"), 40, 30, 1_000_000L);
        writeJpeg(new File(photos, "newer.jpeg"), 40, 30, 2_000_000L);
        return startGranted();
    }

    @Test
    public void homeListsSavedPhotosNewestFirstAndAnEmptyFolderShowsLayoutEmpty() throws Exception {
        MainActivity activity = startWithTwoPhotos().get();

        // By the time Home shows its tabs, the gallery's loading dialog has been dismissed.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        PhotoGalleryFragment photosTab = (PhotoGalleryFragment) homeTab(activity, 0);
        // The photos tab gets its list as a parcelable argument, newest first, so newer.jpeg is at
        // index 0.
        ArrayList<StoryItem> items = photosTab.getArguments().getParcelableArrayList("Bundle_ViewPagerMode");
        assertEquals(2, items.size());
        assertTrue(items.get(0).getPath().endsWith("newer.jpeg"));
        RecyclerView grid = photosTab.getView().findViewById(R.id.rv_gallery);
        // Thumbnails decode asynchronously, so the wait covers the first row's drawable as well as
        // the row count.
        waitUntil(() -> grid.getChildCount() == 2
                && ((android.widget.ImageView) grid.getChildAt(0).findViewById(R.id.iv_gallery)).getDrawable() != null);

        View videosTab = homeTab(activity, 1).getView();
        // With no videos saved, the videos tab shows layout_empty and hides its grid.
        assertEquals(View.VISIBLE, videosTab.findViewById(R.id.layout_empty).getVisibility());
        assertEquals(View.GONE, videosTab.findViewById(R.id.rv_gallery).getVisibility());
    }

    @Test
    public void recreatingTheActivityWhileTheGalleryLoadsShowsLoadingOnTheNewOneAndDropsTheOldScan() {
        List<Runnable> scans = new ArrayList<>();
        // Background tasks are collected instead of run, so each gallery scan stays pending until
        // the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        // The permission is granted before the activity starts, so Home begins its scan without
        // any answer having to be delivered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity recreated = controller.recreate().get();
        // The first activity and the recreated one have each queued one scan.
        assertEquals(2, scans.size());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The loading dialog on show belongs to the recreated activity, as its context wraps that
        // activity.
        assertSame(recreated, ((ContextWrapper) loading.getContext()).getBaseContext());

        // Running both scans, the old one included, must leave the new activity with its two tabs
        // and its dialog closed.
        scans.forEach(Runnable::run);
        waitUntil(() -> ((TabLayout) recreated.findViewById(R.id.tab_layout)).getTabCount() == 2);
        assertFalse(loading.isShowing());
    }

    @Test
    public void aThumbnailThatLoadsAfterItsRowWasReusedIsNotShownThere() throws Exception {
        File photos = savedFolder("Photos");
        for (int i = 0; i < 40; i++) {
            // Photo i is 20 + i pixels wide and 1000 ms newer than photo i - 1, so widths run from
            // 20 to 59 and identify each row.
            writeJpeg(new File(photos, i + ".jpeg"), 20 + i, 20, 1_000_000L + 1000L * i);
        }
        MainActivity activity = startGranted().get();
        RecyclerView grid = homeTab(activity, 0).getView().findViewById(R.id.rv_gallery);
        // Glide's tracked requests are read from the request manager's private tracker, and loaded
        // means none of them is still running.
        Collection<Request> loads = ReflectionHelpers.getField(
                ReflectionHelpers.getField(Glide.with(activity), "requestTracker"), "requests");
        // The collection is copied first because it can change while loads finish on other
        // threads.
        BooleanSupplier loaded = () -> new ArrayList<>(loads).stream().noneMatch(Request::isRunning);
        waitUntil(() -> grid.getChildCount() > 0 && loaded.getAsBoolean());

        // Each scroll rebinds the rows at once, down to the end and back, while the loads run.
        grid.scrollBy(0, 100_000);
        grid.scrollBy(0, -100_000);
        waitUntil(loaded);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            ImageView thumbnail = row.findViewById(R.id.iv_gallery);
            // Newest first, so the photo at position p is (39 - p).jpeg, 20 + 39 - p wide.
            assertEquals(59 - grid.getChildAdapterPosition(row),
                    ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        }
    }

    @Test
    public void tappingAPhotoOpensTheViewerAtItPagingAllPhotosAndUpClosesIt() throws Exception {
        ActivityController<MainActivity> controller = startWithTwoPhotos();
        MainActivity activity = controller.get();
        RecyclerView grid = homeTab(activity, 0).getView().findViewById(R.id.rv_gallery);
        waitUntil(() -> grid.getChildCount() == 2);

        // The second row holds the older photo, so the viewer opens at index 1 with two pages, two
        // indicator dots and the Photos title.
        grid.getChildAt(1).findViewById(R.id.iv_gallery).performClick();
        waitUntil(() -> shownFragment(activity, "ImageViewerFragment") != null);
        ImageViewerFragment viewer = (ImageViewerFragment) shownFragment(activity, "ImageViewerFragment");
        ViewPager pager = viewer.getView().findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, ((ViewGroup) viewer.getView().findViewById(R.id.indicator)).getChildCount());
        assertEquals("Photos", ((Toolbar) viewer.getView().findViewById(R.id.toolbar)).getTitle());
        waitUntil(() -> ((ImageView) pager.getChildAt(0).findViewById(R.id.imgDisplay)).getDrawable() != null);

        pager.setCurrentItem(0);
        // After paging back to 0 and recreating, the restored viewer keeps both pages and the
        // current page.
        MainActivity recreated = controller.recreate().get();
        waitUntil(() -> shownFragment(recreated, "ImageViewerFragment") != null);
        ViewPager restored = shownFragment(recreated, "ImageViewerFragment").getView().findViewById(R.id.pager);
        assertEquals(2, restored.getAdapter().getCount());
        assertEquals(0, restored.getCurrentItem());

        shadowOf(recreated).clickMenuItem(android.R.id.home);
        // findFragment searches nested managers as well, so the viewer must be gone at every
        // level.
        waitUntil(() -> findFragment(recreated.getSupportFragmentManager(), "ImageViewerFragment") == null);
    }

    /**
     * Each event moves this clock on by 20 ms, so the gesture detector sees ordered, evenly spaced
     * events.
     */
    private long eventTime = 1000;

    /** Sends one touch event whose pointers stand at the given x, y pairs. */
    private void touch(View target, int action, float... xy) {
        // The arguments come as x, y pairs, so four values make two pointers.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their indices, which keeps the id and index in the pointer-up
            // action the same.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        eventTime += 20;
        // Down time 0, no meta or button state, precision 1, device 0 and a touchscreen source.
        MotionEvent event = MotionEvent.obtain(0, eventTime, action, count, properties, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        // Sent through dispatchTouchEvent, so a ViewPager target can intercept before the image
        // sees the event.
        target.dispatchTouchEvent(event);
        // The event was taken from the platform's pool by obtain, so it is handed back after
        // dispatch.
        event.recycle();
    }

    private void drag(View target, float fromX, float toX) {
        // Every drag runs at y = 200 in ten equal moves, so 100 to 300 moves 20 px a step.
        touch(target, MotionEvent.ACTION_DOWN, fromX, 200);
        for (int step = 1; step <= 10; step++) {
            touch(target, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 10, 200);
        }
        touch(target, MotionEvent.ACTION_UP, toX, 200);
    }

    @Test
    public void pinchZoomsTheViewedPhotoAndWhileItCanPanADragPansItInsteadOfTurningThePage() throws Exception {
        MainActivity activity = startWithTwoPhotos().get();
        RecyclerView grid = homeTab(activity, 0).getView().findViewById(R.id.rv_gallery);
        waitUntil(() -> grid.getChildCount() == 2);
        grid.getChildAt(0).findViewById(R.id.iv_gallery).performClick();
        waitUntil(() -> shownFragment(activity, "ImageViewerFragment") != null);
        ViewPager pager = shownFragment(activity, "ImageViewerFragment").getView().findViewById(R.id.pager);
        TouchImageView image = pager.getChildAt(0).findViewById(R.id.imgDisplay);
        waitUntil(() -> image.getDrawable() != null && image.getWidth() > 0);
        // A freshly fitted image has zoom 1 and cannot pan either way.
        assertFalse(image.canPanHorizontally(1) || image.canPanHorizontally(-1));

        // Pinch: two fingers move apart around the centre.
        touch(image, MotionEvent.ACTION_DOWN, 70, 200);
        // The second finger goes down at index 1, which is encoded by shifting the index into the
        // action.
        touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 70, 200, 250, 200);
        for (int step = 1; step <= 10; step++) {
            // The fingers start 180 px apart and end 300 px apart, between x 10 and 310. That
            // zooms by about 300 / 180 ≈ 1.67, under MAX_ZOOM, and leaves the image wider than the
            // view on both sides.
            touch(image, MotionEvent.ACTION_MOVE, 70 - 6 * step, 200, 250 + 6 * step, 200);
        }
        // The finger at index 1 lifts first, so the image resets its last point to finger 0 before
        // the final up.
        touch(image, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 200, 310, 200);
        touch(image, MotionEvent.ACTION_UP, 10, 200);
        assertTrue(image.canPanHorizontally(1) && image.canPanHorizontally(-1));

        // A drag to the right pans the image until its left edge meets the view's.
        drag(pager, 100, 300);
        drag(pager, 100, 300);
        // Neither drag turned the page, because the image could still pan and took the drag.
        assertEquals(0, pager.getCurrentItem());
        assertFalse(image.canPanHorizontally(-1));
        assertTrue(image.canPanHorizontally(1));

        // A drag to the left pans the zoomed image back rather than turning the page.
        drag(pager, 300, 200);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(image.canPanHorizontally(-1));

        // Once the image is at its right edge, the drag turns the page.
        drag(pager, 300, 20);
        drag(pager, 300, 20);
        drag(pager, 300, 20);
        waitUntil(() -> pager.getCurrentItem() == 1);
    }

    @Test
    public void tappingAVideoPlaysItInTheViewerUpClosesItAndStopReleasesThePlayer() throws Exception {
        File video = new File(savedFolder("Videos"), "clip.mp4");
        Files.copy(getClass().getResourceAsStream("/media/clip.mp4"), video.toPath());
        MainActivity activity = startGranted().get();
        ((ViewPager) activity.findViewById(R.id.vp_home)).setCurrentItem(1);
        RecyclerView grid = homeTab(activity, 1).getView().findViewById(R.id.rv_gallery);
        waitUntil(() -> grid.getChildCount() == 1);

        grid.getChildAt(0).findViewById(R.id.iv_gallery).performClick();
        waitUntil(() -> shownFragment(activity, "VideoViewerFragment") != null);
        Fragment viewer = shownFragment(activity, "VideoViewerFragment");
        Player player = ((PlayerView) viewer.getView().findViewById(R.id.video_view)).getPlayer();
        waitUntil(() -> player.getPlaybackState() == Player.STATE_ENDED);
        assertNull(player.getPlayerError());
        // The test clip lasts about a second, and 100 ms is allowed either way.
        assertEquals(1000, player.getDuration(), 100);

        shadowOf(activity).clickMenuItem(android.R.id.home);
        waitUntil(() -> findFragment(activity.getSupportFragmentManager(), "VideoViewerFragment") == null);
        // Once the viewer is closed, its player is back in the idle state.
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }

    private static StoryDetails story(String id, String download) {
        // The four strings go in the order the creator reads them back: id, story page, download
        // URI and a date string.
        Parcel parcel = Parcel.obtain();
        parcel.writeString(id);
        parcel.writeString("https://www.instagram.com/stories/" + id);
        parcel.writeString(download);
        parcel.writeString("2026-12-01");
        // The parcel is rewound so the creator reads from the first string.
        parcel.setDataPosition(0);
        return StoryDetails.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void aThirdTabShowsTheStoriesItIsHandedAndTappingOnePagesThroughAllOfThem() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "stories");
        folder.mkdirs();
        ArrayList<StoryDetails> stories = new ArrayList<>();
        for (String id : new String[]{"s1", "s2", "s3"}) {
            File file = writeJpeg(new File(folder, id + ".jpg"), 30, 40, 1_000_000L);
            // The download URI points at a local JPEG, so the story loads without the network.
            stories.add(story(id, "file://" + file.getAbsolutePath()));
        }
        MainActivity activity = startGranted().get();
        Fragment home = shownFragment(activity, "HomeFragment");
        // A three-tab adapter replaces Home's own, with a title for each tab and the stories
        // handed to the third.
        TabsPagerAdapter adapter = new TabsPagerAdapter(home.getChildFragmentManager(), 3);
        adapter.setTitles(new ArrayList<>(Arrays.asList("Photos", "Videos", "Stories")));
        adapter.setStories(stories);
        ViewPager pager = home.getView().findViewById(R.id.vp_home);
        pager.setAdapter(adapter);
        pager.setCurrentItem(2);
        // The third tab exists only after the pager has moved to it and created it.
        waitUntil(() -> homeTab(activity, 2) instanceof StoryDashboardFragment);
        RecyclerView grid = homeTab(activity, 2).getView().findViewById(R.id.rv_gallery);
        waitUntil(() -> grid.getChildCount() == 3);

        // Tapping the third story opens the viewer at index 2 over all three stories.
        grid.getChildAt(2).findViewById(R.id.iv_gallery).performClick();
        waitUntil(() -> shownFragment(activity, "ImageViewerFragment") != null);
        ViewPager viewer = shownFragment(activity, "ImageViewerFragment").getView().findViewById(R.id.pager);
        assertEquals(3, viewer.getAdapter().getCount());
        assertEquals(2, viewer.getCurrentItem());
        waitUntil(() -> ((ImageView) viewer.getChildAt(0).findViewById(R.id.imgDisplay)).getDrawable() != null);
    }

    @Test
    public void aStoriesTabWithNoStoriesShowsLayoutEmpty() {
        MainActivity activity = startGranted().get();
        TabsPagerAdapter adapter = new TabsPagerAdapter(activity.getSupportFragmentManager(), 3);
        adapter.setStories(new ArrayList<>());
        // The stories tab is taken straight from getItem(2) and added into container_body.
        Fragment storiesTab = adapter.getItem(2);
        // commitNow creates the view before the assertions read it.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.container_body, storiesTab).commitNow();
        // An empty story list shows layout_empty and hides the grid, as the videos tab does with
        // no files.
        assertEquals(View.VISIBLE, storiesTab.getView().findViewById(R.id.layout_empty).getVisibility());
        assertEquals(View.GONE, storiesTab.getView().findViewById(R.id.rv_gallery).getVisibility());
    }
}
