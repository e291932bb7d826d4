package com.cw.sdk.user;

import com.cw.sdk.user.impl.GpCtx;

import java.util.HashMap;
import java.util.Map;

/**
 * 按登录类型取登录方式（每种类型一个实例）
 */
public class LogCreator {
    private static final Map<Integer, LogCtx> contexts = new HashMap<>();

    public static LogCtx getContextInstance(int type) {
        LogCtx context = contexts.get(type);
        if (context == null && type == 6) {
            context = new GpCtx();
            contexts.put(type, context);
        }
        return context;
    }
}
