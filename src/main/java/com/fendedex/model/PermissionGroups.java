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
        group("android.permission-group.LOCATION", Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        group("android.permission-group.STORAGE", Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        group("android.permission-group.PHONE", Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        group("android.permission-group.CAMERA", Manifest.permission.CAMERA);
        group("android.permission-group.CONTACTS", Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        group("android.permission-group.MICROPHONE", Manifest.permission.RECORD_AUDIO);
    }

    private static void group(String group, String... permissions) {
        for (String permission : permissions) {
            GROUPS.put(permission, group);
        }
    }
}
