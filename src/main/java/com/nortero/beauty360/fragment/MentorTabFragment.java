/*
 * Shows two tabs for a mentor, case examples and brand info, in one ListView by swapping its
 * adapter when a RadioGroup choice changes. Both adapters are built once from the MentorsInfo
 * passed in the arguments. An underline indicator, 80dp wide and centered in half the screen
 * width, slides between tabs with a 300 ms translate animation. currentTab records the shown tab
 * and is the start point of each slide.
 */
package com.nortero.beauty360.fragment;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.nortero.beauty360.R;
import com.nortero.beauty360.value.MentorsInfo;

import app.util.DisplayUtils;

import com.nortero.beauty360.adapter.BrandAdapter;
import com.nortero.beauty360.adapter.CaseListAdapter;

/**
 * 导师tab选项卡
 */
public class MentorTabFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
    public int currentTab=0;//当前tab索引
    public RadioGroup radioGroup=null;
    public RadioButton detailRadio,videoRadio;
    public View moveLine=null;
    /**
     * Half the screen width in pixels, set in moveIndicatorToStart before any switch uses it.
     */
    public int tabWidth=0;
    /**
     * Left margin that centers the indicator line within one tab.
     */
    public int indicatorOffset=0;//底部指示器偏移值
    public Animation moveAnimation=null;
    public ListView tabList=null;
    public MentorsInfo mentorsInfo=null;

    public CaseListAdapter detailAdapter=null;
    public BrandAdapter videoAdapter=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The argument must be present, since initViews builds both adapters from it.
        mentorsInfo= (MentorsInfo) getArguments().getSerializable("mentorsInfo");
        View view = inflater.inflate(R.layout.fragment_mentor_detail_tab, null);
        initViews(view);
        return view;
    }


    //移动下标到起点
    public final void moveIndicatorToStart(){
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // On a 1080px wide screen each tab is 540px; if the line is 240px, the offset is (540 -
        // 240) / 2 = 150.
        tabWidth=dm.widthPixels/2;//每个tab平分屏幕宽度
        int lineWidth= DisplayUtils.dpToPx(80.0F);//线条宽度
        indicatorOffset=(tabWidth-lineWidth)/2;//计算线条偏移值
        //平移动画
        moveAnimation = new TranslateAnimation(0,indicatorOffset , 0, 0);
        moveAnimation.setFillAfter(true);
        moveAnimation.setDuration(300);
        moveLine.startAnimation(moveAnimation);
    }


    public final void initViews(View view) {
        radioGroup=(RadioGroup) view.findViewById(R.id.radios);
        detailRadio= (RadioButton) view.findViewById(R.id.radio_detail);
        videoRadio= (RadioButton) view.findViewById(R.id.radio_video);
        moveLine=view.findViewById(R.id.move_line);
        tabList= (ListView) view.findViewById(R.id.tab_list);
        radioGroup.setOnCheckedChangeListener(this);
        moveIndicatorToStart();//移动下划线到起点
        // Both adapters are made up front so switching tabs only swaps them, keeping their data.
        detailAdapter=new CaseListAdapter(getActivity(),mentorsInfo.getExampleList());
        videoAdapter=new BrandAdapter(getActivity(),mentorsInfo.getBrandInfoList());
        tabList.setAdapter(detailAdapter);//设置详情adapter
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId){
            case R.id.radio_detail:
                switchTab(0);
                break;
            case R.id.radio_video:
                switchTab(1);
                break;
        }
    }

    /**
     * 切换选项卡
     * @param index 当前选中的索引
     */
    public final void switchTab(int index){
        // Choosing the shown tab again does nothing, so the line is not re-animated.
        if(currentTab==index)return;

        switch (index){
            case 0:
                tabList.setAdapter(detailAdapter);
                break;
            case 1:
                tabList.setAdapter(videoAdapter);
                break;
        }
        // With tabWidth 540 and offset 150, going from tab 0 to tab 1 slides the line from x 150
        // to x 690.
        moveAnimation = new TranslateAnimation(currentTab * tabWidth + indicatorOffset,
                index * tabWidth + indicatorOffset, 0, 0);
        moveAnimation.setFillAfter(true);
        moveAnimation.setDuration(300);
        moveLine.startAnimation(moveAnimation);
        // Updated only after the animation is built, because its start x uses the previous tab.
        currentTab = index;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


}
