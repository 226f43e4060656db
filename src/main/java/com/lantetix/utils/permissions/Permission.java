package com.lantetix.utils.permissions;

import android.Manifest;

/**
 * The permissions the app asks for. toString gives the manifest name.
 */
public enum Permission {
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    private final String name;

    Permission(String name) {
        this.name = name;
    }

    /**
     * Returns the constant whose manifest name is the given one, or null for any other name.
     */
    public static Permission fromString(String name) {
        for (Permission permission : values()) {
            if (permission.name.equals(name)) {
                return permission;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
