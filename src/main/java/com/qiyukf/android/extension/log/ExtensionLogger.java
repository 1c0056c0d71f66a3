/*
 * Static console logger whose methods send a message, and for one error overload a Throwable, to
 * android.util.Log under one shared tag and return Log's int result.
 */
package com.qiyukf.android.extension.log;

import android.util.Log;

/**
 * <p>
 * 说明：控制台打印工具
 * </p>
 */
public final class ExtensionLogger {

    private static String tag = "ExtensionLog";
    /**
     * Starts false; info, warn and error do not read it, so they log whether or not it is set.
     */
    private static boolean enabled;

    public static boolean isEnabled() {
        return ExtensionLogger.enabled;
    }

    public static int info(String msg) {
        return Log.i(ExtensionLogger.tag, msg);
    }

    public static int warn(String msg) {
        return Log.w(ExtensionLogger.tag, msg);
    }

    public static int error(String msg) {
        return Log.e(ExtensionLogger.tag, msg);
    }

    public static int error(String msg, Throwable t) {
        return Log.e(ExtensionLogger.tag, msg, t);
    }

}
