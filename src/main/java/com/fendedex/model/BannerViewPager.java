/*
 * Builds a horizontally paged strip of images, one ImageView per BannerItem, where tapping a page
 * opens that item's link in another app. The constructor sizes the pager from the display and
 * creates every page view up front with a bundled placeholder drawable. It then asks the shared
 * ImageLoader to fetch each item's image without binding the request to a view. The loading
 * listener puts the bitmap on the page's view on the UI thread. The adapter only attaches and
 * detaches these prebuilt views, so the page count is fixed at construction and equals the number
 * of banners.
 */
package com.fendedex.model;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fendedex.sdk.r.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class BannerViewPager extends ViewPager {
    
    private static final Logger logger = LoggerFactory.getLogger(BannerViewPager.class);
    
    public BannerViewPager(final Activity activity, Collection<BannerItem> banners) {
        super(activity);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        setLayoutParams(new WindowManager.LayoutParams());
        // wMin is the shorter screen side, so the sizes derived from it stay the same in portrait
        // and landscape.
        final int wMin = metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
        // ratio is the screen width over the shorter side: 1 in portrait, and about 1.78 for a
        // 1920 × 1080 landscape screen.
        final float ratio = Float.valueOf(metrics.widthPixels) / wMin;
        getLayoutParams().width = LayoutParams.MATCH_PARENT;
        // Height is about 38.6% of the shorter side, rounded up: for wMin 1080, 1080 × 0.4883 ×
        // 0.79 ≈ 416.6, which gives 417 pixels.
        getLayoutParams().height = Double.valueOf(Math.ceil(wMin * 0.4883 * 0.79)).intValue();
        final List<ImageView> list = new ArrayList<ImageView>();
        
        final ImageLoader imageLoader = ImageLoader.getInstance();
        
        for (final BannerItem item : banners) {
            final ImageView iv = new ImageView(activity);
            // The bundled banner drawable stays as a placeholder until the remote image arrives;
            // FIT_START scales the image to fit and aligns it to the top-left of the view.
            iv.setScaleType(ImageView.ScaleType.FIT_START);
            iv.setImageResource(R.drawable.dssdk_banner);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The item comes from the tag set below. A link that no app can open is
                    // only logged.
                    BannerItem item = (BannerItem) v.getTag();
                    intent.setData(Uri.parse(item.linkUrl));
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        logger.warn("Exception", e);
                    }
                }
            });
            iv.setTag(item);
            ImageSize targetSize = new ImageSize(0, 0);
            // The NonViewAware target stops the loader from binding to the ImageView itself; the
            // bitmap reaches the view only through onLoadingComplete below.
            final NonViewAware awareTarget = new NonViewAware(targetSize, ViewScaleType.FIT_INSIDE);
            imageLoader.displayImage(item.imageUrl, awareTarget, new SimpleImageLoadingListener() {
                
                // Holds this listener so that the Runnable in onLoadingCancelled, where this means
                // the Runnable, can pass the same listener when it asks for the image again.
                private SimpleImageLoadingListener self = this;
                
                @Override
                public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                    // The view is changed through runOnUiThread, so the update happens on the UI
                    // thread whatever thread reports the completion.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iv.setImageBitmap(loadedImage);
                        }
                    });
                }
                
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A cancelled load is started again with the same URL, target and
                            // listener, so every cancellation leads to another attempt.
                            imageLoader.displayImage(item.imageUrl, awareTarget, self);
                        }
                    });
                }
            });
            list.add(iv);
        }
        logger.info("dssdk_cross size is :{}", list.size());
        // instantiateItem returns the view itself rather than a separate key object, which is why
        // isViewFromObject compares by identity.
        this.setAdapter(new PagerAdapter() {
            
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ((ViewPager) container).removeView(list.get(position));
            }
            
            @Override
            public float getPageWidth(int position) {
                // Each page takes a fraction of the pager width: 1 / 1.25 = 0.8 in portrait, so
                // part of the next banner shows; with ratio 1.78 in landscape it is about 0.45.
                return (float) 1 / ratio / 1.25f;
            }
            
            @Override
            public int getCount() {
                return list.size();
            }
            
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ((ViewPager) container).addView(list.get(position));
                logger.info("container:{} {}", container, position);
                return list.get(position);
            }
            
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // The page-change listener only logs the position and the scroll state.
        setOnPageChangeListener(new OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                logger.info("onPageSelected() index:{}", position);
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                logger.info("onPageScrolled() args:{} {} {}", position, positionOffset, positionOffsetPixels);
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                logger.info("onPageScrollStateChanged() index:{}", state);
            }
        });
    }
    
}
