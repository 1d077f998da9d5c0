/*
 * Looks up the hidden class by reflection on every call, with no caching.
 */
package com.cm.base.app;

import java.lang.reflect.Method;

/**
 * Reads Android system properties (ro.*, gsm.*) through the hidden android.os.SystemProperties.
 */
public final class SystemProps {

    public static String get(String key, String def) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
