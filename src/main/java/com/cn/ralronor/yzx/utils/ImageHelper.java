package com.cn.ralronor.yzx.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

/**
 * Loads pictures into image views through Glide. The placeholder shows while loading and
 * when the load fails.
 */
public class ImageHelper {

    /**
     * Told when a load of the callback form ends.
     */
    public interface Callback {
        void onSuccess(GlideDrawable resource);

        void onError();
    }

    public static void load(Context context, String url, ImageView imageView) {
        DrawableRequestBuilder<String> request = request(context, url);
        if (request != null) {
            request.into(imageView);
        }
    }

    public static void load(Context context, String url, ImageView imageView, int placeholder) {
        DrawableRequestBuilder<String> request = request(context, url);
        if (request != null) {
            request.placeholder(placeholder).error(placeholder).into(imageView);
        }
    }

    /**
     * @param cache       whether the picture may be kept in the memory cache
     * @param placeholder shown while loading
     * @param error       shown when the load fails
     */
    public static void load(Context context, String url, ImageView imageView, final Callback callback,
                            boolean cache, int placeholder, int error) {
        DrawableRequestBuilder<String> request = request(context, url);
        if (request == null) {
            return;
        }
        request.placeholder(placeholder).error(error).skipMemoryCache(!cache)
                .into(new GlideDrawableImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(GlideDrawable resource,
                                                GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                        if (callback != null) {
                            callback.onSuccess(resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                });
    }

    /**
     * A Uri (e.g. a conversation's portrait) into an image view.
     */
    public static void load(Context context, Uri uri, int placeholder, ImageView imageView) {
        try {
            Glide.with(context).load(uri).placeholder(placeholder).error(placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        } catch (IllegalArgumentException e) {
            // the activity is already destroyed: nothing to show the picture in
            e.printStackTrace();
        }
    }

    private static DrawableRequestBuilder<String> request(Context context, String url) {
        try {
            return Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL);
        } catch (IllegalArgumentException e) {
            // the activity is already destroyed: nothing to show the picture in
            e.printStackTrace();
            return null;
        }
    }
}
