/*
 * Receives permission outcomes per request code as granted and denied lists, besides the raw
 * platform result callback.
 */
package app.pay.ui;

import androidx.core.app.ActivityCompat;

import java.util.List;

public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {

	void onPermissionsGranted(int requestCode, List<String> perms);


	void onPermissionsDenied(int requestCode, List<String> perms);
}
