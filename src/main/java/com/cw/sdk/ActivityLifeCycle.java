/*
 * Callbacks that a game activity forwards to the SDK: activity results, back presses, start and
 * destroy.
 */
package com.cw.sdk;

import android.content.Intent;

/**
 * 游戏Activity生命周期回调
 */
public interface ActivityLifeCycle {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onBackPressed();

    void onStart();

    void onDestroy();
}
