/*
 * Reports true only when no requested permission remained denied.
 */
package com.lantetix.utils.permissions;

public interface ResultCallback {
    void onResult(boolean allGranted);
}
