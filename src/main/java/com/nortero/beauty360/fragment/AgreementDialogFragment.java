/*
 * Shows a full-screen dialog that asks the user to accept the user agreement and privacy policy,
 * and that cannot be cancelled. onAttach captures the host activity as the listener if it
 * implements AgreementListener. onCreateView inflates the layout and calls setupViews, which wires
 * the agree and cancel buttons to dismiss the dialog and then notify that listener. setupViews
 * also sets up three tappable regions, each opening WebPageActivity with a title and page address
 * passed as extras. onActivityCreated then makes the window transparent and stretches it to fill
 * the screen.
 */
package com.nortero.beauty360.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.nortero.beauty360.R;
import com.nortero.beauty360.WebPageActivity;

/**
 * 用户协议和隐私弹窗
 * */
public class AgreementDialogFragment extends DialogFragment {


  public interface AgreementListener {
    void onAgree();

    void onCancel();
  }

  /**
   * Stays null when the host activity does not implement AgreementListener; the buttons then only
   * dismiss the dialog.
   */
  public AgreementListener listener;

  /**
   * The arguments bundle is empty, and nothing in this class reads it.
   */
  public static AgreementDialogFragment newInstance() {
    Bundle bundle = new Bundle();
    AgreementDialogFragment dialog = new AgreementDialogFragment();
    dialog.setArguments(bundle);
    return dialog;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    if (activity instanceof AgreementListener) {
      listener = (AgreementListener) activity;
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // Together with the next line, this blocks outside taps and the back key, so the two buttons
    // are the only way to close the dialog.
    dialog.setCanceledOnTouchOutside(false);
    dialog.setCancelable(false);
    return dialog;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_fragment_regist_pro, container, false);
    setupViews(view);
    return view;
  }

  public final void setupViews(View parent) {
    // DialogFragment copies its own cancelable flag onto the dialog, so leaving the fragment's
    // default would undo the setting made in onCreateDialog.
    setCancelable(false);
    parent.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Dismissing with state loss allowed avoids an exception if the tap arrives after the
        // activity has saved its state.
        dismissAllowingStateLoss();
        if (listener != null) {
          listener.onAgree();
        }
      }
    });
    parent.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismissAllowingStateLoss();
        if (listener != null) {
          listener.onCancel();
        }
      }
    });
    // This is the only link that sets can_share to false; the two policy links below leave it
    // unset.
    parent.findViewById(R.id.tvUmengPolicy).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle bundle=new Bundle();
        Intent intent=new Intent(getContext(), WebPageActivity.class);
        bundle.putBoolean("can_share",false);
        bundle.putString("titleBar", "《友盟隐私政策》");
        bundle.putString("url", "https://www.umeng.com/page/policy");
        intent.putExtras(bundle);
        startActivity(intent);
      }
    });

    TextView tvProtocol = parent.findViewById(R.id.protocol_info_tv);
    // Without LinkMovementMethod, the ClickableSpan ranges below never receive taps.
    tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());

    String titleTxt = this.getResources().getString(R.string.protocol_guide);
    SpannableString ss = new SpannableString(titleTxt);
    int defaultColor = this.getResources().getColor(R.color.colorPrimary);
    // Offsets 15 to 21 (end exclusive) cover six characters of protocol_guide. If that string
    // changes, these offsets must change too, and setSpan throws IndexOutOfBoundsException if the
    // text is shorter than 21 characters.
    ss.setSpan(new ClickableSpan() {
      @Override
      public void onClick(@NonNull View widget) {
        //处理点击事件，用户协议
        Intent intent = new Intent(getContext(), WebPageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("titleBar", "用户协议");
        bundle.putString("url", "http://t.cosmetics.example/term.html");
        intent.putExtras(bundle);
        startActivity(intent);
      }

      @Override
      public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(ds.linkColor); // 重新修改颜色
        ds.setUnderlineText(false); // 取消下划线
      }
    }, 15, 21, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    // Colours the same six characters with colorPrimary, on top of the link colour set in
    // updateDrawState.
    ss.setSpan(new ForegroundColorSpan(defaultColor), 15, 21,
        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

    // The second range, 22 to 28, starts one character after the first, so index 21 stays plain
    // text.
    ss.setSpan(new ClickableSpan() {
      @Override
      public void onClick(@NonNull View widget) {
        //处理点击事件，隐私告知
        Intent intent = new Intent(getContext(), WebPageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("titleBar", "隐私政策");
        bundle.putString("url", "http://t.cosmetics.example/privacy-policy.html");
        intent.putExtras(bundle);
        startActivity(intent);
      }

      @Override
      public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(ds.linkColor); // 重新修改颜色
        ds.setUnderlineText(false); // 取消下划线
      }
    }, 22, 28, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    ss.setSpan(new ForegroundColorSpan(defaultColor), 22, 28,
        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

    tvProtocol.setText(ss);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    final Dialog dialog = getDialog();
    // The window is fetched before the super call, and the dialog must already exist by this
    // point.
    Window window = dialog.getWindow();
    super.onActivityCreated(savedInstanceState);
    // The transparent background lets the inflated layout draw its own shape, and MATCH_PARENT in
    // both directions makes the window cover the whole screen.
    window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }
}
