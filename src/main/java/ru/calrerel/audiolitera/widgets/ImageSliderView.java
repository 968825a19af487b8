package ru.calrerel.audiolitera.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.image.CoverSignature;

/**
 * A slider page that loads its image with rounded corners and can fade it in.
 */
public class ImageSliderView extends com.daimajia.slider.library.SliderTypes.a_2 {
    private Integer cornerRadius = 0;
    private Long imageId;

    public ImageSliderView(Context context, Long imageId) {
        super(context);
        this.imageId = imageId;
    }

    public void setCornerRadius(int imageCornerRadius) {
        this.cornerRadius = imageCornerRadius;
    }

    @Override
    public void a(View v, ImageView targetImageView) {
        loadImage(v, targetImageView, false);
    }

    public void loadImage(final View v, final ImageView targetImageView, final boolean needAnimate) {
        final ImageSliderView current = this;
        // The click handler is set even when there is no target image, so the page stays
        // clickable.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View target) {
                if (b != null) {
                    b.a(current);
                }
            }
        });
        // Without a target view, nothing is loaded, and c is not notified that loading has
        // started.
        if (targetImageView == null) {
            return;
        }
        if (c != null) {
            c.c(this);
        }

        g_2.b(a)
                .a(a())
                .h()
                .a(DecodeFormat.PREFER_ARGB_8888)
                .a(new CoverSignature(cornerRadius))
                .a(c())
                .a(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        if (v.findViewById(R.id.loading_bar) != null) {
                            v.findViewById(R.id.loading_bar).setVisibility(View.INVISIBLE);
                        }
                        // Returning false lets Glide run its usual error handling after the
                        // loading bar is hidden.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (c != null) {
                            c.a(false, current);
                        }
                        if (v.findViewById(R.id.loading_bar) != null) {
                            v.findViewById(R.id.loading_bar).setVisibility(View.INVISIBLE);
                        }

                        // The fade lasts 1000 ms, from fully clear to fully opaque. It runs only
                        // when needAnimate is true.
                        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                        animation.setInterpolator(new AccelerateInterpolator());
                        animation.setDuration(1000);
                        if (needAnimate) {
                            targetImageView.startAnimation(animation);
                        }

                        // Returning false lets Glide still put the bitmap into the target view
                        // itself.
                        return false;
                    }
                })
                .a(targetImageView);
    }

    public void setImageId(Long imageId) {
        this.imageId = imageId;
    }

    public Long getImageId() {
        return imageId;
    }
}
