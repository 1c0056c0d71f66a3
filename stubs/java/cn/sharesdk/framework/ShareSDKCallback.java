// 替身：ShareSDK 的异步结果回调 cn.sharesdk.framework.ShareSDKCallback。
package cn.sharesdk.framework;

public interface ShareSDKCallback<T> {
    void onCallback(T result);
}
