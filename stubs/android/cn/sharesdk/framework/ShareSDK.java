// Stand-in for ShareSDK, which can't be had here: hands out the sign-in platforms the app
// uses (Wechat, QQ, SinaWeibo) and the share-only ones of the share panel, one instance per
// name for this process.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareSDK {

	private static final List<String> SHARE_ONLY = Arrays.asList("WechatMoments", "QZone", "ShortMessage");
	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	private ShareSDK() {
	}

	/** The platform called {@code name}, or null for a name this stand-in doesn't know. */
	public static synchronized Platform getPlatform(Context context, String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			if (Wechat.NAME.equals(name)) {
				platform = new Wechat();
			} else if (QQ.NAME.equals(name)) {
				platform = new QQ();
			} else if (SinaWeibo.NAME.equals(name)) {
				platform = new SinaWeibo();
			} else if (SHARE_ONLY.contains(name)) {
				platform = new Platform(name, null, null, null, null);
			} else {
				return null;
			}
			platforms.put(name, platform);
		}
		return platform;
	}
}
