/*
 * Reads this app's own version code and version name from the PackageManager.
 */
package com.drarenor.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 获取当前版本信息
 */
public class PackageUtils {
	
	public static int getCurrVersion(Context context) {
		int res = 0;
	    PackageManager pm = context.getPackageManager();
	    try {
	        PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
	        // A failed lookup is swallowed and 0 is returned, so callers cannot tell a failure
	        // from version code 0.
	        res = pi.versionCode;
	    } catch (NameNotFoundException pne) {}
   
	    return res;
	}
	
	public static String getCurrVersionName(Context context) {
	    PackageManager pm = context.getPackageManager();
	    String name = "";
	    try {
	        PackageInfo pi=pm.getPackageInfo(context.getPackageName(), 0);
	        name=pi.versionName;
	    } catch (NameNotFoundException pne) {}
	   
	    // Likewise, "" comes back when the lookup fails.
	    return name;
	}
}
