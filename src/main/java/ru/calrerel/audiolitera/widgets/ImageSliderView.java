/*
 * Slider page that loads its image from the page URL with Glide as a bitmap and shows it in the
 * target view, optionally fading it in. The page view from the parent's getView and the load
 * listener set by the slider are kept in fields, so later callers can reach the view and the Glide
 * callbacks can report to the listener. An image id can be stored alongside, and the corner radius
 * feeds the request's signature.
 */
package ru.calrerel.audiolitera.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.utils.CoverSignature;

public class ImageSliderView extends DefaultSliderView {
    /**
     * Passed to CoverSignature on each load; Glide includes a request's signature in its cache
     * key, so the same URL with another radius is cached separately.
     */
    private Integer cornerRadius = 0;
    private Long imageId;
    // The page view last inflated by getView, and the load listener the slider adapter set.
    private View sliderView;
    private ImageLoadListener loadListener;

    public ImageSliderView(Context context, Long imageId) {
        super(context);
        this.imageId = imageId;
    }

    public void setCornerRadius(int imageCornerRadius) {
        this.cornerRadius = imageCornerRadius;
    }

    @Override
    public View getView() {
        sliderView = super.getView();
        return sliderView;
    }

    /**
     * Returns null until getView has been called at least once.
     */
    public View getSliderView() {
        return sliderView;
    }

    @Override
    public void setOnImageLoadListener(ImageLoadListener loadListener) {
        super.setOnImageLoadListener(loadListener);
        this.loadListener = loadListener;
    }

    @Override
    public void bindEventAndShow(View v, ImageView targetImageView) {
        // The slider's own bind path loads without the fade-in.
        loadImage(v, targetImageView, false);
    }

    public void loadImage(final View v, final ImageView targetImageView, final boolean needAnimate) {
        final ImageSliderView current = this;
        // The click listener is set before the null check below, so a page with no image view
        // still reports clicks.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View target) {
                if (mOnSliderClickListener != null) {
                    mOnSliderClickListener.onSliderClick(current);
                }
            }
        });
        // Without a target view, nothing is loaded, and loadListener is not notified that loading
        // has started.
        if (targetImageView == null) {
            return;
        }
        if (loadListener != null) {
            loadListener.onStart(this);
        }

        // asBitmap makes the listener receive a Bitmap, ARGB_8888 decodes with a full 8-bit alpha
        // channel, and the getEmpty drawable is shown while the request runs.
        Glide.with(mContext)
                .load(getUrl())
                .asBitmap()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .signature(new CoverSignature(cornerRadius))
                .placeholder(getEmpty())
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        // On failure the loading bar is hidden, but loadListener gets no onEnd
                        // call; returning false leaves the failure to Glide's default handling.
                        if (v.findViewById(R.id.loading_bar) != null) {
                            v.findViewById(R.id.loading_bar).setVisibility(View.INVISIBLE);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (loadListener != null) {
                            loadListener.onEnd(true, current);
                        }
                        if (v.findViewById(R.id.loading_bar) != null) {
                            v.findViewById(R.id.loading_bar).setVisibility(View.INVISIBLE);
                        }

                        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                        animation.setInterpolator(new AccelerateInterpolator());
                        animation.setDuration(1000);
                        // The fade runs from fully transparent to opaque over 1000 ms, and only
                        // for callers of loadImage that pass true.
                        if (needAnimate) {
                            targetImageView.startAnimation(animation);
                        }

                        // Returning false lets Glide put the bitmap into targetImageView itself.
                        return false;
                    }
                })
                .into(targetImageView);
    }

    public void setImageId(Long imageId) {
        this.imageId = imageId;
    }

    public Long getImageId() {
        return imageId;
    }
}
