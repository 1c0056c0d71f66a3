/*
 * Dialog fragment class that only declares a listener for a picked tag's position and label.
 */
package com.nortero.beauty360.fragment;

import androidx.fragment.app.DialogFragment;

/**
 * 选择分类标签
 */
public class ChooseTagDialogFragment extends DialogFragment {

    public interface OnTagSelectedListener {
        void onTagSelected(int position, String label);
    }
}
