package com.TalsaVel.LDC.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Universal Image Loader set-up and the display options used across the app (rounded corners,
 * optional placeholder images).
 */
public class HZImageLoaderUtil {

    /**
     * Screen size; set by initImageLoader. Target size for full-screen pictures.
     */
    public static ImageSize imageSize;

    public static void initImageLoader(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        imageSize = new ImageSize(dm.widthPixels, dm.heightPixels);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(plainOption())
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Cached in memory and on disk, corners rounded by radius pixels.
     */
    public static DisplayImageOptions getCornersOption(int radius) {
        return builder(radius, true).build();
    }

    /**
     * As getCornersOption(radius), showing failRes for an empty address or a failed load.
     */
    public static DisplayImageOptions getCornersOption(int radius, int failRes) {
        return builder(radius, true)
                .showImageForEmptyUri(failRes)
                .showImageOnFail(failRes)
                .build();
    }

    /**
     * As getCornersOption(radius), showing emptyRes while loading and for an empty address, and
     * failRes for a failed load.
     */
    public static DisplayImageOptions getCornersOption(int radius, int emptyRes, int failRes) {
        return builder(radius, true)
                .showImageOnLoading(emptyRes)
                .showImageForEmptyUri(emptyRes)
                .showImageOnFail(failRes)
                .build();
    }

    /**
     * No memory or disk cache, for a picture rewritten at the same address (a cropped photo).
     */
    public static DisplayImageOptions getCornersOptionNoCache(int radius) {
        return builder(radius, false).build();
    }

    /**
     * Loads uri at size into imageView with corners rounded by radius (radius = size gives a
     * circle); failRes (0 = none) for an empty address or a failed load.
     */
    public static void loadImage(String uri, ImageSize size, ImageView imageView, int radius, int failRes) {
        ImageLoader.getInstance().displayImage(uri, new ImageViewAware(imageView),
                options(radius, failRes, true), size, null, null);
    }

    /**
     * As loadImage, but without caches, so a file rewritten at the same path is read again.
     */
    public static void loadImageUri(String uri, ImageSize size, ImageView imageView, int radius, int failRes) {
        ImageLoader.getInstance().displayImage(uri, new ImageViewAware(imageView),
                options(radius, failRes, false), size, null, null);
    }

    /**
     * Loads a drawable resource at size into imageView.
     */
    public static void loadImage(int resId, ImageSize size, ImageView imageView) {
        ImageLoader.getInstance().displayImage("drawable://" + resId, new ImageViewAware(imageView),
                getCornersOption(0), size, null, null);
    }

    /**
     * Shows the picture at uri as the background of a SurfaceView (which has no image of its
     * own).
     */
    public static void loadImage(String uri, final SurfaceView surfaceView) {
        ImageLoader.getInstance().loadImage(uri, plainOption(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                surfaceView.setBackgroundDrawable(new BitmapDrawable(surfaceView.getResources(), loadedImage));
            }
        });
    }

    /**
     * Cached, no rounding: RoundedBitmapDisplayer only works on ImageViews, and
     * ImageLoader.loadImage (BigImage, loadImage into a SurfaceView) has none.
     */
    private static DisplayImageOptions plainOption() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    private static DisplayImageOptions options(int radius, int failRes, boolean cache) {
        DisplayImageOptions.Builder builder = builder(radius, cache);
        if (failRes != 0) {
            builder.showImageForEmptyUri(failRes).showImageOnFail(failRes);
        }
        return builder.build();
    }

    private static DisplayImageOptions.Builder builder(int radius, boolean cache) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(cache)
                .cacheOnDisk(cache)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(radius));
    }
}
