/*
 * Shows category tiles in a three-column grid and sends a tap to a screen picked by the tile's
 * class id and by the "isLogin" flag in the app's shared preferences. setData replaces the
 * adapter's list, and each tile shows a name and an image. When the user is logged in, a tap
 * starts the matching activity directly. Otherwise a Bundle with an integer "type" and that
 * branch's arguments goes to the LoginListener, so the target can be opened after login.
 * setOnLogin should be called before a logged-out user can tap a tile, because that path calls the
 * listener directly.
 */
package com.nortero.beauty360.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.nortero.beauty360.MaterialListWithTypeActivity;
import com.nortero.beauty360.R;
import com.nortero.beauty360.UserTestListWithTypeActivity;
import com.nortero.beauty360.WebPageActivity;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.value.CategoryParent;

import java.util.List;

public class HomeTypeView extends RecyclerView {
    /**
     * Notified only after the "888" page is opened for a logged-in user; the login path never
     * calls it.
     */
    public interface RecordInquiryListener{
        public void onOpenRecordInquiry();
    }

    /**
     * Built once in the constructor; setData only swaps its list and never replaces the adapter.
     */
    private final BaseQuickAdapter<CategoryParent, BaseViewHolder> adapter;
    private Context context = null;
    private LoginListener onLoginListener = null;
    private RecordInquiryListener recordInquiryListener = null;
    public HomeTypeView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        setLayoutManager(new GridLayoutManager(context, 3));
        adapter = new BaseQuickAdapter<CategoryParent, BaseViewHolder>(R.layout.home_type_item) {
            @Override
            public void convert(@NonNull BaseViewHolder baseViewHolder, CategoryParent type) {
                // Called for every bound tile; the image comes from a URI string on the category.
                baseViewHolder.setText(R.id.name, type.getClassName());
                ((FrescoImageView)baseViewHolder.getView(R.id.img)).setImageURI(type.getClassImage());
            }
        };
        setAdapter(adapter);
        adapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int position) {
                final CategoryParent data = adapter.getItem(position);
                // The constant sits on the left of equals, so a null class id falls through to the
                // generic branch instead of throwing.
                if ("887".equals(data.getClassId())){
                    // The flag defaults to false, so a missing preference key counts as logged
                    // out.
                    if (MyApplication.getmSharedPreference().getBoolean("isLogin", false)) {
                        Intent mIntent = new Intent(context, UserTestListWithTypeActivity.class);
                        mIntent.putExtra("isOldTest",false);
                        context.startActivity(mIntent);
                    }else{//如果用户还没有登录,跳转登录界面
                        Bundle extras = new Bundle();
                        // The integer "type" tells the three login requests apart (17 here, 15 and
                        // 3 below); what it selects is decided by the LoginListener
                        // implementation.
                        extras.putInt("type", 17);
                        extras.putBoolean("isOldTest",false);
                        onLoginListener.showLoginDialog(extras);
                    }
                }else if ("888".equals(data.getClassId())){
                    // The url and title are set before the login check so that both the direct
                    // path and the login bundle carry the same values.
                    String url = "https://www.nmpa.gov.cn/datasearch/home-index.html?itemId=ff8080818046502f0180f934f6873f78#category=hzp";
                    String titleBar = "备案查询";
                    if(MyApplication.getmSharedPreference().getBoolean("isLogin", false)) {//判断用户是否已经登录
                        Intent mIntent = new Intent(context,WebPageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("titleBar",titleBar);
                        bundle.putString("url",url);
                        mIntent.putExtras(bundle);
                        context.startActivity(mIntent);
                        // Optional: it is invoked only if set, and only after the activity has
                        // been started.
                        if (recordInquiryListener != null){
                            recordInquiryListener.onOpenRecordInquiry();
                        }
                    }else{//如果用户还没有登录,跳转登录界面
                        Bundle extras = new Bundle();
                        extras.putString("titleBar", titleBar);
                        extras.putString("url",url);
                        extras.putInt("type", 15);
                        onLoginListener.showLoginDialog(extras);
                    }
                } else{
                    if (MyApplication.getmSharedPreference().getBoolean("isLogin", false)) {
                        Intent intent = new Intent(context, MaterialListWithTypeActivity.class);
                        intent.putExtra("class_id", data.getClassId());
                        // The string "v3" goes under "type" here, but under "type_v3" in the login
                        // bundle, because that bundle already uses "type" for the integer 3.
                        intent.putExtra("type", "v3");
                        context.startActivity(intent);
                    }else{
                        Bundle extras = new Bundle();
                        extras.putInt("type", 3);
                        extras.putString("class_id", data.getClassId());
                        extras.putString("type_v3", "v3");
                        onLoginListener.showLoginDialog(extras);
                    }
                }
            }
        });
    }

    public void setOnLogin(LoginListener onLogin){
        this.onLoginListener = onLogin;
    }

    public void setOnOpenRecordInquiry(RecordInquiryListener onOpenRecordInquiry){
        this.recordInquiryListener = onOpenRecordInquiry;
    }

    public void setData(List<CategoryParent> categories){
        // Replaces the whole list the grid shows.
        adapter.setNewInstance(categories);
    }
}
