/*
 * Shows today's and this month's mobile and wifi traffic, lets the user edit the usage limits, and
 * keeps notifications, a service and two clearing alarms in step with those values. Figures come
 * from four native counters plus per-day totals saved in the
 * "com.solrano.trafficmonitor_preferences" file, whose keys combine the month and a day index and
 * whose values are "mobile,wifi" byte pairs. onCreate builds the views, onStart arms the day and
 * month alarms, and onResume refreshes everything and starts a 6-second refresh loop. onPause
 * stops that loop, and onStop persists data while the saveOperation flag is set.
 */
package com.solrano.trafficmonitor;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.app.ads.view.AdsBar;
import com.app.common.utils.UMessage;
import com.app.common.utils.UPreference;
import com.solrano.trafficmonitor.util.TrafficMonitorUtil;
import com.solrano.trafficmonitor.view.MyDialog;

import java.math.BigDecimal;
import java.util.Calendar;

public class TrafficMonitorAct extends BaseAct {
	static {
		// The library must be loaded before any of the four native counter methods is called, so
		// it is loaded when the class initialises.
		System.loadLibrary("TrafficMonitor");
	}
	/**
	 * Distinct request codes keep the day and month PendingIntents apart, so re-arming one alarm
	 * never cancels the other.
	 */
	public static int clearDayRequestCode = 1;
	public static int clearMonthRequestCode = 100;
	private TextView todayGprsView;
	private TextView todayWifiView;
	private TextView monthGprsView;
	private TextView monthWifiView;
	private ImageView warnImage;
	private TextView canUseStatsView;
	private TextView warnStatsView;
	private TextView haveUseStatsView;
	private TextView beginMonitorView;

	private RelativeLayout canUseLayout;
	private RelativeLayout warnLayout;
	private RelativeLayout haveUseLayout;
	private RelativeLayout beginMonitorLayout;
	private NotificationManager mNotificationManager;
	private ConnectivityManager mConnectivityManager;
	/**
	 * Refresh period in milliseconds for the message loop below.
	 */
	private int DELAY = 6000;
	/**
	 * Message 0 refreshes the traffic figures and posts itself again, so one delivered message
	 * keeps a refresh running every DELAY ms until onPause removes it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				initData();
				handler.sendEmptyMessageDelayed(0, DELAY);
			}
		}
	};

	ToggleButton passMaxButton;

	/**
	 * Views must exist before initAction, because initAction attaches a listener to the toggle
	 * that initView looks up.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initAction();
	};
	/**
	 * Hook from BaseAct; stores screen metrics for other code and starts the refresh loop. Zero
	 * readings fall back to 480x800 with a 30 px top bar.
	 */
	@Override
	public void exec() {
		Rect frame = new Rect();

		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		// The visible frame excludes the status bar, so for example a 800 px screen with a 770 px
		// frame gives a 30 px top bar.
		int topBarHeight = screenHeight - frame.height();

		UPreference.putInt(mSelf, "screenWidth", screenWidth==0?480:screenWidth);
		UPreference.putInt(mSelf, "screenHeight", screenHeight==0?800:screenHeight);
		UPreference.putInt(mSelf, "topBarHeight", topBarHeight==0?30:topBarHeight);
	
		Log.v("myLog", "exec() ... ");
		// Starts the self-reposting refresh loop after one DELAY.
		handler.sendEmptyMessageDelayed(0, DELAY);
	}

	/**
	 * Inflates the layout, inserts an ad bar at the top of the main layout and caches the views
	 * that later methods update.
	 */
	protected void initView() {
		this.setContentView(R.layout.traffic_monitor);

		LinearLayout main = (LinearLayout) this.findViewById(R.id.main);

		AdsBar ads = new AdsBar(this);
		main.addView(ads,0);
		ads.loadAds(true);

		todayGprsView = (TextView) findViewById(R.id.today_gprs);
		todayWifiView = (TextView) findViewById(R.id.today_wifi);
		monthGprsView = (TextView) findViewById(R.id.month_gprs);
		monthWifiView = (TextView) findViewById(R.id.month_wifi);
		
	
		passMaxButton = (ToggleButton) findViewById(R.id.toggle_button);
		passMaxButton.setButtonDrawable(R.drawable.btn_toggle_bg);

		// The switch defaults to on, so the toggle is checked unless the preference was stored as
		// false.
		boolean passMaxSwitch = UPreference.getBoolean(this, "trafficmonitor_pass_max_switch", true);
		if (passMaxSwitch) {
			passMaxButton.setChecked(true);
		}
		warnImage = (ImageView) findViewById(R.id.warn_image);
		canUseStatsView = (TextView) findViewById(R.id.can_use_stats);
		warnStatsView = (TextView) findViewById(R.id.warn_stats);
		haveUseStatsView = (TextView) findViewById(R.id.has_use_stats);
		beginMonitorView = (TextView) findViewById(R.id.begin_monitor);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The gauge image is sized to a third of the screen in each direction, for example 160x266
		// px on a 480x800 display.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dm.widthPixels / 3, dm.heightPixels / 3);
		warnImage.setLayoutParams(params);
	}

	/**
	 * Fills the four settings rows from preferences (500 MB limit and 450 MB warning by default),
	 * routes their clicks to statsListener and updates notifications and the gauge for the current
	 * month usage.
	 */
	public void setDataToStats() {
		float canUseStats = TrafficMonitorUtil.getFloatFromDefaultPreferences(this,
				"trafficmontior_can_use_stats",
				500.0F);
		canUseStatsView.setText(canUseStats + "");
		canUseLayout = (RelativeLayout) findViewById(R.id.can_use_stats_layout);
		canUseLayout.setOnClickListener(statsListener);

		float warnStats = TrafficMonitorUtil.getFloatFromDefaultPreferences(this, "traffficmonitor_warn_stats",
				450.0F);
		warnStatsView.setText(warnStats + "");
		warnLayout = (RelativeLayout) findViewById(R.id.warn_stats_layout);
		warnLayout.setOnClickListener(statsListener);

		// Each getMonthHaveUse call reads the native counters again, so the three calls here can
		// differ slightly.
		haveUseStatsView.setText(getMonthHaveUse(this) + "");
		haveUseLayout = (RelativeLayout) findViewById(R.id.has_use_stats_layout);
		haveUseLayout.setOnClickListener(statsListener);

		beginMonitorView
				.setText(UPreference.getInt(this, "trafficmonitor_begin_monitor_view", 1) + "");
		beginMonitorLayout = (RelativeLayout) findViewById(R.id.begin_monitor_layout);
		beginMonitorLayout.setOnClickListener(statsListener);

		operateHaveUseNotify(getMonthHaveUse(TrafficMonitorAct.this));
		warnImage.setImageResource(getImageResource(getMonthHaveUse(TrafficMonitorAct.this)));
	}

	/**
	 * Recomputes the four traffic labels. Today's figure is the stored base plus the live native
	 * counters, and the month figure adds the stored day entries.
	 */
	protected void initData() {

		long todayGPRS = TrafficMonitorUtil.getLongFromDefaultPreferences(this,
				"trafficmonitor_today_gprs", 0L);
		// Today's mobile traffic is the saved base plus the current mobile receive and transmit
		// counters, in bytes.
		long totalGprs = getMobileRxBytes() + todayGPRS + getMobileTxBytes();

		todayGprsView.setText(TrafficMonitorUtil.unitHandler(totalGprs));

		Log.i("TrafficMonitor", "rx==" + getMobileRxBytes() + "  tx=" + getMobileTxBytes());

		long todayWifi = TrafficMonitorUtil.getLongFromDefaultPreferences(this,
				"trafficmonitor_today_wifi", 0L);
		Log.i("TrafficMonitorAct", "todayWifi===" + todayWifi);
		// Wifi is derived as all traffic minus mobile traffic. For example, total counters of 30
		// MB, 5 MB saved for wifi and 10 MB of mobile counters give 25 MB shown as wifi.
		todayWifiView.setText(TrafficMonitorUtil.unitHandler((getTotalRxBytes() + todayWifi + getTotalTxBytes()
				- getMobileRxBytes() - getMobileTxBytes())));

		// Key existence is checked on this file, and values are read through UPreference.
		SharedPreferences prefs = this.getSharedPreferences("com.solrano.trafficmonitor_preferences",
				Context.MODE_PRIVATE);
		long monthGprs = 0;
		long monthWifi = 0;

		int beginMonitorDay = UPreference.getInt(this, "trafficmonitor_begin_monitor_view", 1);

		// Day entries are indexed from beginMonitorDay-1 up to one below getNowToday(). For
		// example, start day 5 and a value of 12 read indices 4 to 11, and missing days are
		// skipped.
		for (int i = beginMonitorDay - 1; i < TrafficMonitorUtil.getNowToday(); i++) {
			String todayTrafficStr = TrafficMonitorUtil.getNowMonth() + "_" + i + "month_traffic";
			if (prefs.contains(todayTrafficStr)) {
				String strMonth = UPreference.getString(this, todayTrafficStr, "0,0");
				long[] monthTemp = TrafficMonitorUtil.StringSplit(strMonth);
				// Index 0 of the parsed pair is mobile bytes and index 1 is wifi bytes.
				monthGprs += monthTemp[0];
				monthWifi += monthTemp[1];
			}

		}

		// Today's live figures are added on top of the stored days, so the month total includes
		// the current day.
		monthGprs = monthGprs + totalGprs;
		monthWifi = monthWifi + (getTotalRxBytes() + todayWifi + getTotalTxBytes() - getMobileRxBytes() - getMobileTxBytes());
		monthGprsView.setText(TrafficMonitorUtil.unitHandler(monthGprs));
		monthWifiView.setText(TrafficMonitorUtil.unitHandler(monthWifi));
	}

	/**
	 * The toggle writes its new checked state straight into the pass-max switch preference.
	 */
	protected void initAction() {

		passMaxButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (passMaxButton.isChecked()) {
					UPreference.putBoolean(TrafficMonitorAct.this, "trafficmonitor_pass_max_switch", true);
				} else {
					UPreference.putBoolean(TrafficMonitorAct.this, "trafficmonitor_pass_max_switch", false);
				}

			}
		});
	}

	/**
	 * Both alarms are re-armed on every start. Their fixed request codes replace the earlier
	 * alarms rather than adding more.
	 */
	@Override
	public void onStart() {
		super.onStart();
		setClearDayTimer();
		setClearMonthTimer();
	}

	@Override
	public void onResume() {
		super.onResume();
		initData();

		setDataToStats();
		// The time is an absolute uptime of 6000 ms, which has normally passed already, so message
		// 0 is handled at once and then repeats every DELAY.
		handler.sendEmptyMessageAtTime(0, DELAY);
		// Arms the save that onStop performs.
		UPreference.putBoolean(mSelf, "saveOperation", true);
	}

	/**
	 * Removing message 0 ends the refresh loop while the screen is hidden.
	 */
	@Override
	public void onPause() {
		handler.removeMessages(0);

		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onStop() {
		super.onStop();
		// 将初始数据更新为当天的数据
		Log.v("myLog", "TrafficMonitorAct saveOperation = "+UPreference.getBoolean(mSelf, "saveOperation", true));
		// The flag defaults to true, so the save also runs when it was never written.
		if (UPreference.getBoolean(mSelf, "saveOperation", true)) {
			TrafficMonitorUtil.saveOperation(this);
		}

	}

	/**
	 * Handles clicks on the four settings rows. Each row opens a MyDialog whose OK callback
	 * receives the entered number as a float, and the dialog type number is the row's position
	 * from 0 to 3.
	 */
	public View.OnClickListener statsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.can_use_stats_layout:
				// 输入可用流量dialog
				MyDialog canuseDialog = new MyDialog(0, TrafficMonitorAct.this);
				canuseDialog.setCustomTitle("输入2G/3G可用流量");
				canuseDialog.setEditValue(TrafficMonitorUtil.getFloatFromDefaultPreferences(TrafficMonitorAct.this,
						"trafficmontior_can_use_stats", 500.0F) + "");
				// Stores the new 2G/3G limit, redraws the gauge and, when either off-network
				// option is on, cancels notification 1 if usage is within the new limit.
				canuseDialog.setOnOKClickListener(new MyDialog.MyDialogCallback() {

					@Override
					public void call(float input) {
						canUseStatsView.setText(input + "");

						TrafficMonitorUtil.putFloatToDefaultPreferences(TrafficMonitorAct.this,
								"trafficmontior_can_use_stats", input);

						warnImage.setImageResource(getImageResource(getMonthHaveUse(TrafficMonitorAct.this)));

						if (UPreference.getBoolean(TrafficMonitorAct.this,
								"trafficmonitor_off_network", false)
								|| UPreference.getBoolean(TrafficMonitorAct.this,
								"trafficmonitor_not_off_network", false)) {
							operateCanUseNotify(input, getMonthHaveUse(TrafficMonitorAct.this));
						}
					}
				});
				canuseDialog.show();

				break;
			case R.id.warn_stats_layout:
				// 输入警告流量dialog
				MyDialog warnDialog = new MyDialog(1, TrafficMonitorAct.this);
				warnDialog.setCustomTitle("输入警告流量");
				warnDialog.setEditValue(TrafficMonitorUtil.getFloatFromDefaultPreferences(TrafficMonitorAct.this,
						"traffficmonitor_warn_stats", 450.0F) + "");
				warnDialog.setOnOKClickListener(new MyDialog.MyDialogCallback() {

					@Override
					public void call(float input) {
						warnStatsView.setText(input + "");
						TrafficMonitorUtil.putFloatToDefaultPreferences(TrafficMonitorAct.this,
								"traffficmonitor_warn_stats", input);
						warnImage.setImageResource(getImageResource(getMonthHaveUse(TrafficMonitorAct.this)));

						// 通知类型为warn的notification
						operateWarnStatsNotify(input, getMonthHaveUse(TrafficMonitorAct.this));

					}
				});
				warnDialog.show();

				break;
			case R.id.has_use_stats_layout:
				// 输入已使用数据dialog
				MyDialog haveuseDialog = new MyDialog(2, TrafficMonitorAct.this);
				haveuseDialog.setCustomTitle("输入已经使用流量");
				// The field starts at 0.0 rather than the saved usage.
				haveuseDialog.setEditValue("0.0");
				haveuseDialog.setOnOKClickListener(new MyDialog.MyDialogCallback() {

					@Override
					public void call(float input) {
						// 如果输入的已用流量不等于原来的，那么开始监控日到当天之前的2G/3G流量都设为0
						float originalHaveUse = TrafficMonitorUtil.getFloatFromDefaultPreferences(TrafficMonitorAct.this,
								"trafficmonitor_have_use_statas",
								0.0F);
						// Only a changed value clears history. The mobile half of each stored day
						// is zeroed and the wifi half is kept, so the month total restarts from
						// the entered figure.
						if (originalHaveUse != input) {
							
							SharedPreferences prefs = TrafficMonitorAct.this.getSharedPreferences(
									"com.solrano.trafficmonitor_preferences", Context.MODE_PRIVATE);
							
							int beginMonitorDay = UPreference.getInt(TrafficMonitorAct.this,
									"trafficmonitor_begin_monitor_view", 1);
							UMessage.show(TrafficMonitorAct.this, "已用流量已设置为"+input+"MB");
							for (int i = beginMonitorDay - 1; i < TrafficMonitorUtil.getNowToday(); i++) {
								String todayTrafficStr = TrafficMonitorUtil.getNowMonth() + "_" + i + "month_traffic";
								if (prefs.contains(todayTrafficStr)) {
									String strMonth = UPreference.getString(TrafficMonitorAct.this, todayTrafficStr, "0,0");
									long[] monthTemp = TrafficMonitorUtil.StringSplit(strMonth);
									
									UPreference.putString(TrafficMonitorAct.this, todayTrafficStr, "0,"+monthTemp[1]);
								}

							}

						}
						long[] temp = new long[2];
						// Today's entry uses index getNowToday()-1, which is within the range just
						// zeroed, so the entered usage replaces today's stored mobile bytes.
						String todayTrafficStr = TrafficMonitorUtil.getNowMonth() + "_"
								+ (TrafficMonitorUtil.getNowToday()-1) + "month_traffic";
						String strMonth = UPreference.getString(TrafficMonitorAct.this, todayTrafficStr, "0,0");
						if(strMonth!=null){
							temp = TrafficMonitorUtil.StringSplit(strMonth);
						}
						// The dialog value is in MB and stored as bytes with 1 MB = 1,000,000
						// bytes, so 12.5 gives 12500000.
						long inputs = (long) (input * 1000000);
						UPreference.putString(TrafficMonitorAct.this, todayTrafficStr, inputs + "," + temp[1]);
						TrafficMonitorUtil.putFloatToDefaultPreferences(TrafficMonitorAct.this,
								"trafficmonitor_have_use_statas", input);
						haveUseStatsView.setText(input + "");
						// The month label shows the entered value directly until the next refresh
						// recomputes it from the counters.
						monthGprsView.setText(input + "MB");

						warnImage.setImageResource(getImageResource(input));

						operateHaveUseNotify(input);

					}
				});

				haveuseDialog.show();
				break;
			case R.id.begin_monitor_layout:
				// 输入开始监控时间dialog
				MyDialog beginDialog = new MyDialog(3, TrafficMonitorAct.this);
				beginDialog.setCustomTitle("输入开始监控时间");
				beginDialog.setEditValue(UPreference.getInt(TrafficMonitorAct.this, "trafficmonitor_begin_monitor_view",
						1) + "");
				// The callback truncates the entry to an int day, refreshes the figures over the
				// new range and moves the month alarm to that day.
				beginDialog.setOnOKClickListener(new MyDialog.MyDialogCallback() {

					@Override
					public void call(float input) {
						beginMonitorView.setText((int) input + "");
						UPreference.putInt(TrafficMonitorAct.this, "trafficmonitor_begin_monitor_view", (int) input);

						// 计算本月流量：从开始监控那天到今天，与定时刷新相同
						initData();

						setClearMonthTimer();

					}
				});
				beginDialog.show();
				break;

			default:
				break;
			}

		}

	};
	// end of listener

	// 获取本月已用流量
	public static float getMonthHaveUse(Context context) {
		// Adds the stored mobile bytes of each day from the start day up to today to today's live
		// mobile figure, then converts the sum to MB. For example, 123456789 bytes gives 123.46.
		SharedPreferences prefs = context.getSharedPreferences("com.solrano.trafficmonitor_preferences",
				Context.MODE_PRIVATE);
		long todayGPRS = TrafficMonitorUtil.getLongFromDefaultPreferences(context,
				"trafficmonitor_today_gprs", 0L);
		long totalGprs = getMobileRxBytes() + todayGPRS + getMobileTxBytes();
		long monthGPRS = 0L;

		int beginMonitorDay = UPreference.getInt(context, "trafficmonitor_begin_monitor_view", 1);
		// 监控时间到今天
		for (int i = beginMonitorDay - 1; i < TrafficMonitorUtil.getNowToday(); i++) {
			String todayTrafficStr = TrafficMonitorUtil.getNowMonth() + "_" + i + "month_traffic";

			if (prefs.contains(todayTrafficStr)) {
				String strMonth = UPreference.getString(context, todayTrafficStr, "0,0");
				long[] monthTemp = TrafficMonitorUtil.StringSplit(strMonth);
				monthGPRS += monthTemp[0];
			}

		}
		monthGPRS += totalGprs;

		// Rounding half up to two decimals keeps the value in line with the two-decimal figures
		// compared against the limits.
		BigDecimal bd = new BigDecimal(monthGPRS / 1000000.0);
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);

		Log.i("TrafficMonitor", "monthGPRS====" + monthGPRS);
		return bd.floatValue();
	}

	/**
	 * Schedules a daily repeating wake-up broadcast with action "clearDate" to ClearDataBroadCast,
	 * starting at the next 00:00.
	 */
	public void setClearDayTimer() // 每天00点清除当天流量
	{

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// A lenient Calendar rolls a day past the month end into the next month, so on the 31st
		// this gives the 1st of the next month.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);

		Intent intent = new Intent(this, ClearDataBroadCast.class);
		intent.setAction("clearDate");
		// Every call uses the same request code, so each onStart replaces the earlier repeating
		// alarm instead of registering another one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, clearDayRequestCode, intent, 0);
		AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
				pendingIntent);

	}

	/**
	 * Arms a one-shot "clearMonthDate" broadcast at the next occurrence of the monitor start day.
	 * Because it is one-shot, it depends on onStart or the start-day dialog to re-arm it.
	 */
	public void setClearMonthTimer() {
		int beginMonitor = UPreference.getInt(TrafficMonitorAct.this, "trafficmonitor_begin_monitor_view", 1);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// The month alarm is set for 00:00 on the monitor start day of the current month, or of the
		// next month when that time is already past.
		calendar.set(Calendar.DAY_OF_MONTH, beginMonitor);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		// For example, with start day 1 on the 15th, the 1st at 00:00 has passed, so the alarm
		// moves to the 1st of the next month.
		if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
			calendar.add(Calendar.MONTH, 1);
		}

		Intent intent = new Intent(this, ClearDataBroadCast.class);
		intent.setAction("clearMonthDate");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, clearMonthRequestCode, intent, 0);
		AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	}

	// 通过已使用流量，总流量，警告流量得到警告图片的资源
	public int getImageResource(float haveuse) {
		// Chooses a gauge drawable from the usage in MB against the saved limit (default 500) and
		// warning value (default 450).
		int resource;
		float total = TrafficMonitorUtil.getFloatFromDefaultPreferences(this,
				"trafficmontior_can_use_stats", 500.0F);
		float warnValue = TrafficMonitorUtil.getFloatFromDefaultPreferences(this,
				"traffficmonitor_warn_stats", 450.0F);
		// Exactly zero usage shows ld_02.
		if (haveuse == 0) {
			resource = R.drawable.ld_02;
		} else {
			resource = R.drawable.ld_06;

			if (haveuse > total) {
				resource = R.drawable.ld_16;
			} else if (haveuse >= warnValue) {
				// Between the warning and the limit the gap is split into quarters. With limit 500
				// and warning 450, usage 480 is 30 into a 50 MB gap, above half but not three
				// quarters, so it shows ld_15.
				float diffTotalToWarn = total - warnValue;
				if (diffTotalToWarn != 0) {
					float diffHaveToWarn = haveuse - warnValue;
					// When the warning equals the limit the gap is zero, so that case shows ld_15
					// instead of being split.
					if (diffHaveToWarn > diffTotalToWarn * 0.75) {
						resource = R.drawable.ld_16;
					} else if (diffHaveToWarn > diffTotalToWarn * (0.5)) {
						resource = R.drawable.ld_15;
					} else if (diffHaveToWarn > diffTotalToWarn * (0.25)) {
						resource = R.drawable.ld_14;
					} else {
						resource = R.drawable.ld_13;
					}

				} else {
					resource = R.drawable.ld_15;
				}

			} else {
				// Below the warning the ratio picks one of ten images in steps of 0.1. For
				// example, 200 of 450 is 0.44, which shows ld_07, and a ratio outside 0 to 1 keeps
				// the ld_06 default.
				float tempValue = haveuse / warnValue;
				if (tempValue >= 0.0f && tempValue <= 0.1) {
					resource = R.drawable.ld_02;
				} else if (tempValue > 0.1 && tempValue <= 0.2) {
					resource = R.drawable.ld_03;
				} else if (tempValue > 0.2 && tempValue <= 0.3) {
					resource = R.drawable.ld_04;
				} else if (tempValue > 0.3 && tempValue <= 0.4) {
					resource = R.drawable.ld_06;
				} else if (tempValue > 0.4 && tempValue <= 0.5) {
					resource = R.drawable.ld_07;
				} else if (tempValue > 0.5 && tempValue <= 0.6) {
					resource = R.drawable.ld_08;
				} else if (tempValue > 0.6 && tempValue <= 0.7) {
					resource = R.drawable.ld_09;
				} else if (tempValue > 0.7 && tempValue <= 0.8) {
					resource = R.drawable.ld_10;
				} else if (tempValue > 0.8 && tempValue <= 0.9) {
					resource = R.drawable.ld_11;
				}else if (tempValue > 0.9 && tempValue <= 1.0) {
					resource = R.drawable.ld_12;
				}
				Log.i("TrafficMonitor", "55555555");

			}

		}

		return resource;
	}

	/**
	 * These four counters come from the native library loaded in the static block.
	 */
	public native static long getTotalRxBytes();

	public native static long getTotalTxBytes();

	public native static long getMobileRxBytes();

	public native static long getMobileTxBytes();

	/**
	 * At most one branch runs. With limit 500 and warning 450, usage 470 and only the warn option
	 * on matches neither branch, so nothing changes.
	 */
	public void operateHaveUseNotify(float haveUse) {
		Log.i("TrafficMonitor", "haveuse==" + haveUse);

		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		float warnStats = TrafficMonitorUtil.getFloatFromDefaultPreferences(this,
				"traffficmonitor_warn_stats", 450);
		float totalStats =  TrafficMonitorUtil.getFloatFromDefaultPreferences(this, "trafficmontior_can_use_stats", 500);
		// Notification id 1 is cancelled and the service restarted only when usage is at or below
		// the relevant limit and the matching off-network option is enabled.
		if(haveUse <= totalStats && UPreference.getBoolean(TrafficMonitorAct.this, "trafficmonitor_off_network", false)){

			// Passes the recomputed month usage rather than haveUse, so the cancel depends on the
			// live figure.
			operateCanUseNotify(totalStats, getMonthHaveUse(TrafficMonitorAct.this));
			startService(new Intent(TrafficMonitorAct.this, NotificationService.class));

		}else if(haveUse <= warnStats && (UPreference.getBoolean(TrafficMonitorAct.this, "trafficmonitor_warn_off_network", false)||
				UPreference.getBoolean(TrafficMonitorAct.this, "trafficmonitor_not_off_network", false))){
			mNotificationManager.cancel(1);
			startService(new Intent(TrafficMonitorAct.this, NotificationService.class));
		}

	}

	/**
	 * Only the warn off-network option is consulted here, unlike the have-use path, which also
	 * accepts the not-off-network option.
	 */
	public void operateWarnStatsNotify(float warnStas, float haveUse) {

		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		if (UPreference.getBoolean(TrafficMonitorAct.this, "trafficmonitor_warn_off_network", false) && haveUse <= warnStas) {
			mNotificationManager.cancel(1);
			startService(new Intent(TrafficMonitorAct.this, NotificationService.class));
		}

	}

	public void operateCanUseNotify(float total, float haveUse) {

		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		mConnectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);


		// The fetched ConnectivityManager is kept in a field, and only the usage-to-limit
		// comparison decides whether notification 1 is cancelled.
		if (haveUse <= total) {
			mNotificationManager.cancel(1);
			startService(new Intent(TrafficMonitorAct.this, NotificationService.class));
		}

	}


}
