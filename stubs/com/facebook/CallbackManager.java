// Stand-in for the Facebook SDK core (com.facebook.CallbackManager): routes activity results to Facebook callbacks.
// Nothing registers a Facebook callback here, so the manager from Factory.create() takes no result (returns false).
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
