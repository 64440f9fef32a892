/*
 * Configures Glide once, when it is built. Bitmaps decode as ARGB_8888 and Glide gets a fixed view
 * tag id. The memory cache and bitmap pool are sized at 1.2 times the defaults that
 * MemorySizeCalculator derives from the device. registerComponents adds nothing, so Glide's
 * default loaders stay as they are.
 */
package com.quasalio.onemovie.utils.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.quasalio.onemovie.R;

public class GlideConfiguration implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);//设置格式
        // Runs inside applyOptions, so the tag id is set before any request targets a view.
        setTag();
        //配置缓存大小
        setMemorySize(context, builder);

    }
    @Override
    public void registerComponents(Context context, Glide glide) {
    }
    private void setTag() {
        ViewTarget.setTagId(R.id.glide_tag_id);
    }

    private void setMemorySize(Context context, GlideBuilder builder) {
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        //获取默认内存缓存大小
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        //获取默认内存池大小
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();

        //设定自定义的缓存大小
        int customMemoryCacheSize = (int) (defaultMemoryCacheSize * 1.2);
        // The cast truncates: a default of 10,000,001 bytes becomes 12,000,001.2, which is stored
        // as 12,000,001.
        int customBitmapPoolSize = (int) (defaultBitmapPoolSize * 1.2);

        builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(customBitmapPoolSize));
    }
}
