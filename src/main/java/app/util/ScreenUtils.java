package app.util;

/**
 * dp 转 px
 */
public class ScreenUtils {

    public static int dpToPx(float dpValue) {
        return DisplayUtils.dpToPx(dpValue);
    }

    public static int dp2px(float dpValue) {
        return DisplayUtils.dpToPx(dpValue);
    }
}
