// Stand-in for the banner library's BannerView: a swipeable ViewPager of images, one per item,
// drawn by the ImageLoaderInterface, that advances on its own once started with start().
package com.hsw.bannerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends FrameLayout {

    private static final long INTERVAL_MS = 3000;

    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> items = new ArrayList<>();
    private ImageLoaderInterface imageLoader;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            int count = items.size();
            if (count > 1) {
                int next = (viewPager.getCurrentItem() + 1) % count;
                // Wrapping back to the first page jumps; every other step scrolls.
                viewPager.setCurrentItem(next, next != 0);
                handler.postDelayed(this, INTERVAL_MS);
            }
        }
    };

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The items to show, in order; each one is handed to the image loader as it is. */
    public void setImageUrls(List<?> urls) {
        items.clear();
        items.addAll(urls);
    }

    public void setImageLoader(ImageLoaderInterface imageLoader) {
        this.imageLoader = imageLoader;
    }

    /** Starts the banner: shows the items set so far from the first one and turns the pages. */
    public void start() {
        handler.removeCallbacks(advance);
        viewPager.setAdapter(new BannerAdapter(new ArrayList<>(items)));
        viewPager.setCurrentItem(0, false);
        handler.postDelayed(advance, INTERVAL_MS);
    }

    private class BannerAdapter extends PagerAdapter {

        private final List<Object> pages;

        BannerAdapter(List<Object> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (imageLoader != null) {
                imageLoader.displayImage(container.getContext(), pages.get(position), imageView);
            }
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
