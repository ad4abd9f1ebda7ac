/*
 * Stores and reads strings in one private preferences file named "global", through a Context kept
 * in a static field. init must run before insertUpdate or get, because both use mContext.
 */
package com.bc.lmsp.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
	private static Context mContext = null;
	public static void init(Context context) {
		mContext = context;
	}
	public static void insertUpdate(String k, String v) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences("global",Context.MODE_PRIVATE).edit();
		editor.putString(k, v);
		// 提交修改
		editor.commit();
	}
	public static String get(String k) {
		SharedPreferences sp = mContext.getSharedPreferences("global",Context.MODE_PRIVATE);

		//第一个参数为首选项的键名，
		// 第二个参数为没有对应的键名时，返回的默认值


		return sp.getString(k, null);
	}

}
