/*
 * Robolectric tests of the background side: the notification service's window and alerts, the
 * boot, shutdown and day-change broadcasts, and the preference counters they keep. Each test seeds
 * preferences, triggers the component, and then idles the main looper so that posted work runs
 * before the assertions.
 */
package com.solrano.trafficmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.app.common.utils.UPreference;
import com.solrano.trafficmonitor.util.TrafficMonitorUtil;
import com.solrano.trafficmonitor.view.HitView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * The device's mobile Rx plus Tx bytes, read once per test instance. The app adds this live
	 * counter to the stored values, so seeds subtract it and expected totals add it.
	 */
	private final long mobile = TrafficMonitorAct.getMobileRxBytes() + TrafficMonitorAct.getMobileTxBytes();

	@Before
	public void reset() {
		// Clears the window singleton so each test sees only the window that its own service
		// creates.
		HitView.INSTANCE = null;
		// Installs a uid-10050 package, the uid whose per-app key "10050TraffocMonitorApplication"
		// the broadcast tests seed.
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.browser";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.uid = 10050;
		shadowOf(ctx.getPackageManager()).installPackage(info);
	}

	/** Limits 10 MB and warn 5 MB; this month's 2G/3G use is megabytes. */
	private void use(float megabytes) {
		TrafficMonitorUtil.putFloatToDefaultPreferences(ctx, "trafficmontior_can_use_stats", 10f);
		TrafficMonitorUtil.putFloatToDefaultPreferences(ctx, "traffficmonitor_warn_stats", 5f);
		// Stores megabytes × 1000000 minus the live counter, so stored plus counter equals the
		// target. For example, use(7) stores 7000000 - mobile, which reads back as 7 MB.
		TrafficMonitorUtil.putLongToDefaultPreferences(ctx, "trafficmonitor_today_gprs", (long) (megabytes * 1000000) - mobile);
	}

	private ServiceController<NotificationService> startService() {
		// Creates the service and starts it with flags 0 and startId 1; idling afterward runs its
		// first pass.
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
		StartApp.idle();
		return service;
	}

	private void nextPass() {
		// Moves the main looper clock forward one second, which these tests treat as one polling
		// pass.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private String alert() {
		// Id 1 holds the usage alert, while 22222 holds the ongoing notification.
		Notification n = shadowOf(nm).getNotification(1);
		return n == null ? null : shadowOf(n).getContentText().toString();
	}

	@Test
	public void serviceShowsTheOngoingNotificationAndTheWindowWithEachType() {
		use(3);
		ServiceController<NotificationService> service = startService();
		Notification ongoing = shadowOf(nm).getNotification(22222);
		assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(MainTabAct.class.getName(), shadowOf(ongoing.contentIntent).getSavedIntent().getComponent().getClassName());
		assertNotNull(HitView.INSTANCE);
		// With the default window type and use(3), the window shows the 3 MB already used.
		assertEquals("3MB\n", StartApp.screenText(HitView.INSTANCE));

		UPreference.putString(ctx, "perfer_window_type", "2");
		nextPass();
		// Type 2 shows what is left: the 10 MB limit minus 3 MB used gives 7MB.
		assertEquals("7MB\n", StartApp.screenText(HitView.INSTANCE));
		UPreference.putString(ctx, "perfer_window_type", "3");
		nextPass();
		assertTrue(StartApp.screenText(HitView.INSTANCE).endsWith("/s\n"));

		UPreference.putBoolean(ctx, "perfer_window", false);
		// Switching the window preference off removes the window with no extra pass.
		assertNull(HitView.INSTANCE);
		service.destroy();
		// Destroying the service cancels the ongoing notification.
		assertNull(shadowOf(nm).getNotification(22222));
	}

	@Test
	public void alertsOverWarnAndLimitOnceOrEveryPassAndResetUnderWarn() {
		UPreference.putString(ctx, "perfer_notification_type", "1");
		use(7);
		startService();
		// use(7) is over the 5 MB warning by 2, hence the 2MB in the text.
		assertEquals("您本月手机上网已超过预警值2MB", alert());
		nm.cancel(1);
		nextPass();
		// After the alert is cancelled, a further pass under type 1 posts nothing.
		assertNull("type 1 alerts once", alert());

		use(12);
		nextPass();
		// this device has no setMobileDataEnabled, so the alert does not claim the network was cut
		assertEquals("您本月手机上网已超过上限2MB", alert());
		assertTrue(UPreference.getBoolean(ctx, "trafficmonitor_off_network", false));

		UPreference.putString(ctx, "perfer_notification_type", "2");
		UPreference.putBoolean(ctx, "trafficmonitor_pass_max_switch", false);
		nm.cancel(1);
		nextPass();
		assertEquals("您本月手机上网已超过上限2MB", alert());
		nm.cancel(1);
		nextPass();
		assertEquals("type 2 alerts every pass", "您本月手机上网已超过上限2MB", alert());

		// Falling below the warning level clears the flags. Reading them with a default of true
		// proves they were stored as false, not left unset.
		use(1);
		nextPass();
		for (String flag : new String[] { "trafficmonitor_off_network", "trafficmonitor_not_off_network",
				"trafficmonitor_warn_off_network" }) {
			assertFalse(flag, UPreference.getBoolean(ctx, flag, true));
		}
	}

	@Test
	public void aSecondStartKeepsOnePollLoop() {
		use(7);
		ServiceController<NotificationService> service = startService();
		// A second start with startId 2. If it began a second loop, one pass would post two alerts
		// and the request code would advance by 2.
		service.startCommand(0, 2);
		StartApp.idle();
		// type 2 alerts at every pass, each with the next request code
		int first = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getRequestCode();
		nextPass();
		assertEquals(first + 1, shadowOf(shadowOf(nm).getNotification(1).contentIntent).getRequestCode());
	}

	@Test
	public void bootResetsAStaleDayDropsLastMonthAndStartsTheService() {
		// A stored day far in the past makes boot treat the counters as stale.
		UPreference.putString(ctx, "trafficmontior_log_time_day", "2000-1-1");
		TrafficMonitorUtil.putLongToDefaultPreferences(ctx, "trafficmonitor_today_gprs", 500L);
		UPreference.putString(ctx, "10050TraffocMonitorApplication", "5,6");
		// The month keys hold numbers only; the previous month's key is the one the boot is
		// expected to remove.
		String lastMonth = (TrafficMonitorUtil.getNowMonth() - 1) + "_3month_traffic";
		String thisMonth = TrafficMonitorUtil.getNowMonth() + "_3month_traffic";
		UPreference.putString(ctx, lastMonth, "1,1");
		UPreference.putString(ctx, thisMonth, "2,2");
		ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		StartApp.idle();

		assertEquals(0L, (long) TrafficMonitorUtil.getLongFromDefaultPreferences(ctx, "trafficmonitor_today_gprs", -1));
		assertEquals("0,0", UPreference.getString(ctx, "10050TraffocMonitorApplication", null));
		assertNull(UPreference.getString(ctx, lastMonth, null));
		assertEquals("2,2", UPreference.getString(ctx, thisMonth, null));
		assertEquals(TrafficMonitorUtil.getTodayLogTime(), UPreference.getString(ctx, "trafficmontior_log_time_day", null));
		// The boot receiver is expected to start NotificationService.
		assertEquals(NotificationService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void bootOnTheLoggedDayKeepsTheCountersAndMayNotStartTheService() {
		UPreference.putString(ctx, "trafficmontior_log_time_day", TrafficMonitorUtil.getTodayLogTime());
		TrafficMonitorUtil.putLongToDefaultPreferences(ctx, "trafficmonitor_today_gprs", 500L);
		// Here the stored day is today and boot start is switched off, so the counter must survive
		// and no service may start.
		UPreference.putBoolean(ctx, "perfer_boot", false);
		ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		StartApp.idle();
		assertEquals(500L, (long) TrafficMonitorUtil.getLongFromDefaultPreferences(ctx, "trafficmonitor_today_gprs", -1));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void shutdownSavesTodaysAndPerAppCounters() throws Exception {
		UPreference.putString(ctx, "trafficmontior_log_time_day", TrafficMonitorUtil.getTodayLogTime());
		TrafficMonitorUtil.putLongToDefaultPreferences(ctx, "trafficmonitor_today_gprs", 1000L);
		UPreference.putString(ctx, "10050TraffocMonitorApplication", "5,6");
		ctx.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		StartApp.idle();
		// Waits until the Wi-Fi counter is stored as positive, the sign that the shutdown save has
		// run in the background.
		FeedbackAndUpdateTest.waitFor(() -> TrafficMonitorUtil.getLongFromDefaultPreferences(ctx, "trafficmonitor_today_wifi", 0) > 0);
		// The save folds the live counter in: 1000 seeded plus the counter.
		assertEquals(1000L + mobile, (long) TrafficMonitorUtil.getLongFromDefaultPreferences(ctx, "trafficmonitor_today_gprs", -1));
		assertEquals("5,6", UPreference.getString(ctx, "10050TraffocMonitorApplication", null));
	}

	@Test
	public void dayAlarmClosesYesterdayAndANewMonthResetsHaveUsed() {
		UPreference.putString(ctx, "trafficmontior_log_time_day", TrafficMonitorUtil.getYesterdayLogTime());
		TrafficMonitorUtil.putLongToDefaultPreferences(ctx, "trafficmonitor_today_gprs", 1000L);
		UPreference.putString(ctx, "10050TraffocMonitorApplication", "5,6");
		TrafficMonitorUtil.putFloatToDefaultPreferences(ctx, "trafficmonitor_have_use_statas", 8f);
		ctx.sendBroadcast(new Intent("clearDate").setClass(ctx, ClearDataBroadCast.class));
		StartApp.idle();

		// The day record key for the day before today: month 5, day 10 reads "5_9month_traffic".
		// Its first field is the closed day's mobile total.
		String record = UPreference.getString(ctx, TrafficMonitorUtil.getNowMonth() + "_" + (TrafficMonitorUtil.getNowToday() - 1) + "month_traffic", null);
		assertTrue(record, record.startsWith((1000L + mobile) + ","));
		// Today restarts at minus the live counter, so today's shown use is 0. Wi-Fi is stored as
		// negative in the same way.
		assertEquals(-mobile, (long) TrafficMonitorUtil.getLongFromDefaultPreferences(ctx, "trafficmonitor_today_gprs", 1));
		assertTrue(TrafficMonitorUtil.getLongFromDefaultPreferences(ctx, "trafficmonitor_today_wifi", 0) < 0);
		assertEquals("0,0", UPreference.getString(ctx, "10050TraffocMonitorApplication", null));
		assertEquals(TrafficMonitorUtil.getTodayLogTime(), UPreference.getString(ctx, "trafficmontior_log_time_day", null));

		// A date in a different month: month 5 gives "2000-6-1" and month 12 gives "2000-1-1", so
		// a new month is always detected.
		UPreference.putString(ctx, "trafficmontior_log_time_day", "2000-" + (TrafficMonitorUtil.getNowMonth() % 12 + 1) + "-1");
		ctx.sendBroadcast(new Intent("clearDate").setClass(ctx, ClearDataBroadCast.class));
		StartApp.idle();
		// On a new month, the month's used amount is reset to 0.
		assertEquals(0f, TrafficMonitorUtil.getFloatFromDefaultPreferences(ctx, "trafficmonitor_have_use_statas", -1), 0);
	}
}
