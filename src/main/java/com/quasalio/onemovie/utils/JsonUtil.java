/*
 * Parses JSON with fastjson without ever throwing: blank input or a parse error gives null for a
 * single object and an empty ArrayList for a list.
 */
package com.quasalio.onemovie.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于 fastjson 的 JSON 转换工具
 */
public class JsonUtil {

	private static final String TAG = "JsonUtil";

	/**
	 * JSON 对象字符串转为 clazz 实例；为空或解析失败时返回 null
	 */
	public static <T> T getObject(String json, Class<T> clazz) {
		// Whitespace-only input counts as empty and never reaches the parser.
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			return JSON.parseObject(json, clazz);
		} catch (Exception e) {
			Log.e(TAG, "getObject " + clazz.getSimpleName() + " failed: " + e.getMessage());
			return null;
		}
	}

	/**
	 * JSON 数组字符串转为 clazz 列表（ArrayList）；为空、"null" 或解析失败时返回空列表，
	 * 调用处大多直接取 size()
	 */
	public static <T> List<T> getObjects(String json, Class<T> clazz) {
		if (json == null || json.trim().length() == 0) {
			return new ArrayList<T>();
		}
		try {
			List<T> list = JSON.parseArray(json, clazz);
			if (list == null) {
				return new ArrayList<T>();
			}
			// Copies into an ArrayList when fastjson returns some other List type, so every return
			// path yields an ArrayList.
			return list instanceof ArrayList ? list : new ArrayList<T>(list);
		} catch (Exception e) {
			Log.e(TAG, "getObjects " + clazz.getSimpleName() + " failed: " + e.getMessage());
			return new ArrayList<T>();
		}
	}
}
