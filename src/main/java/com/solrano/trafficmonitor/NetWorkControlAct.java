/*
 * Shows the installed apps in a list where each row has its own 2G/3G and wifi access toggle and
 * today's upload and download bytes, read through native per-uid counters. A master toggle
 * persists whether network control is on, and while it is off the row toggles are drawn disabled.
 * Two header buttons move every app between an open-all and a close-all state, held in
 * gprsAllChoose and wifiAllChoose. onResume loads the app list (on a worker thread the first time)
 * and builds the adapter, and row clicks edit the DroidApp objects in place. onStop passes the
 * result to TrafficMonitorUtil.saveOperation when the saveOperation preference is set.
 */
package com.solrano.trafficmonitor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.app.common.utils.UPreference;
import com.solrano.trafficmonitor.util.Api;
import com.solrano.trafficmonitor.util.TrafficMonitorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class NetWorkControlAct extends BaseAct {
	DroidAppAdapter appAdapter;
	Api.DroidApp[] apps;
	private ListView listView;
	private Button GPRSAllButton, wifiAllButton;
	private ToggleButton slipButton;
	private List<ImageView> gprsViews = new ArrayList<ImageView>();
	private List<ImageView> wifiViews = new ArrayList<ImageView>();
 	private int gprsAllChoose = 0; // 0未处理过，1开启所有2G/3G，2关闭所有2G/3G
	private int wifiAllChoose = 0; // 0未处理过，1开启所有wifi，2关闭所有wifi
	/**
	 * Mirrors the persisted switch; imageButtonChecked reads it to decide whether row toggles are
	 * enabled.
	 */
	private boolean networkSwitch = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// initView must run first because initData and initAction use slipButton, which it looks
		// up.
		initData();
		initAction();
	}

	static {
		// Loads the native library behind the four native counter methods declared near the end of
		// the class.
		System.loadLibrary("TrafficMonitor2");
	}


	public void initView() {
		setContentView(R.layout.network_control);
		listView = (ListView) findViewById(R.id.listview);
		listView.setDivider(getResources().getDrawable(R.drawable.line));
		GPRSAllButton = (Button) findViewById(R.id.gprs_button);
		GPRSAllButton.setOnClickListener(allGprsOrWifiListener);
		wifiAllButton = (Button) findViewById(R.id.wifi_button);
		wifiAllButton.setOnClickListener(allGprsOrWifiListener);
		slipButton = (ToggleButton) findViewById(R.id.skip_button);

	}

	protected void initData() {
		// The block mode is overwritten with whitelist every time the screen is created, whatever
		// was stored before.
		UPreference.putString(this, "BlockMode", "whitelist");
		// Defaults to true, so with no stored value network control starts on; when false the
		// toggle keeps the state set by the layout.
		networkSwitch = UPreference.getBoolean(this,
				"trafficmonitor_network_switch", true);
		if (networkSwitch) {
			slipButton.setChecked(true);
		}

	}

	protected void initAction() {
		slipButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (slipButton.isChecked()) {
					Toast.makeText(NetWorkControlAct.this, "打开联网控制功能",
							Toast.LENGTH_SHORT).show();
					networkSwitch = true;
					UPreference.putBoolean(NetWorkControlAct.this,
							"trafficmonitor_network_switch", true);
					UPreference.putBoolean(NetWorkControlAct.this, "Enabled",
							true);
					GPRSAllButton.setEnabled(true);
					wifiAllButton.setEnabled(true);
					// Restores the header images from the remembered all-state: 0 or 1 shows the
					// _01 image, 2 shows the plain image, which is also the one used while control
					// is off.
					if (gprsAllChoose == 0 || gprsAllChoose == 1) {
						GPRSAllButton.setBackgroundResource(R.drawable.ico_3g_01);
					} else if (gprsAllChoose == 2) {
						GPRSAllButton.setBackgroundResource(R.drawable.ico_3g);
					}
					if (wifiAllChoose == 0 || wifiAllChoose == 1) {
						wifiAllButton.setBackgroundResource(R.drawable.ico_wifi_01);
					} else if (wifiAllChoose == 2) {
						wifiAllButton.setBackgroundResource(R.drawable.ico_wifi);
					}
					// Redraws the rows so imageButtonChecked re-enables their toggles; appAdapter
					// is assigned only in showOrLoadApplications.
					appAdapter.notifyDataSetChanged();
				}

				else {
					Toast.makeText(NetWorkControlAct.this, "关闭联网控制功能",
							Toast.LENGTH_SHORT).show();
					networkSwitch = false;
					UPreference.putBoolean(NetWorkControlAct.this,
							"trafficmonitor_network_switch", false);
					UPreference.putBoolean(NetWorkControlAct.this, "Enabled",
							false);
					GPRSAllButton.setEnabled(false);
					wifiAllButton.setEnabled(false);
					GPRSAllButton.setBackgroundResource(R.drawable.ico_3g);
					wifiAllButton.setBackgroundResource(R.drawable.ico_wifi);
					// Rows redraw with the disabled check_03 image because networkSwitch is now
					// false.
					appAdapter.notifyDataSetChanged();
					Api.purgeIptables(NetWorkControlAct.this, true);

				}

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listView == null) {
			listView = (ListView) findViewById(R.id.listview);
		}
		showOrLoadApplications();
		// Set on every resume, so onStop saves unless something clears the flag in between.
		UPreference.putBoolean(mSelf, "saveOperation", true);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();

		Log.v("myLog",
				"NetWorkControlAct saveOperation = "
						+ UPreference.getBoolean(mSelf, "saveOperation", true));
		// Reads the same flag with default true, so a missing value also triggers the save.
		if (UPreference.getBoolean(mSelf, "saveOperation", true)) {
			TrafficMonitorUtil.saveOperation(this);
		}

	}

	private void showOrLoadApplications() {
		final Resources res = getResources();

		// A null Api.applications means nothing has been loaded yet, so Api.getApps runs on a
		// worker thread while a progress dialog is shown.
		if (Api.applications == null) {
			// Load the applications
			final ProgressDialog progress = ProgressDialog
					.show(this, res.getString(R.string.working),
							res.getString(R.string.reading_apps), true);
			// Created on the UI thread, so handleMessage runs there and can safely touch the
			// dialog and the ListView.
			final Handler handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					// Exceptions from dismiss are swallowed so the list is still built afterwards.
					try {
						progress.dismiss();
					} catch (Exception e) {
					}
					// showApplications calls Api.getApps again, this time on the UI thread, and
					// fills apps before the adapter reads it.
					showApplications();
					appAdapter = new DroidAppAdapter();
					listView.setAdapter(appAdapter);
				}
			};
			final Thread thread = new Thread() {

				public void run() {

					Api.getApps(NetWorkControlAct.this, gprsAllChoose,
							wifiAllChoose);
					// The message is sent before the root check, so the list appears without
					// waiting for it; the check runs only while RootEnable is false.
					handler.sendEmptyMessage(0);
					if (!UPreference.getBoolean(NetWorkControlAct.this,
							"RootEnable", false)) {
						Api.hasRootAccess(NetWorkControlAct.this, false);
					}
				}
			};
			thread.start();
		} else {
			showApplications();
			appAdapter = new DroidAppAdapter();
			listView.setAdapter(appAdapter);
		}
	}

	private void showApplications() {
		// Passes the current all-states for 2G/3G and wifi to Api.getApps.
		apps = Api.getApps(this, gprsAllChoose, wifiAllChoose);
		Arrays.sort(apps, new Comparator<Api.DroidApp>() {

			@Override
			public int compare(Api.DroidApp o1, Api.DroidApp o2) {
				// Apps with at least one network selected sort first, and ties sort by name
				// ignoring case; for example, an app with only wifi selected compared with one
				// with nothing selected gives -1, so it comes first.
				if ((o1.selected_wifi | o1.selected_3g) == (o2.selected_wifi | o2.selected_3g)) {
					return String.CASE_INSENSITIVE_ORDER.compare(o1.names[0],
							o2.names[0]);
				}
				if (!o1.selected_wifi && !o1.selected_3g) {
					return 1;
				} else {
					return -1;
				}

			}
		});
	}

	
	/**
	 * The tag is the DroidApp that getView attached, and the view id tells which flag to flip;
	 * flag 1 makes imageButtonChecked show a toast for this user action.
	 */
	public View.OnClickListener checkOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Toggle the checked state of the clicked app
			final Api.DroidApp app = (Api.DroidApp) v.getTag();
			if (app != null) {
				switch (v.getId()) {
				case R.id.gprs_button:
					app.selected_3g = !app.selected_3g;
					imageButtonChecked((ImageView) v, app.selected_3g, "2G/3G",
							app.names[0], 1);
					break;
				case R.id.wifi_button:
					app.selected_wifi = !app.selected_wifi;
					imageButtonChecked((ImageView) v, app.selected_wifi, "wifi",
							app.names[0], 1);
					break;
				default:
					break;
				}
			}
		}
	};


	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private static class ListEntry {
		private ImageView appIcon;
		private TextView appName;
		private TextView networkStats;
		private ImageView GPRSButton;
		private ImageView wifiButton;
	}

	private class DroidAppAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// apps must be set before the adapter is attached, which showApplications does in both
			// paths.
			return apps.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListEntry entry;
			final LayoutInflater inflater = getLayoutInflater();
			// A new row is inflated only when the list offers no recycled view to reuse.
			if (convertView == null) {

				convertView =inflater.inflate(R.layout.listitem, parent, false);
				entry = new ListEntry();
				entry.appIcon = (ImageView) convertView
						.findViewById(R.id.icon_image);
				entry.appName = (TextView) convertView
						.findViewById(R.id.app_name);
				entry.networkStats = (TextView) convertView
						.findViewById(R.id.traffic_stats);
				entry.GPRSButton = (ImageView) convertView
						.findViewById(R.id.gprs_button);
				entry.wifiButton = (ImageView) convertView
						.findViewById(R.id.wifi_button);
 				convertView.setTag(entry);
			} else {
				entry = (ListEntry) convertView.getTag();
			}
			final Api.DroidApp app = apps[position];
			if (app.appIcon == null) {
				entry.appIcon.setImageResource(R.drawable.ic_launcher);// 默
																		// 认图标
			} else {
				entry.appIcon.setImageDrawable(app.appIcon);
			}
			entry.appName.setText(app.names[0]);
			/**
			 * 查询当前日期网络流量，上传,下载
			 */
			String mdate = TrafficMonitorUtil.getTodayLogTime();
			// When the stored log day equals today, the saved "tx,rx" pair for this uid is added
			// to the live counters; for example, stored "1024,2048" with counters 500 and 100
			// gives 1524 up and 2148 down.
			String writeLogTime = UPreference.getString(NetWorkControlAct.this,
					"trafficmontior_log_time_day", null);
			long nTxBytes = getUidTxBytes(app.uid);
			long nRxBytes = getUidRxBytes(app.uid);
			
			if (mdate.equals(writeLogTime)) {
				// 如果在同一天则添加应用流量
				final String traffic = app.uid + "TraffocMonitorApplication";
 				final SharedPreferences myPrefs = getSharedPreferences(
						"com.solrano.trafficmonitor_preferences", Context.MODE_PRIVATE);
   				if(myPrefs.contains(traffic)){
					String  trafficStr = UPreference.getString(NetWorkControlAct.this,
							traffic, "10,10");
					long []longArray = TrafficMonitorUtil.StringSplit(trafficStr);
					nTxBytes += longArray[0];
					nRxBytes += longArray[1];
					
					entry.networkStats.setText("上传:"
							+ TrafficMonitorUtil.unitHandler(nTxBytes) + "下载:"
							+ TrafficMonitorUtil.unitHandler(nRxBytes));

				}else {
					entry.networkStats.setText("上传:"
							+ TrafficMonitorUtil.unitHandler(nTxBytes) + "下载:"
							+ TrafficMonitorUtil.unitHandler(nRxBytes));

				}

			} else { // 不在同一天则直接显示
				entry.networkStats.setText("上传:"
						+ TrafficMonitorUtil.unitHandler(nTxBytes) + "下载:"
						+ TrafficMonitorUtil.unitHandler(nRxBytes));

			}

			// Any nonzero traffic is shown in red; otherwise the normal item colour is used.
			if (nRxBytes > 0 || nTxBytes > 0) { // 如果该软件使用网络及高亮显示
				entry.networkStats.setTextColor(Color.RED);
			}else {
 				entry.networkStats.setTextColor(getResources().getColor(
 						R.color.item_stas));
			}

			ImageView box_wifi = entry.wifiButton;

			// Tagging the app lets the shared click listener find it; flag 0 keeps binding silent,
			// with no toast.
			box_wifi.setTag(app);
			imageButtonChecked(box_wifi, app.selected_wifi, "wifi", null, 0);

			box_wifi.setOnClickListener(checkOnClickListener);
			ImageView box_3g = entry.GPRSButton;
			box_3g.setTag(app);
			imageButtonChecked(box_3g, app.selected_3g, "2G/3G", null, 0);
			box_3g.setOnClickListener(checkOnClickListener);
			// Views are appended on each getView call until gprsViews holds apps.length entries;
			// after that none are added.
			if (gprsViews == null || gprsViews.size() != apps.length) {
				gprsViews.add(box_3g);
				wifiViews.add(box_wifi);

			}
			return convertView;
		}

	}

	/**
	 * Draws a toggle as round_1 when checked or round_2 when unchecked while control is on,
	 * otherwise as check_03 and disabled; toasts appear only when flag is 1.
	 */
	public void imageButtonChecked(ImageView imageButton, boolean isChecked,
			String info, String appName, int flag) {

		if (networkSwitch) {
			imageButton.setEnabled(true);
			if (isChecked) {

				imageButton.setImageResource(R.drawable.round_1);
				if (flag == 1)
					Toast.makeText(this, appName + "已开启" + info + "上网功能",
							Toast.LENGTH_SHORT).show();
			} else {

 				imageButton.setImageResource(R.drawable.round_2);
				if (flag == 1)
					Toast.makeText(this, appName + "已关闭" + info + "上网功能",
							Toast.LENGTH_SHORT).show();
			}
		} else {
			imageButton.setImageResource(R.drawable.check_03);
			imageButton.setEnabled(false);
		}
	}

	/**
	 * Implemented in the native library loaded by the static block.
	 */
	public native long getTotalRxBytes();

	public native long getTotalTxBytes();

	public native long getUidRxBytes(int uid);

	public native long getUidTxBytes(int uid);


	/**
	 * Each header button cycles its state: 0 or 1 becomes 2 (close all), and 2 becomes 1 (open
	 * all). The list is then rebuilt from Api.getApps with the new state.
	 */
	public View.OnClickListener allGprsOrWifiListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.gprs_button:
				// Hands the current, possibly edited, app array back to Api before
				// showApplications fetches the list again.
				Api.setApplications(apps);
				if (gprsAllChoose == 2) {
					Toast.makeText(NetWorkControlAct.this, "所有软件已开启2G/3G功能",
							Toast.LENGTH_SHORT).show();
					GPRSAllButton.setBackgroundResource(R.drawable.ico_3g_01);
					gprsAllChoose = 1;
				} else if (gprsAllChoose == 0 || gprsAllChoose == 1) {
					Toast.makeText(NetWorkControlAct.this, "所有软件已关闭2G/3G功能",
							Toast.LENGTH_SHORT).show();
					GPRSAllButton.setBackgroundResource(R.drawable.ico_3g);
					gprsAllChoose = 2;
				}
				showApplications();
				appAdapter.notifyDataSetChanged();
				break;
			case R.id.wifi_button:
				Api.setApplications(apps);
				if (wifiAllChoose == 2) {
					Toast.makeText(NetWorkControlAct.this, "所有软件已开启Wifi功能",
							Toast.LENGTH_SHORT).show();

					wifiAllButton
							.setBackgroundResource(R.drawable.ico_wifi_01);
					wifiAllChoose = 1;
				} else if (wifiAllChoose == 1 || wifiAllChoose == 0) {

					Toast.makeText(NetWorkControlAct.this, "所有软件已关闭Wifi功能",
							Toast.LENGTH_SHORT).show();
					wifiAllButton.setBackgroundResource(R.drawable.ico_wifi);
					wifiAllChoose = 2;
				}
				showApplications();
				appAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}

		}
	};

}
