package com.qiyukf.android.extension.function;

/**
 * <p>
 * 描述：提供者
 * </p>
 */
public interface Provider<R> {

    R get();

}
