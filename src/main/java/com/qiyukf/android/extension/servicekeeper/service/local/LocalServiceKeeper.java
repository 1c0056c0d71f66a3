/*
 * Marker interface naming the raw ServiceKeeper contract for local services.
 */
package com.qiyukf.android.extension.servicekeeper.service.local;

import com.qiyukf.android.extension.servicekeeper.keeper.ServiceKeeper;

public interface LocalServiceKeeper extends ServiceKeeper {

}
