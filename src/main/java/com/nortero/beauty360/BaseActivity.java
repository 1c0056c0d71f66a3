/*
 * Base for the app's activities. onCreate registers the activity with AppManager and creates its
 * loading dialog; onDestroy dismisses the dialog and unregisters the activity. The setContentView
 * override wires an optional back button and sets the title from getTitleResId. The static
 * tracking helpers send Umeng events and page starts and ends, sharing one trackedPage across
 * every activity and fragment.
 */
package com.nortero.beauty360;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.nortero.beauty360.application.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import app.util.AppManager;
import app.util.LoadingDialog;

/**
 * Activity 基类：标题栏（btn_back、title）、加载对话框、友盟统计
 */
public class BaseActivity extends AppCompatActivity {

    // 正在统计的页面
    private static String trackedPage;

    /**
     * Subclasses and their anonymous listeners use this field as the context for toasts.
     */
    public Context context = this;
    /**
     * Created in onCreate, so it exists before any subclass code after super.onCreate.
     */
    public LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing is dismissed first, so it does not stay attached to the window of
        // a destroyed activity.
        loadingDialog.dismiss();
        AppManager.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Layouts without btn_back are allowed; the click wiring is simply skipped.
        View backView = findViewById(R.id.btn_back);
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // Subclasses that override getTitleResId get their title set each time setContentView
        // runs. With the default 0 nothing is set, and setTitleText can still be called
        // afterwards.
        if (getTitleResId() != 0) {
            setTitleText(getString(getTitleResId()));
        }
    }

    /**
     * 标题的字符串资源，0 表示不设置
     */
    @StringRes
    public int getTitleResId() {
        return 0;
    }

    public void setTitleText(String title) {
        View titleView = findViewById(R.id.title);
        // instanceof is false both for a missing view and for a non-TextView, so either case
        // leaves the title alone.
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(title);
        }
    }

    /**
     * 统计事件：类别、动作、标签
     */
    public static void trackEvent(String category, String action, String label) {
        // The action and label go into one map, sent under the category as the event id.
        Map<String, String> map = new HashMap<>();
        map.put("action", action);
        map.put("label", label);
        MobclickAgent.onEvent(MyApplication.getContext(), category, map);
    }

    /**
     * 统计页面：结束上一个页面，开始这个页面
     */
    public static void trackPage(String page) {
        // On the first call there is no earlier page, so only onPageStart runs.
        if (trackedPage != null) {
            MobclickAgent.onPageEnd(trackedPage);
        }
        // Only one page is tracked at a time; starting a page always ends the one before it.
        trackedPage = page;
        MobclickAgent.onPageStart(page);
    }
}
