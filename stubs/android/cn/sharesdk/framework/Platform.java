// Stand-in for ShareSDK, which can't be had here (no sign-in service is rebuilt): a platform
// that signs in one fixed local account, given by its subclass. Results go to the listener on
// the main thread, posted after the call returns, so a listener set just after still gets them.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

	private static final int ACTION_AUTHORIZING = 1;
	private static final int ACTION_USER_INFOR = 8;

	private final String name;
	private final String accountId;
	private final String accountName;
	private final String accountIcon;
	private final String accountGender;

	private final PlatformDb db = new PlatformDb();
	private volatile PlatformActionListener listener;
	private volatile boolean authValid;
	private volatile boolean ssoDisabled;

	/** The account's avatar: an image of the stand-in backend that onemovie.host points at. */
	protected static String icon(int fileId) {
		return System.getProperty("onemovie.host", "http://127.0.0.1:8080") + "/api/file?id=" + fileId;
	}

	protected Platform(String name, String accountId, String accountName, String accountIcon, String accountGender) {
		this.name = name;
		this.accountId = accountId;
		this.accountName = accountName;
		this.accountIcon = accountIcon;
		this.accountGender = accountGender;
	}

	public String getName() {
		return name;
	}

	/** True after a completed sign-in, until removeAccount. */
	public boolean isAuthValid() {
		return authValid;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Only remembered: there is no platform client app to sign in through here. */
	public void SSOSetting(boolean disable) {
		this.ssoDisabled = disable;
	}

	/** Signs the fixed account in and reports onComplete(this, 1, {}). */
	public void authorize() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				signIn();
				PlatformActionListener l = listener;
				if (l != null) {
					l.onComplete(Platform.this, ACTION_AUTHORIZING, new HashMap<String, Object>());
				}
			}
		});
	}

	/**
	 * Reports a user's info with onComplete(this, 8, info): {@code account} null (or the fixed
	 * account's id or name) means the signed-in user, signing the fixed account in first if
	 * needed; any other account is unknown here and reported with onError.
	 */
	public void showUser(final String account) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				PlatformActionListener l = listener;
				if (account != null && !account.equals(accountId) && !account.equals(accountName)) {
					if (l != null) {
						l.onError(Platform.this, ACTION_USER_INFOR, new IllegalArgumentException("unknown user: " + account));
					}
					return;
				}
				signIn();
				if (l != null) {
					l.onComplete(Platform.this, ACTION_USER_INFOR, userInfo());
				}
			}
		});
	}

	/** Signs out: clears the Db and the authorisation. */
	public void removeAccount() {
		authValid = false;
		db.clear();
	}

	/** The user info reported by showUser; a platform may add its own fields. */
	protected HashMap<String, Object> userInfo() {
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("id", accountId);
		info.put("nickname", accountName);
		info.put("icon", accountIcon);
		info.put("gender", accountGender);
		return info;
	}

	private void signIn() {
		db.put(accountId, accountName, accountIcon, accountGender);
		authValid = true;
	}
}
