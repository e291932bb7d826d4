// Replacement for banner (com.youth.banner), which no registry serves: a view that shows a list of images
// one at a time through an ImageLoader, turning to the next every delay while it is attached to a window.
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> images = new ArrayList<>();
    private final List<ImageView> imageViews = new ArrayList<>();
    private ImageLoader imageLoader;
    private int delayTime = 2000;
    private int current;
    private boolean running;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (running && imageViews.size() > 1) {
                // Turning here only swaps which ImageView is visible. In the banner library the
                // pages sit in a ViewPager and can also be swiped by hand, which this stub does
                // not allow.
                show((current + 1) % imageViews.size());
                handler.postDelayed(this, delayTime);
            }
        }
    };

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Banner setImages(List<?> images) {
        this.images.clear();
        if (images != null) {
            for (Object image : images) {
                if (image != null) {
                    this.images.add(image);
                }
            }
        }
        return this;
    }

    public Banner setOnBannerListener(final OnBannerListener listener) {
        setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!imageViews.isEmpty()) {
                    listener.OnBannerClick(current);
                }
            }
        });
        return this;
    }

    /** Loads every image into its own ImageView, shows the first, and starts turning. */
    public Banner start() {
        handler.removeCallbacks(turn);
        removeAllViews();
        imageViews.clear();
        for (Object image : images) {
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (imageLoader != null) {
                imageLoader.displayImage(getContext(), image, view);
            }
            imageViews.add(view);
        }
        show(0);
        running = true;
        if (isAttachedToWindow()) {
            handler.postDelayed(turn, delayTime);
        }
        return this;
    }

    /** Stops turning. */
    public void releaseBanner() {
        running = false;
        handler.removeCallbacks(turn);
    }

    private void show(int position) {
        current = position;
        for (int i = 0; i < imageViews.size(); i++) {
            imageViews.get(i).setVisibility(i == position ? VISIBLE : GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.removeCallbacks(turn);
        if (running) {
            handler.postDelayed(turn, delayTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
