/*
 * Shows a mentor's detail screen: profile, star level, evaluations, follow state and the cart
 * badge. onCreate binds the view fields in initView before loadMentorInfo, because bindMentorViews
 * writes to those fields. onResume refreshes the cart count. All requests go through networkQueue
 * as Volley JSON requests; a code of 0 updates views, and other codes show a toast. mentorsInfo is
 * shared state: it stays null until the mentor request succeeds, and the add-to-cart, evaluation,
 * follow and contact-mentor clicks return early while it is null. RESULT_OK from the cart screen
 * (1001) reloads the cart count, and from the evaluation list (1002) it reloads the mentor.
 */
package com.nortero.beauty360;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.RequestQueue;

import com.google.gson.Gson;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.fragment.MentorTabFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nortero.beauty360.value.MentorsInfo;
import com.nortero.beauty360.view.FrescoImageView;
import com.nortero.beauty360.view.HaoCaiAddCartDialog;

import app.util.AppHelper;
import app.util.DisplayUtils;
import app.util.Logger;
import app.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import com.nortero.beauty360.adapter.EvaListAdapter;

public class MentorDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set in onCreate before any request method can run.
	 */
	public RequestQueue networkQueue;

	public TextView titleView=null, mentorNameView=null;

	public FrescoImageView iconView=null;

	public TextView levelTextView=null, descriptionView=null, introView=null;
	public TextView professionalView=null, communicateView=null, punctualView=null;
	public LinearLayout levelLayout=null;
	/**
	 * Assigned only by a successful loadMentorInfo response.
	 */
	public MentorsInfo mentorsInfo=null;
	public TextView collectView=null;

	public ListView evaListView=null;
	public TextView evaCountView=null;
	public TextView cartNumView=null;
	public TextView goodEvaView=null;

	/**
	 * 加载购物车数量
	 */
	public final void loadCartCount() {
		// An empty JSON body is passed; the user id travels in the URL path instead.
		JSONObject params = new JSONObject();
		JsonObjectRequest cartCountRequest = new JsonObjectRequest(Request.Method.GET,
				"https://api.example/ws/v2/myshopcount/"+ MyApplication.getCurrentUserId(), params,
				new Response.Listener<JSONObject> (){
					@Override
					public void onResponse(JSONObject response) {
						Logger.d("CART_COUNT", response.toString());
						if (response.optInt("code") == 0) {
							JSONObject data = response.optJSONObject("data");
							// optInt yields 0 for a missing count, which hides the badge; for
							// example, a count of 3 shows "3".
							int count = data.optInt("count");
							if (count > 0) {
								cartNumView.setText(count + "");
								cartNumView.setVisibility(View.VISIBLE);
							}else {
								cartNumView.setVisibility(View.GONE);
							}
						}else {
							// On a non-zero code the badge is left as it was and the server's msg
							// is shown.
							ToastUtil.show(context, response.optString("msg"));
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError e) {
						ToastUtil.show(context, R.string.networkerror);
						// A network error hides the badge.
						cartNumView.setVisibility(View.GONE);
					}
				});
		networkQueue.add(cartCountRequest);
	}
	
	public final void loadMentorInfo() {
		// The dialog is dismissed on both the success and the error path.
		loadingDialog.show();
		JSONObject params = new JSONObject();
		JSONObject tmpParams = new JSONObject();
		try {
			params.put("userId", MyApplication.getCurrentUserId());
			// The extra defaults to 0 when absent and is sent as a string, for example 57 becomes
			// "57".
			params.put("mentorsId", getIntent().getIntExtra("mentorsId", 0) + "");
			params.put("start", 0);
			params.put("end", 1);
			// The server expects the fields wrapped under "MentorsRequestRecord".
			tmpParams.put("MentorsRequestRecord", params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest getMentorInfoRequest = new JsonObjectRequest(Request.Method.POST,
				"https://api.example/ws/v2/getMentorsInfo", tmpParams,
				new Response.Listener<JSONObject> (){
					@Override
					public void onResponse(JSONObject response) {
						if (response.optInt("code") == 0) {
							JSONObject data = response.optJSONObject("data");
							// Each success replaces mentorsInfo and rebinds, so a reload after the
							// evaluation screen refreshes every view.
							mentorsInfo = new Gson().fromJson(data.toString(), MentorsInfo.class);
							bindMentorViews();
						}else {
							ToastUtil.show(context, response.optString("msg"));
						}
						loadingDialog.dismiss();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError e) {
						ToastUtil.show(context, R.string.networkerror);
						loadingDialog.dismiss();
					}
				});
		networkQueue.add(getMentorInfoRequest);
	}
	
	public final void bindMentorViews() {
		if(mentorsInfo == null) return;
		MentorTabFragment fragment = new MentorTabFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("mentorsInfo", mentorsInfo);
		fragment.setArguments(bundle);
		// Each bind replaces the fragment in cases_content. commitAllowingStateLoss lets the
		// commit go ahead even if the response arrives after the activity state was saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.cases_content, fragment).commitAllowingStateLoss();
		evaCountView.setText("(" + mentorsInfo.geteCount() + ")");
		// The all-evaluations click is wired only once data is bound, so it is inert before
		// loading.
		findViewById(R.id.ll_eva_all).setOnClickListener(this);
		// The divider is shown only when there is at least one evaluation to list.
		if (mentorsInfo.getElist()!=null && mentorsInfo.getElist().size()>0)
		{
			evaListView.setAdapter(new EvaListAdapter(this,mentorsInfo.getElist()));
			findViewById(R.id.eva_divide).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.eva_divide).setVisibility(View.GONE);
		}
		titleView.setText(mentorsInfo.getName());
		goodEvaView.setText("好评率："+mentorsInfo.getAvg());
		mentorNameView.setText(mentorsInfo.getName());
		if (mentorsInfo.getMentorsFileList() != null && mentorsInfo.getMentorsFileList().size()>0) {
			// Only the first file's URL is used as the icon.
			iconView.setImageURI(mentorsInfo.getMentorsFileList().get(0).fileUrl);
		}
		descriptionView.setText(mentorsInfo.getIntroduce());
		introView.setText(mentorsInfo.getIntruduction());

		professionalView.setText(mentorsInfo.getProfessional());
		communicateView.setText(mentorsInfo.getCommunicate());
		punctualView.setText(mentorsInfo.getPunctual());

		// Clearing first keeps a rebind from stacking extra stars.
		levelLayout.removeAllViews();
		LinearLayout.LayoutParams levelParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The level must be an integer string for parseInt; for example "4" draws 4 stars. The
		// first star has no left margin and the rest have 3dp. Each star gets its own copy of
		// levelParams, so changing the shared margin does not alter stars already added.
		for (int i = 0; i < Integer.parseInt(mentorsInfo.getLevel()); i++) {
			ImageView starImageView = new ImageView(this);
			starImageView.setImageResource(R.drawable.red_star_select);
			if (i == 0) {
				levelParams.leftMargin = 0;
			} else {
				levelParams.leftMargin = DisplayUtils.dpToPx(3.0F);
			}
			levelLayout.addView(starImageView, new LinearLayout.LayoutParams(levelParams));
		}
		// Thresholds on the float value: "5" gives level_5, "4" gives level_4, "2" gives level_2,
		// and "1" or below gives level_1.
		if (Float.parseFloat(mentorsInfo.getLevel()) > 4) {
			levelTextView.setText(R.string.mentors_level_5);
		}else if (Float.parseFloat(mentorsInfo.getLevel()) > 3) {
			levelTextView.setText(R.string.mentors_level_4);
		}else if (Float.parseFloat(mentorsInfo.getLevel()) > 2) {
			levelTextView.setText(R.string.mentors_level_3);
		}else if (Float.parseFloat(mentorsInfo.getLevel()) > 1) {
			levelTextView.setText(R.string.mentors_level_2);
		}else {
			levelTextView.setText(R.string.mentors_level_1);
		}
		// An iscollect of 0 shows the not-followed icon and text; any other value shows followed.
		if (mentorsInfo.getIscollect() == 0) {
			collectView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_btn_collect), null, null, null);
			collectView.setText(R.string.attention);
		} else {
			collectView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_attention_p), null, null, null);
			collectView.setText(R.string.attentioned);
		}
	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK triggers a reload; 1001 is used by the cart screen and 1002 by the
		// evaluation list.
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			loadCartCount();
		}else if (requestCode == 1002 && resultCode == RESULT_OK) {
			loadMentorInfo();
		}
	}

	/**
	 * Must run after setContentView, since every lookup reads the inflated layout.
	 */
	public final void initView() {
		findViewById(R.id.btn_2cart_layout).setOnClickListener(this);
		findViewById(R.id.ll_add2cart).setOnClickListener(this);
		mentorNameView=(TextView) findViewById(R.id.mentors_name);
		cartNumView = (TextView)findViewById(R.id.tv_cart_num);
		iconView=(FrescoImageView) findViewById(R.id.mentors_icon);
		descriptionView=(TextView) findViewById(R.id.mentors_description);
		levelLayout=(LinearLayout) findViewById(R.id.level_layout);
		levelTextView = (TextView) findViewById(R.id.mentors_professional);
		introView = (TextView) findViewById(R.id.mentor_intro);
		professionalView=(TextView) findViewById(R.id.professional);
		communicateView=(TextView) findViewById(R.id.communicate);
		punctualView=(TextView) findViewById(R.id.punctual);
		titleView=(TextView) findViewById(R.id.title);
		evaListView=(ListView) findViewById(R.id.lv_evas);
		evaCountView=(TextView) findViewById(R.id.eva_count);
		collectView = (TextView) findViewById(R.id.iscollect);
		goodEvaView=(TextView) findViewById(R.id.good_eva);

		findViewById(R.id.contact_mentor).setOnClickListener(this);
		findViewById(R.id.attention_mentor).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_2cart_layout:
			// The cart count is also reloaded in onResume when this screen comes back.
			Intent cartIntent=new Intent(this, Main_CartActivity.class);
			cartIntent.putExtra("isFromHaoCai", true);
			startActivityForResult(cartIntent,1001);
			break;
		case R.id.ll_add2cart:
			// The tracking event fires before the null check, so the click is counted even when no
			// data is loaded.
			trackEvent("click","detail_shoplist_click","导师加入购物车");
			if(mentorsInfo == null) return;
			// The dialog is anchored to bottom_layout and uses the shared queue. After a
			// successful add it logs a success event with the mentor name and refreshes the badge.
			new HaoCaiAddCartDialog(this).showMentor( findViewById(R.id.bottom_layout),
					mentorsInfo, networkQueue,  new HaoCaiAddCartDialog.OnAddedListener() {
						@Override
						public void onAdded() {
							trackEvent("click","detail_{导师}_{"+ mentorsInfo.getName()+"}_shoplist_success","导师加入购物车成功");
							loadCartCount();
						}});
			break;
		case R.id.ll_eva_all:
			if(mentorsInfo == null) return;
			Intent intent = new Intent(this,MentorEvaListActivity.class);
			// The id is sent as a string with type "1"; the image is an empty string when the
			// mentor has no files.
			intent.putExtra("c_id", mentorsInfo.getId() + "");
			intent.putExtra("type","1");
			if (mentorsInfo.getMentorsFileList()==null||mentorsInfo.getMentorsFileList().size()<=0) {
				intent.putExtra("image", "");
			}else {
				intent.putExtra("image", mentorsInfo.getMentorsFileList().get(0).fileUrl);
			}
			intent.putExtra("name", mentorsInfo.getName());
			startActivityForResult(intent, 1002);
			break;
		case R.id.attention_mentor:
			if(mentorsInfo == null) return;
			collectMentor();
			break;
		case R.id.btn_right:
			// The header button works without loaded data, unlike contact_mentor below.
			AppHelper.showContactServiceDialog(this, "导师咨询");
			break;
		case R.id.contact_mentor:
			if(mentorsInfo == null) return;
			AppHelper.showContactServiceDialog(this, "导师咨询");
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mentor_detail_activity);

		networkQueue = VolleyHelper.getRequestQueue(this);

		// Views must be bound before the mentor request whose response fills them.
		initView();
		loadMentorInfo();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs after onCreate, so the badge loads on first display and on every
		// return.
		loadCartCount();
	}

	/**
	 * 关注导师
	 */
	public final void collectMentor() {
		// The button is disabled so repeated taps send no second request while one is pending. It
		// is re-enabled on both the response and the error path.
		findViewById(R.id.attention_mentor).setEnabled(false);
		loadingDialog.show();
		JSONObject params = new JSONObject();
		JSONObject tmpParams = new JSONObject();
		try {
			params.put("userId", MyApplication.getCurrentUserId());
			// type 1 is sent with the mentor id as cId.
			params.put("cId", mentorsInfo.getId() + "");
			params.put("type",1);
			tmpParams.put("CollectConsumableRequestRecord", params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest collectConsumableRequest = new JsonObjectRequest(Request.Method.POST,
				"https://api.example/ws/v2/collectConsumablev2", tmpParams,
				new Response.Listener<JSONObject> (){
					@Override
					public void onResponse(JSONObject response) {
						if (response.optInt("code") == 0) {
							// RESULT_OK tells the calling screen that the follow state may have
							// changed.
							setResult(RESULT_OK);
							JSONObject data = response.optJSONObject("data");
							String iscollect = data.optString("iscollect");
							// The server returns the new state; "1" means followed, and any other
							// value means not followed.
							if ("1".equals(iscollect)) {
								ToastUtil.show(context, R.string.attentioned_toast);
								collectView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_attention_p), null, null, null);
								collectView.setText(R.string.attentioned);
							}else {
								ToastUtil.show(context, R.string.attention_toast);
								collectView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_btn_collect), null, null, null);
								collectView.setText(R.string.attention);
							}
							
						}else {
							// A non-zero code shows the generic network-error text rather than the
							// server's msg.
							ToastUtil.show(context, R.string.networkerror);
						}
						loadingDialog.dismiss();
						findViewById(R.id.attention_mentor).setEnabled(true);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError e) {
						ToastUtil.show(context, R.string.networkerror);
						loadingDialog.dismiss();
						findViewById(R.id.attention_mentor).setEnabled(true);
					}
				});
		networkQueue.add(collectConsumableRequest);
	}

}
