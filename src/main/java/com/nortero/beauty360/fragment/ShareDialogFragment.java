/*
 * Shows a share sheet anchored to the bottom of the screen, with a grid of six platforms and an
 * optional invite entry. onCreateDialog sets up the window, onCreateView inflates the content and
 * wires the clicks, and onActivityCreated fills the grid from three parallel arrays. Picking a
 * platform dismisses the sheet and then does one of two things. It shares through
 * AppHelper.shareContent, using the caller's arguments for the first three entries and fixed mall
 * content for the rest, or it asks the user to install the missing client.
 */
package com.nortero.beauty360.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.nortero.beauty360.InviteWebPageActivity;
import com.nortero.beauty360.R;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.value.ShareItem;

import app.util.AppHelper;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import com.nortero.beauty360.adapter.ShareAdapter;

/**
 * 分享的dialog Fragment
 *
 */
public class ShareDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener,View.OnClickListener{
	private GridView gridView;
	private ShareAdapter shareAdapter;
	/**
	 * Built in onActivityCreated; onItemClick indexes into it by grid position, so its order must
	 * match the adapter's.
	 */
	List<ShareItem> shareItems;

	private void initViews(View view) {
		// The arguments bundle must be set. The invite row is hidden unless "isShowInvite" is
		// true.
		boolean isShowInvite = getArguments().getBoolean("isShowInvite",false);
		view.findViewById(R.id.invite_layout).setVisibility(isShowInvite?View.VISIBLE:View.GONE);
		view.findViewById(R.id.li).setBackgroundColor(getResources().getColor(R.color.white));

		gridView=(GridView)view.findViewById(R.id.sharegrid);
		gridView.setOnItemClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		view.findViewById(R.id.my_invite).setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The three arrays are read by the same index, so they must keep the same length and
		// order. Positions 0-2 are the WeChat targets, which the share logic feeds with
		// caller-supplied content.
		String[] shareNames = {Wechat.NAME,WechatMoments.NAME,WechatFavorite.NAME,QQ.NAME,QZone.NAME,SinaWeibo.NAME};
		int[] shareIcons = {R.drawable.ssdk_oks_logo_wechat, R.drawable.ssdk_oks_logo_wechatmoments,R.drawable.ssdk_oks_logo_wechatfavorite,R.drawable.ssdk_oks_logo_qq,R.drawable.ssdk_oks_logo_qzone,R.drawable.ssdk_oks_logo_sinaweibo};
		int[] shareTitles = {R.string.wechat,R.string.wechatmoments,R.string.wechatfavorite,R.string.qq,R.string.qzone,R.string.sinaweibo};
		shareItems = new ArrayList<>();

		for(int i= 0;i<shareNames.length;i++){
			shareItems.add(new ShareItem(shareNames[i], shareIcons[i], getString(shareTitles[i])));
		}
		shareAdapter = new ShareAdapter(getActivity(), shareItems);
		gridView.setAdapter(shareAdapter);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.cancel:
				dismissAllowingStateLoss();
				break;
			case R.id.my_invite:
				dismissAllowingStateLoss();
				// The invite page address is built from the current user id and opened with
				// sharing enabled.
				String url = "http://m.mall.example/0609/invite/my/" + MyApplication.getCurrentUserId();
				Bundle bundle = new Bundle();
				Intent inviteIntent = new Intent(getActivity(), InviteWebPageActivity.class);
				bundle.putBoolean("can_share", true);
				bundle.putString("titleBar", "推荐有奖");
				bundle.putString("url", url);
				inviteIntent.putExtras(bundle);
				startActivity(inviteIntent);
				break;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.CustomDatePickerDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.sharebord);
		dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim1;// 设置对话框动画
		dialog.getWindow().setContentView(R.layout.share_dialogfragment);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		// Bottom gravity with full width makes the dialog sit as a sheet along the bottom edge of
		// the screen.
		wlp.gravity = Gravity.BOTTOM;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(wlp);
		return dialog;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view=inflater.inflate(R.layout.share_dialogfragment, container,false);
		initViews(view);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		dismissAllowingStateLoss();
		ShareItem item = shareItems.get(position);
		// Weibo is shared without a client check. The other platforms go ahead only when ShareSDK
		// reports their app as valid.
		if(SinaWeibo.NAME.equals(item.display) || ShareSDK.getPlatform(item.display).isClientValid()){

			String imagUrl, title,content,webLink;
			// Entries 0-2 are the WeChat targets; QQ, QZone and Weibo at positions 3-5 take this
			// branch.
			if(position>2){//默认分享商城内容
				imagUrl = "http://www.storefront.example/app/consumable/image/1504854606538.png";
				title = "悦颜商城--美容院品质采购";
				content = "我耗材都在悦颜上买，东西多也很快，价格也很便宜，推荐你也用用看！";
				webLink = "http://www.mall.example";
			}else {
				// The caller's "imageUrl", "title", "content" and "url" arguments supply the
				// content shared to the WeChat entries.
				imagUrl = getArguments().getString("imageUrl");
				title = getArguments().getString("title");
				content = getArguments().getString("content");
				webLink = getArguments().getString("url");
			}
			AppHelper.shareContent(getActivity(), imagUrl,
					title, content, webLink, item.display);
		}else{
			// Only WeChat, QQ and QZone can reach here, because Weibo always passes the check
			// above. The WeChat family gets the WeChat prompt and the rest get the QQ prompt.
			if(Wechat.NAME.equals(item.display) || WechatMoments.NAME.equals(item.display) || WechatFavorite.NAME.equals(item.display)){
				ToastUtil.show(getContext(), "请安装微信客户端");
			}else{
				ToastUtil.show(getContext(), "请安装腾讯QQ客户端");
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
