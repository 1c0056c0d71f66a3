/*
 * Implements a pull-to-refresh header for the CanRefresh library: an image grows with the pull,
 * and a label switches between pull, release and loading prompts. onFinishInflate builds the child
 * views, so the callbacks work only once the view has been inflated from XML. On release a frame
 * animation starts; on complete or reset, a runnable posted 300ms later stops it and restores the
 * static frame.
 */
package com.nortero.beauty360.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortero.beauty360.R;

import com.canyinghao.canrefresh.CanRefresh;

public  class LoadingRefreshView extends FrameLayout implements CanRefresh {
    private Matrix matrix;
    /**
     * Field initializers run after the super constructor, so getContext is already set here; at
     * density 3 this gives 165px.
     */
    private int headerHeight = dpToPx(55);
    private TextView titleText;
    private ImageView arrowImage;
    private CharSequence pullText = "下拉刷新", loadingText = "正在加载...", idleText = "下拉刷新", releaseText = "松开刷新数据";
    /**
     * These are used as raw pixel sizes for the image's layout params, with no dp conversion.
     */
    private int imageWidth = 86, imageHeight = 103;

  public LoadingRefreshView(Context context, AttributeSet attrs) {
    this(context, attrs,0);
  }

    public LoadingRefreshView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    /**
     * Adds 0.5 before truncating, which rounds to the nearest pixel: 55dp at density 2.75 is
     * 151.25 + 0.5, giving 151.
     */
    public int dpToPx(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void startAnimation() {
        // Loads a fresh animation drawable on every release and replaces whatever image was
        // showing.
        AnimationDrawable animationDrawable = (AnimationDrawable) ContextCompat.getDrawable(getContext(),R.drawable.pull_load_bg);
        arrowImage.setImageDrawable(animationDrawable);
        animationDrawable.start();
    }

    @Override
    public void setIsHeaderOrFooter(boolean isHead) {
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onPositionChange(float currentPercent) {
        // Scales the image with the pull: at 0.5 it is (int)43.0 by (int)51.5, so 43 x 51 px.
        if (currentPercent < 1.0) {// 下拉进度未满时按比例缩放图片
            arrowImage.getLayoutParams().width = (int)(imageWidth * currentPercent);
            arrowImage.getLayoutParams().height = (int)(imageHeight * currentPercent);
            titleText.setText(idleText);
        } else {
            titleText.setText(releaseText);
            arrowImage.getLayoutParams().width = imageWidth;
            arrowImage.getLayoutParams().height = imageHeight;
        }
        // Needed because the layout params were changed in place, which does not trigger a new
        // layout by itself.
        arrowImage.requestLayout();
    }

    @Override
    public void onRelease() {
        titleText.setText(loadingText);
        startAnimation();
    }

    @Override
    public void onComplete() {
        titleText.setText(loadingText);
        stopAnimation();

        // Removes any pending reset first, so only one reset runs, 300ms after the latest call.
        arrowImage.removeCallbacks(resetImageRunnable);
        arrowImage.postDelayed(resetImageRunnable, 300);
    }

    public void stopAnimation(){
    }

    @Override
    public void onReset() {
        // matrix is null until onFinishInflate has run.
        if(matrix!=null){
            matrix.reset();
            arrowImage.setImageMatrix(matrix);
        }

        arrowImage.removeCallbacks(resetImageRunnable);
        arrowImage.postDelayed(resetImageRunnable, 300);
    }

    Runnable resetImageRunnable = new Runnable() {
        @Override
        public void run() {
            // The drawable may be the static frame rather than an AnimationDrawable; the failed
            // cast is swallowed, and the static image is set in every case.
            try{
                AnimationDrawable animationDrawable = (AnimationDrawable) arrowImage.getDrawable();
                animationDrawable.stop();
            }catch (Exception e){

            }
            arrowImage.setImageResource(R.drawable.loading1);
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated without a parent, so the header gets its size here: full width and headerHeight
        // tall.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.refresh_header, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.height = headerHeight;
        titleText = (TextView) view.findViewById(R.id.pull_to_refresh_text);
        arrowImage = (ImageView) view.findViewById(R.id.pull_to_refresh_image);
        arrowImage.getLayoutParams().width = imageWidth;
        arrowImage.getLayoutParams().height = imageHeight;
        arrowImage.setImageResource(R.drawable.loading1);
        arrowImage.setScaleType(ImageView.ScaleType.FIT_XY);
        matrix = new Matrix();
        arrowImage.setImageMatrix(matrix);
        addView(view, layoutParams);
    }
}
