/*
 * Adapts two Runnables to PermissionCallbacks for a single request code. A grant or denial
 * carrying that code runs the matching Runnable, then removes this object from CallbackRegistry's
 * shared list. Results for other codes are ignored, and onRequestPermissionsResult does nothing.
 */
package app.permission;

import app.pay.ui.PermissionCallbacks;

import java.util.List;

public class PermissionCallback implements PermissionCallbacks {
    public Runnable onGranted;
    public Runnable onDenied;
    public int requestCode;

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Several callbacks can be in the list at once; this check makes each one react only to
        // its own request.
        if (requestCode != this.requestCode) {
            return;
        }
        onGranted.run();

        // remove the Listener
        CallbackRegistry.Holder.instance.listeners.remove(this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode != this.requestCode) {
            return;
        }
        onDenied.run();

        // remove the Listener
        CallbackRegistry.Holder.instance.listeners.remove(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public PermissionCallback(int requestCode, Runnable onGranted, Runnable onDenied) {
        this.onGranted = onGranted;
        this.onDenied = onDenied;
        this.requestCode = requestCode;
    }
}
