/*
 * Dialog fragment that asks for consent before login. The factory methods store the two button
 * labels in its arguments, and onCreateView puts them back on the buttons. Either button dismisses
 * the dialog first, then calls the matching callback method if one is set.
 */
package com.nortero.beauty360.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.nortero.beauty360.R;

/**
 * 登录前同意用户协议和隐私政策的弹窗
 */
public class AgreeLoginDialogFragment extends DialogFragment {

    public interface AgreeCallback {
        void onAgree();

        void onCancel();
    }

    /**
     * Kept only in this field, not in the arguments, so a fragment the system recreates has no
     * callback and its buttons then only dismiss.
     */
    public AgreeCallback callback;

    public static AgreeLoginDialogFragment newInstance() {
        // Uses the Chinese labels for agree and disagree.
        return newInstance("同意", "不同意");
    }

    public static AgreeLoginDialogFragment newInstance(String sure, String cancel) {
        Bundle bundle = new Bundle();
        bundle.putString("sure", sure);
        bundle.putString("cancel", cancel);
        AgreeLoginDialogFragment dialog = new AgreeLoginDialogFragment();
        // The labels go in the arguments Bundle because a fragment the framework recreates keeps
        // its arguments.
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Returns this so the call can be chained, e.g. newInstance().setCallback(cb).
     */
    public AgreeLoginDialogFragment setCallback(AgreeCallback callback) {
        this.callback = callback;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_agree_login, container, false);
        TextView sureButton = (TextView) view.findViewById(R.id.btn_sure);
        TextView cancelButton = (TextView) view.findViewById(R.id.btn_cancel);
        // Requires creation through newInstance; otherwise getArguments() is null here.
        sureButton.setText(getArguments().getString("sure"));
        cancelButton.setText(getArguments().getString("cancel"));
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the callback runs. Allowing state loss keeps a click after
                // onSaveInstanceState from throwing.
                dismissAllowingStateLoss();
                if (callback != null) {
                    callback.onAgree();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        return view;
    }
}
