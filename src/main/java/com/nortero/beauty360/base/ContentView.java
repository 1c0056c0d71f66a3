/*
 * Annotation kept at run time so a fragment class can be read by reflection for its layout,
 * whether a title bar is shown and the title string.
 */
package com.nortero.beauty360.base;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * BaseFragment 的布局：contentViewId 由 BaseFragment 自己加载；
 * isShowTitle 时布局带标题栏，标题为 toolbarTitle
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ContentView {

    @LayoutRes int contentViewId();

    boolean isShowTitle() default false;

    /**
     * Default 0, which is never a valid Android resource id.
     */
    @StringRes int toolbarTitle() default 0;
}
