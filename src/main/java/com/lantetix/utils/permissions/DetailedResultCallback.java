/*
 * Reports whether nothing stayed denied and whether any denial was permanent.
 */
package com.lantetix.utils.permissions;

public interface DetailedResultCallback {
    void onResultDetailed(boolean allPermissionsWhereGranted, boolean permanentlyDeniedPermissionsRequested);
}
