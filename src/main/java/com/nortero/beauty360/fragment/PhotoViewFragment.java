/*
 * Shows one image in a zoomable Fresco drawee view. The image's URI string is passed in the
 * arguments under "DATA", and newInstance builds that argument bundle. initView builds a
 * controller for the URI and reuses the view's previous controller. Once the final image is set,
 * it passes the image's width and height to the view so zooming works from the image's real size.
 */
package com.nortero.beauty360.fragment;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.nortero.beauty360.R;
import com.nortero.beauty360.base.BaseFragment;

import me.relex.photodraweeview.PhotoDraweeView;

import com.nortero.beauty360.base.ContentView;

@ContentView(contentViewId = R.layout.fragment_photo_view)
public class PhotoViewFragment extends BaseFragment {

    @Override
    public void initView() {
        final PhotoDraweeView photoView = (PhotoDraweeView) findView(R.id.ivImage);

        // Without arguments no controller is built, and the view stays empty.
        if (getArguments() != null) {
            PipelineDraweeControllerBuilder controller =
                    Fresco.newDraweeControllerBuilder();
            Uri uri = Uri.parse(getArguments().getString("DATA"));
            controller.setUri(uri);
            // Handing Fresco the old controller lets it reuse that controller instead of building
            // a new one each time.
            controller.setOldController(photoView.getController());
            controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    // Fresco can report a final image without info; returning skips the resize in
                    // that case.
                    if (imageInfo == null) {
                        return;
                    }
                    photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                }
            });

            photoView.setController(controller.build());
        }
    }

    public static PhotoViewFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("DATA", url);
        PhotoViewFragment fragment = new PhotoViewFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
