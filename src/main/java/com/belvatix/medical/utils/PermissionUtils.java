/*
 * Reports whether every requested runtime permission is already granted, without ever asking the
 * user.
 */
package com.belvatix.medical.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class PermissionUtils {

    /**
     * Wraps one permission in an array. requestCode is passed along but never used.
     */
    public static  boolean checkPermission(Activity activity, String permission, int requestCode) {
        return checkPermission(activity, new String[]{permission}, requestCode);
    }

    /**
     * Collects each permission not yet granted and returns true only when none remain. An empty
     * array returns true, and below Android 6 everything counts as granted.
     */
    public static  boolean checkPermission(Activity activity, String[] permissions, int requestCode) {

        //检查权限是否都已授予
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> shouldRequestPermissionList = new ArrayList();
            for (String item : permissions) {
                int checkSelfPermission = ContextCompat.checkSelfPermission(activity, item);
                if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                    shouldRequestPermissionList.add(item);
                }
            }
            return shouldRequestPermissionList.size() <= 0;
        }
        return true;
    }
}
