/*
 * Wraps a Provider in a LazyHolder so the value is loaded lazily, and adds a check on whether it
 * is still unset.
 */
package com.qiyukf.android.extension.lazy;

import com.qiyukf.android.extension.core.holder.LazyHolder;
import com.qiyukf.android.extension.function.Provider;

/**
 * <p>
 * 说明：懒加载包装器
 * </p>
 */
public final class LazyValue<T> extends LazyHolder<T> {

    public LazyValue(Provider<T> initProvider) {
        super(initProvider);
    }

    /**
     * A null in the inherited value field counts as uninitialized.
     */
    public final boolean isUninitialized() {
        return value == null;
    }
}
