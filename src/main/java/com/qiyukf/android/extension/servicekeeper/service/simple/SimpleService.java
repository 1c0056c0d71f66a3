/*
 * Final keeper for simple services that uses the raw base keeper unchanged.
 */
package com.qiyukf.android.extension.servicekeeper.service.simple;

import com.qiyukf.android.extension.servicekeeper.keeper.AbstractServiceKeeper;

public final class SimpleService
        extends AbstractServiceKeeper
        implements SimpleServiceKeeper {

}
