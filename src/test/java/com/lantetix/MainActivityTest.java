/*
 * Robolectric tests of how MainActivity handles the storage permission at start-up. One test
 * covers the granted path, which ends on the Photos and Videos tabs with a settings menu item that
 * opens the app's details page. One covers an already granted permission, which is never asked
 * for. Two cover denials: one while the platform would show a rationale, whose dialog asks again,
 * and one without a rationale, which ends on the app's settings page. The nextStartedByTheApp
 * helper separates the app's own intents from permission-request intents.
 */
package com.lantetix;

import static com.lantetix.AppRunner.answerPermissionRequest;
import static com.lantetix.AppRunner.shownFragment;
import static com.lantetix.AppRunner.startGranted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.cloudframz.lantetix.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Each test checks the first entry of a permission request against this value.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /** The next activity the app started itself, passing over the system's permission requests. */
    private static Intent nextStartedByTheApp(MainActivity activity) {
        // The platform's requestPermissions starts an activity with the REQUEST_PERMISSIONS
        // action, so those intents are queued alongside the app's own.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Skips every queued permission request; when only those were queued, the loop drains the
        // queue and the method returns null.
        while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    @Test
    public void startAsksForStorageThenShowsHomeWithPhotosAndVideosTabsAndSettingsOpensTheAppsPage() {
        MainActivity activity = startGranted().get();
        // Index 0 is the first permission of the most recent request.
        assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Photos", tabs.getTabAt(0).getText());
        assertEquals("Videos", tabs.getTabAt(1).getText());

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // The app details intent is expected to be the next one queued after the menu click.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The package in the URI is the application id com.cloudframz.lantetix, not the test's
        // Java package com.lantetix.
        assertEquals("package:com.cloudframz.lantetix", settings.getDataString());
    }

    @Test
    public void aPermissionAlreadyGrantedIsNotAskedForAgain() {
        // The grant is set before the activity is built, so the permission check during setup
        // already sees it as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the main-thread work that setup posted, so HomeFragment can be attached
        // before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        // Null means no request was recorded at all during start-up.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNotNull(shownFragment(activity, "HomeFragment"));
    }

    @Test
    public void aFirstDenialShowsTheRationaleWhoseGrantAsksAgain() {
        // A rationale flag of true is how the platform reports a permission that was denied once
        // but not permanently.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(STORAGE, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        answerPermissionRequest(activity, PackageManager.PERMISSION_DENIED);
        // The same request object means the denial itself started no new request; the rationale
        // dialog comes first.
        assertSame(first, shadowOf(activity).getLastRequestedPermission());

        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.msg_need_storage_permission), shadowOf(rationale).getTitle());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A different request object proves that the positive button started a fresh request.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        answerPermissionRequest(activity, PackageManager.PERMISSION_DENIED);
        assertNull(shownFragment(activity, "HomeFragment"));
        // The helper skips the re-request intents, so null means the app opened nothing itself, in
        // particular not the settings page.
        assertNull(nextStartedByTheApp(activity));
    }

    @Test
    public void aPermanentDenialOpensTheAppsSettingsPage() {
        // The rationale flag is left at its default of false here, which is what separates this
        // case from the rationale test.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        answerPermissionRequest(activity, PackageManager.PERMISSION_DENIED);
        answerPermissionRequest(activity, PackageManager.PERMISSION_DENIED);
        Intent settings = nextStartedByTheApp(activity);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertNull(shownFragment(activity, "HomeFragment"));
    }
}
