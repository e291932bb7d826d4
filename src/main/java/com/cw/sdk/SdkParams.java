/*
 * Read-only view over the pairs loaded from developer_config.properties. A null map becomes an
 * empty one, and the typed getters turn missing or malformed values into null or 0 instead of
 * throwing.
 */
package com.cw.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK配置参数（assets/developer_config.properties）
 */
public class SdkParams {
    private final Map<String, String> configs;

    public SdkParams(Map<String, String> configs) {
        this.configs = configs == null ? new HashMap<>() : configs;
    }

    public String getString(String key) {
        return configs.get(key);
    }

    public Double getDouble(String key) {
        try {
            return Double.valueOf(configs.get(key));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A missing key gives parseInt(null), which throws, so 0 stands for both an absent value and
     * an unparsable one.
     */
    public int getInt(String key) {
        try {
            return Integer.parseInt(configs.get(key));
        } catch (Exception e) {
            return 0;
        }
    }
}
