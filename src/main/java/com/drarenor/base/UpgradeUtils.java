/*
 * Checks a server for a newer app version and, once the user confirms, downloads the APK and hands
 * it to the installer through a notification. checkUpgrade stores the activity in mContext and
 * fetches version JSON through Volley. If version_code exceeds the installed version, it shows a
 * dialog whose button starts UpgradeTask. The task copies the download on a background thread to a
 * fixed external-storage path, reporting progress against mApkLen. Back on the UI thread, it
 * attaches an install intent to the notification. mContext and mApkLen are shared singleton state
 * that checkUpgrade sets and the task reads, so checkUpgrade must run first.
 */
package com.drarenor.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.android.volley.VolleyError;
import com.example.lib_yuchen.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpgradeUtils {
    private Activity mContext;
    /**
     * Every download overwrites this one file, and onPostExecute builds the install Uri from the
     * same path.
     */
    private static final String UPGRADE_FILE = Environment.getExternalStorageDirectory() + "/netease/upgrade/newversion.apk";
    /**
     * Expected size in bytes, taken from app_size; it is the denominator for progress percentages
     * and the total passed to NotifyUtils.
     */
    private int mApkLen;
    /**
     * Eager singleton, so each call to checkUpgrade overwrites the shared mContext and mApkLen.
     */
    private static UpgradeUtils instance = new UpgradeUtils();

    public static UpgradeUtils getInstance() {
        return instance;
    }

    /**
     * 使用Volley框架检查版本信息
     *
     * @param upgrade_url 请求指定服务器版本信息的url
     */
    public void checkUpgrade(final Context context, String upgrade_url) {
        // The context must be an Activity or this cast throws; the activity is kept for the
        // dialog, toasts and notifications.
        mContext = (Activity) context;
        // When offline, only a toast is shown and no request is made.
        if (!NetWorkUtils.isConnected(context)) {
            ToastUtils.showToastLong(context, "请开启网络连接");
        } else {
            MyVolley.init(context);
            HTTPUtils.getVolley(upgrade_url, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                }

                @Override
                public void onResponse(final String arg0) {
                    Log.e("UpgradeUtils", "onResponse: " + arg0);
                    try {
                        // The response must be a JSON object with all four keys; a missing or
                        // mistyped key throws JSONException, which ends the check with no dialog.
                        JSONObject json = new JSONObject(arg0);
                        int version = json.getInt("version_code");
                        mApkLen = json.getInt("app_size");
                        final String apk_url = json.getString("download_url");
                        String features = json.getString("version_info");
                        // Only a strictly greater version_code prompts; an equal or older one does
                        // nothing.
                        if (version > PackageUtils.getCurrVersion(context))
                            DialogUtils.showDialog(mContext, "升级", features, R.layout.custom_dialog, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    upgrade(apk_url);
                                }
                            });
                    } catch (JSONException e) {

                    }
                }
            });
        }
    }

    /**
     * 下载新版本
     */
    private void upgrade(String apk_url) {
        // A fresh task per click, since an AsyncTask instance can execute only once.
        UpgradeTask task = new UpgradeTask();
        task.execute(apk_url);
    }

    /**
     * 异步任务
     */
    class UpgradeTask extends AsyncTask<String, Integer, Void> {
        /**
         * Stays false unless the whole stream is copied and flushed; onPostExecute uses it to
         * choose between the failure toast and the install step.
         */
        private boolean mLoaded; // 安装包是否完整下载

        @Override
        protected void onPreExecute() {
            NotifyUtils.show(mContext);
        }

        @Override
        protected Void doInBackground(String... params) {
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(params[0]);
                conn = (HttpURLConnection) url.openConnection();
                // With no connection or a non-200 status, mLoaded stays false, so the failure
                // toast follows.
                if (!NetWorkUtils.isConnected(mContext) || (conn.getResponseCode() != HttpURLConnection.HTTP_OK))
                    return null;
                else {
                    is = conn.getInputStream();
                    File upgradeFile = new File(UPGRADE_FILE);
                    if (!upgradeFile.getParentFile().exists())
                        upgradeFile.getParentFile().mkdirs();
                    fos = new FileOutputStream(UPGRADE_FILE);
                    int len, loadedLen = 0, times = 0;
                    byte[] buffer = new byte[1024];
                    while (-1 != (len = is.read(buffer))) {
                        fos.write(buffer, 0, len);
                        loadedLen += len;
                        // 100L makes the product a long, so large sizes cannot overflow int. The
                        // notification updates at most once per read, when the percentage reaches
                        // the next multiple of 7. For example, with a 10000-byte app and a first
                        // read of 1024 bytes, 10% ≥ 0 triggers an update and times becomes 1, so
                        // the next threshold is 7%.
                        if (loadedLen * 100L / mApkLen >= times * 7) {
                            times++;
                            NotifyUtils.update(loadedLen, mApkLen);
                        }
                    }
                    fos.flush();
                    mLoaded = true;
                }
            } catch (MalformedURLException e) {

            } catch (IOException e) {

            } finally {
                // Both streams are closed whether the copy succeeded or threw; errors while
                // closing are ignored.
                if (null != is) {
                    try {
                        is.close();
                    } catch (IOException e) {

                    }
                }
                if (null != fos) {
                    try {
                        fos.close();
                    } catch (IOException e) {

                    }
                }
            }
            // The result is always null; success is reported through mLoaded.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!mLoaded) {
                ToastUtils.showToastLong(mContext, "下载失败，请稍后重试");
                return;
            }
            // The APK MIME type lets the VIEW intent open the package installer for the downloaded
            // file.
            Uri uri = Uri.fromFile(new File(UPGRADE_FILE));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // Tapping the notification then launches the installer, and the next line shows
            // progress as complete.
            NotifyUtils.updateIntent(mContext, intent);
            NotifyUtils.update(mApkLen, mApkLen);
            ToastUtils.showToastLong(mContext, "下载完成，请点击通知栏完成升级");
        }
    }

    private UpgradeUtils() {
    }
}
