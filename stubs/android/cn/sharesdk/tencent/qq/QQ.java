// Stand-in for ShareSDK's QQ platform, which can't be had here: signs in one fixed local
// account and, like QQ, also reports the icon as "figureurl_qq_2".
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public class QQ extends Platform {

	public static final String NAME = "QQ";

	private static final String ICON = icon(9002);

	public QQ() {
		super(NAME, "qq-local-20002", "QQ用户", ICON, "f");
	}

	@Override
	protected HashMap<String, Object> userInfo() {
		HashMap<String, Object> info = super.userInfo();
		info.put("figureurl_qq_2", ICON);
		return info;
	}
}
