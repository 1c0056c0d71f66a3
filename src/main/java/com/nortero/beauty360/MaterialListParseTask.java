package com.nortero.beauty360;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.nortero.beauty360.fragment.TagPageFragment;
import com.nortero.beauty360.value.CategoryParent;
import com.nortero.beauty360.value.CategorySub;

import java.util.ArrayList;

import org.json.JSONObject;

import app.util.Logger;

public class MaterialListParseTask implements Runnable {

    public final MaterialListResponseListener listener;
    public final JSONObject response;

    public MaterialListParseTask(MaterialListResponseListener listener, JSONObject response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void run() {
        final JSONObject data = response.optJSONObject("data");

        Log.e("tag",String.valueOf(data));
        Gson gson = new Gson();
        if (response.optInt("code") == 0) {
            try {

                ArrayList<CategoryParent> categoryList = gson.fromJson(data.optJSONArray("parentList").toString(),
                        new CategoryTypeToken(this).getType());
                MaterialListWithTypeActivity.setCategories(listener.activity, new ArrayList<CategorySub>());

                for (CategoryParent categoryParent : categoryList) {

                    if (!categoryParent.getClassId().equals(MaterialListWithTypeActivity.getClassId(listener.activity))) {
                        continue;
                    }
                    MaterialListWithTypeActivity.setCategoryParent(listener.activity, categoryParent);
                    String cateId = null;

                    // an image name like "name-<id>.ext" carries a video category id
                    int start = categoryParent.getClassImage().indexOf("-");
                    if (start != -1) {
                        int end = categoryParent.getClassImage().indexOf(".", start);
                        if (end != -1) {
                            cateId = categoryParent.getClassImage().substring(start + 1, end);
                        }
                    }

                    if (!TextUtils.isEmpty(cateId)) {
                        MaterialListWithTypeActivity.getCategories(listener.activity).add(
                                new CategorySub(categoryParent.getClassImage(), MaterialListWithTypeActivity.getCategoryParent
                                        (listener.activity).getClassId(), "全部"));
                    } else {
                        MaterialListWithTypeActivity.getCategories(listener.activity).add(new CategorySub("",
                                MaterialListWithTypeActivity.getCategoryParent(listener.activity).getClassId(), "全部"));
                    }
                    ArrayList<CategorySub> subList = categoryParent.getSubClassList();
                    if (subList != null && subList.size() > 0) {
                        MaterialListWithTypeActivity.getCategories(listener.activity).addAll(subList);
                    }
                    break;
                }

                if (MaterialListWithTypeActivity.getCategories(listener.activity) != null && MaterialListWithTypeActivity.getCategories(listener.activity).size() > 0) {
                    for (int i = 0; i < MaterialListWithTypeActivity.getCategories(listener.activity).size(); i++) {
                        CategorySub categorySub = MaterialListWithTypeActivity.getCategories(listener.activity).get(i);

                        String cateId = null;
                        int start = categorySub.getClassImage().indexOf("-");
                        if (start != -1) {
                            int end = categorySub.getClassImage().indexOf(".", start);
                            if (end != -1) {
                                cateId = categorySub.getClassImage().substring(start + 1, end);
                            }
                        }
                        if (MaterialListWithTypeActivity.getChildId(listener.activity) != null &&
                                MaterialListWithTypeActivity.getChildId(listener.activity).equals(categorySub.getClassId())) {
                            MaterialListWithTypeActivity.setInitialPage(listener.activity, i);
                        }
                        if (TextUtils.isEmpty(cateId)) {
                            TagPageFragment tagPageFragment = new TagPageFragment();
                            Bundle args = new Bundle();
                            if (TextUtils.isEmpty(categorySub.getClassImage())) {
                                args.putString("type", MaterialListWithTypeActivity.getType(listener.activity));
                            }
                            args.putString("class_id", categorySub.getClassId());
                            tagPageFragment.setArguments(args);
                            MaterialListWithTypeActivity.getFragments(listener.activity).add(tagPageFragment);
                        } else {
                            VideoListFragment videoListFragment = new VideoListFragment();
                            Bundle args = new Bundle();
                            args.putString("cate_id", cateId);
                            videoListFragment.setArguments(args);
                            MaterialListWithTypeActivity.getFragments(listener.activity).add(videoListFragment);
                        }
                    }
                    listener.activity.runOnUiThread(new PagerSetupRunnable(this));
                } else {
                    listener.activity.runOnUiThread(new NoDataToastRunnable(this));
                }
            } catch (Exception e) {
                Logger.d("Exception:" + e.toString());
                listener.activity.runOnUiThread(new NoDataErrorRunnable(this));
            }
        } else {
            listener.activity.runOnUiThread(new ErrorMessageRunnable(this));
        }
    }


}
