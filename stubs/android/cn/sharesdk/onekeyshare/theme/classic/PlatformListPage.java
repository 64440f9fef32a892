// Stand-in for ShareSDK's OnekeyShare panel page, which can't be had here: only the settings
// that the app hands to the panel through its static fields.
package cn.sharesdk.onekeyshare.theme.classic;

import android.content.Context;

public class PlatformListPage {

	public static boolean isShowSaveWidget;
	public static String imgUrlPath;
	public static Context myContext;
	public static String title;
	public static String videoUrl;
	public static int sign;
}
