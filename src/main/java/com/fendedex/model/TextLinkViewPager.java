/*
 * Builds a horizontally paged row of text links, one TextView per BannerItem, showing the item's
 * title with an icon above it; tapping one opens the item's link in another app. The constructor
 * sizes the pager from the shorter screen side and creates all views up front, each with a bundled
 * icon scaled to a square. It then asks the shared ImageLoader for each item's image without
 * binding the request to a view. When an image arrives, its bitmap is scaled to the same square
 * and replaces the icon on the UI thread. The adapter only attaches and detaches these prebuilt
 * views, so the page count is fixed at the number of items.
 */
package com.fendedex.model;

import android.app.Activity;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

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

class TextLinkViewPager extends ViewPager {
    
    private static final Logger logger = LoggerFactory.getLogger(BannerViewPager.class);
    
    public TextLinkViewPager(final Activity activity, Collection<BannerItem> banners) {
        super(activity);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        setLayoutParams(new WindowManager.LayoutParams());
        // wMin is the shorter screen side; ratio below is the width over it, which is 1 in
        // portrait and about 1.78 on a 1920 × 1080 landscape screen.
        final int wMin = metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
        final float ratio = Float.valueOf(metrics.widthPixels) / wMin;
        getLayoutParams().width = LayoutParams.MATCH_PARENT;
        // wMin / 5 is integer division done before Double.valueOf, so any fraction is dropped:
        // 1083 / 5 gives 216. drawSize is the side of the square icon in pixels.
        final int drawSize = Double.valueOf(wMin / 5).intValue();
        // The pager is tall enough for the icon plus 36 sp for the text: with drawSize 216 and
        // scaledDensity 3.0 that is 108 + 216 = 324 pixels.
        getLayoutParams().height = spToPx(activity, 36) + drawSize;
        final List<TextView> list = new ArrayList<TextView>();
        
        // The bundled icon is decoded and scaled only once, and this one drawable is shared by
        // every TextView as its placeholder.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dssdk_cross_icon);
        Bitmap scaledBmap = Bitmap.createScaledBitmap(bitmap, drawSize, drawSize, true);
        final BitmapDrawable drawable = new BitmapDrawable(getResources(), scaledBmap);
        
        final ImageLoader imageLoader = ImageLoader.getInstance();
        
        for (final BannerItem item : banners) {
            final TextView tv = new TextView(activity);
            tv.setText(item.title);
            tv.setTextColor(Color.BLACK);
            // Text is 14 sp with 4 pixels between the icon and the title, and the icon is set as
            // the top compound drawable.
            tv.setTextSize(14);
            tv.setCompoundDrawablePadding(4);
            tv.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The item is read from the tag set below, not the loop variable. A link
                    // that no app can open is only logged.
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
            tv.setTag(item);
            ImageSize targetSize = new ImageSize(0, 0);
            // The NonViewAware target stops the loader from binding to the TextView; the icon
            // changes only through onLoadingComplete.
            final NonViewAware awareTarget = new NonViewAware(targetSize, ViewScaleType.FIT_INSIDE);
            imageLoader.displayImage(item.imageUrl, awareTarget, new SimpleImageLoadingListener() {
                
                // Holds this listener so that the Runnable in onLoadingCancelled, where this means
                // the Runnable, can pass the same listener again.
                private SimpleImageLoadingListener self = this;
                
                @Override
                public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each loaded bitmap is scaled to drawSize × drawSize, so a remote
                            // icon matches the placeholder size whatever its source size.
                            Bitmap scaledBmap = Bitmap.createScaledBitmap(loadedImage, drawSize, drawSize, true);
                            BitmapDrawable drawable = new BitmapDrawable(getResources(), scaledBmap);
                            tv.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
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
            list.add(tv);
        }
        logger.info("dssdk_cross size is :{}", list.size());
        this.setAdapter(new PagerAdapter() {
            
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ((ViewPager) container).removeView(list.get(position));
            }
            
            @Override
            public float getPageWidth(int position) {
                // Each page is a narrow column: 1 / 4.5 ≈ 0.22 of the pager width in portrait,
                // about four and a half links across; with ratio 1.78 in landscape it is about
                // 0.125.
                return (float) 1 / ratio / 4.5f;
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
                // instantiateItem returns the view itself, so identity is enough to match a view
                // to its page.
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
    
    /**
     * Converts sp to pixels with the display's scaledDensity and rounds up: 36 sp at 2.625 is
     * 94.5, which gives 95.
     */
    private static int spToPx(Context ctx, float sp) {
        final float scale = ctx.getResources().getDisplayMetrics().scaledDensity;
        return Double.valueOf(Math.ceil(sp * scale)).intValue();
    }
    
}
