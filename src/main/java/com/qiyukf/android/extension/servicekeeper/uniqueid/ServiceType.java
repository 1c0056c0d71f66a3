/*
 * Source-retained IntDef annotation that limits an int to the three task execution types, so lint
 * flags other values where it is used, such as UniqueId's type field.
 */
package com.qiyukf.android.extension.servicekeeper.uniqueid;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>
 * 说明：任务执行类型
 * </p>
 */
@IntDef({ServiceType.TYPE_DEFAULT, ServiceType.TYPE_SHARED, ServiceType.TYPE_EXCLUSIVE})
@Retention(RetentionPolicy.SOURCE)
public @interface ServiceType {

    // Default type, and the starting value of UniqueId's type field.
    int TYPE_DEFAULT = 1;
    /**
     * 共享任务
     */
    int TYPE_SHARED = 2;
    /**
     * 专属任务
     */
    int TYPE_EXCLUSIVE = 3;
}
