package com.qiyukf.android.extension.function;

/**
 * <p>
 * 描述：消费者
 * </p>
 */
public interface Consumer<P> {

    /**
     * 执行某个操作，不需要返回值
     */
    void accept(P parameter);

}
