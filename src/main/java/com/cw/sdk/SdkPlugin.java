/*
 * Reports whether a plugin supports the method with the given name.
 */
package com.cw.sdk;

public interface SdkPlugin {
    boolean isEnable(String name);
}
