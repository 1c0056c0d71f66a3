// 替身：me.relex 的可缩放图片控件 me.relex.photodraweeview.PhotoDraweeView（不在可用的仓库里）。
// 就是 Fresco 的 SimpleDraweeView，没有双指缩放和拖动，所以 update() 只是重画。
package me.relex.photodraweeview;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

public class PhotoDraweeView extends SimpleDraweeView {

    public PhotoDraweeView(Context context) {
        super(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 图片加载完后告知它的原始宽高
     */
    public void update(int imageInfoWidth, int imageInfoHeight) {
        // Both sizes are ignored here, unlike the real view, which passes them to its zoom
        // handling.
        invalidate();
    }
}
