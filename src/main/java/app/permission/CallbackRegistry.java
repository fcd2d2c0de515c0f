/*
 * Holds one shared list of PermissionCallbacks, created eagerly and reached through
 * Holder.instance.
 */
package app.permission;

import app.pay.ui.PermissionCallbacks;

import java.util.ArrayList;
import java.util.List;

public class CallbackRegistry {

    public List<PermissionCallbacks> listeners = new ArrayList<>();

    public static class Holder {
        public static CallbackRegistry instance = new CallbackRegistry();
    }
}
