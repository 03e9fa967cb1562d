/*
 * Static map from each listed runtime permission to its permission group, filled once when the
 * class loads. Each permission is listed once, so no entry is overwritten. Looking up a permission
 * not listed returns null.
 */
package com.fendedex.model;

import android.Manifest;

import java.util.HashMap;
import java.util.Map;

/**
 * The group of each runtime permission, whose last part names the permission_title_/
 * permission_group_ texts.
 */
class PermissionGroups {
    static final Map<String, String> GROUPS = new HashMap<String, String>();

    static {
        group(Manifest.permission_group.LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        group(Manifest.permission_group.STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        group(Manifest.permission_group.PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        group(Manifest.permission_group.CAMERA, Manifest.permission.CAMERA);
        group(Manifest.permission_group.CONTACTS, Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        group(Manifest.permission_group.MICROPHONE, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Every permission passed in maps to the same group; a later call for the same permission
     * would replace its group.
     */
    private static void group(String group, String... permissions) {
        for (String permission : permissions) {
            GROUPS.put(permission, group);
        }
    }
}
