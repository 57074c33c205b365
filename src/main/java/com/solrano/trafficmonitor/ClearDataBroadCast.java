/*
 * Handles a daily "clearDate" broadcast that closes out the previous day, and a "clearMonthDate"
 * broadcast that zeroes the used-quota figure. The daily path saves yesterday's mobile and wifi
 * totals as a month record. It then writes the negated current counters as new baselines, so that
 * a stored value plus the counters later gives the traffic since this broadcast.
 */
package com.solrano.trafficmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.app.common.utils.UPreference;
import com.solrano.trafficmonitor.util.TrafficMonitorUtil;

import java.util.List;

public class ClearDataBroadCast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("clearDate")) {
			// The native counter methods below work only after this load.
			System.loadLibrary("TrafficMonitor4");
			SharedPreferences myPreferences = context
					.getSharedPreferences(
							"com.solrano.trafficmonitor_preferences", Context.MODE_PRIVATE);

			// 处理前一天统计记录
			// With no day logged yet, the day this alarm closes is yesterday.
			String logDay = UPreference.getString(context,
					"trafficmontior_log_time_day", TrafficMonitorUtil.getYesterdayLogTime());
			
			// 保存当天总流量
			if (logDay.equals(TrafficMonitorUtil.getYesterdayLogTime())) {
				// The stored baseline plus the current counters gives the logged day's traffic;
				// wifi is total minus mobile.
				long lastTotal = TrafficMonitorUtil.getLongFromDefaultPreferences(
						context, "trafficmonitor_today_gprs", 0L)
						+ getMobileRxBytes() + getMobileTxBytes();
				long lastTotalWifi = TrafficMonitorUtil
						.getLongFromDefaultPreferences(context,
								"trafficmonitor_today_wifi", 0L)
						+ getTotalRxBytes() + getTotalTxBytes()
						- getMobileRxBytes() - getMobileTxBytes();

				// 保存月统计

				String key = TrafficMonitorUtil.getNowMonth() + "_"
						+ (TrafficMonitorUtil.getNowToday() - 1) + "month_traffic";
				// Saved as "gprs,wifi" under the current month and today's day number minus one;
				// on day 15 the record is written to index 14.
				UPreference.putString(context, key, lastTotal + ","
						+ lastTotalWifi);
			}

			// New baseline: counters at 5000 bytes store -5000, so a later reading of 8000 gives
			// 3000 for the new day.
			TrafficMonitorUtil.putLongToDefaultPreferences(context,
					"trafficmonitor_today_gprs", -1 * (getMobileRxBytes() + getMobileTxBytes()));
			TrafficMonitorUtil.putLongToDefaultPreferences(context,
					"trafficmonitor_today_wifi", -1 * (getTotalRxBytes()
							+ getTotalTxBytes() - getMobileRxBytes() - getMobileTxBytes()));

			// 保存应用uids流量数据
			List<Integer> list = TrafficMonitorUtil.getAppUids(context);
			
			for (int i = 0; i < list.size(); i++) {
				String key = list.get(i) + "TraffocMonitorApplication";
				if (myPreferences.contains(key)) {
					
					// Per-app baselines work the same way and are stored as "tx,rx".
					long saveRx = -1 * getUidRxBytes(list.get(i));
					long saveTx = -1 * getUidTxBytes(list.get(i));
					
					UPreference.putString(context, key, saveTx + "," + saveRx);
				}
			}

			// 本月总使用量 更新
			int[] logDate = TrafficMonitorUtil.timeStringSplit(logDay);
			// logDate[1] is compared with the current month; a change in month resets the used-quota
			// figure.
			if (TrafficMonitorUtil.getNowMonth() != logDate[1]) {
				TrafficMonitorUtil.putFloatToDefaultPreferences(context,
						"trafficmonitor_have_use_statas", 0.0F);
			}
			
			// 更新日志时间
			UPreference.putString(context, "trafficmontior_log_time_day",
					TrafficMonitorUtil.getTodayLogTime());

		} else if (intent.getAction().equals("clearMonthDate")) {
			//当整月重置
			TrafficMonitorUtil.putFloatToDefaultPreferences(context, "trafficmonitor_have_use_statas", 0.0F);
		}

	}

	public native long getMobileRxBytes();

	public native long getMobileTxBytes();

	public native long getTotalRxBytes();

	public native long getTotalTxBytes();

	public native long getUidTxBytes(int uid);

	public native long getUidRxBytes(int uid);

}
