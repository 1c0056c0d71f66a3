/*
 * List adapter for mentor examples on video_item. Each row gets a cover sized from the screen
 * width, the first detail image and the title. A tap opens WebPageActivity with the title and URL
 * in a Bundle under the keys titleBar and url.
 */
package com.nortero.beauty360.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nortero.beauty360.R;
import com.nortero.beauty360.WebPageActivity;
import com.nortero.beauty360.value.MentorExample;
import com.nortero.beauty360.view.FrescoImageView;

import app.util.DisplayUtils;

import java.util.List;

/**
 * 案例（课程）列表，点击打开案例网页
 */
public class CaseListAdapter extends CommonAdapter2<MentorExample> {

    public CaseListAdapter(Context context, List<MentorExample> examples) {
        super(context, examples, R.layout.video_item);
    }

    @Override
    public void convert(ViewHolder2 holder, final MentorExample example) {
        FrescoImageView image = holder.getView(R.id.video_img);
        // 封面按 640:360 铺满屏宽
        image.getLayoutParams().width = DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(20);
        // Integer math keeps the 640:360 ratio, e.g. a width of 1000 px gives 1000 * 360 / 640 =
        // 562 px; the width is read back after the line above set it.
        image.getLayoutParams().height = image.getLayoutParams().width * 360 / 640;
        // A null or empty detail list passes a null URI instead of indexing an empty list.
        image.setImageURI(example.exampleDetailList == null || example.exampleDetailList.isEmpty()
                ? null : example.exampleDetailList.get(0).fileUrl);
        holder.setText(R.id.intro_title, example.title);
        holder.getView(R.id.video_item_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on an example without a toUrl returns without starting anything.
                if (TextUtils.isEmpty(example.toUrl)) {
                    return;
                }
                Intent intent = new Intent(context, WebPageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("titleBar", example.title);
                bundle.putString("url", example.toUrl);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }
}
