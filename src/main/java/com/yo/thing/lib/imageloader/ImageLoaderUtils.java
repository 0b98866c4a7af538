/*
 * Sets up the Universal Image Loader singleton with memory and disk caching and offers display
 * helpers. initImageLoader must run before any display call, because it initializes the loader and
 * also builds headOptions.
 */
package com.yo.thing.lib.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.yo.thing.R;

/**
 * Universal Image Loader 的封装
 */
public class ImageLoaderUtils {

    /**
     * Null until initImageLoader runs. Shows the default avatar while loading, for an empty URL
     * and on failure.
     */
    private static DisplayImageOptions headOptions;

    public static void initImageLoader(Context context) {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(defaultOptions).build();
        ImageLoader.getInstance().init(config);
        headOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.avatar_def).showImageForEmptyUri(R.drawable.avatar_def)
                .showImageOnFail(R.drawable.avatar_def).cacheInMemory(true).cacheOnDisk(true).build();
    }

    public static void displayImageForIv(ImageView iv, String url) {
        // Uses the default options given at init: memory and disk caching, with no placeholder.
        ImageLoader.getInstance().displayImage(url, iv);
    }

    public static void displayImageForIv(ImageView iv, String url, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, iv, options);
    }

    public static void displayImageForDefaultHead(ImageView iv, String url) {
        ImageLoader.getInstance().displayImage(url, iv, headOptions);
    }
}
