package com.nortero.beauty360;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnreadCountChangeListener;
import com.nortero.beauty360.view.QaItemView;

import app.util.AppHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import app.util.PermissionChecker;

public class ConnectUsActivity extends BaseActivity implements View.OnClickListener, UnreadCountChangeListener {
    public View customTelephoneView;
    public View customOnlineView;
    public TextView redPointView;
    public LinearLayout qasContainer;


    @Override
    public int getTitleResId() {
        return R.string.connect_kefu;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_online:
                AppHelper.showContactServiceDialog(this, "来自首页的咨询");
                break;
            case R.id.custom_telephone:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionChecker.hasPermissions(this, Manifest.permission.CALL_PHONE)) {
                        AppHelper.showCallDialog(this, getString(R.string.contact_phone));
                    } else {
                        new MaterialDialog.Builder(ConnectUsActivity.this)
                                .content("拨打客服电话需要申请系统拨打电话权限").negativeText(R.string.cancel).positiveText(R.string.confirm)
                                .onPositive((dialog, which) -> ConnectUsActivity.this.requestCallPermission(dialog, which)).show();
                    }
                } else {
                    AppHelper.showCallDialog(this, getString(R.string.contact_phone));
                }
                break;
            case R.id.saled_service:
                Intent intent = new Intent(this, WebPageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://support.shop.example/");
                bundle.putString("titleBar", getString(R.string.request_saled_service));
                bundle.putBoolean("can_share", false);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connect_us_activity);

        redPointView = (TextView) findViewById(R.id.red_point);
        qasContainer = (LinearLayout) findViewById(R.id.qas);
        customOnlineView = findViewById(R.id.custom_online);
        customTelephoneView = findViewById(R.id.custom_telephone);

        customTelephoneView.setOnClickListener(this);
        customOnlineView.setOnClickListener(this);
        findViewById(R.id.saled_service).setOnClickListener(this);

        loadQaItems();


        if (getIntent().hasExtra("com.qiyukf.nim.EXTRA.NOTIFY_CONTENT")) {
            AppHelper.showContactServiceDialog(this, "");
            setIntent(new Intent());
        }
        AppHelper.registerUnreadListener(this);
        updateUnreadBadge(Unicorn.getUnreadCount());

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("com.qiyukf.nim.EXTRA.NOTIFY_CONTENT")) {
            AppHelper.showContactServiceDialog(this, "");
            setIntent(new Intent());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1004:
                if (allGranted(grantResults)) {
                    AppHelper.showCallDialog(this, getString(R.string.contact_phone));
                } else {
                    new MaterialDialog.Builder(ConnectUsActivity.this)
                            .content(R.string.permission_request_call)
                            .negativeText(R.string.cancel)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    finish();
                                }
                            })
                            .positiveText(R.string.to_setting)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    Uri packageUri = Uri.parse("package:" + getPackageName());
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
                                    startActivity(intent);
                                    finish();
                                }
                            }).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onUnreadCountChange(int count) {
        updateUnreadBadge(count);
    }

    private void requestCallPermission(MaterialDialog dialog, DialogAction which) {
        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1004);
    }

    public final boolean allGranted(int[] grantResults) {
        boolean granted = true;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        return granted;
    }

    public void loadQaItems() {
        List<String> questions = new ArrayList<>();
        List<String> answers = new ArrayList<>();
        BufferedReader reader = null;
        try {
            InputStream is = getAssets().open("qas.txt");
            reader = new BufferedReader(new InputStreamReader(is));
            String temp = null;
            int index = 0;
            // Non-empty lines alternate between a question and its answer
            while ((temp = reader.readLine()) != null) {
                if (!TextUtils.isEmpty(temp)) {
                    if (index % 2 == 0) {
                        questions.add(temp);
                    } else {
                        answers.add(temp);
                    }
                    index++;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        for (int i = 0; i < questions.size(); i++) {
            QaItemView qaItemView = new QaItemView(this);
            qaItemView.setTitle(questions.get(i));
            qaItemView.setText(answers.get(i));
            qasContainer.addView(qaItemView);
        }
    }

    public final void updateUnreadBadge(int count) {
        if (count > 0) {
            redPointView.setText(String.valueOf(count));
            redPointView.setVisibility(View.VISIBLE);
        } else {
            redPointView.setVisibility(View.INVISIBLE);
        }
    }
}
