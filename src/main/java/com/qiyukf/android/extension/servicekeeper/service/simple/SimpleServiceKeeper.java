/*
 * Marker interface naming the raw ServiceKeeper contract for simple services.
 */
package com.qiyukf.android.extension.servicekeeper.service.simple;

import com.qiyukf.android.extension.servicekeeper.keeper.ServiceKeeper;

public interface SimpleServiceKeeper
        extends ServiceKeeper {

}
