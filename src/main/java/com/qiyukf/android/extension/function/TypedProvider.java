package com.qiyukf.android.extension.function;

/**
 * <p>
 * 描述：通过类型提供
 * </p>
 */
public interface TypedProvider<P, R> {

    R get();

}
