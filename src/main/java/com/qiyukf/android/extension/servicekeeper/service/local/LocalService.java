/*
 * Keeper for local services that uses the raw base keeper unchanged, plus a private tag constant.
 */
package com.qiyukf.android.extension.servicekeeper.service.local;

import com.qiyukf.android.extension.servicekeeper.keeper.AbstractServiceKeeper;

public class LocalService extends AbstractServiceKeeper
        implements LocalServiceKeeper {

    private final static String TAG = "b";

}
