package com.cw.sdk;

public interface Ipg {
    boolean isEnable(String name);
}
