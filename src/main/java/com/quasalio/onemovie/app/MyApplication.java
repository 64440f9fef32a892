/*
 * Starts Volley, the Universal Image Loader and DemoHelper when the process starts. Static fields
 * hold state shared across screens: the logged-in user, the registration values and several flags.
 * Coordinates are read on demand, taking the newest last-known fix across all location providers.
 * When no fix or permission is available, the getters return 0.
 */
package com.quasalio.onemovie.app;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.drarenor.base.MyVolley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quasalio.onemovie.bean.Cat;
import com.quasalio.onemovie.bean.UserInfo;

import java.util.List;

/**
 * 应用程序入口：初始化网络、图片加载和聊天，保存当前登录用户和各界面共用的状态
 */
public class MyApplication extends Application {

	/**
	 * The application context, assigned in onCreate. It is null until then.
	 */
	public static Context mContext;
	private static MyApplication instance;
	/** 当前登录用户 */
	private static UserInfo userInfo;

	/** 注册流程中填写的手机号、密码和验证码，由 EditAccountInfoActivity 提交 */
	public static String mobile;
	public static String password;
	public static String captcha_code;

	/** 编辑中的标签 */
	public static String mTags;
	/** 个人页显示的是否是自己的资料 */
	public static boolean isLocalUserData;
	/** 动态列表是否需要刷新 */
	public static boolean isUpdateThreadList;
	/** 裁剪图片的用途：0 编辑资料，1 注册头像 */
	public static int action;
	/** 商城的商品分类；没有加载时为 null */
	private List<Cat> catList;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mContext = getApplicationContext();
		MyVolley.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		DemoHelper.getInstance().init(this);
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public static UserInfo getUserInfo() {
		return userInfo;
	}

	public static void setUserInfo(UserInfo userInfo) {
		MyApplication.userInfo = userInfo;
	}

	public List<Cat> getCatList() {
		return catList;
	}

	/** 当前位置的纬度：设备最近一次定位；没有定位时为 0 */
	public double getLatitude() {
		Location location = lastKnownLocation();
		return location == null ? 0 : location.getLatitude();
	}

	/** 当前位置的经度：设备最近一次定位；没有定位时为 0 */
	public double getLongitude() {
		Location location = lastKnownLocation();
		return location == null ? 0 : location.getLongitude();
	}

	/** 各定位来源中最新的一次定位，没有或没有权限时为 null */
	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location latest = null;
		try {
			// getProviders(false) also lists disabled providers, so a cached fix from a provider
			// that is now off still counts.
			for (String provider : manager.getProviders(false)) {
				Location location = manager.getLastKnownLocation(provider);
				// The newest fix wins by time. For example, a fix with getTime 5000 replaces one
				// with 4000.
				if (location != null && (latest == null || location.getTime() > latest.getTime())) {
					latest = location;
				}
			}
		} catch (SecurityException e) {
			// Without location permission, getLastKnownLocation throws SecurityException.
			// Returning null here makes both getters fall back to 0.
			return null;
		}
		return latest;
	}
}
