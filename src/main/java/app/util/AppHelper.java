/*
 * Static helpers shared across screens wrap the Unicorn customer-service SDK, Volley visit
 * logging, device and version lookup, keyboard and network checks, custom dialogs, OnekeyShare
 * sharing, and PictureSelector image picking with an optional UCrop square crop. The class holds
 * no state of its own; the only value it persists is the device id, kept through PrefsUtils.
 * handleNotificationJump is the central router: it turns a Bundle's int type into an Activity
 * launch, an EventBus post or the contact-service dialog. That dialog calls openCustomerService
 * only after a network check and the user's confirmation.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import org.greenrobot.eventbus.EventBus;

import com.android.volley.toolbox.JsonObjectRequest;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnreadCountChangeListener;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.nortero.beauty360.BossMessageActivity;
import com.nortero.beauty360.BrandProductDetailActivity;
import com.nortero.beauty360.ConsumableListActivity;
import com.nortero.beauty360.MaterialDetailActivity;
import com.nortero.beauty360.MaterialListWithTypeActivity;
import com.nortero.beauty360.MentorDetailActivity;
import com.nortero.beauty360.MyBuyListActivity;
import com.nortero.beauty360.R;
import com.nortero.beauty360.UserTestListWithTypeActivity;
import com.nortero.beauty360.VideoListActivity;
import com.nortero.beauty360.WebPageActivity;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.event.MainEvent;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropImageEngine;
import com.luck.picture.lib.engine.CropFileEngine;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AppHelper {

    /**
     * The true flag makes Unicorn add the listener; the same SDK call with false removes it.
     */
    public static void registerUnreadListener(UnreadCountChangeListener listener) {
        Unicorn.addUnreadCountChangeListener(listener, true);
    }

    /**
     * Builds the body {"VisitsRequestRecord": {userId, type, itemId}} and posts it asynchronously
     * on the caller's queue, so the method returns before the server answers. Callers get no
     * outcome back: a success body is only logged, and the error listener is empty.
     */
    public static void sendVisitRecord(RequestQueue queue, String type, String itemId) {
        JSONObject visitRecord = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            visitRecord.put("userId", MyApplication.getCurrentUserId());
            visitRecord.put("type", type);
            visitRecord.put("itemId", itemId);
            json.put("VisitsRequestRecord", visitRecord);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Volley runs the request off the main thread and delivers both listeners on the main
        // thread.
        queue.add(new JsonObjectRequest(Request.Method.POST, "https://api.example/ws/v2/addVisits", json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                Logger.d(response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {

            }
        }));
    }

    /**
     * 判断数组元素是否全部为0
     */
    public static boolean isAllZero(int[] values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fresco's clearCaches empties both the memory and the disk caches of the image pipeline.
     */
    public static void clearImageCache() {
        Fresco.getImagePipeline().clearCaches();
    }

    /**
     * 生成UUID
     */
    public static String generateUuid() {
        // A random (version 4) UUID in its 36-character hyphenated form.
        return UUID.randomUUID().toString();
    }

    /**
     * Creates the id lazily. On the first call a null or empty stored value, both caught by
     * TextUtils.isEmpty, leads to a new UUID being saved under "deviceId". Later calls return that
     * saved value, so the id stays the same for as long as PrefsUtils keeps it.
     */
    public static String getDeviceId() {
        String deviceId = PrefsUtils.getString("deviceId");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = generateUuid();
            PrefsUtils.putString("deviceId", deviceId);
        }
        return deviceId;
    }

    /**
     * 获取当前应用的版本名
     */
    public static String getAppVersionName() {
        // Stays "" if the package lookup throws, so callers may receive an empty string rather
        // than null.
        String versionName = "";
        try {
            PackageManager pm = MyApplication.getContext().getPackageManager();
            // Flags 0 ask for only the basic PackageInfo, which already carries versionName.
            PackageInfo pi = pm.getPackageInfo("com.nortero.beauty360", 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Grants read and write access on uri to every package that has an activity able to handle the
     * intent. Whichever app the user then picks can open a content URI it could not otherwise
     * read.
     */
    public static void grantUriPermissionToActivities(Context context, Intent intent, Uri uri) {
        // MATCH_DEFAULT_ONLY keeps only activities declaring CATEGORY_DEFAULT, the ones a plain
        // startActivity or chooser would offer.
        final List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo activity : activities) {
            context.grantUriPermission(activity.activityInfo.packageName,
                    uri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /**
     * Returns false for a null argument or a missing input service. Otherwise it returns the IME's
     * own answer, which is true only when a keyboard was actually hidden.
     */
    public static boolean hideKeyboard(final Context context, final View view) {
        if (context == null || view == null) {
            return false;
        }
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags 0 hide the keyboard whether or not it was opened implicitly.
            return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return false;
    }

    /**
     * A null context or no active network yields false. isAvailable reports that connectivity is
     * possible, which is not the same as a connection being established.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null)
                return ni.isAvailable();
        }
        return false;
    }

    /**
     * The parameter list matches MaterialDialog's positive-button callback so that
     * showContactServiceDialog can forward its arguments directly. A null or empty source becomes
     * "", and that one string fills all three ConsultSource fields.
     */
    public static void openCustomerService(String source, Context context, MaterialDialog dialog, DialogAction which) {
        String sourceStr = TextUtils.isEmpty(source) ? "" : source;
        ConsultSource cs = new ConsultSource(sourceStr, sourceStr, sourceStr);
        YSFUserInfo userinfo = new YSFUserInfo();
        userinfo.userId = MyApplication.getCurrentUserId();
        // User info is set before the service screen opens, so the session starts tied to the
        // current user id.
        Unicorn.setUserInfo(userinfo);
        Unicorn.openServiceActivity(context, "咨询客服", cs);
    }

    /**
     * 根据type跳转到对应页面
     */
    public static void handleNotificationJump(Context context, Bundle extras) {
        if (context == null || extras == null) {
            return;
        }
        // Posted on every call that passes the null check, before the switch, so even unmatched
        // types refresh the cart count.
        EventBus.getDefault().post(new MainEvent("changeCartNum"));
        // getInt returns 0 when "type" is absent, so a bundle without a type opens the material
        // detail page of case 0. Types 2, 5, 6, 7 and anything above 17 match no case and only
        // trigger the cart event.
        int type = extras.getInt("type");
        switch (type) {
            case 0:
                Intent intent = new Intent(context, MaterialDetailActivity.class);
                // Case 0 reads the id from "id", while case 14 reads it from "c_id"; both put it
                // under the same "c_id" extra.
                intent.putExtra("c_id", extras.getString("id"));
                intent.putExtra("ci_logo", extras.getString("ci_logo"));
                intent.putExtra("frompage", extras.getString("frompage"));
                context.startActivity(intent);
                break;
            case 1:
                // Case 1 opens nothing itself and forwards the "radio" string as a MainEvent,
                // which a subscriber has to act on.
                if (extras.getString("radio") != null) {
                    EventBus.getDefault().post(new MainEvent(extras.getString("radio")));
                }
                break;
            case 3:
                Intent intent2 = new Intent(context, MaterialListWithTypeActivity.class);
                intent2.putExtra("class_id", extras.getString("class_id"));
                intent2.putExtra("isClazzVideo", extras.getBoolean("isClazzVideo", false));
                // The list screen always receives the fixed type "v3" here, whatever the incoming
                // bundle holds.
                intent2.putExtra("type", "v3");
                context.startActivity(intent2);
                break;
            case 4:
                context.startActivity(new Intent(context, MyBuyListActivity.class));
                break;
            case 8:
                // Cases 8, 9 and 10 open the same consumable list and differ only in title and in
                // type 0, 1 or 2.
                Intent cintent = new Intent(context, ConsumableListActivity.class);
                cintent.putExtra("title", "优质推荐");
                cintent.putExtra("type", 0);
                context.startActivity(cintent);
                break;
            case 9:
                Intent cintent2 = new Intent(context, ConsumableListActivity.class);
                cintent2.putExtra("title", "本月折扣");
                cintent2.putExtra("type", 1);
                context.startActivity(cintent2);
                break;
            case 10:
                Intent cintent3 = new Intent(context, ConsumableListActivity.class);
                cintent3.putExtra("title", "最新耗材");
                cintent3.putExtra("type", 2);
                context.startActivity(cintent3);
                break;
            case 11:
                Intent mIntent = new Intent(context, MentorDetailActivity.class);
                // A missing "mentorsId" becomes 0 through getInt's default.
                mIntent.putExtra("mentorsId", extras.getInt("mentorsId"));
                context.startActivity(mIntent);
                break;
            case 12:
                //品牌产品
                Intent pIntent = new Intent(context, BrandProductDetailActivity.class);
                pIntent.putExtra("c_id", extras.getString("id"));
                context.startActivity(pIntent);
                break;
            case 13:
                // The call goes through showContactServiceDialog, so nothing appears when the
                // network is down.
                showContactServiceDialog(context, "来自首页的咨询");
                break;
            case 14:
                Intent pIntent1 = new Intent(context, MaterialDetailActivity.class);
                pIntent1.putExtra("c_id", extras.getString("c_id"));
                pIntent1.putExtra("frompage", extras.getString("frompage"));
                context.startActivity(pIntent1);
                break;
            case 15:
                Intent vIntent = new Intent(context, WebPageActivity.class);
                // The whole bundle is copied, including "type", so the web page sees every key the
                // notification carried.
                vIntent.putExtras(extras);
                context.startActivity(vIntent);
                break;
            case 16:
                //视频列表
                Intent vIntent1 = new Intent(context, VideoListActivity.class);
                context.startActivity(vIntent1);
                break;
            case 17:
                //测试列表
                Intent mIntent1 = new Intent(context, UserTestListWithTypeActivity.class);
                // Defaults to false when the notification omits "isOldTest".
                mIntent1.putExtra("isOldTest",extras.getBoolean("isOldTest",false));
                context.startActivity(mIntent1);
                break;

        }
    }

    /**
     * 拨打热线电话对话框；没有拨号权限时打开拨号盘
     */
    public static void showCallDialog(final Context context, final String phone) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // show() must come first: AlertDialog installs its own content while it is being created,
        // which would replace a layout set beforehand.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.call_kefu);
        window.setBackgroundDrawableResource(R.drawable.transparent_background);
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is applied after show() so that the 300dp value overrides the size the window
        // was given on display.
        params.width = DisplayUtils.dpToPx(300);
        window.setAttributes(params);
        TextView tv = (TextView) window.findViewById(R.id.phone_text);
        tv.setText(phone);
        Button okBtn = (Button) window.findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // ACTION_CALL places the call directly and requires CALL_PHONE. ACTION_DIAL only
                // opens the dialer with the number filled in, so no permission is needed when it
                // is missing.
                intent.setAction(PermissionChecker.hasPermissions(context, Manifest.permission.CALL_PHONE) ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + phone));
                context.startActivity(intent);
                dialog.cancel();
            }
        });
        Button cancelBtn = (Button) window.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * 验证提示对话框
     */
    public static void showVerificationDialog(final Context context) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // Uses the same show-then-set-content order as showCallDialog, for the same reason.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.home_dialog);
        window.setBackgroundDrawableResource(R.drawable.transparent_background);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DisplayUtils.dpToPx(300);
        window.setAttributes(params);
        Button okBtn = (Button) window.findViewById(R.id.btn_ok);
        Button knowBtn = (Button) window.findViewById(R.id.btn_know);
        TextView phone = (TextView) window.findViewById(R.id.tv_phone);
        LinearLayout state1 = (LinearLayout) window.findViewById(R.id.ll_state1);
        LinearLayout state0 = (LinearLayout) window.findViewById(R.id.ll_state0);
        // The layout has two states; showing ll_state0 and hiding ll_state1 selects the
        // verification prompt.
        phone.setText("为保护美容院渠道价格，需申请验证才可查看价格及购买！");
        state1.setVisibility(View.GONE);
        state0.setVisibility(View.VISIBLE);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the message screen starts, so it does not stay
                // behind the new activity.
                dialog.cancel();
                Intent intent = new Intent(context, BossMessageActivity.class);
                context.startActivity(intent);
            }
        });
        knowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        Button cancelBtn = (Button) window.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    //**************************************************分享第三方SDK
    public static void shareContent(Context context, String imageUrl, String title, String text, String url, String platform) {
        // A null platform shows the full share panel, while a platform name skips the panel and
        // shares straight to that platform.
        OnekeyShare oks = new OnekeyShare();

        if (platform != null) {
            oks.setPlatform(platform);
        }

        // Authorization goes through the web page instead of the installed client's single
        // sign-on.
        oks.disableSSOWhenAuthorize();

        // Falls back to a fixed image when imageUrl is null or empty, so every share carries a
        // picture.
        String realImgUrl = TextUtils.isEmpty(imageUrl) ? "http://api.example/consumable/image/1504854606538.png" : imageUrl;
        oks.setImageUrl(realImgUrl);
        oks.setTitle(title);
        oks.setTitleUrl(url);
        oks.setText(text);
        // The same url also serves as the title link and the site link below.
        oks.setUrl(url);
        oks.setComment("美业人必备的“找项目神器”");
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl(url);

        oks.show(context);
    }

    /**
     * 普通图片选择
     */
    public static void selectImages(final Activity activity, int maxSelectNum, OnResultCallbackListener<LocalMedia> callback) {
        // Opens an image-only gallery capped at maxSelectNum and hands the chosen LocalMedia list,
        // or a cancel, to callback.
        PictureSelector.create(activity)
                .openGallery(SelectMimeType.ofImage())
                .setMaxSelectNum(maxSelectNum)
                .setImageEngine(PickerEngines.imageEngine())
                .forResult(callback);
    }

    /**
     * 带裁剪的图片选择
     */
    public static void pickImageWithCrop(final Activity activity, int maxSelectNum, OnResultCallbackListener<LocalMedia> callback) {
        // Uses the same picker setup as selectImages, plus a crop engine that PictureSelector
        // calls for the selected images before it reports results.
        PictureSelector.create(activity)
                .openGallery(SelectMimeType.ofImage())
                .setCropEngine(new CropFileEngine() {
                    /**
                     * 宽高 比例为 1:1
                     */
                    @Override
                    public void onStartCrop(Fragment fragment, Uri source, Uri destination, ArrayList<String> dataSource, int requestCode) {
                        // dataSource carries the list of images to crop when several were
                        // selected.
                        final UCrop ucrop = UCrop.of(source, destination, dataSource);
                        // UCrop cannot render images by itself. The first loadImage fills a view,
                        // and the second decodes a bitmap at the requested size and hands it to
                        // callback.
                        ucrop.setImageEngine(new UCropImageEngine() {
                            @Override
                            public void loadImage(Context context, String url, ImageView imageView) {
                                Glide.with(context).load(url).into(imageView);
                            }

                            @Override
                            public void loadImage(Context context, Uri resource, int requestedWidth, int requestedHeight, UCropImageEngine.OnCallbackListener<Bitmap> callback) {
                                Glide.with(context)
                                        .asBitmap()
                                        .override(requestedWidth, requestedHeight)
                                        .load(resource)
                                        .into(new CustomTarget<Bitmap>() {
                                            @Override
                                            public void onLoadFailed(@Nullable Drawable placeholder) {
                                                // A failed load reports null, so UCrop is told the
                                                // image could not be decoded rather than being left
                                                // waiting.
                                                if (callback != null) callback.onCall(null);
                                            }

                                            // Nothing is released here because the target keeps no
                                            // view or bitmap reference.
                                            @Override
                                            public void onLoadCleared(@Nullable Drawable placeholder) {

                                            }

                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                if (callback != null) callback.onCall(resource);
                                            }
                                        });
                            }
                        });
                        // Fixes the crop frame to a 1:1 square.
                        ucrop.withAspectRatio(1.0F, 1.0F);
                        // Started from the fragment so the crop result returns to the picker's
                        // fragment under the request code it passed in.
                        ucrop.start(fragment.requireActivity(), fragment, requestCode);
                    }
                })
                .setMaxSelectNum(maxSelectNum)
                .setImageEngine(PickerEngines.imageEngine())
                .forResult(callback);
    }

    /**
     * Returns silently when offline. Otherwise it shows a notice about the camera, audio and
     * storage permissions, and only the positive button opens the service screen.
     */
    public static final void showContactServiceDialog(Context context, String source) {
        if (!AppHelper.isNetworkAvailable(context)) {
            return;
        }
        new MaterialDialog.Builder(context)
                .content("联系客服需要获取手机拍照、录视频和本地相册选择照片等功能，需要申请系统相机权限、录音权限和本地存储等权限，用于给用户上传售后问题图片或视频")
                .negativeText(R.string.cancel).positiveText(R.string.confirm)
                .onPositive((dialog, which) -> openCustomerService(source, context, dialog, which)).show();
    }
}
