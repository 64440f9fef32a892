// Stand-in for the Easemob chat SDK, which can't be had here: the callback that
// EMChatManager.login reports to, on a background thread of its own.
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
