/*
 * Reads process-wide facts from the ActivityManager system service: the class of the activity on
 * top of the most recent task, and the per-app heap limits in megabytes.
 */
package com.drarenor.base;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.os.Build;

/**
 * getLargeMemoryClass exists from this API level on; the annotation only quiets lint and adds no
 * check at run time.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ClassUtils {

	public static String getClassName(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
		// Asks for one task, most recent first; an empty list would make get(0) throw
		// IndexOutOfBoundsException.
		RunningTaskInfo info = am.getRunningTasks(1).get(0);
		String topActivity = info.topActivity.getClassName();
		return topActivity;
		
	}

	public static int getMemoryClass(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClass = manager.getMemoryClass();
		return memoryClass;
	}
	
	public static int getLargeMemoryClass(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClass = manager.getLargeMemoryClass();
		return memoryClass;
	}
	
	
	
}
