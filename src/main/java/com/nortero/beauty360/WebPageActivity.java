/*
 * Hosts a web page in a WebPageFragment under a custom title bar and lets the current user
 * favorite and share that page's URL. onCreate passes the launch extras to the fragment, then
 * checkFavorite asks the favorites service whether the URL is already saved and sets
 * collectButton's selected state to match. Tapping that button calls removeFavorite or addFavorite
 * depending on the selected state. Each of the three requests posts the current user id with the
 * URL, and each runs the reply through parseResult before testing for code 0.
 */
package com.nortero.beauty360;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.RequestQueue;

import app.util.AppManager;
import app.util.ToastUtil;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.fragment.ShareDialogFragment;
import com.nortero.beauty360.fragment.WebPageFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nortero.beauty360.value.BaseResult;
import com.nortero.beauty360.value.CheckCollectResult;
import com.nortero.beauty360.view.TitleBar;

import java.util.HashMap;
import java.util.Map;

public class WebPageActivity extends AppCompatActivity implements View.OnClickListener, TitleBar.OnTitleChangeListener {
    /**
     * Page title used as the share title; it starts empty and changes only through onTitleChanged,
     * not from the titleBar extra shown in the header.
     */
    public String title = "";
    /**
     * URL from the launch extras; every favorite request and the share dialog use this value.
     */
    public String url = "";
    public RequestQueue requestQueue;
    /**
     * Its selected state mirrors whether the URL is a favorite, and it is disabled while an add or
     * remove request is pending.
     */
    public ImageView collectButton;

    /**
     * Puts only the header text and the address in the extras; no can_share flag is set, so pages
     * opened this way show no share or favorite button.
     */
    public static void open(Context context, String titleBar, String url) {
        Intent intent = new Intent(context, WebPageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("titleBar", titleBar);
        bundle.putString("url", url);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onTitleChanged(String title) {
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout picks it up.
        setTheme(R.style.WebPageTheme);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Registered with AppManager here and unregistered in onDestroy, keeping the two calls
        // paired.
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_web_page);
        requestQueue = VolleyHelper.getRequestQueue(this);

        // Defaults to false when the caller did not add the extra, which hides both buttons below.
        boolean canShare = getIntent().getBooleanExtra("can_share", false);
        ImageView shareButton = (ImageView) findViewById(R.id.btn_right);
        collectButton = (ImageView) findViewById(R.id.btn_collect);
        if (canShare) {
            shareButton.setOnClickListener(this);
            shareButton.setImageResource(R.drawable.ic_share_btn);
            shareButton.setVisibility(View.VISIBLE);
            collectButton.setVisibility(View.VISIBLE);
            collectButton.setOnClickListener(this);
        } else {
            // Share is INVISIBLE so it keeps its space in the title bar, while the collect button
            // is GONE and gives its space up.
            shareButton.setVisibility(View.INVISIBLE);
            collectButton.setVisibility(View.GONE);
        }
        findViewById(R.id.status_view).setVisibility(View.GONE);
        // The same extras, including titleBar and url, become the fragment's arguments.
        Bundle bundle = getIntent().getExtras();
        url = bundle.getString("url");
        ((TextView) findViewById(R.id.title)).setText(bundle.getString("titleBar", ""));
        Fragment fragment = new WebPageFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        // Runs even when the buttons are hidden; an empty URL returns before any request is sent.
        checkFavorite(url);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().unregister(this);
    }

    /**
     * Posts the user id and URL to the add endpoint. On code 0 it shows the followed toast,
     * selects the button and reports RESULT_OK to the launching activity. Any other code shows the
     * server msg when there is one, or else the stock failure string.
     */
    public final void addFavorite(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Disabled until the response or error arrives, so a second tap cannot send a duplicate
        // request; both listeners re-enable it.
        collectButton.setEnabled(false);
        final String FAVORITE_ADD_URL = "https://favorites.example/feeds_favorite/add.php";
        StringRequest request = new StringRequest(Request.Method.POST, FAVORITE_ADD_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                collectButton.setEnabled(true);
                Gson gson = new Gson();
                // An empty or non-JSON body comes back with code -1, so it lands in the failure
                // branch instead of throwing.
                BaseResult baseResult = parseResult(gson, response);
                if (baseResult.code == 0) {
                    ToastUtil.show(WebPageActivity.this, R.string.attentioned_toast);
                    collectButton.setSelected(true);
                    setResult(Activity.RESULT_OK);
                } else {
                    if (!TextUtils.isEmpty(baseResult.msg)) {
                        ToastUtil.show(WebPageActivity.this, baseResult.msg);
                    } else {
                        ToastUtil.show(WebPageActivity.this, R.string.attentioned_failed_toast);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                collectButton.setEnabled(true);
                ToastUtil.show(WebPageActivity.this, R.string.networkerror);
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", MyApplication.getCurrentUserId());
                params.put("url", url);
                return params;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Mirrors addFavorite against the delete endpoint; success deselects the button and also sets
     * RESULT_OK.
     */
    public final void removeFavorite(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        collectButton.setEnabled(false);
        final String FAVORITE_REMOVE_URL = "https://favorites.example/feeds_favorite/delete.php";
        StringRequest request = new StringRequest(Request.Method.POST, FAVORITE_REMOVE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                collectButton.setEnabled(true);
                Gson gson = new Gson();
                BaseResult baseResult = parseResult(gson, response);
                if (baseResult.code == 0) {
                    ToastUtil.show(WebPageActivity.this, R.string.attention_toast);
                    collectButton.setSelected(false);
                    setResult(Activity.RESULT_OK);
                } else {
                    if (!TextUtils.isEmpty(baseResult.msg)) {
                        ToastUtil.show(WebPageActivity.this, baseResult.msg);
                    } else {
                        ToastUtil.show(WebPageActivity.this, R.string.attention_failed_toast);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                collectButton.setEnabled(true);
                ToastUtil.show(WebPageActivity.this, R.string.networkerror);
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", MyApplication.getCurrentUserId());
                params.put("url", url);
                return params;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Only sets the selected state: unlike add and remove, it neither disables the button nor sets
     * an activity result.
     */
    public final void checkFavorite(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String FAVORITE_CHECK_URL = "https://favorites.example/feeds_favorite/get.php";
        StringRequest request = new StringRequest(Request.Method.POST, FAVORITE_CHECK_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                CheckCollectResult baseResult = parseResult(gson, response);
                // Selected only when the call succeeds and a favorite id is returned; for example,
                // code 0 with an empty ff_id leaves the button unselected and shows no toast.
                collectButton.setSelected(baseResult.code == 0 && !TextUtils.isEmpty(baseResult.ff_id));
                // A failed check without a msg stays silent, while a network error always shows a
                // toast.
                if (!(baseResult.code == 0) && !TextUtils.isEmpty(baseResult.msg)) {
                    ToastUtil.show(WebPageActivity.this, baseResult.msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(WebPageActivity.this, R.string.networkerror);
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", MyApplication.getCurrentUserId());
                params.put("url", url);
                return params;
            }
        };
        requestQueue.add(request);
    }

    // 回答是空的或不是 JSON 时当作失败
    private static CheckCollectResult parseResult(Gson gson, String response) {
        CheckCollectResult result = null;
        try {
            result = gson.fromJson(response, CheckCollectResult.class);
        } catch (JsonSyntaxException e) {
            // 下面当作失败
        }
        // Forcing code to -1 makes every caller's code == 0 test fail for an unreadable reply.
        if (result == null) {
            result = new CheckCollectResult();
            result.code = -1;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_collect: {
                // The selected state, set by checkFavorite or by the last successful add or
                // remove, decides whether this tap removes or adds.
                if (collectButton.isSelected()) {
                    removeFavorite(url);
                } else {
                    addFavorite(url);
                }
                break;
            }
            case R.id.btn_right: {
                // The share payload has a fixed image and tagline plus the current title and URL,
                // and isShowInvite is set to false for the dialog.
                ShareDialogFragment fragment = new ShareDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("imageUrl", "https://images.example/consumable/image/1504854606538.png");
                bundle.putString("title", title);
                bundle.putString("content", "美业资讯，唾手可得");
                bundle.putString("url", url);
                bundle.putBoolean("isShowInvite", false);
                fragment.setArguments(bundle);
                fragment.show(getSupportFragmentManager(), "ShareDialogFragment");
                break;
            }
            default:
                break;
        }
    }
}
