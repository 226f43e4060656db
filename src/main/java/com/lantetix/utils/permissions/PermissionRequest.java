/*
 * Runtime permission requests built through a chained static instance. The caller sets
 * permissions, a callback, an optional rationale handler and a request code, then calls request.
 * Already granted permissions are sorted out first and the rest go to the system. The activity
 * must forward its onRequestPermissionsResult here so results get sorted into granted, denied,
 * permanently denied and pending. With the rationale option on, one retry follows a denial, going
 * through the RationaleHandler when it has one. Listeners then fire once and the static instance
 * is cleared.
 */
package com.lantetix.utils.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;

public class PermissionRequest {
    /**
     * Holds the one request in flight; builder calls, the system result and rationale retries all
     * reach the same object through it.
     */
    private static PermissionRequest instance;

    private DetailedResultCallback detailedListener;
    private ResultCallback finishListener;
    private PermissionResultListener resultListener;
    private RationaleHandler rationaleHandler;

    /**
     * Set by setPermissions; the other lists are rebuilt by resetLists at the start of each
     * request round.
     */
    private ArrayList<Permission> requestedPermissions;
    private ArrayList<Permission> grantedPermissions;
    private ArrayList<Permission> deniedPermissions;
    private ArrayList<Permission> permanentlyDeniedPermissions;
    /**
     * Gets every denied permission, so it being empty means the round ended fully granted.
     */
    private ArrayList<Permission> pendingPermissions;

    /**
     * Works as a one-shot: handleRequestResult clears it before retrying, so a second denial goes
     * to the listeners.
     */
    private boolean rationaleEnabled = false;
    /**
     * Results arriving with any other code are ignored by handleRequestResult.
     */
    private int requestCode = 100;

    private void resetLists() {
        this.grantedPermissions = new ArrayList<>();
        this.deniedPermissions = new ArrayList<>();
        this.permanentlyDeniedPermissions = new ArrayList<>();
        this.pendingPermissions = new ArrayList<>();
    }

    private void notifyListeners() {
        if (this.finishListener != null) {
            // Passes true only when pendingPermissions is empty, which also covers a request with
            // nothing left to ask for.
            this.finishListener.onResult(this.pendingPermissions.size() == 0);
        }

        if (this.resultListener != null) {
            this.resultListener.onResult(this.grantedPermissions, this.deniedPermissions, this.permanentlyDeniedPermissions, this.requestedPermissions);
        }

        if (this.detailedListener != null) {
            this.detailedListener.onResultDetailed(this.pendingPermissions.size() == 0, !this.permanentlyDeniedPermissions.isEmpty());
        }

        instance = null;  //We should clear instance here as request is fulfilled
    }

    /**
     * Takes the context from the activity first, then the platform fragment, then the support
     * fragment. Each permission is either added to grantedPermissions now or returned for the
     * system dialog. For example, with [A, B] and A already held, only B's string comes back.
     */
    private String[] collectPermissionsToRequest(Activity activity, Fragment fragment, android.app.Fragment platformFragment) {
        ArrayList<String> rawPermission = new ArrayList<>();

        for (Permission permission : this.requestedPermissions) {
            boolean isPermissionGranted = false;
            if (activity != null) {
                isPermissionGranted = PermissionUtils.isPermissionGranted(activity, permission);
            } else if (platformFragment != null) {
                isPermissionGranted = PermissionUtils.isPermissionGranted(platformFragment.getActivity(), permission);
            } else if (fragment != null) {
                isPermissionGranted = PermissionUtils.isPermissionGranted(fragment.getActivity(), permission);
            }

            if (!isPermissionGranted) {
                rawPermission.add(permission.toString());
            } else {
                this.grantedPermissions.add(permission);
            }
        }

        String[] permissionToRequest = new String[rawPermission.size()];
        return rawPermission.toArray(permissionToRequest);
    }

    /**
     * Returns the existing object until notifyListeners sets the field to null; the next call then
     * starts a fresh request with default settings.
     */
    public static PermissionRequest getInstance() {
        if (instance == null) instance = new PermissionRequest();
        return instance;
    }

    /**
     * When a system dialog was shown, listeners fire only after this is called, so the activity's
     * own result callback must forward here.
     */
    public static void onRequestPermissionsResult(
            final Activity activity,
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        handleRequestResult(activity, null, null, requestCode, permissions, grantResults);
    }

    private static void handleRequestResult(
            final Activity activity,
            final Fragment fragment,
            final android.app.Fragment platformFragment,
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        PermissionRequest instance = PermissionRequest.instance;
        // With no request in flight the result is dropped.
        if (instance == null) return;

        if (requestCode == instance.requestCode) {
            // grantResults runs parallel to permissions.
            for (int i = 0; i < permissions.length; i++) {

                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    instance.grantedPermissions.add(Permission.fromString(permissions[i]));
                } else {

                    // A denial whose rationale the system would no longer show is counted as
                    // permanent; with no activity and no support fragment, every denial is counted
                    // as permanent.
                    if (activity != null) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                            instance.permanentlyDeniedPermissions.add(Permission.fromString(permissions[i]));
                        }
                    } else if (platformFragment == null && fragment != null) {
                        if (!fragment.shouldShowRequestPermissionRationale(permissions[i])) {
                            instance.permanentlyDeniedPermissions.add(Permission.fromString(permissions[i]));
                        }
                    } else {
                        instance.permanentlyDeniedPermissions.add(Permission.fromString(permissions[i]));
                    }
                    // Each denial, permanent or not, goes into both denied and pending.
                    instance.deniedPermissions.add(Permission.fromString(permissions[i]));
                    instance.pendingPermissions.add(Permission.fromString(permissions[i]));
                }
            }

            if (instance.pendingPermissions.size() != 0 && instance.rationaleEnabled) {
                instance.rationaleEnabled = false;
                // With no handler, or when every denial is permanent (2 denied, 2 permanent), the
                // code asks again right away; with 2 denied and 1 permanent, the handler decides.
                if (instance.rationaleHandler == null || instance.permanentlyDeniedPermissions.size() == instance.deniedPermissions.size()) {
                    // requestPermissions calls resetLists, so the first round's lists are dropped
                    // and only the second round's result is reported.
                    instance.requestPermissions(activity, fragment, platformFragment);
                } else {
                    instance.rationaleHandler.showRationale(new RationaleHandler.RationaleDecision() {
                        @Override
                        public void onDecided(boolean request) {
                            if (request) {
                                // Goes through the static field because the retry happens later,
                                // but notifyListeners has not cleared it yet, so it is still this
                                // request.
                                PermissionRequest.instance.requestPermissions(activity, fragment, platformFragment);
                            } else {
                                PermissionRequest.instance.notifyListeners();
                            }
                        }
                    });
                }
            } else {
                instance.notifyListeners();
            }
        }
    }

    public PermissionRequest setPermissions(Permission... requestedPermissions) {
        this.requestedPermissions = new ArrayList<>();
        Collections.addAll(this.requestedPermissions, requestedPermissions);
        return this;
    }

    public PermissionRequest setRationaleEnabled(boolean rationaleEnabled) {
        this.rationaleEnabled = rationaleEnabled;
        return this;
    }

    /**
     * Clears the other two listeners, so after this only the detailed callback is told the result.
     */
    public PermissionRequest setDetailedCallback(DetailedResultCallback detailedListener) {
        this.resultListener = null;
        this.finishListener = null;
        this.detailedListener = detailedListener;
        return this;
    }

    public PermissionRequest setRationaleHandler(RationaleHandler rationaleHandler) {
        this.rationaleHandler = rationaleHandler;
        return this;
    }

    public PermissionRequest setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /**
     * The activity-only entry point; fragment paths are reached only through internal retries.
     */
    public void request(Activity activity) {
        requestPermissions(activity, null, null);
    }

    private void requestPermissions(
            Activity activity,
            Fragment fragment,
            android.app.Fragment platformFragment
    ) {
        resetLists();

        // Below API 23 there is no runtime dialog, so everything is granted and listeners are
        // notified before request returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissionToRequest = collectPermissionsToRequest(activity, fragment, platformFragment);

            // When everything is already held, listeners fire synchronously and no
            // onRequestPermissionsResult is needed.
            if (permissionToRequest.length == 0) {
                notifyListeners();
            } else if (activity != null) {
                ActivityCompat.requestPermissions(activity, permissionToRequest, requestCode);
            } else if (platformFragment == null && fragment != null) {
                fragment.requestPermissions(permissionToRequest, requestCode);
            }

        } else {
            //Permissions granted by default
            grantedPermissions.addAll(requestedPermissions);
            notifyListeners();
        }
    }
}
