/*
 * Holds the display settings for one kind of image request: a bitmap transformation, a disk cache
 * strategy, placeholder and error drawable ids, and an animation factory. Callers fill a Builder,
 * which starts from defaults: no transformation, DiskCacheStrategy.ALL, the loading image for both
 * drawables, and a cross fade. build() copies those values into a new options object. Built
 * options expose only getters, so a shared instance such as the static ones in GlideImageHelp can
 * be reused across requests.
 */
package com.quasalio.onemovie.utils.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.DrawableCrossFadeFactory;
import com.bumptech.glide.request.animation.GlideAnimationFactory;
import com.quasalio.onemovie.R;

/**
 * 用于配置请求
 */

public class GlideDisplayImageOptions {

    private Transformation<Bitmap> mTransformation;
    private DiskCacheStrategy strategy;
    private int placeholderId;
    private int errorId;
    private GlideAnimationFactory<GlideDrawable> animationFactory;

    /**
     * Copies each field at construction time, so setter calls made on the builder afterwards do
     * not reach this instance.
     */
    public GlideDisplayImageOptions(Builder mBuilder) {
        this.mTransformation = mBuilder.mTransformation;
        this.strategy = mBuilder.strategy;
        this.placeholderId = mBuilder.placeholderId;
        this.errorId = mBuilder.errorId;
        this.animationFactory = mBuilder.animationFactory;
    }

    /**
     * Returns the raw Transformation type, which can be null when the builder never set one.
     * Callers treat null as meaning no bitmap transformation.
     */
    public Transformation getmTransformation() {
        return mTransformation;
    }

    public DiskCacheStrategy getStrategy() {
        return strategy;
    }

    public int getPlaceholderId() {
        return placeholderId;
    }

    public int getErrorId() {
        return errorId;
    }

    public GlideAnimationFactory<GlideDrawable> getAnimationFactory() {
        return animationFactory;
    }

    public static class Builder {
        /**
         * Null is the marker for no transformation; the request code checks for it before applying
         * one.
         */
        private Transformation<Bitmap> mTransformation = null;
        /**
         * The default keeps both the source and the transformed results on disk.
         */
        private DiskCacheStrategy strategy = DiskCacheStrategy.ALL;
        private int placeholderId = R.drawable.ic_loading_img;
        private int errorId = R.drawable.ic_loading_img;
        /**
         * Each Builder creates its own factory instance, so default options never share one.
         */
        private GlideAnimationFactory<GlideDrawable> animationFactory = new DrawableCrossFadeFactory<>();

        /**
         * 图片的变换
         *
         * @param mTransformation
         * @return
         */
        public Builder setmTransformation(Transformation<Bitmap> mTransformation) {
            this.mTransformation = mTransformation;
            return this;
        }

        public Builder setStrategy(DiskCacheStrategy strategy) {
            this.strategy = strategy;
            return this;
        }


        /**
         * 等待图片加载时的占位图
         *
         * @param placeholderId
         * @return
         */
        public Builder setPlaceholderId(int placeholderId) {
            this.placeholderId = placeholderId;
            return this;
        }

        /**
         * 图片加载失败时返回的占位图
         *
         * @param errorId
         * @return
         */
        public Builder setErrorId(int errorId) {
            this.errorId = errorId;
            return this;
        }

        /**
         * 配置图片加载时的动画
         *
         * @param animationFactory
         * @return
         */
        public Builder setAnimationFactory(GlideAnimationFactory<GlideDrawable> animationFactory) {
            this.animationFactory = animationFactory;
            return this;
        }

        /**
         * Each call takes a snapshot of the builder's current values, so one builder can produce
         * several options objects.
         */
        public GlideDisplayImageOptions build() {
            return new GlideDisplayImageOptions(this);
        }

    }

}
