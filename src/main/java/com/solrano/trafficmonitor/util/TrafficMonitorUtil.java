/*
 * Static helpers for the traffic monitor: byte counts shown with B, KB and MB units, date strings
 * and the parsing of such strings, typed access to the default SharedPreferences, the list of
 * installed-app uids, and a root-gated step that updates the BlockMode preference before handing
 * off to Api. The "year-month-day" text from getTodayLogTime and getYesterdayLogTime is the form
 * that timeStringSplit reads back. StringSplit reads comma-separated longs with the same loop.
 */
package com.solrano.trafficmonitor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.app.common.utils.UPreference;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TrafficMonitorUtil {
	/**
	 * 流量单位处理
	 */
	public static String unitHandler(long size) {
		String unitsize = "";
		// Zero and negative sizes both show as "0B".
		if (size <= 0) {
			unitsize = "0B";
		} else {
			float floatnum = size;
			DecimalFormat df = new DecimalFormat("0"); // 格式化小数
			DecimalFormat m_df = new DecimalFormat("0.#"); // 格式化小数
			// Units step by 1000, not 1024. Bytes and kilobytes are rounded to whole numbers,
			// while megabytes keep one decimal, so 1536 gives "2KB" and 2340000 gives "2.3MB".
			if (size < 1000) {
				unitsize = df.format(floatnum) + "B";
			} else if (size < 1000 * 1000) {
				unitsize = df.format(floatnum / 1000f) + "KB";
			} else {
				unitsize = m_df.format(floatnum / (1000f * 1000f)) + "MB";
			}
		}
		return unitsize;
	}

	public static String getTodayLogTime() {
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR); // 获取当前年份 
		// Calendar.MONTH is zero-based, hence the +1, and neither month nor day is zero-padded.
		int mMonth = c.get(Calendar.MONTH) + 1;// 获取当前月份 
		int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		String mdate = mYear + "-" + mMonth + "-"
				+ mDay;
		return mdate;
	}

	public static String getYesterdayLogTime() {
		Calendar c = Calendar.getInstance();
		// Stepping back through Calendar rolls over month and year boundaries, so on the first of
		// a month this yields the last day of the previous month.
		c.add(Calendar.DAY_OF_MONTH, -1);// 回退到昨天
		int mYear = c.get(Calendar.YEAR); // 获取年份 
		int mMonth = c.get(Calendar.MONTH) + 1;// 获取月份 
		int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取昨天的日期号码
		String mdate = mYear + "-" + mMonth + "-"
				+ mDay;
		return mdate;
	}
	public static int getNowMonth() {
		Calendar c = Calendar.getInstance();
		int mMonth = c.get(Calendar.MONTH) + 1;// 获取当前月份 
		return mMonth;
	}
	public static int getNowToday() {
		Calendar c = Calendar.getInstance();
		int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		return mDay;
	}

	public static void putLongToDefaultPreferences(Context context, String key, long value) {
		// Every write is logged at error level with its key and value, and commit writes
		// synchronously before returning.
		Log.e("TrafficMonitorUtil", "key:" + key + ",value:" + value);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value)
				.commit();
	}

	public static Long getLongFromDefaultPreferences(Context context, String key, long defaultvalue) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getLong(key, defaultvalue);
	}

	public static void putFloatToDefaultPreferences(Context context, String key, float value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(key, value)
				.commit();
	}

	public static float getFloatFromDefaultPreferences(Context context, String key, float defaultvalue) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getFloat(key, defaultvalue);
	}

	public static void clearAllUID(Context ctx) {
		// Only the "AllowedUids" entry is dropped, and the commit happens only when that key
		// existed, so an absent key causes no write.
		SharedPreferences prefs = ctx.getSharedPreferences("com.solrano.trafficmonitor_preferences",
				Context.MODE_PRIVATE);
		boolean needUpdate = false;
		SharedPreferences.Editor edit = prefs.edit();
		if (prefs.contains("AllowedUids")) {
			edit.remove("AllowedUids");
			needUpdate = true;
		}
		if (needUpdate) {
			edit.commit();
		}
	}

	/**
	 * Parses up to three comma-separated longs, for example "10,20,30" into {10,20,30}. Fewer
	 * fields leave the trailing slots at 0, a fourth field overflows the array, and an empty or
	 * non-numeric field throws NumberFormatException.
	 */
	public static long[] StringSplit(String str) {
		long[] longarray = new long[3];
		int firstindex = 0;
		int index = 0;
		int baseindex = 0;
		while (true) {
			// The search starts at index+1, so the first pass begins at position 1, and a
			// separator at position 0 is not split on.
			index = str.indexOf(",", index + 1);
			if (index == -1) {
				longarray[baseindex] = Long.parseLong(str.substring(firstindex));
				return longarray;
			}
			longarray[baseindex] = Long.parseLong(str.substring(firstindex,
					index));
			firstindex = index + 1;
			baseindex++;
		}
	}
	
	/**
	 * Uses the same loop as StringSplit but splits on '-', turning the getTodayLogTime form into
	 * {year, month, day} with a 1-based month.
	 */
	public static int[] timeStringSplit(String str) {
		int[] intarray = new int[3];
		int firstindex = 0;
		int index = 0;
		int baseindex = 0;
		while (true) {
			index = str.indexOf("-", index + 1);
			if (index == -1) {
				intarray[baseindex] = Integer.parseInt(str.substring(firstindex));
				return intarray;
			}
			intarray[baseindex] = Integer.parseInt(str.substring(firstindex,
					index));
			firstindex = index + 1;
			baseindex++;
		}
	}
	/**
	 * 获取应用程序的uid列表
	 */
	public static List<Integer> getAppUids(Context context) {
		List<Integer> uidLists = new ArrayList<Integer>();
		PackageManager pm = context.getPackageManager();
		// Flag 0 requests no extra info. Packages that share a uid each add it, so the list can
		// hold duplicates.
		List<ApplicationInfo> appinfos = pm.getInstalledApplications(0);
		for (ApplicationInfo apinfo : appinfos) {
			uidLists.add(apinfo.uid);
		}
		return uidLists;
	}
	
	public static void saveOperation(Context context){
		// Nothing happens unless RootEnable is set, and the network switch counts as on when it
		// has never been stored.
		if (UPreference.getBoolean(context, "RootEnable", false)) {// 若已获取权限
			if (UPreference.getBoolean(context, "trafficmonitor_network_switch",true))// 并且打开流量自动管理开关
			{
				UPreference.putString(context, "BlockMode", "whitelist");// 采用白名单模式阻止网络
				Api.applyIptablesRules(context,true);// 更新iptable规则
			} else
				Api.saveRules(context);// 保存各app的规则
		}
	}
	
	/**解决未Activity中取Intent中参数时空指Exception的情况*/
	public static Bundle getBundle(Context context){
		// The cast needs an Activity context; any other Context throws ClassCastException.
		Intent intent = ((Activity)context).getIntent();
		Bundle bundle = null; 
		if(intent != null){
			bundle = intent.getExtras();
			if(bundle != null) return bundle;
		}
		// A missing intent or missing extras yields a new empty Bundle, so callers never receive
		// null.
		bundle = new Bundle();
		return bundle;
	}
}
