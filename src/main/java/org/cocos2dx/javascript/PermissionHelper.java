/*
 * Pending requests live in a map from permission name to callback. checkPermission fills the map
 * before asking the system, and onRequestPermissionsResult empties it as answers arrive; the
 * activity must forward those answers. init must run first with an Activity, because both the
 * grant check and the request use that context.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Runtime permissions for the game activity. checkPermission answers at once when the permission is
 * held; otherwise it asks the player, and answers when the activity hands the result on.
 */
public class PermissionHelper {

    public interface PermissionResult {
        void onPermissionResult(String permission, boolean isGranted);
    }

    private static final int PERMISSION_REQUEST_CODE = 10003;

    private static Context mCtx;
    /**
     * Holds one callback per permission: asking again for the same permission before the answer
     * arrives replaces the earlier callback, which is then never called.
     */
    private static final Map<String, PermissionResult> waiting = new HashMap<>();

    /**
     * The latest context is kept. It must be an Activity, because the request is made from it.
     */
    public static void init(Context context) {
        mCtx = context;
    }

    public static void checkPermission(String permission, PermissionResult result) {
        if (ContextCompat.checkSelfPermission(mCtx, permission) == PackageManager.PERMISSION_GRANTED) {
            // Already granted: the callback runs at once on the caller's thread, and nothing is
            // stored.
            result.onPermissionResult(permission, true);
            return;
        }
        synchronized (waiting) {
            waiting.put(permission, result);
        }
        ActivityCompat.requestPermissions((Activity) mCtx, new String[]{permission}, PERMISSION_REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        // Both arrays bound the loop; if the system answers with empty arrays, no callback runs
        // and the entries stay in the map.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            PermissionResult result;
            synchronized (waiting) {
                result = waiting.remove(permissions[i]);
            }
            if (result != null) {
                result.onPermissionResult(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
        }
    }
}
