/*
 * Receives the granted, denied, permanently denied and originally requested lists from one
 * finished request.
 */
package com.lantetix.utils.permissions;

import java.util.ArrayList;

public interface PermissionResultListener {
    void onResult(ArrayList<Permission> granted, ArrayList<Permission> denied, ArrayList<Permission> permanentlyDenied, ArrayList<Permission> requested);
}
