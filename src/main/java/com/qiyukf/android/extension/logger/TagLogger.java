/*
 * Instance logger that writes info and error messages to android.util.Log under its own tag,
 * returning Log's result, and keeps an enabled flag it only reports.
 */
package com.qiyukf.android.extension.logger;

import android.util.Log;

/**
 * <p>
 * 描述：标签logger
 * </p>
 */
public final class TagLogger {

    private String tag = "NLogger";
    /**
     * The info and error methods do not consult this flag.
     */
    private boolean enabled = false;

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final int info(String msg) {
        return Log.i(this.tag, msg);
    }

    public final int error(String msg) {
        return Log.e(this.tag, msg);
    }

    public final int error(String msg, Throwable t) {
        return Log.e(this.tag, msg, t);
    }

}
