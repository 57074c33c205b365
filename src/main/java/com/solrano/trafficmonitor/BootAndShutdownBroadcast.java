/*
 * Rolls daily traffic records over at boot and saves the running byte counters at shutdown.
 * Figures live in the app's SharedPreferences: mobile and wifi day totals as longs, and per-app
 * "tx,rx" strings under uid-based keys. The native library is loaded at the start of onReceive,
 * before any counter method is called. At boot it also reapplies saved iptables rules on a worker
 * thread and may start NotificationService; at shutdown saveStatsLog runs on its own thread.
 */
package com.solrano.trafficmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.app.common.utils.UPreference;
import com.solrano.trafficmonitor.util.Api;
import com.solrano.trafficmonitor.util.TrafficMonitorUtil;

import java.util.List;

public class BootAndShutdownBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		System.loadLibrary("TrafficMonitor3");
		SharedPreferences myPreferences = context
				.getSharedPreferences("com.solrano.trafficmonitor_preferences", Context.MODE_PRIVATE);

		// 开机启动时启动服务
		if (Intent.ACTION_BOOT_COMPLETED
				.equals(intent.getAction())) {

			// 如果日志不是当天的，则清除当天数据
			String logDay = UPreference.getString(context,
					"trafficmontior_log_time_day", "abc");
			// When the logged day is not today, the fallback "abc" included, the day and month
			// totals go back to 0 and each stored per-app pair becomes "0,0".
			if (!logDay.equals(TrafficMonitorUtil.getTodayLogTime())) {
				TrafficMonitorUtil.putLongToDefaultPreferences(context,
						"trafficmonitor_today_gprs", 0L);
				TrafficMonitorUtil.putLongToDefaultPreferences(context,
						"trafficmonitor_today_wifi", 0L);
				TrafficMonitorUtil.putLongToDefaultPreferences(context,
						"trafficmonitor_month_gprs", 0L);
				TrafficMonitorUtil.putLongToDefaultPreferences(context,
						"trafficmonitor_month_wifi", 0L);

				List<Integer> appUids = TrafficMonitorUtil.getAppUids(context);

				for (int i = 0; i < appUids.size(); i++) {
					String key = appUids.get(i) + "TraffocMonitorApplication";
					// Only apps that already have an entry are reset; no new keys are created.
					if (myPreferences.contains(key)) {
						UPreference.putString(context, key, "0,0");
					}
				}

			}

			// Removes last month's daily records, keyed by getNowMonth() minus one and day indexes
			// 0 to 30.
			for (int i = 0; i < 31; i++) {
				String key = (TrafficMonitorUtil.getNowMonth() - 1) + "_" + i + "month_traffic";
				SharedPreferences.Editor editor = myPreferences.edit();
				if (myPreferences.contains(key)) {
					editor.remove(key);
					editor.commit();
				}
			}

			if (Api.isEnabled(context)) {
				// 重新应用已保存的 iptables 规则，失败时提示并关闭
				final Handler toaster = new Handler() {
					@Override
					public void handleMessage(Message state) {
						// The Handler is created in onReceive, so the toast shows on that thread;
						// arg1 carries a string resource id.
						if (state.arg1 != 0)
							Toast.makeText(context, state.arg1,
									Toast.LENGTH_SHORT).show();
					}
				};
				Thread thread = new Thread() {
					@Override
					public void run() {
						boolean enabled = Api
								.applySavedIptablesRules(context, false);
						// On failure the user is told through the handler and the firewall setting
						// is turned off.
						if (!enabled) {
							Message reply = new Message();
							reply.arg1 = R.string.toast_error_enabling;
							toaster.sendMessage(reply);
							Api.setEnabled(context, false);
						}
					}
				};
				thread.start();
			}

			//写入日志日期
			UPreference.putString(context, "trafficmontior_log_time_day", TrafficMonitorUtil.getTodayLogTime());

			Log.v("myLog",
					"perfer_boot = "
							+ UPreference.getBoolean(context, "perfer_boot",
									true));
			// 是否开机启动服务
			if (UPreference.getBoolean(context, "perfer_boot", true)) {
				// perfer_boot defaults to true, so the service starts unless it was turned off.
				context.startService(new Intent(context,
						NotificationService.class));
			}
		}

		if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					saveStatsLog(context);
				}
			};
			thread.start();

		}
	}

	/*
	 * 保存上次的日志
	 */
	public void saveStatsLog(Context context) {

		SharedPreferences myPreferences = context
				.getSharedPreferences("com.solrano.trafficmonitor_preferences", Context.MODE_PRIVATE);
		String logDay = UPreference.getString(context,
				"trafficmontior_log_time_day", "today_time");
		// Counters are folded in only while the logged day is still today; otherwise the stored
		// figures are left alone.
		if (logDay.equals(TrafficMonitorUtil.getTodayLogTime())) {

			// 保存当天总流量
			long lastTotal = TrafficMonitorUtil.getLongFromDefaultPreferences(
					context, "trafficmonitor_today_gprs", 0L)
					+ getMobileTxBytes() + getMobileRxBytes();
			// Wifi is all traffic minus mobile, added to the stored value, which may be a negative
			// baseline. Example: stored -5000, total 9000, mobile 3000 gives 1000.
			long lastTotalWifi = TrafficMonitorUtil.getLongFromDefaultPreferences(
					context, "trafficmonitor_today_wifi", 0L)
					+ getTotalRxBytes() + getTotalTxBytes()
					- getMobileTxBytes() - getMobileRxBytes();

			TrafficMonitorUtil.putLongToDefaultPreferences(context,
					"trafficmonitor_today_gprs", lastTotal);
			TrafficMonitorUtil.putLongToDefaultPreferences(context,
					"trafficmonitor_today_wifi", lastTotalWifi);

			// 保存应用uids流量数据
			List<Integer> list = TrafficMonitorUtil.getAppUids(context);
			for (int i = 0; i < list.size(); i++) {
				String key = list.get(i) + "TraffocMonitorApplication";
				if (myPreferences.contains(key)) {
					String uidsTotalString = UPreference.getString(context,
							key, "0,0");
					// 分割字串
					long[] uidTotals = TrafficMonitorUtil
							.StringSplit(uidsTotalString);

					// Index 0 is tx and 1 is rx, the same order written back below.
					uidTotals[0] += getUidTxBytes(list.get(i));
					uidTotals[1] += getUidRxBytes(list.get(i));

					UPreference.putString(context, key, uidTotals[0] + ","
							+ uidTotals[1]);
				}
			}

			UPreference.putString(context, "trafficmontior_log_time_day",
					TrafficMonitorUtil.getTodayLogTime());

		}

	}

	public native long getMobileRxBytes();

	public native long getMobileTxBytes();

	public native long getTotalRxBytes();

	public native long getTotalTxBytes();

	public native long getUidTxBytes(int uid);

	public native long getUidRxBytes(int uid);

}
