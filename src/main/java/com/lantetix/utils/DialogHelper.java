/*
 * Static UI and storage helpers used from activities. These cover a shared progress spinner, a
 * simple OK alert, a storage-permission prompt that feeds a RationaleHandler decision, and
 * media-scanner notification. They also build photo and video folder paths on external storage and
 * check whether a file for a given id exists there. The progress dialog is one static instance
 * shared across calls. showProgress creates or reuses it for the calling activity, and
 * hideProgress only hides it.
 */
package com.lantetix.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;

import com.cloudframz.lantetix.R;
import com.lantetix.utils.permissions.RationaleHandler;

import java.io.File;

public class DialogHelper extends Dialog {

    /**
     * One progress dialog shared by every caller, made again when another activity asks for it.
     */
    private static volatile ProgressDialog progressDialog;
    /**
     * Bundle key strings exposed for other classes; no method here reads them.
     */
    public static String viewPagerPositionKey = "Bundle_ViewPagerPosition";
    public static String viewPagerModeKey = "Bundle_ViewPagerMode";

    public static void showProgress(final AppCompatActivity context, String message, boolean cancellable) {

        // Double-checked locking

        if (progressDialog == null || progressDialog.getOwnerActivity() != context) {
            synchronized (DialogHelper.class) {
                if (progressDialog == null || progressDialog.getOwnerActivity() != context) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setOwnerActivity(context);
                }
            }
        }

        // Style, message and cancellable are applied on every call, so a dialog already on screen
        // just updates its text.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancellable);

        // Guards show so repeated calls while it is visible only change the message.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Not cancellable, so back and outside taps do nothing and only OK closes it; the empty
     * listener relies on the button's own dismiss.
     */
    public static void showAlert(final AppCompatActivity context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.lbl_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Joins the external storage root with a fixed subfolder, creates any missing folders, and
     * returns the path string without a trailing slash.
     */
    public static String getPhotosDirectory(Context context) {
        String myDirectory = "/InstaStories/Photos"; //Directory here is nothing but the name of subfolder which you want.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String dirPath = root + myDirectory;
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dirPath;
    }

    /**
     * Same steps as getPhotosDirectory, but with the Videos subfolder.
     */
    public static String getVideosDirectory(Context context) {
        String myDirectory = "/InstaStories/Videos"; //Directory here is nothing but the name of subfolder which you want.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String dirPath = root + myDirectory;
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dirPath;
    }

    /**
     * hide keeps the instance, so the next showProgress from the same activity reuses it.
     */
    public static void hideProgress() {
        if (progressDialog != null) {
            progressDialog.hide();
        }
    }

    /**
     * Checks for <photos dir>/<id>.jpeg; for id "42" that is the photos path plus "/42.jpeg". Any
     * exception during the lookup counts as not saved.
     */
    public static boolean isPhotoSaved(Context context, String id) {
        boolean isSaved;
        try {
            File savedFile = new File(getPhotosDirectory(context) + "/" + id + ".jpeg");
            isSaved = savedFile.exists();
        } catch (Exception e) {
            isSaved = false;
            Logger.logError("TAG", "Error saving image file: " + e.getMessage());
        }
        return isSaved;
    }

    /**
     * Same check for <videos dir>/<id>.mp4; an exception also yields false.
     */
    public static boolean isVideoSaved(Context context, String id) {
        boolean isSaved;
        try {
            File savedFile = new File(getVideosDirectory(context) + "/" + id + ".mp4");
            isSaved = savedFile.exists();
        } catch (Exception e) {
            isSaved = false;
            Logger.logError("TAG", "Error saving image file: " + e.getMessage());
        }
        return isSaved;
    }

    /**
     * Not cancellable and with only a grant button, so the one way out calls onDecided(true) and
     * the permission request is retried.
     */
    public static void showStoragePermissionDialog(final AppCompatActivity context, final RationaleHandler.RationaleDecision rationaleDecision) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.msg_need_storage_permission))
                .setMessage(context.getString(R.string.msg_app_needs_permission))
                .setPositiveButton(context.getString(R.string.lbl_grant), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        rationaleDecision.onDecided(true);
                    }
                })
                .setCancelable(false).show();
    }


    public static void scanMediaFile(final AppCompatActivity context, String path) {
        // A null MIME-type array lets the scanner infer each type from the file extension; the
        // callback runs when indexing of the single path finishes.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(final String path, final Uri uri) {
                // Code to run when scanning has completed
                Logger.logInfo("TAG", "Finished scanning " + path);
            }
        });
    }

    protected DialogHelper() {
        super(null);
    }
}
