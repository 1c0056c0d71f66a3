// 替身：canyinghao 的下拉刷新控件里刷新头要实现的接口 com.canyinghao.canrefresh.CanRefresh（不在可用的仓库里）。
// CanRefreshLayout 在拉动、松手、完成和收回时依次通知 id 为 can_refresh_header 的刷新头。
package com.canyinghao.canrefresh;

public interface CanRefresh {

    void onReset();

    void onPrepare();

    void onComplete();

    void onRelease();

    /**
     * 拉开的比例，1 即拉够了刷新的距离
     */
    void onPositionChange(float currentPercent);

    void setIsHeaderOrFooter(boolean isHead);
}
