// Stand-in for ShareSDK's Sina Weibo platform, which can't be had here: signs in one fixed
// local account.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	public SinaWeibo() {
		super(NAME, "weibo-local-30003", "微博用户", icon(9003), "m");
	}
}
