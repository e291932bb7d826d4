package com.cw.sdk;

public interface Plugin {
    boolean isEnable(String name);
}
