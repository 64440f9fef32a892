// Stand-in for ShareSDK, which can't be had here: the signed-in account of one platform
// (id, name, icon URL, gender "m"/"f"), kept in memory; all null while nobody is signed in.
package cn.sharesdk.framework;

public class PlatformDb {

	private String userId;
	private String userName;
	private String userIcon;
	private String userGender;

	public synchronized String getUserId() {
		return userId;
	}

	public synchronized String getUserName() {
		return userName;
	}

	public synchronized String getUserIcon() {
		return userIcon;
	}

	public synchronized String getUserGender() {
		return userGender;
	}

	synchronized void put(String userId, String userName, String userIcon, String userGender) {
		this.userId = userId;
		this.userName = userName;
		this.userIcon = userIcon;
		this.userGender = userGender;
	}

	synchronized void clear() {
		put(null, null, null, null);
	}
}
