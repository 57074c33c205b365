/*
 * Runs a once-a-second poll loop that reads byte counters from native methods, adds this month's
 * stored daily figures to today's mobile total, and shows the result in a floating HitView window
 * and in notifications. onStart posts updateThread. Each pass ends with sendEmptyMessage(0), and
 * the handler then reposts the runnable after DELAY, so the loop goes on until onDestroy removes
 * the callback and clears isRunnable. Changes to the default shared preferences show or hide the
 * window while the service runs. Crossing the warning or cap values posts an alert, and above the
 * cap mobile data may be switched off by reflection on ConnectivityManager.
 */
package com.solrano.trafficmonitor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.app.common.utils.UPreference;
import com.solrano.trafficmonitor.util.TrafficMonitorUtil;
import com.solrano.trafficmonitor.view.HitView;

import java.lang.reflect.Method;

public class NotificationService extends Service {
	
	/**
	 * Milliseconds between the end of one pass and the start of the next, so each displayed rate
	 * covers about one second.
	 */
	static final int DELAY = 1000;
	/**
	 * Last total receive and transmit counters, taken when the service is created and on every
	 * pass, so each rate is a one-second delta.
	 */
	private long lastTotalRxBytes = 0;
	private long lastTotalTxBytes = 0;
    static {
        // Runs when the class is first loaded. The four native counter methods below are bound
        // from this library, so a load failure stops the class from initializing.
        System.loadLibrary("TrafficMonitor6");
    }
	/**
	 * Twelve hours in milliseconds: 1000 * 3600 * 12 = 43,200,000, which fits in an int before it
	 * is widened to long.
	 */
	static final long LIVE_GAP = 1000 * 3600 * 12;
	/**
	 * Shared by all instances and incremented on each notification, so every PendingIntent gets
	 * its own request code and is not merged with an earlier one.
	 */
	private static int requestCnt = 0;
	/**
	 * Set at creation, and moved forward by updateThread once LIVE_GAP has passed since the last
	 * reset.
	 */
	private long mLastTime;
	/**
	 * Assigned in onStart. invokeMethod, invokeBooleanArgMethod and getConnectionType all read it,
	 * so they depend on onStart having run.
	 */
	private ConnectivityManager mConnectivityManager;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	/**
	 * Cleared in onDestroy, so a pass reposted after that point does nothing and does not schedule
	 * another.
	 */
	private boolean isRunnable = true;
	
	@Override
	public void onCreate() {
        // Registered here so that later toggles of the window and drag settings reach the running
        // service. onDestroy unregisters the same listener object.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(
                mPreferenceChangeListener);
		
		// The window and the persistent notification both default to on when the setting has never
		// been stored.
		if (UPreference.getBoolean(this, "perfer_window", true)){
			createView();
		}
		if (UPreference.getBoolean(this, "perfer_notification", true)) {
			// Id 22222 keeps this ongoing notification apart from the alerts posted with id 1, so
			// an alert never replaces it.
			notification(22222, "手机流量管家", "", Notification.FLAG_ONGOING_EVENT);
		}
		mLastTime = System.currentTimeMillis();
		// Seeds the baselines so the first pass measures a delta from creation rather than showing
		// the full counter value as one second of traffic.
		lastTotalRxBytes = getTotalRxBytes();
		lastTotalTxBytes = getTotalTxBytes();
	}
	
	
	
    @Override
    public void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(
                mPreferenceChangeListener);
        
        // Removes a queued pass. A message 0 still in the queue can repost the runnable, which
        // then finds isRunnable false and ends without rescheduling.
        handler.removeCallbacks(updateThread);
        isRunnable = false;
        
        if (HitView.INSTANCE != null) {
            HitView.INSTANCE.dismiss();
        }
        
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels both the ongoing notification and any alert this service posted.
        mNotificationManager.cancelAll();
    }

    /**
     * Reacts to only two keys. The window switch creates or dismisses the floating view, and the
     * drag switch is passed to HitView.updateShowDatas along with 2 and the new value.
     */
    SharedPreferences.OnSharedPreferenceChangeListener mPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

            if ("perfer_window".equals(key)) {
                // The default here is false, unlike the true default read in onCreate.
                if (sharedPreferences.getBoolean("perfer_window", false)) {
                    createView();
                } else {
                    if (HitView.INSTANCE != null) {
                        HitView.INSTANCE.dismiss();
                    }
                }
            } else if ("perfer_drag".equals(key)) {
            	HitView.updateShowDatas(NotificationService.this, 2, sharedPreferences.getBoolean(key, true));
            }

        }

    };
	
    void createView() {
        if (HitView.INSTANCE == null) {
            // The new HitView is not stored here; the INSTANCE check only works if attachWindow or
            // the constructor sets HitView.INSTANCE.
            HitView hitView = new HitView(getApplicationContext());
            hitView.setPadding(2, 1, 2, 1);
            hitView.attachWindow();
        }
    }
	@Override
	public void onStart(Intent intent, int startid) {
		// Fetched on each start, before the first pass is posted, so getConnectionType has a
		// manager to query.
		mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			Log.v("myLog", "当前联网状态为 " + getConnectionType());
			// On Wi-Fi the window mode is forced to 3, which updateThread shows as the combined
			// send and receive rate per second.
			if (getConnectionType() == ConnectivityManager.TYPE_WIFI) {
				UPreference.putString(this, "perfer_window_type", "3");
			}
		} catch (Exception e) {
			// Any failure, such as getActiveNetworkInfo returning null with no active network,
			// only skips the mode change; the loop still starts.
			e.printStackTrace();
		}
		// A start while the service runs replaces the pending pass, so one poll loop runs.
		handler.removeCallbacks(updateThread);
		// Also drops a queued message 0. Left in the queue, it would repost the runnable and run a
		// second loop alongside the one posted next.
		handler.removeMessages(0);
		handler.post(updateThread);
	}
	
    // Do the update
    Handler handler = new Handler() {
        // Created during service construction on the main thread. Each pass and the preference
        // listener therefore touch HitView on that same thread.
        @Override
        public void handleMessage(Message msg) {
            // Any time we're sent a message, we continue processing it
            handler.postDelayed(updateThread, DELAY);
        }
    };
    /**
     * The mobile pair feeds today's mobile total, and the total pair feeds the per-second rate.
     */
    public native long getMobileRxBytes();//获取移动网络接收的字节数
    public native long getMobileTxBytes();//获取移动发送的字节数
    public native long getTotalRxBytes(); //获取网络接收字节数总流量
    public native long getTotalTxBytes(); //获取网络发送字节数总流量

	// A runnable that we use in the handler
    final Runnable updateThread = new Runnable() {
		public void run() {
			if (isRunnable) {
				if (System.currentTimeMillis() - mLastTime >= LIVE_GAP) {
					mLastTime = System.currentTimeMillis();
				}

				// When this flag is set, the ongoing notification is reposted and the flag
				// cleared, so one setting causes one repost.
				if (UPreference.getBoolean(NotificationService.this, "reload_notification", false)) {
					notification(22222, "手机流量管家", "", Notification.FLAG_ONGOING_EVENT);
					UPreference.putBoolean(NotificationService.this, "reload_notification", false);
				}
				
		        float canUseStats = TrafficMonitorUtil.getFloatFromDefaultPreferences(NotificationService.this,
		                "trafficmontior_can_use_stats", 500.0f);
				// Settings are stored in megabytes with decimal units. The default 500.0 becomes
				// 500 * 1000 * 1000 = 500,000,000 bytes, and the warning default 450.0 becomes
				// 450,000,000.
				long newCanUse = (long) (canUseStats * 1000 * 1000);
		        float warnStats = TrafficMonitorUtil.getFloatFromDefaultPreferences(NotificationService.this,
		                "traffficmonitor_warn_stats", 450.0f);
				long newWarnStats = (long) (warnStats * 1000 * 1000);
		        long todayGPRS = TrafficMonitorUtil.getLongFromDefaultPreferences(NotificationService.this,
		                "trafficmonitor_today_gprs", 0);
		        long mobileRxBytes = getMobileRxBytes();
				long mobileTxBytes = getMobileTxBytes();
				long totalRxBytes = getTotalRxBytes();
				long totalTxBytes = getTotalTxBytes();
				// Today's stored mobile bytes plus the current mobile counters give the running
				// figure for today.
				long totalGprs = (todayGPRS + mobileRxBytes + mobileTxBytes);
				SharedPreferences prefs = getSharedPreferences(
	                    "com.solrano.trafficmonitor_preferences", Context.MODE_PRIVATE);
				
				//统计月流量
				long monthGprs = 0;
				int beginMonitorDay = UPreference.getInt(NotificationService.this, "trafficmonitor_begin_monitor_view", 1);
				// Runs i from beginMonitorDay - 1 while i is below getNowToday(). For example, a
				// start day of 1 and getNowToday() of 5 read the keys for i = 0 through 4, and
				// days with no stored key are skipped.
				for (int i = beginMonitorDay - 1; i < TrafficMonitorUtil.getNowToday(); i++) {
					String trafficKey = TrafficMonitorUtil.getNowMonth() + "_" + i + "month_traffic";
					if (prefs.contains(trafficKey)) {
						// The "0,0" default is never used because contains was checked first. Only
						// index 0 of the split pair is added.
						String monthStatsStr = UPreference.getString(NotificationService.this, trafficKey, "0,0");
						long[] monthStats = TrafficMonitorUtil.StringSplit(monthStatsStr);
						monthGprs += monthStats[0];
					}
				}
				// Today's running figure is added last, so the total covers the stored days plus
				// the current one.
				monthGprs += totalGprs;
				if (HitView.INSTANCE != null) {
					String txt = "0B";
					// The byte change since the previous pass, which is roughly one second ago.
					long txRate = totalTxBytes - lastTotalTxBytes;
					long rxRate = totalRxBytes - lastTotalRxBytes;
					String type = UPreference.getString(NotificationService.this, "perfer_window_type", "1");
					// Mode 1 shows the monthly total, mode 2 what is left under the cap (negative
					// once over it), and mode 3 the rate. Any other number leaves "0B".
					switch (Integer.parseInt(type)) {
						case 1:
							txt = TrafficMonitorUtil.unitHandler(monthGprs);
							break;
						case 2:
							// With the 500,000,000 cap and a 420,000,000 monthly total, this
							// formats the remaining 80,000,000 bytes.
							txt = TrafficMonitorUtil.unitHandler(newCanUse - monthGprs);
							break;
						case 3:
							txt = TrafficMonitorUtil.unitHandler(txRate + rxRate)+ "/s";
							break;
						}
						try {
							if (getConnectionType() == ConnectivityManager.TYPE_WIFI) {
								HitView.INSTANCE.openWifiIcon();
							} else {
								HitView.INSTANCE.closeWifiIcon();
							}
						} catch(Exception e) {
							e.printStackTrace();
						}
						HitView.INSTANCE.setText(txt);
						// The threshold is 10,000 bytes per pass, so with the one-second delay
						// roughly 10 KB/s in a direction triggers that direction's flash.
						if (txRate > 10 * 1000) {
							HitView.INSTANCE.flashUp();
						}
						if (rxRate > 10 * 1000) {
							HitView.INSTANCE.flashDown();
						}
					}
				// The baselines move forward on every pass, with or without the window.
				lastTotalTxBytes = totalTxBytes;
				lastTotalRxBytes = totalRxBytes;
				
				//统计 超支时 断网
				String notificationType = UPreference.getString(NotificationService.this, "perfer_notification_type", "2");
				
				// The branches are checked in order: over the cap with the cut-off switch on, over
				// the cap with it off, then over the warning value. Each branch has its own flag,
				// so type 1 notifies once per state while type 2 notifies on every pass. Falling
				// back under the warning value clears all three flags, so the next crossing alerts
				// again.
				if (monthGprs > newCanUse && UPreference.getBoolean(NotificationService.this, "trafficmonitor_pass_max_switch", true)) {
					boolean offNetwork = true;
					try {
						// setMobileDataEnabled is called through reflection. If it is missing or
						// refused, the alert does not say the network was cut off.
						invokeBooleanArgMethod("setMobileDataEnabled", false);
					} catch (Exception e) {
						offNetwork = false;
					}
					String value = "您本月手机上网已超过上限" + TrafficMonitorUtil.unitHandler(monthGprs - newCanUse) + (offNetwork ? ",已经断网，如果想继续上网，请打开网络" : "");
					switch (Integer.parseInt(notificationType)) {
						case 1:
							if (!UPreference.getBoolean(NotificationService.this, "trafficmonitor_off_network", false)){
								UPreference.putBoolean(NotificationService.this, "trafficmonitor_off_network", true);
								notification(1, "手机流量管家提醒您", value, Notification.FLAG_AUTO_CANCEL);
							}
							break;
						case 2:
							UPreference.putBoolean(NotificationService.this, "trafficmonitor_off_network", true);
							notification(1, "手机流量管家提醒您", value, Notification.FLAG_AUTO_CANCEL);
							break;
					}
				} else if (monthGprs > newCanUse) {
					String value = "您本月手机上网已超过上限" + TrafficMonitorUtil.unitHandler(monthGprs - newCanUse);
					switch (Integer.parseInt(notificationType)) {
						case 1:
							if (!UPreference.getBoolean(NotificationService.this, "trafficmonitor_not_off_network", false)) {
								UPreference.putBoolean(NotificationService.this, "trafficmonitor_not_off_network", true);
								notification(1, "手机流量管家提醒您", value, Notification.FLAG_AUTO_CANCEL);
							}
							break;
						case 2:
							UPreference.putBoolean(NotificationService.this, "trafficmonitor_not_off_network", true);
							notification(1, "手机流量管家提醒您", value, Notification.FLAG_AUTO_CANCEL);
							break;
					}
				} else if (monthGprs > newWarnStats) {
					String value = "您本月手机上网已超过预警值" + TrafficMonitorUtil.unitHandler(monthGprs - newWarnStats);
					switch (Integer.parseInt(notificationType)) {
						case 1:
							if (!UPreference.getBoolean(NotificationService.this, "trafficmonitor_warn_off_network", false)) {
								UPreference.putBoolean(NotificationService.this, "trafficmonitor_warn_off_network", true);
								notification(1, "手机流量管家提醒您", value, Notification.FLAG_AUTO_CANCEL);
							}
							break;
						case 2:
							UPreference.putBoolean(NotificationService.this, "trafficmonitor_warn_off_network", true);
							notification(1, "手机流量管家提醒您", value, Notification.FLAG_AUTO_CANCEL);
							break;
					}
				} else {
					UPreference.putBoolean(NotificationService.this, "trafficmonitor_off_network", false);
					UPreference.putBoolean(NotificationService.this, "trafficmonitor_not_off_network", false);
					UPreference.putBoolean(NotificationService.this, "trafficmonitor_warn_off_network", false);
				}
				//累积循环
				handler.sendEmptyMessage(0);
			}
		}
    };
    
	
	/**
	 * Builds a notification that opens MainTabAct and posts it under notifyId, replacing any
	 * earlier one with the same id. The flag is OR-ed in, so FLAG_ONGOING_EVENT makes it
	 * persistent and FLAG_AUTO_CANCEL lets a tap dismiss it.
	 */
	public void notification(int notifyId, String title, String info, int flag) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Instantiate a Notification
		int icon = R.drawable.traffic_icon;
		CharSequence tickerText = title;
		CharSequence contentTitle = title;
		CharSequence contentText = info;
		Intent notificationIntent = new Intent(this,
				MainTabAct.class);
		// REORDER_TO_FRONT brings an existing MainTabAct instance forward instead of stacking a
		// second one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent contentIntent = PendingIntent.getActivity(this,
				requestCnt++, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(this).setSmallIcon(icon)
				.setTicker(tickerText).setWhen(System.currentTimeMillis())
				.setContentTitle(contentTitle).setContentText(contentText)
				.setContentIntent(contentIntent).build();
		notification.flags |= flag;

		// Pass the Notification to the NotificationManager:
		mNotificationManager.notify(notifyId, notification);
	}
	
	/**
	 * 通过反射调用 ConnectivityManager 的方法
	 */
	public Object invokeMethod(String methodName, Object[] arg) throws Exception {

		Class ownerClass = mConnectivityManager.getClass();

		Class[] argsClass = null;
		if (arg != null) {
			argsClass = new Class[arg.length];
			// Each parameter type is taken from its argument's class. Passing null looks up a
			// no-argument method.
			for (int i = 0; i < arg.length; i++) {
				argsClass[i] = arg[i].getClass();
			}
		}

		// getMethod finds only public methods, inherited ones included. An unknown name or
		// mismatched types throws NoSuchMethodException to the caller.
		Method method = ownerClass.getMethod(methodName, argsClass);

		return method.invoke(mConnectivityManager, arg);
	}
	
	public Object invokeBooleanArgMethod(String methodName, boolean value)	throws Exception {
		Class ownerClass = mConnectivityManager.getClass();

		Class[] argsClass = new Class[1];
		// Naming the primitive boolean.class matters here. A lookup built from a boxed Boolean
		// argument's class, as invokeMethod builds it, does not match a method declared with a
		// primitive boolean parameter.
		argsClass[0] = boolean.class;

		Method method = ownerClass.getMethod(methodName, argsClass);

		// The boolean is autoboxed for invoke and unboxed again for the target. Exceptions thrown
		// by the target arrive wrapped in InvocationTargetException.
		return method.invoke(mConnectivityManager, value);
	}
	
	public int getConnectionType() throws Exception {
        // Returns a ConnectivityManager TYPE_ constant for the active network. Callers compare it
        // with TYPE_WIFI inside try blocks, because the active network info is null when no
        // network is active.
        return mConnectivityManager.getActiveNetworkInfo().getType();
	}

}
