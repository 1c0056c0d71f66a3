/*
 * Marker interface naming the raw ServiceKeeper contract for background services.
 */
package com.qiyukf.android.extension.servicekeeper.service.background;

import com.qiyukf.android.extension.servicekeeper.keeper.ServiceKeeper;

public interface BackgroundServiceKeeper
        extends ServiceKeeper {

}
