/*
 * Controls an activity window's system bars. init records the window's original UI flags and bar
 * colours once per process, in static fields. setFull lays content out behind transparent status
 * and navigation bars. setLightStatusBar switches the status bar icons between dark and light,
 * using one of three methods chosen from the ROM type RomUtils reports.
 */
package com.bc.lmsp.services;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bc.lmsp.utils.RomUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 服务类-状态栏控制
 */

public class WindowService {

	/**
	 * Guards init so only the first activity passed in has its values recorded; later calls leave
	 * the stored values unchanged.
	 */
	private static boolean initSign = false;
	private static int systemUiVisibility;//原始状态值
	private static int statusBarColor;//原始状态值
	private static int navigationBarColor;//原始状态值


	/**
	 * 初始化变量
	 */
	public static void init(Activity activity){

		if(!initSign){
			systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
			statusBarColor = activity.getWindow().getStatusBarColor();
			navigationBarColor = activity.getWindow().getNavigationBarColor();
			initSign = true;
		}
	}

	/**
	 * 全屏显示
	 */
	public static void setFull(Activity activity){
		// setSystemUiVisibility replaces the whole flag value, so a light-status-bar flag set
		// earlier is cleared by this call.
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		activity.getWindow().setStatusBarColor(0);
		activity.getWindow().setNavigationBarColor(0);
	}

	/**
	 * 修改状态栏字体颜色为黑色
	 * @param activity 需要设置的activity
	 * @param bBlack true黑色字体，false白色字体
	 */
	public static void setLightStatusBar(Activity activity, boolean bBlack) {

		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Type 1 uses the MIUI path, 2 the Flyme path and 3 the standard Android 6.0 flag; any
			// other type, or an SDK below KitKat, leaves the window unchanged. The helpers'
			// boolean results are ignored here.
			int type = RomUtils.getLightStatusBarAvailableRomType();

			switch (type) {
				//小米
				case 1:
				{
					MIUISetStatusBarLightMode(activity, bBlack);
					break;
				}

				//魅族
				case 2:
				{
					setFlymeLightStatusBar(activity, bBlack);
					break;
				}

				//Android 6.0
				case 3:
				{
					setAndroidNativeLightStatusBar(activity, bBlack);
					break;
				}

				default:
					break;
			}
		}
	}

	/**
	 * 设置小米手机MIUI的状态栏样式
	 */
	public static boolean MIUISetStatusBarLightMode(Activity activity, boolean darkmode) {
		//获取窗体
		Window window = activity.getWindow();
		boolean result = false;
		if(window != null) {
			Class clazz = window.getClass();
			try {
				int darkModeFlag = 0;
				// The flag is read at run time from a class that exists only on MIUI builds;
				// elsewhere forName throws and the method returns false.
				Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
				Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
				darkModeFlag = field.getInt(layoutParams);
				Method extraFlagMethod = clazz.getMethod("setExtraFlags", int.class, int.class);
				if(darkmode) {
					// setExtraFlags takes a value and a mask: the flag as both sets the bit, while
					// 0 with the flag as mask clears only that bit.
					extraFlagMethod.invoke(window, darkModeFlag,darkModeFlag);//黑色字体
				} else {
					extraFlagMethod.invoke(window, 0,darkModeFlag);//清除黑色字体
				}

				// The result is settled once the MIUI flag is applied; a failure in the native
				// step below is swallowed and does not change it.
				result=true;
				try {
					//MIUI V7 及以上且 Android 6.0+ 同时设置原生状态栏字体颜色
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && RomUtils.isMiUIV7OrAbove()) {
						if(darkmode) {
							activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
						} else {
							activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
						}
					}
				} catch (Exception e) {

				}
			} catch(Exception e) {
				result=false;
			}
		}
		return result;
	}

	/**
	 * 设置魅族手机状态栏字体颜色
	 */
	private static boolean setFlymeLightStatusBar(Activity activity, boolean dark) {
		boolean result = false;
		if(activity != null) {
			try {
				WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
				Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
				// Both fields are looked up on the stock LayoutParams class, so a system without
				// them throws and the method returns false.
				Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
				darkFlag.setAccessible(true);
				meizuFlags.setAccessible(true);
				int bit = darkFlag.getInt(null);
				int value = meizuFlags.getInt(lp);
				if(dark) {
					value |= bit;
				}else {
					value &= ~bit;
				}
				meizuFlags.setInt(lp, value);
				// Changes to the LayoutParams copy take effect only once it is handed back to the
				// window.
				activity.getWindow().setAttributes(lp);
				result = true;
			} catch(Exception e) {

			}
		}
		return result;
	}

	/**
	 * 设置Android6.0原生手机状态栏字体颜色
	 */
	private static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
		View decor = activity.getWindow().getDecorView();
		if(dark) {
			// The light-status-bar flag gives dark icons; this value drops LAYOUT_STABLE, while
			// the light branch keeps it.
			decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		} else {
			decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		}
	}
}
