/*
 * Fresco SimpleDraweeView subclass that adds nothing, exposing only the code and XML-inflation
 * constructors.
 */
package com.nortero.beauty360.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

public class FrescoImageView extends SimpleDraweeView {
    public FrescoImageView(Context context) {
        super(context);
    }

    public FrescoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
