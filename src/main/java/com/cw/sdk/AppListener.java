/*
 * Callbacks for application-level events: proxy create, attaching the base context, configuration
 * changes and termination.
 */
package com.cw.sdk;

import android.content.Context;
import android.content.res.Configuration;

public interface AppListener {
    void onProxyCreate();

    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration newConfig);

    void onTerminate();
}
