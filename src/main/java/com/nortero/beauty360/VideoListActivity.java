/*
 * Shows one VideoListFragment in the content container, passing it a fixed category id under the
 * key cate_id; clicking the back_top view scrolls that fragment's list to the top.
 */
package com.nortero.beauty360;

import android.os.Bundle;
import android.view.View;

public class VideoListActivity extends BaseActivity implements View.OnClickListener {

    public VideoListFragment videoListFragment;

    @Override
    public int getTitleResId() {
        return R.string.video_demo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        findViewById(R.id.back_top).setOnClickListener(this);

        videoListFragment = new VideoListFragment();

        Bundle args = new Bundle();
        args.putString("cate_id", "52");
        // Arguments are attached before the transaction commits, so they are already on the
        // fragment when it is created.
        videoListFragment.setArguments(args);

        // Replace removes any fragment already in R.id.content before adding this one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, videoListFragment)
                .commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_top:
                if (videoListFragment != null) {
                    videoListFragment.scrollToTop();
                }
                break;
            default:
                break;
        }
    }

}
