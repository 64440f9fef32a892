// Stand-in for ShareSDK's OnekeyShare, which can't be had here (no share service is rebuilt):
// show() opens a plain list of the platforms; picking one fills the platform's ShareParams
// with what was set here, lets the ShareContentCustomizeCallback change them, and hands them
// to that platform of the ShareSDK stand-in, which reports completion; a toast tells the user.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

public class OnekeyShare {

	/** The platforms of the panel, in its order. */
	public static final String[] PLATFORMS = {"Wechat", "WechatMoments", "QQ", "QZone", "SinaWeibo", "ShortMessage"};

	private String title;
	private String titleUrl;
	private String text;
	private String imageUrl;
	private String url;
	private String site;
	private boolean ssoDisabled;
	private ShareContentCustomizeCallback customizeCallback;

	public void disableSSOWhenAuthorize() {
		ssoDisabled = true;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	/** Opens the panel: a list of the platforms. */
	public void show(final Context context) {
		new AlertDialog.Builder(context).setTitle("分享到").setItems(PLATFORMS, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				share(context, ShareSDK.getPlatform(context, PLATFORMS[which]));
			}
		}).show();
	}

	private void share(final Context context, Platform platform) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(title);
		params.setTitleUrl(titleUrl);
		params.setText(text);
		params.setImageUrl(imageUrl);
		params.setUrl(url);
		params.setSite(site);
		params.setShareType(Platform.SHARE_WEBPAGE);
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, params);
		}
		platform.SSOSetting(ssoDisabled);
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform p, int action, HashMap<String, Object> result) {
				Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(Platform p, int action, Throwable error) {
				Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(Platform p, int action) {
			}
		});
		platform.share(params);
	}
}
