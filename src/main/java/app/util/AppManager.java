/*
 * Keeps one app-wide list of open activities so they can all be closed at once. Activities join
 * through addActivity and leave through unregister; finishAll finishes every listed activity that
 * is not already finishing, then empties the list.
 */
package app.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开着的 Activity，退出登录或退出应用时一起关闭
 */
public class AppManager {

    private static final AppManager instance = new AppManager();

    private final List<Activity> activities = new ArrayList<>();

    public static AppManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        // Skips an activity that is already listed, so a second addActivity call cannot add it
        // twice.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void unregister(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有 Activity
     */
    public static void finishAll() {
        // The loop walks a copy, so any change made to the list while activities finish does not
        // disturb it.
        for (Activity activity : new ArrayList<>(instance.activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // The list is cleared here, so a later unregister call from an activity's onDestroy finds
        // nothing to remove.
        instance.activities.clear();
    }
}
