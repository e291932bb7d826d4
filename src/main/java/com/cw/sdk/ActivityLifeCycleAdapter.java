/*
 * Gives every ActivityLifeCycle callback an empty body, so a subclass overrides only the callbacks
 * it needs.
 */
package com.cw.sdk;

import android.content.Intent;

public class ActivityLifeCycleAdapter implements ActivityLifeCycle {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onDestroy() {
    }
}
