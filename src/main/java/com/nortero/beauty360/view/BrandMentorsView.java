/*
 * Compound view that inflates a title, an all button and a vertical list. setData sets the title
 * and its color and hides the whole view for a null or empty list. It then installs a new adapter
 * whose rows show each mentor's avatar, name, introduction, level title and one star per level;
 * tapping a row opens the mentor detail screen. setOnAllClick attaches a listener and makes the
 * all button visible.
 */
package com.nortero.beauty360.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortero.beauty360.MentorDetailActivity;
import com.nortero.beauty360.R;
import com.nortero.beauty360.recyclerview.CommonAdapter;
import com.nortero.beauty360.recyclerview.ViewHolder;
import com.nortero.beauty360.value.MentorsInfo;

import java.util.List;

/**
 * 品牌的代言导师：标题、查看全部和导师列表，点击进入导师详情
 */
public class BrandMentorsView extends LinearLayout {
    /**
     * Titles for levels 1 to 5, indexed by level minus one.
     */
    private static final int[] LEVEL_NAMES = {R.string.mentors_level_1, R.string.mentors_level_2,
            R.string.mentors_level_3, R.string.mentors_level_4, R.string.mentors_level_5};
    public RecyclerView recyclerView;
    public TextView titleView;
    public TextView allButton;

    public BrandMentorsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View rootView = LayoutInflater.from(context).inflate(R.layout.lv_home_brand_product, this, true);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        titleView = rootView.findViewById(R.id.tt);
        allButton = rootView.findViewById(R.id.all);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Nested scrolling is off so the list moves with an enclosing scroll view instead of
        // scrolling on its own.
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * titleColor and textColor are color resource ids, resolved through ContextCompat.
     */
    public void setData(int titleColor, final int textColor, String title, List<MentorsInfo> mentors) {
        titleView.setText(title);
        titleView.setTextColor(ContextCompat.getColor(getContext(), titleColor));
        // The adapter is still set when the view is hidden, so an empty list just shows nothing.
        setVisibility(mentors == null || mentors.isEmpty() ? GONE : VISIBLE);
        recyclerView.setAdapter(new CommonAdapter<MentorsInfo>(getContext(), R.layout.lv_home_beauty_mentors_item, mentors) {
            @Override
            public void convert(ViewHolder holder, final MentorsInfo mentor, int position) {
                ((FrescoImageView) holder.getView(R.id.mentors_icon)).setImageURI(mentor.getFileUrl());
                holder.setText(R.id.mentors_name, mentor.getName());
                ((TextView) holder.getView(R.id.mentors_name)).setTextColor(ContextCompat.getColor(context, textColor));
                holder.setText(R.id.mentors_description, mentor.getIntroduce());
                // 等级几颗星，对应的等级称号
                int level = Integer.parseInt(mentor.getLevel());
                // The index is clamped to 0..4: level 3 gives 2, level 7 gives min(7,5)-1=4, and
                // level 0 gives max(0,-1)=0, the first title.
                holder.setText(R.id.mentors_professional, context.getString(LEVEL_NAMES[Math.max(0, Math.min(level, 5) - 1)]));
                LinearLayout levelLayout = holder.getView(R.id.level_layout);
                // Clears stars left on a recycled row before adding this mentor's; the loop adds
                // none when level is 0 or less.
                levelLayout.removeAllViews();
                for (int i = 0; i < level; i++) {
                    ImageView star = new ImageView(context);
                    star.setImageResource(R.drawable.red_star_select);
                    levelLayout.addView(star);
                }
                holder.getConvertView().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, MentorDetailActivity.class);
                        // The detail screen gets the id under the key mentorsId.
                        intent.putExtra("mentorsId", mentor.getId());
                        context.startActivity(intent);
                    }
                });
            }
        });
    }

    public void setOnAllClick(OnClickListener listener) {
        allButton.setOnClickListener(listener);
        allButton.setVisibility(VISIBLE);
    }
}
