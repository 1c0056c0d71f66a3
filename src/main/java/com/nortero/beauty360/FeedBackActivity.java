/*
 * Sends the text the user typed as feedback when the top-right button is tapped, and closes the
 * screen once the server accepts it. The request carries the current user id along with the text,
 * and a loading dialog covers the wait. Analytics session tracking is paired with the activity's
 * resume and pause.
 */
package com.nortero.beauty360;

import com.android.volley.toolbox.JsonObjectRequest;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.umeng.analytics.MobclickAgent;
import com.nortero.beauty360.application.MyApplication;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {
    public EditText contentEdit;
	public RequestQueue requestQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.feedback_activity);
		requestQueue = VolleyHelper.getRequestQueue(this);
		contentEdit=(EditText) findViewById(R.id.et_content);
		ImageView rightBtn=(ImageView) findViewById(R.id.btn_right);
		rightBtn.setImageResource(R.drawable.ok_btn_bg);
		findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) { 
				//提交
				loadingDialog.show();
				JSONObject object=new JSONObject();
				JSONObject wrapper=new JSONObject();
				try {
					object.put("userId", MyApplication.getCurrentUserId());
					// The text is sent exactly as typed, with no length or emptiness check.
					object.put("content", contentEdit.getText().toString());
					wrapper.put("FeedBackRequestRecord", object);
				} catch (JSONException e) {
					   e.printStackTrace();
				}
				JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.shop.example/app/ws/api/feedback", wrapper,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject result) {
								loadingDialog.dismiss();
								// Only code 0 counts as accepted. On any other code the screen
								// stays open with the text kept, so the user can submit again.
								if(result.optInt("code")==0)
								{     
									ToastUtil.show(context, "感谢您对本应用的意见！");
									finish();
								}else{
									ToastUtil.show(context,"提交失败，请稍后再试");
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								ToastUtil.show(context,R.string.networkerror);
								// Both the success and the error paths dismiss the dialog that the
								// tap opened.
								loadingDialog.dismiss();
							}
						});
				
				requestQueue.add(request);
			
			}
		}); 

	}

	@Override
	public int getTitleResId() {
		return R.string.feedback;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This call is paired with the one in onPause, so the analytics session covers the time
		// this screen is in the foreground.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
