// Stand-in for ShareSDK's OnekeyShare, which can't be had here: lets the app change what is
// shared to the platform the user picked, just before it is shared.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
