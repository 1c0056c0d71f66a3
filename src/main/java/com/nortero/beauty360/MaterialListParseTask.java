/*
 * Parses a category-list response and builds the pages of the MaterialListWithTypeActivity reached
 * through the listener. When code is 0, Gson turns data.parentList into CategoryParent objects.
 * The first parent whose class id equals activity.classId yields activity.categories: an all-items
 * entry followed by that parent's subcategories. Each category then becomes a TagPageFragment or a
 * VideoListFragment appended to activity.fragments, and activity.initialPage is set from
 * activity.childId. View work is posted with runOnUiThread: PagerSetupRunnable on success,
 * NoDataToastRunnable when nothing matched or parsing threw, and ErrorMessageRunnable when code is
 * non-zero.
 */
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

    /**
     * The listener is only used to reach its activity, whose fields this task reads and fills.
     */
    public final MaterialListResponseListener listener;
    public final JSONObject response;

    public MaterialListParseTask(MaterialListResponseListener listener, JSONObject response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void run() {
        // data may be null here; the null is only dereferenced inside the try below, so a missing
        // "data" ends in the no-data toast.
        final JSONObject data = response.optJSONObject("data");

        Log.e("tag",String.valueOf(data));
        Gson gson = new Gson();
        if (response.optInt("code") == 0) {
            try {

                // A TypeToken is needed because Gson cannot infer the element type of a generic
                // ArrayList. If "parentList" is absent, optJSONArray returns null, toString
                // throws, and the catch shows the no-data toast.
                ArrayList<CategoryParent> categoryList = gson.fromJson(data.optJSONArray("parentList").toString(),
                        new CategoryTypeToken(this).getType());
                // categories is replaced on every run, so entries from an earlier response are not
                // kept in it.
                listener.activity.categories = new ArrayList<CategorySub>();

                for (CategoryParent categoryParent : categoryList) {

                    // Only the first parent with a matching class id is used; the break at the end
                    // of the body stops the search.
                    if (!categoryParent.getClassId().equals(listener.activity.classId)) {
                        continue;
                    }
                    listener.activity.categoryParent = categoryParent;
                    String cateId = null;

                    // an image name like "name-<id>.ext" carries a video category id
                    int start = categoryParent.getClassImage().indexOf("-");
                    // Example: image "cover-42.jpg" gives start 5 and end 8, so cateId is "42".
                    // With no "-", or no "." after it, cateId stays null.
                    if (start != -1) {
                        int end = categoryParent.getClassImage().indexOf(".", start);
                        if (end != -1) {
                            cateId = categoryParent.getClassImage().substring(start + 1, end);
                        }
                    }

                    // The all-items entry keeps the parent's image only when that image carries an
                    // id, so the page loop later turns it into a video page. Otherwise it gets an
                    // empty image and becomes a tag page.
                    if (!TextUtils.isEmpty(cateId)) {
                        listener.activity.categories.add(
                                new CategorySub(categoryParent.getClassImage(), listener.activity.categoryParent.getClassId(), "全部"));
                    } else {
                        listener.activity.categories.add(new CategorySub("",
                                listener.activity.categoryParent.getClassId(), "全部"));
                    }
                    ArrayList<CategorySub> subList = categoryParent.getSubClassList();
                    if (subList != null && subList.size() > 0) {
                        listener.activity.categories.addAll(subList);
                    }
                    break;
                }

                // If no parent matched, the list stays empty and the user sees the no-data toast.
                if (listener.activity.categories != null && listener.activity.categories.size() > 0) {
                    for (int i = 0; i < listener.activity.categories.size(); i++) {
                        CategorySub categorySub = listener.activity.categories.get(i);

                        String cateId = null;
                        int start = categorySub.getClassImage().indexOf("-");
                        if (start != -1) {
                            int end = categorySub.getClassImage().indexOf(".", start);
                            if (end != -1) {
                                cateId = categorySub.getClassImage().substring(start + 1, end);
                            }
                        }
                        // If several categories match childId, the last one wins; with no match,
                        // initialPage is left unchanged.
                        if (listener.activity.childId != null &&
                                listener.activity.childId.equals(categorySub.getClassId())) {
                            listener.activity.initialPage = i;
                        }
                        // The page type follows the image: no id in it gives a tag page keyed by
                        // class_id, and an id gives a video page keyed by cate_id.
                        if (TextUtils.isEmpty(cateId)) {
                            TagPageFragment tagPageFragment = new TagPageFragment();
                            Bundle args = new Bundle();
                            // "type" is only passed for categories with an empty image, such as
                            // the all-items entry of a parent whose image carries no id.
                            if (TextUtils.isEmpty(categorySub.getClassImage())) {
                                args.putString("type", listener.activity.type);
                            }
                            args.putString("class_id", categorySub.getClassId());
                            tagPageFragment.setArguments(args);
                            listener.activity.fragments.add(tagPageFragment);
                        } else {
                            VideoListFragment videoListFragment = new VideoListFragment();
                            Bundle args = new Bundle();
                            args.putString("cate_id", cateId);
                            videoListFragment.setArguments(args);
                            listener.activity.fragments.add(videoListFragment);
                        }
                    }
                    // Fragments are only collected here; attaching them to the pager happens on
                    // the UI thread.
                    listener.activity.runOnUiThread(new PagerSetupRunnable(this));
                } else {
                    listener.activity.runOnUiThread(new NoDataToastRunnable(this));
                }
            } catch (Exception e) {
                Logger.d("Exception:" + e.toString());
                listener.activity.runOnUiThread(new NoDataToastRunnable(this));
            }
        } else {
            // A non-zero code skips parsing entirely.
            listener.activity.runOnUiThread(new ErrorMessageRunnable(this));
        }
    }


}
