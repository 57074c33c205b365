/*
 * Launches the main tab screen once and checks what a fresh start shows: two tabs, each with its
 * label and target screen; the monitor tab's figures, taken from stored counters plus live mobile
 * bytes; the default limits; and the ongoing notification.
 */
package com.solrano.trafficmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TabHost;
import android.widget.TextView;

import com.app.common.utils.UPreference;
import com.solrano.trafficmonitor.util.Api;
import com.solrano.trafficmonitor.util.TrafficMonitorUtil;
import com.solrano.trafficmonitor.view.HitView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class MainTabActTest {
	@Before
	public void reset() {
		// Drops the cached app list and the window so the launch builds both afresh.
		Api.setApplications(null);
		HitView.INSTANCE = null;
	}

	@Test
	public void startShowsTwoTabsTheServiceAndTheMonitorFigures() {
		Context ctx = RuntimeEnvironment.getApplication();
		UPreference.putBoolean(ctx, "first_install", false);
		// Seeds 2.5 MB of mobile use; today's and the month's figures both show this plus the live
		// counter.
		TrafficMonitorUtil.putLongToDefaultPreferences(ctx, "trafficmonitor_today_gprs", 2500000L);
		ActivityController<MainTabAct> main = StartApp.launch();

		TabHost tabHost = (TabHost) main.get().findViewById(android.R.id.tabhost);
		String[] labels = { "流量监控", "联网控制" };
		Class<?>[] screens = { TrafficMonitorAct.class, NetWorkControlAct.class };
		for (int i = 0; i < labels.length; i++) {
			// Tabs are tagged by their labels, so each spec is found by its label text.
			ShadowTabHost.ShadowTabSpec tab = Shadow.extract(shadowOf(tabHost).getSpecByTag(labels[i]));
			assertEquals(labels[i], text(tab.getIndicatorAsView(), R.id.tab_text));
			assertEquals(screens[i].getName(), tab.getContentAsIntent().getComponent().getClassName());
		}

		TrafficMonitorAct monitor = (TrafficMonitorAct) main.get().getLocalActivityManager().getActivity("流量监控");
		long mobile = TrafficMonitorAct.getMobileRxBytes() + TrafficMonitorAct.getMobileTxBytes();
		assertEquals(TrafficMonitorUtil.unitHandler(2500000L + mobile), text(monitor, R.id.today_gprs));
		assertEquals(TrafficMonitorUtil.unitHandler(2500000L + mobile), text(monitor, R.id.month_gprs));
		assertTrue(text(monitor, R.id.today_wifi).matches("[0-9.]+(B|KB|MB)"));
		// Defaults on fresh preferences: a 500.0 limit, a 450.0 warning, and begin_monitor 1.
		assertEquals("500.0", text(monitor, R.id.can_use_stats));
		assertEquals("450.0", text(monitor, R.id.warn_stats));
		assertEquals("1", text(monitor, R.id.begin_monitor));

		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification ongoing = shadowOf(nm).getNotification(22222);
		assertNotNull(ongoing);
		assertEquals("手机流量管家", shadowOf(ongoing).getContentTitle());
		assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
	}

	/**
	 * There are two overloads, for an Activity and for a View such as a tab indicator.
	 */
	static String text(android.app.Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	static String text(android.view.View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
