/*
 * Shows a form for rating and reviewing a consumable from an order, with up to three attached
 * photos and a rotating list of recent notices. The item's order number, id, image and name arrive
 * as intent extras, and initView wires the views and starts loading notices. Picking photos first
 * checks camera and image-read permissions for the running Android version. Submitting uploads
 * each chosen photo on its own, collects the returned file names in uploadedImages, and posts the
 * review once every upload has answered. A timer swaps one notice every five seconds and is
 * cancelled in onDestroy.
 */
package com.nortero.beauty360;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.JsonObjectRequest;

import com.nortero.beauty360.net.volley.VolleyHelper;

import app.util.AppHelper;
import app.util.Logger;
import app.util.ToastUtil;

import app.util.PermissionChecker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.entity.LocalMedia;
import com.nortero.beauty360.application.MyApplication;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nortero.beauty360.value.Notice;
import com.nortero.beauty360.view.FrescoImageView;

import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishHaocaiEvaActivity extends BaseActivity implements View.OnClickListener{

    public FrescoImageView iconView;
    public TextView nameView, ratingView, hintView;
    public EditText contentEdit;
    public RatingBar ratingBar;
    public Button submitButton;
    /**
     * score only mirrors the rating bar for display; submitEvaluation reads ratingBar.getRating()
     * directly, so score stays null until the user moves the bar.
     */
    public String imageUrl, productName, consumableId, orderNo, score;
    public AsyncHttpClient httpClient = new AsyncHttpClient();
    /**
     * Server file names returned by uploadImage, in the order the uploads succeed; compared with
     * the adapter's size to know when all uploads are done.
     */
    public ArrayList<String> uploadedImages = new ArrayList<>();
    public RequestQueue requestQueue;
    public BaseQuickAdapter<Notice, BaseViewHolder> noticeAdapter;
    /**
     * Full notice list from the server; the adapter shows at most noticeLimit of them at a time.
     */
    public List<Notice> notices;
    /**
     * Position in notices of the next entry the rotation timer appends; wraps to 0 past the end.
     */
    public int noticeIndex;
    public RecyclerView noticeRecyclerView,imageRecyclerView;
    public BaseQuickAdapter<String, BaseViewHolder> imageAdapter;
    public View addPhotoLayout,addPhotoLayout1,photoLayout;
    public Timer noticeTimer;
    /**
     * Number of notices visible at once; rotation starts only when the server returns more than
     * this.
     */
    public int noticeLimit = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_haocai_eva);
        requestQueue = VolleyHelper.getRequestQueue(this);
        // Extras read here feed submitEvaluation ("no", "c_id") and the header ("image", "name");
        // a missing extra leaves the field null.
        orderNo = getIntent().getStringExtra("no");
        consumableId = getIntent().getStringExtra("c_id");
        imageUrl = getIntent().getStringExtra("image");
        productName = getIntent().getStringExtra("name");
        initView();
    }

    /**
     * Wires every view before loadNotices runs, because the notice callback writes into
     * noticeAdapter and would fail if it were not yet set.
     */
    public final void initView() {
        submitButton = (Button) findViewById(R.id.btn_submit);
        noticeRecyclerView = findViewById(R.id.rvNotice);
        addPhotoLayout = findViewById(R.id.llAdd);
        addPhotoLayout1 = findViewById(R.id.llAdd1);
        photoLayout = findViewById(R.id.llPhoto);

        submitButton.setOnClickListener(this);

        addPhotoLayout.setOnClickListener(this);
        addPhotoLayout1.setOnClickListener(this);
        imageRecyclerView = findViewById(R.id.rvImages);
        imageRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adds a 5dp right gap after each thumbnail so the images in the row do not touch.
                outRect.right = getResources().getDimensionPixelSize( R.dimen.dp_5);
            }
        });
        // Items are local file paths from the picker; they are shown from disk here and only
        // turned into server names during upload.
        imageRecyclerView.setAdapter(imageAdapter = new BaseQuickAdapter<String,BaseViewHolder>(R.layout.gv_addcase_image) {
            @Override
            public void convert(@NonNull BaseViewHolder helper, String item) {
                FrescoImageView imageView = helper.getView(R.id.ivImage);
                imageView.setImageURI(Uri.fromFile(new File(item)));
                helper.getView(R.id.ivDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//删除图片
                        // After a removal there are fewer than three images, so the add button
                        // always comes back; only when none are left does the whole photo row hide
                        // and the large empty-state add button return.
                        imageAdapter.remove(item);
                        addPhotoLayout.setVisibility(View.VISIBLE);
                        if (imageAdapter.getData().isEmpty()){
                            photoLayout.setVisibility(View.GONE);
                            addPhotoLayout1.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
        noticeRecyclerView.setAdapter(noticeAdapter = new BaseQuickAdapter<Notice, BaseViewHolder>(R.layout.item_notice) {
            @Override
            public void convert(@NonNull BaseViewHolder helper, Notice item) {
                // The user name and the text are joined with no separator.
                helper.setText(R.id.tvContent,item.user+item.content)
                        .setText(R.id.tvDate,item.time);
            }
        });

        iconView = (FrescoImageView) findViewById(R.id.iv_haocaieva_icon);
        nameView = (TextView) findViewById(R.id.tv_haocaieva_name);
        ratingView = (TextView) findViewById(R.id.tv_haocaieva_rating);
        contentEdit = (EditText) findViewById(R.id.et_haocaieva_content);
        hintView = findViewById(R.id.tvHint);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Acts as a custom placeholder: shown only while the field is empty.
                hintView.setVisibility(contentEdit.length() > 0?View.GONE:View.VISIBLE);
            }
        });
        ratingBar = (RatingBar) findViewById(R.id.rb_score);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                score = String.valueOf(rating);
                ratingView.setText(score);
            }
        });
        nameView.setText(productName);
        iconView.setImageURI(imageUrl);
        loadNotices();
    }

    //拍照+文件管理
    private void requestCameraAndImagesPermission(final MaterialDialog dialog, final DialogAction which) {
        // Android 13 and later split media access, so image reading is asked for with
        // READ_MEDIA_IMAGES instead of the storage permission.
        String[] perms = {
                Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES
        };
        // Both request helpers use code 1001; the result is handled in onRequestPermissionsResult,
        // which does not look at the code.
        requestPermissions(perms, 1001);
    }
    //拍照+存储空间
    private void requestCameraAndStoragePermission(final MaterialDialog dialog, final DialogAction which) {
        String[] perms = {
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        requestPermissions(perms, 1001);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // PERMISSION_GRANTED is 0, so an all-zero result means every requested permission was
        // granted and the picker can open.
        if (AppHelper.isAllZero(grantResults)) {
            pickImages();
        } else {
            new MaterialDialog.Builder(this)
                    .content(R.string.permission_camera_request)
                    .negativeText(R.string.cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Declining leaves the screen entirely rather than staying on a form
                            // that cannot add photos.
                            finish();
                        }
                    })
                    .positiveText(R.string.to_setting)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Opens this app's system details page so the user can grant the
                            // permission by hand; the form is closed meanwhile.
                            Uri packageURI = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                            finish();
                        }
                    })
                    .show();
        }
    }

    public final void pickImages() {
        // Asks only for the slots left: with one image already added, the picker allows at most 3
        // - 1 = 2 more.
        AppHelper.selectImages(this, 3 - imageAdapter.getItemCount(), new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                for (LocalMedia media : result) {
                    imageAdapter.addData(media.getAvailablePath());
                }

                // At three images the small add button hides; the large empty-state button and the
                // photo row switch on whether any image exists, so exactly one of them shows.
                addPhotoLayout.setVisibility(imageAdapter.getData().size() == 3  ? View.GONE : View.VISIBLE);
                addPhotoLayout1.setVisibility(imageAdapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
                photoLayout.setVisibility(imageAdapter.getData().isEmpty() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public final void loadNotices() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, "https://order.storefront.example/evaluation/notices.php", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.optInt("code") == 0) {
                    // Only code 0 is handled; the notices array is taken from data.notices and
                    // turned back into a string for Gson to map onto Notice objects.
                    String noticeString = response.optJSONObject("data").optJSONArray("notices").toString();
                    notices = MyApplication.gson.fromJson(noticeString,new TypeToken<ArrayList<Notice>>(){}.getType());
                    // With, say, 12 notices the adapter gets a copy of the first 10, so later
                    // removeAt and addData calls change that copy and not notices itself; with 10
                    // or fewer the list itself is shown and no rotation starts.
                    noticeAdapter.setNewInstance(notices.size()>noticeLimit?new ArrayList<>(notices.subList(0,noticeLimit)):notices);
                    if (notices.size()>noticeLimit){
                        // Rotation continues from the first notice not yet shown, index 10 in the
                        // example above.
                        noticeIndex = noticeLimit;
                        startNoticeRotation();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        requestQueue.add(request);
    }

    public void startNoticeRotation(){
        // Cancels any earlier timer first so two timers never rotate the same list.
        stopNoticeRotation();
        noticeTimer = new Timer();
        noticeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on a background thread, so the adapter is changed on the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the oldest row and appends the next one, keeping the visible count
                        // at noticeLimit. With 12 notices the appended indexes go 10, 11, then
                        // wrap to 0, 1, and so on.
                        noticeAdapter.removeAt(0);
                        noticeAdapter.addData(notices.get(noticeIndex++));
                        if (noticeIndex>notices.size()-1){
                            noticeIndex = 0;
                        }
                    }
                });
            }
        }, 5000, 5000);
    }

    /**
     * The cancelled timer is not set to null; a new one is created on every start.
     */
    public void stopNoticeRotation(){
        if (noticeTimer!=null){
            noticeTimer.cancel();
        }
    }

    /**
     * Sends the review as a ConsumableEvaluateRequestRecord object; it is called either straight
     * from the submit button or by the last image upload to succeed.
     */
    public final void submitEvaluation(final String content) {
        loadingDialog.show();
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();

        try {
            json.put("userId", MyApplication.getCurrentUserId());
            json.put("c_id", consumableId);
            json.put("star", String.valueOf(ratingBar.getRating()));
            json.put("content", content);
            json.put("no", orderNo);
            // The "type" extra is read here at send time rather than in onCreate.
            json.put("type",getIntent().getStringExtra("type"));
            // The server expects three image fields; empty strings fill the slots with no upload.
            // Two uploaded names, for example, give image1 and image2 set and image3 "". The
            // picker's limit of three keeps the size within these cases.
            switch (uploadedImages.size()) {
                case 0:
                    json.put("image1", "");
                    json.put("image2", "");
                    json.put("image3", "");
                    break;
                case 1:
                    json.put("image1", uploadedImages.get(0));
                    json.put("image2", "");
                    json.put("image3", "");
                    break;
                case 2:
                    json.put("image1", uploadedImages.get(0));
                    json.put("image2", uploadedImages.get(1));
                    json.put("image3", "");
                    break;
                case 3:
                    json.put("image1", uploadedImages.get(0));
                    json.put("image2", uploadedImages.get(1));
                    json.put("image3", uploadedImages.get(2));
                    break;
            }
            // A JSONException here is only printed, and the request is still sent with whatever
            // was built.
            data.put("ConsumableEvaluateRequestRecord", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.storefront.example/app/ws/v2/consumableEvaluatev2", data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loadingDialog.dismiss();
                Logger.e("PUBLISH_HAOCAI_EVA",response.toString());
                if (response.optInt("code") == 0) {
                    ToastUtil.show(context, "发表成功");
                    // RESULT_OK lets the calling screen know a review was posted.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // On a non-zero code the server's msg is shown and the form stays open for
                    // another try.
                    ToastUtil.show(PublishHaocaiEvaActivity.this, response.optString("msg"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                ToastUtil.show(context, R.string.networkerror);
            }
        });

        requestQueue.add(request);
    }

    @Override
    public int getTitleResId() {
        return R.string.publish_eva;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Only exactly empty text is blocked; the field gets focus so the user can type at
                // once.
                if ("".equals(contentEdit.getText().toString())) {
                    ToastUtil.show(context, "请输入评价内容");
                    contentEdit.requestFocus();
                    return;
                }
                loadingDialog.show();
                // 若果有图片就先上传图片
                if (imageAdapter.getData().size() > 0) {
                    // Emptied before each submit so names from an earlier, partly failed attempt
                    // do not count toward the completion check in uploadImage.
                    uploadedImages.clear();
                    for (int index = 0; index < imageAdapter.getData().size(); index++) {
                        // All uploads start together and finish in any order; the one that brings
                        // uploadedImages up to the adapter's size triggers submitEvaluation.
                        uploadImage(imageAdapter.getData().get(index));
                    }
                } else {
                    submitEvaluation(contentEdit.getText().toString());
                }
                break;
            case R.id.llAdd:
            case R.id.llAdd1:
                InputMethodManager imm = (InputMethodManager) getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the dialog or picker opens so it does not cover
                // them.
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
                        0);
                AppHelper.hideKeyboard(this, contentEdit);

                // Runtime permissions exist only from Android 6 on; older versions go straight to
                // the picker.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){//13及以上版本 拍照+文件
                        if (!PermissionChecker.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)) {
                            new MaterialDialog.Builder(this)
                                    .content("上传商品评价图片需要拍照和本地相册选择照片功能，需要申请系统相机权限和本地存储权限")
                                    .negativeText(R.string.cancel)
                                    .positiveText(R.string.confirm)
                                    .onPositive((dialog, which) -> requestCameraAndImagesPermission(dialog, which))
                                    .show();
                        } else {
                            pickImages();
                        }
                    }else{//13以下版本 拍照+存储空间
                        if (!PermissionChecker.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            new MaterialDialog.Builder(this)
                                    .content("上传商品评价图片需要拍照和本地相册选择照片功能，需要申请系统相机权限和本地存储权限")
                                    .negativeText(R.string.cancel)
                                    .positiveText(R.string.confirm)
                                    .onPositive((dialog, which) -> requestCameraAndStoragePermission(dialog, which))
                                    .show();
                        } else {
                            pickImages();
                        }
                    }
                } else {
                    pickImages();
                }
                break;
        }
    }

    // 上传图片
    public final void uploadImage(String image) {
        File imagefile;
        try {
            imagefile = new File(image);
            new StringBuilder().append("---->").append(imagefile.exists());
            RequestParams param = new RequestParams();
            // An empty JSON object is sent alongside the image under the "json" key.
            param.put("json", new JSONObject());
            param.put("image", new File(image));
            httpClient.post("https://api.storefront.example/app/ws/v2/consumableImage", param,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            Logger.e("addcase.onFailure", "上传图片失败！！！！！！！！");
                            // Any failed upload closes the loading dialog and shows a network
                            // error; other uploads may still be running and cannot bring the count
                            // up to the total.
                            loadingDialog.dismiss();
                            ToastUtil.show(context, R.string.networkerror);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {

                                Log.e("lanlan", "--->" + responseBody);
                                String resp = new String(responseBody, "UTF-8");
                                JSONObject json = new JSONObject(resp);
                                // The server's name for the stored file is read from
                                // data.file_name; a response that fails to parse is only printed
                                // and adds no name.
                                String file_name = json.optJSONObject("data").optString("file_name");

                                uploadedImages.add(file_name);

                                // Only the last upload to succeed finds the counts equal, so the
                                // review is posted once. With three images, the third success
                                // makes both sizes 3.
                                if (imageAdapter.getData().size() == uploadedImages.size()) {
                                    submitEvaluation(contentEdit.getText().toString());
                                }
                                Logger.d("kpt", "response=" + new String(responseBody, "UTF-8"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Logger.e("PublishHaocaiEvaActivity.onSuccess", "上传图片成功~~~~~~~~~");
                        }
                    });
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        // Stopping the timer here prevents more notice updates from being posted to a destroyed
        // activity.
        stopNoticeRotation();
        super.onDestroy();
    }
}
