/*
 * Loads images into ImageViews through Glide and builds style suffixes for image URLs. The display
 * overloads form a chain. The options layer shows the error drawable for an empty URL and flags
 * http or https URLs. The boolean layer reads the view's layout-param width and height and passes
 * the URL through isAddStyle. The final layer builds the Glide request with an optional size
 * override and transformation, full disk caching, a cross fade, and the placeholder and error
 * drawables. The cache-clearing and pause/resume helpers act on the application instance, while
 * the static option sets are shared by every caller.
 */
package com.quasalio.onemovie.utils.glide;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.app.MyApplication;

import java.util.Locale;

/**
 * 图片请求工具类
 */

public class GlideImageHelp {
    /**
     * Shared default used by the three-argument display overloads: the loading image serves as
     * both placeholder and error drawable, and no transformation is applied.
     */
    public static GlideDisplayImageOptions defaultOptions = new GlideDisplayImageOptions.Builder()
            .setErrorId(R.drawable.ic_loading_img)
            .setPlaceholderId(R.drawable.ic_loading_img)
            .build();
    /**
     * Built during static initialisation, so CropCircleTransformation receives whatever
     * MyApplication.getInstance() returns when this class is first loaded.
     */
    public static GlideDisplayImageOptions headOptions = new GlideDisplayImageOptions.Builder()
            .setErrorId(R.drawable.ic_default_img)
            .setPlaceholderId(R.drawable.ic_default_img)
            .setmTransformation(new CropCircleTransformation(MyApplication.getInstance()))
            .build();
    private static StringBuilder mBuilder = new StringBuilder();

    private GlideImageHelp() {
    }

    /**
     * Holder-class idiom: the instance is created on the first getInstance call, and JVM class
     * initialisation makes that creation happen exactly once across threads.
     */
    public static GlideImageHelp getInstance() {
        return ImageHelpInstance.INSTANCE;
    }

    private static class ImageHelpInstance {
        private static final GlideImageHelp INSTANCE = new GlideImageHelp();
    }

    /**
     * 根据阿里OSS网络图片链接获取附带样式的url，并设置指定的宽高
     *
     * @param noStyleUrl
     * @param picW
     * @param picH
     * @return String
     */
    public String getOSS_Pic_Add_Style(String noStyleUrl, int picW, int picH) {
        return new StringBuilder(String.valueOf(noStyleUrl)).append(getOSSPicStyle(picW, picH)).toString();
    }

    /**
     * 阿里OSS获取指定宽高的URL，默认URL照片格式jpg
     *
     * @param picW
     * @param picH
     * @return String
     */
    public String getOSSPicStyle(int picW, int picH) {
        return getOSSPicStyle(picW, picH, "jpg");
    }

    /**
     * 阿里OSS获取指定宽高及格式后缀的URL，质量为90
     *
     * @param picW
     * @param picH
     * @param suffixs
     * @return String
     */
    public String getOSSPicStyle(int picW, int picH, String suffixs) {
        // A missing dimension leaves an empty segment. Width 0 and height 300 give
        // "@1e_300h_1c_0i_2o_90Q_1x.jpg".
        String[] mStrArray = getPicWidthandHeight(picW, picH);
        return String.format(Locale.getDefault(), "@1e%1$s%2$s_1c_0i_2o_90Q_1x.%3$s", mStrArray[0], mStrArray[1],
                suffixs);
    }

    /**
     * 阿里OSS获取指定宽高及质量的URL，拼接图片格式为png
     *
     * @param picW
     * @param picH
     * @param quality
     * @return String
     */
    public String getOSSPicStyle(int picW, int picH, int quality) {
        String[] mStrArray = getPicWidthandHeight(picW, picH);
        // Quality is inserted as a plain integer before "Q", and the extension is always png. For
        // example, 100 by 100 at quality 80 gives "@1e_100w_100h_1c_0i_2o_80Q_1x.png".
        return String.format(Locale.getDefault(), "@1e%1$s%2$s_1c_0i_2o_%3$dQ_1x.png", mStrArray[0], mStrArray[1],
                quality);
    }

    /**
     * 阿里OSS获取指定宽高及质量以及缩放尺寸比例的URL，拼接图片格式为png
     *
     * @param picW
     * @param picH
     * @param quality
     * @param zoom
     * @return String
     */
    public String getOSSPicStyle(int picW, int picH, int quality, int zoom) {
        String[] mStrArray = getPicWidthandHeight(picW, picH);
        // Zoom takes the place of the fixed 1 before "x". Quality 80 and zoom 2 end in
        // "_80Q_2x.png".
        return String.format(Locale.getDefault(), "@1e%1$s%2$s_1c_0i_2o_%3$dQ_%4$dx.png", mStrArray[0], mStrArray[1],
                quality, zoom);
    }

    /**
     * Each positive dimension becomes a "_Nw" or "_Nh" segment, and zero or negative gives an
     * empty string. For example, (0, 300) returns {"", "_300h"}.
     */
    private String[] getPicWidthandHeight(int picW, int picH) {
        String pic_w = "";
        String pic_h = "";
        // 格式化图片宽
        if (picW > 0) {
            pic_w = "_" + picW + "w";
        }
        // 格式化图片高
        if (picH > 0) {
            pic_h = "_" + picH + "h";
        }
        return new String[]{pic_w, pic_h};
    }

    /**
     * Returns imgUrl exactly as given; width, height and isStyle do not affect the result, so the
     * display chain loads the URL unchanged.
     */
    public String isAddStyle(String imgUrl, int width, int height, boolean isStyle) {
        return imgUrl;
    }

    /**
     * Glide.with on the application creates Glide's singleton on first use, which applies its
     * build-time options.
     */
    public void setGlideConfig(Application mApplication) {
        Glide.with(mApplication);
    }


    /**
     * The three-argument overloads use defaultOptions and run the same empty-check and URL
     * classification as the options overloads.
     */
    public void display(@NonNull FragmentActivity context, @NonNull String url, @NonNull ImageView mImgv) {
        display(context, url, mImgv, defaultOptions);

    }

    public void display(@NonNull Application context, @NonNull String url, @NonNull ImageView mImgv) {
        display(context, url, mImgv, defaultOptions);

    }

    public void display(@NonNull Fragment context, @NonNull String url, @NonNull ImageView mImgv) {
        display(context, url, mImgv, defaultOptions);
    }

    public void display(@NonNull FragmentActivity context, @NonNull String url, @NonNull ImageView mImgv, @NonNull
            GlideDisplayImageOptions mOptions) {
        // A null or empty URL never reaches Glide; the view shows the error drawable from the
        // options immediately.
        if (TextUtils.isEmpty(url)) {
            mImgv.setImageResource(mOptions.getErrorId());
        } else if (url.contains("http://") || url.contains("https://")) {
            display(context, url, mImgv, true, mOptions);
        } else {
            display(context, url, mImgv, false, mOptions);
        }
    }

    public void display(@NonNull Application context, @NonNull String url, @NonNull ImageView mImgv,
                        @NonNull GlideDisplayImageOptions mOptions) {
        if (TextUtils.isEmpty(url)) {
            mImgv.setImageResource(mOptions.getErrorId());
        } else if (url.contains("http://") || url.contains("https://")) {
            display(context, url, mImgv, true, mOptions);
        } else {
            display(context, url, mImgv, false, mOptions);
        }
    }

    public void display(@NonNull Fragment context, @NonNull String url, @NonNull ImageView mImgv, @NonNull GlideDisplayImageOptions mOptions) {
        if (TextUtils.isEmpty(url)) {
            mImgv.setImageResource(mOptions.getErrorId());
        } else if (url.contains("http://") || url.contains("https://")) {
            display(context, url, mImgv, true, mOptions);
        } else {
            display(context, url, mImgv, false, mOptions);
        }
    }

    public void display(Application context, String url, ImageView mImgv, boolean isOssUrl,
                        GlideDisplayImageOptions mOptions) {
        // Layout-param sizes can be MATCH_PARENT (-1) or WRAP_CONTENT (-2). These fail the
        // positive check in the final overload, so no size override is applied.
        int[] parInts = getImageLayoutParams(mImgv);
        display(context,
                isAddStyle(url, parInts[0], parInts[1], isOssUrl),
                mImgv,
                parInts[0],
                parInts[1],
                mOptions.getPlaceholderId(),
                mOptions.getErrorId(),
                mOptions.getmTransformation());
    }

    public void display(Fragment context, String url, ImageView mImgv, boolean isOssUrl,
                        GlideDisplayImageOptions mOptions) {
        int[] parInts = getImageLayoutParams(mImgv);
        display(context,
                isAddStyle(url, parInts[0], parInts[1], isOssUrl),
                mImgv,
                parInts[0],
                parInts[1],
                mOptions.getPlaceholderId(),
                mOptions.getErrorId(),
                mOptions.getmTransformation());
    }


    public void display(FragmentActivity context, String url, ImageView mImgv, boolean isOssUrl,
                        GlideDisplayImageOptions mOptions) {
        int[] parInts = getImageLayoutParams(mImgv);
        display(context,
                isAddStyle(url, parInts[0], parInts[1], isOssUrl),
                mImgv,
                parInts[0],
                parInts[1],
                mOptions.getPlaceholderId(),
                mOptions.getErrorId(),
                mOptions.getmTransformation());
    }

    @NonNull
    private int[] getImageLayoutParams(@NonNull ImageView mImgv) {
        // The view must already have layout params, because the width and height are read from
        // them with no null check.
        ViewGroup.LayoutParams mLayoutParams = mImgv.getLayoutParams();
        int pic_w = mLayoutParams.width;
        int pic_h = mLayoutParams.height;
        return new int[]{pic_w, pic_h};
    }

    /**
     * Final layer: this builds and starts the request against the given context and targets mImgv.
     */
    public void display(Context context, String url, ImageView mImgv, int width, int height,
                           int placeholderId, int errorId, Transformation mTransformation) {
        DrawableTypeRequest<String> glide = Glide.with(context)
                .load(url);
        // Both sizes must be positive. For example, 300 by -2 skips the override, and Glide sizes
        // the image from the view.
        if (width > 0 && height > 0) {
            glide.override(width, height);
        }
        if (mTransformation != null) {
            // Applied only when the options carry a transformation, such as the one in
            // headOptions.
            glide.bitmapTransform(mTransformation);
        }
        // Disk caching and the cross fade are fixed here for every request, and the placeholder
        // and error ids come from the caller.
        glide.diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .placeholder(placeholderId)
                .error(errorId)
                .into(mImgv);
    }

    /**
     * Same request as the Context overload. Passing an Activity lets Glide tie the request to that
     * activity's lifecycle.
     */
    public void display(@NonNull Activity context, String url, @NonNull ImageView mImgv,
                           int width, int height, int placeholderId, int errorId,
                           Transformation mTransformation) {
        DrawableTypeRequest<String> glide = Glide.with(context)
                .load(url);
        if (width > 0 && height > 0) {
            glide.override(width, height);
        }
        if (mTransformation != null) {
            glide.bitmapTransform(mTransformation);
        }
        glide.diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .placeholder(placeholderId)
                .error(errorId)
                .into(mImgv);
    }

    public void display(@NonNull FragmentActivity context, String url, @NonNull ImageView mImgv,
                           int width, int height, int placeholderId, int errorId, Transformation mTransformation) {
        DrawableTypeRequest<String> glide = Glide.with(context)
                .load(url);
        if (width > 0 && height > 0) {
            glide.override(width, height);
        }
        if (mTransformation != null) {
            glide.bitmapTransform(mTransformation);
        }
        glide.diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .placeholder(placeholderId)
                .error(errorId)
                .into(mImgv);
    }

    public void display(@NonNull Fragment context, String url, @NonNull ImageView mImgv, int
            width, int height, int placeholderId, int errorId, Transformation mTransformation) {
        DrawableTypeRequest<String> glide = Glide.with(context)
                .load(url);
        if (width > 0 && height > 0) {
            glide.override(width, height);
        }
        if (mTransformation != null) {
            glide.bitmapTransform(mTransformation);
        }
        glide.diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .placeholder(placeholderId)
                .error(errorId)
                .into(mImgv);
    }

    /**
     * Takes the framework android.app.Fragment, which is a separate type from the support Fragment
     * handled above.
     */
    public void display(@NonNull android.app.Fragment context, String url, @NonNull ImageView
            mImgv, int width, int height, int placeholderId, int errorId, Transformation
                                   mTransformation) {
        DrawableTypeRequest<String> glide = Glide.with(context)
                .load(url);
        if (width > 0 && height > 0) {
            glide.override(width, height);
        }
        if (mTransformation != null) {
            glide.bitmapTransform(mTransformation);
        }
        glide.diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .placeholder(placeholderId)
                .error(errorId)
                .into(mImgv);
    }

    /**
     * Glide requires clearMemory to be called on the main thread.
     */
    public void clearMemoryCache() {
        Glide.get(MyApplication.getInstance()).clearMemory();
    }

    /**
     * Glide requires clearDiskCache to run off the main thread, because it deletes files.
     */
    public void clearDiskCache() {
        Glide.get(MyApplication.getInstance()).clearDiskCache();
    }

    /**
     * This pauses only requests made through the application-level request manager. Requests
     * started with an activity or fragment have their own managers.
     */
    public void pauseRequests() {
        Glide.with(MyApplication.getInstance()).pauseRequests();
    }

    /**
     * This resumes the same application-level request manager that pauseRequests paused.
     */
    public void resumeRequests() {
        Glide.with(MyApplication.getInstance()).resumeRequests();
    }

}
