package com.lantetix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.cloudframz.lantetix.R;
import com.google.android.material.tabs.TabLayout;
import com.lantetix.utils.DialogHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Runs the app as a user does: starts MainActivity, answers the storage request as the device
 * would, and lets the main looper and background work run until the screen shows what is asked.
 */
public final class AppRunner {

    private AppRunner() {
    }

    /** Starts MainActivity, grants the storage permission it asks for and waits for Home. */
    public static ActivityController<MainActivity> startGranted() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(activity.getApplication()).grantPermissions(
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        answerPermissionRequest(activity, PackageManager.PERMISSION_GRANTED);
        waitUntil(() -> shownFragment(activity, "HomeFragment") != null
                && ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount() > 0);
        return controller;
    }

    /** Answers the activity's last permission request with the result, as the system delivers it. */
    public static void answerPermissionRequest(MainActivity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, answer));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and lets background threads work until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The newest added fragment with the tag, in the activity or nested in its fragments, or null. */
    public static Fragment findFragment(FragmentManager manager, String tag) {
        Fragment found = manager.findFragmentByTag(tag);
        for (Fragment fragment : manager.getFragments()) {
            Fragment nested = findFragment(fragment.getChildFragmentManager(), tag);
            found = nested != null ? nested : found;
        }
        return found;
    }

    /** The fragment with the tag when it is resumed with a view on screen, or null. */
    public static Fragment shownFragment(MainActivity activity, String tag) {
        Fragment fragment = findFragment(activity.getSupportFragmentManager(), tag);
        return fragment != null && fragment.isResumed() && fragment.getView() != null ? fragment : null;
    }

    /** The fragment of Home's tab at the position, from the newest Home on screen. */
    public static Fragment homeTab(MainActivity activity, int position) {
        ViewPager pager = shownFragment(activity, "HomeFragment").getView().findViewById(R.id.vp_home);
        for (int i = 0; i < pager.getChildCount(); i++) {
            Fragment tab = FragmentManager.findFragment(pager.getChildAt(i));
            if (tab.getArguments().getInt(DialogHelper.viewPagerPositionKey) == position) {
                return tab;
            }
        }
        return null;
    }

    /** Enters the URL in the Download dialog of the menu and presses its Download button. */
    public static AlertDialog enterDownloadUrl(MainActivity activity, String url) {
        shadowOf(activity).clickMenuItem(R.id.action_download);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_url)).setText(url);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    public static File savedFolder(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), "InstaStories/" + name);
        folder.mkdirs();
        return folder;
    }

    /** Writes a real JPEG of the given size, last modified at the given time. */
    public static File writeJpeg(File file, int width, int height, long modified) throws Exception {
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        file.setLastModified(modified);
        return file;
    }
}
