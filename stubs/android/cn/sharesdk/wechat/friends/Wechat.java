// Stand-in for ShareSDK's Wechat platform, which can't be had here: signs in one fixed local
// account.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	public Wechat() {
		super(NAME, "wechat-local-10001", "微信用户", icon(9001), "m");
	}
}
