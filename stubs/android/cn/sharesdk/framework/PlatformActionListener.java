// Stand-in for ShareSDK, which can't be had here: told how a platform action (sign-in, user
// info) ended; the Platform stand-in reports on the main thread.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
