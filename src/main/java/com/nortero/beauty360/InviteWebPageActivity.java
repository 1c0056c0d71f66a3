/*
 * Hosts a WebPageFragment, passing it every intent extra and showing the "titleBar" extra as the
 * heading. The right title-bar button appears only when "can_share" is true. Tapping it opens a
 * share dialog with a fixed image, title and text, plus an invite link ending in the current
 * user's id. onTitleChanged keeps the latest reported title in shareTitle.
 */
package com.nortero.beauty360;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.fragment.ShareDialogFragment;
import com.nortero.beauty360.fragment.WebPageFragment;
import com.nortero.beauty360.view.TitleBar;

public class InviteWebPageActivity extends BaseActivity implements View.OnClickListener,
        TitleBar.OnTitleChangeListener {
    public String shareTitle = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_web_page);

        Bundle args = getIntent().getExtras();
        boolean canShare = args.getBoolean("can_share", false);
        ImageView btn_right = (ImageView)findViewById(R.id.btn_right);
        if(canShare){
            btn_right.setOnClickListener(this);
            btn_right.setImageResource(R.drawable.ic_share_btn);
        }
        btn_right.setVisibility(canShare?View.VISIBLE:View.GONE);
        ((TextView)findViewById(R.id.title)).setText(args.getString("titleBar", ""));

        Fragment fragment = new WebPageFragment();
        // The fragment receives the same extras bundle this activity was started with.
        fragment.setArguments(args);
        // commitAllowingStateLoss lets the replacement commit even if the activity's state has
        // already been saved.
        getSupportFragmentManager().beginTransaction().
                replace(R.id.content, fragment).commitAllowingStateLoss();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right:
                // The link is built at click time, so it uses whichever user is current then.
                String inviteUrl = "http://m.shop.example/0609/invite/share/" + MyApplication.getCurrentUserId();
                ShareDialogFragment shareFragment = new ShareDialogFragment();
                Bundle args = new Bundle();
                args.putString("imageUrl", "http://api.shop.example/app/consumable/image/1505705964607.png");
                args.putString("title", "你的好友在优选给你发了85元现金券，快来领取吧！");
                args.putString("content", "我耗材都在优选上买，东西多也很快，价格也很便宜，送你张券你也用用看！");
                args.putString("url", inviteUrl);
                shareFragment.setArguments(args);
                shareFragment.show(getSupportFragmentManager(), "ShareDialogFragment");
                break;
        }
    }

    @Override
    public void onTitleChanged(String title) {
        this.shareTitle = title;
    }

}
