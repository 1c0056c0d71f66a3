/*
 * Collects a beauty-salon identity application: applicant name, shop name, phone, address, service
 * hotline, identity type and a business-licence photo. Tapping the picture checks camera and
 * image-read permissions, which differ by Android version, and asks for them through a dialog if
 * needed. pickPhoto then opens a single-image selector and stores the chosen file in photoFile.
 * Submitting shows the shared loadingDialog, and uploadLicence posts the photo with
 * AsyncHttpClient. On code "0" it passes the returned file_name to submit, which validates the
 * text fields and posts a JSON record through the Volley queue. On success it saves a review-state
 * string in shared preferences and finishes.
 */
package com.nortero.beauty360;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.luck.picture.lib.entity.LocalMedia;
import com.nortero.beauty360.application.MyApplication;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nortero.beauty360.view.FrescoImageView;

import com.android.volley.toolbox.JsonObjectRequest;

import app.util.AppHelper;
import app.util.BitmapUtils;
import app.util.DisplayUtils;
import app.util.Logger;
import app.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.PermissionChecker;

import com.luck.picture.lib.interfaces.OnResultCallbackListener;

/**
 * 功能描述：美护端美容院身份认证
 */
public class BossMessageActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The checked button id decides the identity sent: cb_boss maps to 1 and any other id,
	 * including none, maps to 2.
	 */
	public RadioGroup identityGroup = null;
	/**
	 * Banner image whose size is set in initView from the screen width.
	 */
	public ImageView topImageView = null;
	/** 申请人编辑框 **/
	public EditText nameEdit;
	/** 店名编辑框 **/
	public EditText shopNameEdit;
	/** 联系电话编辑框 **/
	public EditText phoneEdit;
	/** 地址编辑框 **/
	public EditText addressEdit;
	/** 服务热线编辑框 **/
	public EditText contactEdit;
	public Button submitButton;
	/** 身份类型 **/
	public int identityType = 1;

	/**
	 * Derived in initView; only used to size topImageView.
	 */
	public int imageHeight = 0;
	public int imageWidth = 0;
	public FrescoImageView addPicView;
	/**
	 * Only set by the REQUEST_PIC_HUAWEI result branch.
	 */
	public String filePath;
	public Bitmap bitmap;
	/**
	 * The image uploadLicence sends; it must be non-null and exist on disk, or the upload is
	 * refused with a toast.
	 */
	public File photoFile;
	/**
	 * Volley queue used only by submit for the JSON record.
	 */
	public RequestQueue requestQueue;
	/**
	 * Used only by uploadLicence for the multipart file post.
	 */
	public AsyncHttpClient httpClient;

	/**
	 * Serves as both the activity request code and the permission request code.
	 */
	private static final int REQUEST_PIC = 1001;

	private static final int REQUEST_PIC_HUAWEI = 1002;

	@Override
	public int getTitleResId() {
		return R.string.boss_message;
	}

	/**
	 * In the REQUEST_PIC branch, photoFile is decoded, rewritten in place as JPEG at quality 70,
	 * then shown. Any exception, including a null photoFile, is swallowed and leaves the view
	 * unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_PIC:
			try {
				bitmap = BitmapUtils.loadBitmap(photoFile.getAbsolutePath());
				if (bitmap != null) {
					// The stream overwrites the file that was just decoded, so the later upload
					// sends the recompressed copy; try-with-resources closes it even if compress
					// fails.
					try (FileOutputStream fos = new FileOutputStream(photoFile)) {
						if (bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos)) {
							fos.flush();
						}
					}

					addPicView.setImageBitmap(bitmap);

				}
			} catch (Exception e) {
			}
			break;
		case REQUEST_PIC_HUAWEI:
			// Returns with no change when the intent, its extras or the "files" list is missing or
			// empty; otherwise only the first path is used.
			if (data == null) {
				return;
			}
			Bundle extras = data.getExtras();
			if (extras == null) {
				return;
			}
			ArrayList<String> picList = extras.getStringArrayList("files");
			if (picList == null || picList.size() <= 0) {
				return;
			}
			filePath = picList.get(0);

			bitmap = BitmapUtils.loadBitmap(filePath);
			if (bitmap != null) {
				addPicView.setImageBitmap(bitmap);
			}
			// photoFile is set even when decoding failed, so the upload still targets this path.
			photoFile = new File(filePath);
			break;
		default:
			break;
		}
	}

	/** 将布局文件设置给Activity **/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boss_message_activity);
		// Both network clients are created before initView wires the click listener, so they exist
		// before any submit.
		requestQueue = VolleyHelper.getRequestQueue(this);
		httpClient = new AsyncHttpClient();
		initView();
	}

	/** 用户点击图片上传营业执照 **/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_pic:
			AppHelper.hideKeyboard(this, v);
			// Below M, runtime permissions are not requested and the picker opens directly; from
			// TIRAMISU onward READ_MEDIA_IMAGES takes the place of READ_EXTERNAL_STORAGE.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					if (PermissionChecker.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)) {
						pickPhoto();
					} else {
						// Only the positive button triggers the system request; cancel just closes
						// the dialog.
						new MaterialDialog.Builder(this).content("上传营业执照图片需要拍照和本地相册选择照片功能，需要申请系统相机权限和本地存储权限")
								.negativeText(R.string.cancel).positiveText(R.string.confirm)
								.onPositive((dialog, which) -> requestMediaPermissions(dialog, which)).show();
					}
				} else {
					if (PermissionChecker.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)) {
						pickPhoto();
					} else {
						new MaterialDialog.Builder(this).content("上传营业执照图片需要拍照和本地相册选择照片功能，需要申请系统相机权限和本地存储权限")
								.negativeText(R.string.cancel).positiveText(R.string.confirm)
								.onPositive((dialog, which) -> requestLegacyPermissions(dialog, which)).show();
					}
				}
			} else {
				pickPhoto();
			}
			break;
		case R.id.btn_submit:
			// The dialog is shown before the upload; uploadLicence dismisses it itself when no
			// photo is chosen.
			loadingDialog.show();
			uploadLicence();
			break;
		}
	}

	/**
	 * The dialog arguments are unused and only match the onPositive callback shape.
	 */
	private void requestLegacyPermissions(MaterialDialog dialog, DialogAction which) {
		requestPermissions(new String[] { Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE }, REQUEST_PIC);
	}

	private void requestMediaPermissions(MaterialDialog dialog, DialogAction which) {
		requestPermissions(new String[] { Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES }, REQUEST_PIC);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Any request code lands here; when isAllZero reports true the picker opens, otherwise
		// both dialog choices end the activity.
		boolean allGranted = AppHelper.isAllZero(grantResults);
		if (allGranted) {
			pickPhoto();
		} else {
			new MaterialDialog.Builder(this).content(R.string.permission_camera_request)
					.negativeText(R.string.cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							finish();
						}
					}).positiveText(R.string.to_setting).onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							// A "package:" URI for this app opens its details page in system
							// settings.
							Uri uri = Uri.parse("package:" + getPackageName());
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
							startActivity(intent);
							finish();
						}
					}).show();
		}
	}

	/** 初始化控件 **/
	public final void initView() {
		identityGroup = (RadioGroup) findViewById(R.id.radios);
		topImageView = (ImageView) findViewById(R.id.top_img);
		nameEdit = (EditText) findViewById(R.id.et_name);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		shopNameEdit = (EditText) findViewById(R.id.et_dianming);
		addressEdit = (EditText) findViewById(R.id.et_address);
		contactEdit = (EditText) findViewById(R.id.et_call);

		submitButton = (Button) findViewById(R.id.btn_submit);
		addPicView = (FrescoImageView) findViewById(R.id.add_pic);

		addPicView.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		imageWidth = DisplayUtils.getScreenWidth(BossMessageActivity.this);
		// Keeps a 1080:271 aspect ratio with integer division, e.g. width 720 gives 720*271/1080 =
		// 195120/1080 = 180.
		imageHeight = imageWidth * 271 / 1080;
		topImageView.getLayoutParams().height = imageHeight;
		topImageView.getLayoutParams().width = imageWidth;
	}

	/** 上传营业执照 **/
	public final void uploadLicence() {

		boolean canRequest = true;
		// Validates the photo before any network call; the text fields are only checked later in
		// submit.
		if (photoFile == null || !photoFile.exists()) {
			canRequest = false;
			loadingDialog.dismiss();
			ToastUtil.show(BossMessageActivity.this, "请选择营业执照图片");
		}

		if (canRequest) {
			JSONObject json = new JSONObject();

			RequestParams params = new RequestParams();
			// The "json" part is an empty object, so it is sent as "{}".
			params.put("json", json.toString());

			try {
				params.put("image", photoFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			String url = "https://www.service-host.example/api/ws/v2/uploadBusinessLicence";
			// Callbacks come back after the post; onSuccess dismisses the dialog before parsing,
			// so submit shows it again.
			httpClient.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}

					if (responseBody == null) {
						return;
					}

					String temp = new String(responseBody);
					Logger.e("MODIFY_USER_INFO_JSON", temp);
					JSONObject jsonObject;

					try {
						jsonObject = new JSONObject(temp);
						// The code is compared as the string "0" here; on success data.file_name
						// becomes the licence name in the record.
						if (jsonObject.optString("code").equals("0")) {
							submit(jsonObject.optJSONObject("data").optString("file_name"));
						} else {
							ToastUtil.show(BossMessageActivity.this, jsonObject.optString("msg"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// Any transport or HTTP failure shows one generic toast and hides the dialog.
					ToastUtil.show(BossMessageActivity.this, "上传失败，请稍后再试");

					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * 提交申请
	 * 
	 * @param businessLicence
	 *            营业执照名称
	 */
	public final void submit(String businessLicence) {

		// Fields are read when the upload response arrives, so edits made during the upload are
		// included.
		String name = nameEdit.getText().toString();
		String phone = phoneEdit.getText().toString();
		String shopName = shopNameEdit.getText().toString();
		String address = addressEdit.getText().toString();
		String contact = contactEdit.getText().toString();
		// Runs after the file is already uploaded; a blank field stops only the second request.
		if (validateInput(name, phone, shopName, address)) {

			// isFinishing guards against showing a dialog on an activity that is closing.
			if (!loadingDialog.isShowing() && !isFinishing()) {
				loadingDialog.show();
			}

			// The record is nested under "IdentificationRequestRecord"; the hotline goes to
			// i_telphone and the phone field to i_mobile.
			JSONObject body = new JSONObject();
			JSONObject jsonObject = new JSONObject();

			try {
				// A JSONException leaves a partly filled record, which is still posted.
				jsonObject.put("userId", MyApplication.getCurrentUserId());
				jsonObject.put("i_sname", shopName);
				jsonObject.put("i_telphone", contact);
				jsonObject.put("i_address", address);
				if (identityGroup.getCheckedRadioButtonId() == R.id.cb_boss) {
					jsonObject.put("i_identity", 1);
				} else {
					jsonObject.put("i_identity", 2);
				}
				jsonObject.put("i_uname", name);
				jsonObject.put("i_mobile", phone);
				jsonObject.put("i_businessLicence", businessLicence);

				body.put("IdentificationRequestRecord", jsonObject);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.service-host.example/api/ws/v2/identification", body,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {

							loadingDialog.dismiss();
							// The code is read as an int here, unlike the string comparison in
							// uploadLicence.
							if (response.optInt("code") == 0) {
								ToastUtil.show(context, "提交成功");

								// commit writes synchronously, so the state is stored before
								// finish closes the screen.
								MyApplication.getmSharedPreference().edit().putString("state", "身份审核中").commit();
								finish();
							} else {
								ToastUtil.show(context, "提交失败，请稍后再试");
							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							ToastUtil.show(context, R.string.networkerror);
							loadingDialog.dismiss();
						}
					});

			requestQueue.add(request);
		}
	}

	public final void pickPhoto() {
		// Asks for at most one image; cancelling leaves photoFile and the preview unchanged.
		AppHelper.selectImages(this, 1, new OnResultCallbackListener<LocalMedia>() {

			@Override
			public void onCancel() {

			}

			@Override
			public void onResult(ArrayList<LocalMedia> result) {
				// The first result's available path becomes photoFile and the preview in one
				// expression.
				addPicView.setImageURI(Uri.fromFile(setPhotoFile(new File(result.get(0).getAvailablePath()))));
			}

		});
	}

	/**
	 * Returns the stored file so the caller can assign and use it at once.
	 */
	private File setPhotoFile(File file) {
		this.photoFile = file;
		return this.photoFile;
	}

	// =======================================封装验证用户输入信息代码=====================================================================

	/**
	 * 验证输入
	 */
	public final boolean validateInput(String name, String phone, String shopName,
			String address) {
		// Checks run in order and stop at the first blank field after trimming, so "  " counts as
		// empty; the hotline is never checked.
		if ("".equals(name.trim())) {
			ToastUtil.show(context, "申请人不能为空");
			return false;
		}
		if ("".equals(phone.trim())) {
			ToastUtil.show(context, "联系电话不能为空");
			return false;
		}
		if ("".equals(shopName.trim())) {
			ToastUtil.show(context, "店名不能为空");
			return false;
		}
		if ("".equals(address.trim())) {
			ToastUtil.show(context, "地址不能为空");
			return false;
		}

		return true;
	}
}
