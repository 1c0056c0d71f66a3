/*
 * Keeper for background services that uses the raw AbstractServiceKeeper behaviour unchanged,
 * adding only a private tag constant.
 */
package com.qiyukf.android.extension.servicekeeper.service.background;

import com.qiyukf.android.extension.servicekeeper.keeper.AbstractServiceKeeper;

public class BackgroundService
        extends AbstractServiceKeeper
        implements BackgroundServiceKeeper {

    private final static String TAG = "b";

}
