// Stand-in for the Facebook SDK's CallbackManager (a sign-in service, not rebuilt here). The stand-in's
// login and share answer without a screen of their own, so no activity result is theirs.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            // Always false, unlike the SDK's manager, which passes results to registered
            // callbacks.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
