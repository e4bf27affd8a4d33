/*
 * Wraps the Universal Image Loader singleton with one setup step, a pause/resume pair and display
 * helpers. initImageLoader must run before any other method here, because it initialises the
 * singleton and fills defaultOptions. The display methods skip a null view, show a placeholder
 * drawable for an empty or "null" URI, and otherwise hand the request to the loader. Options are
 * either taken from a per-placeholder cache, which is built lazily and shared across calls, or
 * built fresh with a chosen corner radius and caching flags.
 */
package com.melnodex.video.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import lib.common.core.text.StringUtils;

import shoujiduoduo.duovideolib.R;

public class ImageLoaderHelper {
    /**
     * Number of worker threads the loader uses for its download and decode tasks.
     */
    private static final int THREAD_POOL_SIZE = 3;
    /**
     * 1024 * 1024 * 10 = 10,485,760 bytes for the in-memory bitmap cache.
     */
    private static final int MEMORY_CACHE_SIZE = 1024 * 1024 * 10; // 10M
    /**
     * Remains null until initImageLoader runs; displayImage and displayImageWithListener(uri,
     * view, listener) pass it straight through.
     */
    private static DisplayImageOptions defaultOptions;

    /**
     * Keyed by placeholder drawable id and filled only by getCachedOptions; nothing here removes
     * entries.
     */
    private static SparseArray<DisplayImageOptions> optionsCache = new SparseArray<>();

    public static void initImageLoader(Context context) {

        // Priority NORM_PRIORITY - 2 = 3. A URI keeps only one decoded size in memory, disk files
        // are named by the MD5 of the URI, and LIFO processing serves the most recently queued
        // request first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(THREAD_POOL_SIZE)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCacheSize(MEMORY_CACHE_SIZE)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        // The loader must be initialised before any load or display call.
        ImageLoader.getInstance().init(config);
        // Same settings as getCachedOptions(R.drawable.default_story), but a separate instance
        // that is not stored in optionsCache.
        defaultOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_story)
                .showImageOnLoading(R.drawable.default_story)
                .cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(8))
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Queued tasks wait until resumeLoading is called.
     */
    public static void pauseLoading() {
        ImageLoader.getInstance().pause();
    }

    public static void resumeLoading() {
        ImageLoader.getInstance().resume();
    }

    /**
     * Fills the caches without a target view; an empty URL is ignored.
     */
    public static void preloadImage(String url) {
        loadImage(url, null);
    }

    /**
     * For an empty uri nothing is queued, so the listener gets no callback.
     */
    public static void loadImage(String uri, ImageLoadingListener listener) {
        if (!StringUtils.isEmpty(uri))
            ImageLoader.getInstance().loadImage(uri, listener);
    }

    public static void displayImage(String uri, ImageView imageView) {
        displayImageWithOptions(uri, imageView, defaultOptions, R.drawable.default_story);
    }

    public static void displayImageWithOptions(String uri, ImageView imageView, DisplayImageOptions options) {
        ImageLoaderHelper.displayImageWithOptions(uri, imageView, options, R.drawable.default_story);
    }

    /**
     * resId is used both as the loading and empty-URI image inside the options and as the direct
     * fallback for a blank uri.
     */
    public static void displayImageWithResId(String uri, ImageView imageView, int resId) {
        ImageLoaderHelper.displayImageWithOptions(uri, imageView, getCachedOptions(resId), resId);
    }
    /**
     * The null-view check comes first so the placeholder is never set on null; the literal text
     * "null" is treated the same as a missing URI.
     */
    public static void displayImageWithOptions(String uri, ImageView imageView, DisplayImageOptions options, int defaultResId) {
        if (imageView == null)
            return;
        if (StringUtils.isEmpty(uri) || "null".equals(uri)) {
            imageView.setImageResource(defaultResId);
            return;
        }

        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }

    public static void displayImageWithListener(String uri, ImageView imageView, ImageLoadingListener listener) {
        displayImageWithListener(uri, imageView, defaultOptions, R.drawable.default_story, listener);
    }

    /**
     * Follows the same rules as displayImageWithOptions; when the placeholder path is taken, the
     * listener is never called.
     */
    public static void displayImageWithListener(String uri, ImageView imageView, DisplayImageOptions options, int defaultResId, ImageLoadingListener listener) {
        if (imageView == null)
            return;
        if (StringUtils.isEmpty(uri) || "null".equals(uri)) {
            imageView.setImageResource(defaultResId);
            return;
        }
        ImageLoader.getInstance().displayImage(uri, imageView, options, listener);
    }

    /**
     * Unlike the static helpers, this needs an instance. It returns the cached default_story
     * options, which are a different object from defaultOptions.
     */
    public DisplayImageOptions getDefaultOptions() {
        return getCachedOptions(R.drawable.default_story);
    }

    /**
     * The first call for a resId builds and stores the options, and later calls return that same
     * instance, so callers must not expect distinct objects.
     */
    public static DisplayImageOptions getCachedOptions(int resId) {
        if (optionsCache.get(resId) != null)
            return optionsCache.get(resId);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(resId)
                .showImageOnLoading(resId)
                .cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(8))
                .cacheOnDisk(true)
                .build();

        // append is cheap when keys arrive in increasing order and otherwise behaves like put;
        // here the key is known to be absent.
        optionsCache.append(resId, options);
        return options;
    }

    public static DisplayImageOptions buildOptionsWithRound(int resId, int radius) {
        return buildDisplayOptions( resId, radius, true, true);
    }

    /**
     * Builds a new uncached object on every call. A radius of 0 or less keeps the default
     * displayer, so corners are not rounded. RGB_565 uses 2 bytes per pixel instead of 4, so a
     * 100x100 bitmap takes 20,000 bytes, but alpha is dropped.
     */
    public static DisplayImageOptions buildDisplayOptions(int resId, int radius, boolean cacheOnDisk, boolean cacheInMemory) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(resId)
                .showImageOnLoading(resId);

        if (radius > 0) {
            builder.displayer(new RoundedBitmapDisplayer(radius));
        }

        builder.cacheOnDisk(cacheOnDisk);
        builder.cacheInMemory(cacheInMemory);
        builder.bitmapConfig(Bitmap.Config.RGB_565);

        return builder.build();
    }

    /**
     * No-op implementation of every callback, so a subclass overrides only the events it needs.
     */
    public static class SimpleImageLoadingListener implements ImageLoadingListener {

        @Override
        public void onLoadingStarted(String s, View view) {
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {

        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    }
}
