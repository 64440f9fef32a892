// Stand-in for ShareSDK, which can't be had here (no sign-in service is rebuilt): a platform
// that signs in one fixed local account, given by its subclass. Results go to the listener on
// the main thread, posted after the call returns, so a listener set just after still gets them.
// A share is kept as the platform's last share and reported as done.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

	public static final int SHARE_WEBPAGE = 4;
	public static final int SHARE_IMAGE = 2;
	public static final int SHARE_MUSIC = 5;

	private static final int ACTION_AUTHORIZING = 1;
	private static final int ACTION_USER_INFOR = 8;
	private static final int ACTION_SHARE = 9;

	private final String name;
	private final String accountId;
	private final String accountName;
	private final String accountIcon;
	private final String accountGender;

	private final PlatformDb db = new PlatformDb();
	private volatile PlatformActionListener listener;
	private volatile boolean authValid;
	private volatile boolean ssoDisabled;
	private volatile ShareParams lastShare;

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

	/** Shares: keeps the params as this platform's last share and reports onComplete(this, 9, {}). */
	public void share(final ShareParams params) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				lastShare = params;
				PlatformActionListener l = listener;
				if (l != null) {
					l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				}
			}
		});
	}

	/** What this platform shared last, or null. */
	public ShareParams getLastShare() {
		return lastShare;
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

	/** What is shared: the content and its kind (SHARE_WEBPAGE, SHARE_IMAGE, SHARE_MUSIC). */
	public static class ShareParams {

		private String title;
		private String titleUrl;
		private String text;
		private String imageUrl;
		private String imagePath;
		private String url;
		private String site;
		private String musicUrl;
		private int shareType;

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public void setMusicUrl(String musicUrl) {
			this.musicUrl = musicUrl;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public int getShareType() {
			return shareType;
		}
	}
}
