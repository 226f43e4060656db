/*
 * Static permission helpers: a granted check that treats pre-Marshmallow devices as granted, and
 * builders for the app-details settings screen where users can change permissions denied for good.
 */
package com.lantetix.utils.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

public class PermissionUtils {
    public static boolean isPermissionGranted(Context context, Permission permission) {
        // Below API 23 permissions are granted at install time, so this always returns true there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(context, permission.toString()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Points ACTION_APPLICATION_DETAILS_SETTINGS at the "package:" URI of the given name, so the
     * system opens that app's settings page.
     */
    public static Intent buildSettingsIntent(String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + packageName));
        return intent;
    }

    public static void openAppSettings(Context context, String packageName) {
        context.startActivity(buildSettingsIntent(packageName));
    }
}
