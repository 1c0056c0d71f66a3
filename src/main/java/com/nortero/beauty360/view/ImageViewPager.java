/*
 * Shows a banner pager of images from a URL list, with an "n/count" label; tapping an image opens
 * a gallery at the page on screen. The constructor inflates a pager sized to the screen width and
 * creates a Handler that moves to the page given in msg.what, plus a Timer that is cancelled on
 * detach. setImages builds one FrescoImageView per URL with a gray placeholder, sets a new adapter
 * and adds a page listener that updates the label; a null or empty list hides the whole view. The
 * label stays hidden until showPageText is called.
 */
package com.nortero.beauty360.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.nortero.beauty360.GalleryUrlActivity;
import com.nortero.beauty360.R;
import com.nortero.beauty360.adapter.ImageViewPagerAdapter;
import com.nortero.beauty360.application.MyApplication;

import app.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class ImageViewPager extends LinearLayout {
    private Context context = null;
    private ViewPager viewPager = null;
    /**
     * Page count read by the label listener; it is rewritten on each setImages call.
     */
    private int count = 0 ;
    private List<FrescoImageView> imageViews = new ArrayList<>();
    private TextView pageText = null;
    private Handler handler = null;
    private Timer timer = null;
    /**
     * The view's own list, cleared and refilled by setImages; it is passed to the adapter and to
     * the gallery.
     */
    private ArrayList<String> urls = new ArrayList<String>();

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        initView(context);
        // Any message's what is used directly as the page index. The no-argument Handler is bound
        // to the looper of the thread that builds this view.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                viewPager.setCurrentItem(msg.what);
                super.handleMessage(msg);
            }
        };
        timer = new Timer();
    }

    public void setImages(ArrayList<String> datas){
        if(datas != null && datas.size() > 0) {
            urls.clear();
            imageViews.clear();
            urls.addAll(datas);
            int width = DisplayUtils.getScreenWidth(context);
            // Example: a 1080px screen gives 400 * 1080 / 640 = 675px image height, while initView
            // sizes the container at 370/640, which is 624px.
            int height = (int) (400 * width / 640.0);
            for (int i = 0; i < urls.size(); ++i) {
                FrescoImageView imageView = new FrescoImageView(context);
                imageView.setLayoutParams(new LayoutParams(width, height));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setHierarchy(new GenericDraweeHierarchyBuilder(this.getResources())
                        .setPlaceholderImage(ContextCompat.getDrawable(MyApplication.getContext(), R.drawable.gray_bg_default)).setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                        .build());
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads urls when the tap happens, so it reflects the latest setImages
                        // call.
                        if (urls.size() > 0) {
                            Intent mIntent = new Intent(context, GalleryUrlActivity.class);
                            mIntent.putExtra("imgs", urls);
                            // Passes the pager's current index so the gallery opens on the image
                            // being shown.
                            mIntent.putExtra("current", viewPager.getCurrentItem());
                            context.startActivity(mIntent);
                        }
                    }
                });
                imageViews.add(imageView);
            }
            count = imageViews.size();
            pageText.setText("1/" + count);

            ImageViewPagerAdapter adapter = new ImageViewPagerAdapter(MyApplication.getContext(), imageViews, urls);
            viewPager.setAdapter(adapter);

            // A listener is added on every setImages call; each one reads the shared count field,
            // so they all write the same text.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // position is zero-based; on the third of five pages the label reads "3/5".
                    pageText.setText((position + 1) + "/" + count);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }else{
            // Hides the whole pager; pages from an earlier call are left as they were.
            this.setVisibility(GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // 定时器上没有任务，离开窗口时结束它的线程
        timer.cancel();
        super.onDetachedFromWindow();
    }

    public void showPageText(){
        pageText.setVisibility(VISIBLE);
    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.image_view_pager, null);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        pageText = view.findViewById(R.id.page_text);
        pageText.setVisibility(GONE);

        int width = DisplayUtils.getScreenWidth(context);
        int height = (int)(370*width/640.0);

        // Example: a 1080px screen gives a 1080 x 624 container, since 370 * 1080 / 640 = 624.375
        // is truncated.
        addView(view,new LayoutParams(width,height));
    }
}
