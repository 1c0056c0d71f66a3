/*
 * Rotates a small order-notice popup. The constructor inflates the layout, loads the asset files
 * danmu.txt and times.txt into line lists, picks a random start entry and schedules message 0.
 * Each message 0 shows one entry, advances index and posts the next message 0 six seconds later,
 * so a single pending message keeps the loop going. Touches push the next notice back, attaching
 * to a window restarts the loop, and detaching stops it.
 */
package com.nortero.beauty360.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nortero.beauty360.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class DanmuView extends FrameLayout {

    public LinearLayout container;
    public FrescoImageView image;
    public TextView title;

    public List<String> danmus;
    public List<String> times;
    /**
     * Grows by one per notice and is never reset; showDanmu wraps it with a modulo, so it works as
     * an ever-rising cursor into danmus.
     */
    public int index = 0;

    public DanmuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds the
     * view, normally the main thread that is allowed to touch the views.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0){
                showDanmu(index++);
                // Each cycle takes 6000 ms from one show to the next, while a shown notice lasts
                // 600 ms of animation plus 4000 ms visible. That leaves about 1400 ms hidden
                // between notices.
                sendEmptyMessageDelayed(0,6000);
            }

        }
    };

    public DanmuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        danmus = readLines("danmu.txt");
        // Math.random() is in [0, 1), so the start is in [0, size). For example, with 5 lines and
        // a random value of 0.73 the start is (int) 3.65 = 3.
        index = (int) (Math.random() * danmus.size());
        times = readLines("times.txt");
        // The first notice comes 2500 ms after construction. onAttachedToWindow removes this
        // message and posts its own, so only one message 0 is pending at a time.
        handler.sendEmptyMessageDelayed(0,2500);

    }

    public final void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_danmu_container,this,true);
        container = findViewById(R.id.container);
        image = findViewById(R.id.image);
        title = findViewById(R.id.title);
    }


   /**
    * Reads an asset file line by line with the platform default charset and keeps every line,
    * blank ones included. An IOException is printed, and the lines read so far (possibly none) are
    * returned.
    */
   public List<String> readLines(String path){
       List<String> dataSet = new ArrayList<>();
       InputStream is = null;
       BufferedReader br = null;
       try {
           is = getContext().getAssets().open(path);
           br = new BufferedReader(new InputStreamReader(is));
           String line;
           while ((line = br.readLine()) != null) {
               dataSet.add(line);
           }
       } catch (IOException e) {
           e.printStackTrace();
       }finally {
           try {
               br.close();
           }catch (IOException e){
               e.printStackTrace();
           }
       }

       return dataSet;
   }

    /**
     * The position is taken modulo the list size, so an unbounded index maps back into range. For
     * example, with 5 lines, index 7 gives entry 2. The time text is picked at random from times
     * on each call, independent of position.
     */
    public final void showDanmu(int position){
        // each line holds a place and an image name separated by a space
        String[] currentData = danmus.get(position % danmus.size()).split(" ");
        title.setText("最新订单来自"+currentData[0]+"的星悦用户" + times.get((int)(Math.random()*times.size())));
        image.setImageURI("http://www.shop.example/app/consumable/image/" + currentData[1]);


        // true makes all child animations share the set's interpolator, and setDuration on the set
        // applies 600 ms to both children.
        AnimationSet animationSet = new AnimationSet(true);
        // Y goes from 2 times the container's own height down to 0, so the notice slides up into
        // place while the alpha animation fades it from 0 to 1.
        final TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0,
                Animation.RELATIVE_TO_SELF,
                0,
                Animation.RELATIVE_TO_SELF,
                2,
                Animation.RELATIVE_TO_SELF,
                0);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0,1f);
        container.setVisibility(VISIBLE);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(600);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the container 4000 ms after the slide-in ends. INVISIBLE keeps its layout
                // space, so the frame does not resize between notices.
                container.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        container.setVisibility(INVISIBLE);
                    }
                },4000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        container.startAnimation(animationSet);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every DOWN or MOVE cancels the pending notice and schedules one 3000 ms later. A
        // continuous drag keeps pushing it back, and the loop resumes once touches stop. The event
        // is still passed to super, so children receive it as usual.
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0,3000);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 回到窗口时重新开始轮播（只留一条）
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0,2500);
    }

    @Override
    protected void onDetachedFromWindow() {
        // 离开窗口时停止轮播
        handler.removeMessages(0);
        super.onDetachedFromWindow();
    }
}
