/*
 * Tests the traffic monitor tab: figures summed from stored day records and live counters, the
 * can-use, warn, have-used and start-day dialogs, the pass-max toggle, the gauge image, the day
 * and month alarms to ClearDataBroadCast, and the first-install guide. Day records use keys built
 * from the month, "_", a day index and "month_traffic", with "mobile,wifi" byte pairs. The tests
 * use index 0 for day 1 and today-1 for today. Expected mobile figures add mobile(), because the
 * shown numbers include the device's live mobile counters. The default can-use 500 and warn 450
 * set the limits the dialogs enforce.
 */
package com.solrano.trafficmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.common.utils.UPreference;
import com.solrano.trafficmonitor.util.Api;
import com.solrano.trafficmonitor.util.TrafficMonitorUtil;
import com.solrano.trafficmonitor.view.HitView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TrafficMonitorActTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new instance per test, so month and today are read once per test.
	 */
	private final String month = TrafficMonitorUtil.getNowMonth() + "_";
	private final int today = TrafficMonitorUtil.getNowToday();
	private ActivityController<MainTabAct> main;

	@Before
	public void reset() {
		Api.setApplications(null);
		HitView.INSTANCE = null;
		UPreference.putBoolean(ctx, "first_install", false);
	}

	private TrafficMonitorAct launchMonitor() {
		main = StartApp.launch();
		return (TrafficMonitorAct) main.get().getLocalActivityManager().getActivity("流量监控");
	}

	private static String text(TrafficMonitorAct act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** Opens a field's dialog, types input into the given field and presses OK. */
	private Dialog enter(TrafficMonitorAct act, int layout, int field, String input) {
		act.findViewById(layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(field)).setText(input);
		dialog.findViewById(R.id.custom_dialog_ok).performClick();
		StartApp.idle();
		return dialog;
	}

	/**
	 * The live mobile rx+tx, added to stored amounts in every expected mobile figure.
	 */
	private long mobile() {
		return TrafficMonitorAct.getMobileRxBytes() + TrafficMonitorAct.getMobileTxBytes();
	}

	@Test
	public void figuresAddTheStoredDayRecordsToTheCountersAndRefresh() {
		UPreference.putString(ctx, month + "0month_traffic", "1000000,3000000");
		// (m % 12 + 1) is next month, for example 12 gives 1; its large record must not reach this
		// month's figures.
		UPreference.putString(ctx, (TrafficMonitorUtil.getNowMonth() % 12 + 1) + "_0month_traffic", "9000000,9000000");
		long total = TrafficMonitorAct.getTotalRxBytes() + TrafficMonitorAct.getTotalTxBytes();
		TrafficMonitorUtil.putLongToDefaultPreferences(ctx, "trafficmonitor_today_gprs", 2000000L);
		// today's Wi-Fi is 1 MB: the saved mobile amount is not taken from it
		TrafficMonitorUtil.putLongToDefaultPreferences(ctx, "trafficmonitor_today_wifi", -total + 1000000L + mobile());
		TrafficMonitorAct act = launchMonitor();

		assertEquals(TrafficMonitorUtil.unitHandler(2000000L + mobile()), text(act, R.id.today_gprs));
		assertEquals(TrafficMonitorUtil.unitHandler(3000000L + mobile()), text(act, R.id.month_gprs));
		// Wi-Fi is read as a number within a range, not compared as an exact string.
		float todayWifi = Float.parseFloat(text(act, R.id.today_wifi).replace("MB", ""));
		assertTrue(text(act, R.id.today_wifi), todayWifi >= 1.0f && todayWifi < 1.5f);
		float monthWifi = Float.parseFloat(text(act, R.id.month_wifi).replace("MB", ""));
		assertTrue(text(act, R.id.month_wifi), monthWifi >= 4.0f && monthWifi < 4.5f);
		// exec() ran once the window had focus
		assertTrue(UPreference.getInt(ctx, "screenWidth", 0) > 0);

		TrafficMonitorUtil.putLongToDefaultPreferences(ctx, "trafficmonitor_today_gprs", 7000000L);
		// Six seconds of looper time is enough for the tab's periodic refresh to show the new
		// stored value.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(TrafficMonitorUtil.unitHandler(7000000L + mobile()), text(act, R.id.today_gprs));
	}

	@Test
	public void canUseDialogStoresAndRefusesLessThanWarn() {
		TrafficMonitorAct act = launchMonitor();
		// 400 is below the warn default 450, so it is refused and the dialog stays open with the
		// old 500.
		Dialog dialog = enter(act, R.id.can_use_stats_layout, R.id.custom_dialog_input1, "400");
		assertEquals("2G/3G可用流量必须大于警告流量", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertEquals("500.0", text(act, R.id.can_use_stats));
		// Input that can't be parsed as a number gets its own refusal.
		dialog = enter(act, R.id.can_use_stats_layout, R.id.custom_dialog_input1, ".");
		assertEquals("输入不正确，请重新输入", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		dialog = enter(act, R.id.can_use_stats_layout, R.id.custom_dialog_input1, "800");
		assertFalse(dialog.isShowing());
		assertEquals("800.0", text(act, R.id.can_use_stats));
		// The accepted value is stored as a float under the key the code spells
		// trafficmontior_can_use_stats.
		assertEquals(800f, TrafficMonitorUtil.getFloatFromDefaultPreferences(ctx, "trafficmontior_can_use_stats", 0), 0);
	}

	@Test
	public void warnDialogStoresAndRefusesMoreThanCanUse() {
		TrafficMonitorAct act = launchMonitor();
		act.findViewById(R.id.warn_stats_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("输入警告流量", ((TextView) dialog.findViewById(R.id.custom_dialog_title)).getText().toString());
		// The warn dialog opens filled with the current 450.0.
		assertEquals("450.0", ((EditText) dialog.findViewById(R.id.custom_dialog_input1)).getText().toString());

		// 900 exceeds the can-use 500 and is refused; 300 is accepted and stored.
		enter(act, R.id.warn_stats_layout, R.id.custom_dialog_input1, "900");
		assertEquals("警告值不能大于可使用值", ShadowToast.getTextOfLatestToast());
		enter(act, R.id.warn_stats_layout, R.id.custom_dialog_input1, "300");
		assertEquals("300.0", text(act, R.id.warn_stats));
		assertEquals(300f, TrafficMonitorUtil.getFloatFromDefaultPreferences(ctx, "traffficmonitor_warn_stats", 0), 0);
	}

	@Test
	public void haveUsedDialogRewritesTheDayRecordsAndRefusesEmpty() {
		UPreference.putString(ctx, month + "0month_traffic", "4000000,3000000");
		// A stored today amount of -mobile() makes today's mobile usage zero, so only the
		// 4,000,000 record counts and the field shows 4.0.
		TrafficMonitorUtil.putLongToDefaultPreferences(ctx, "trafficmonitor_today_gprs", -mobile());
		TrafficMonitorAct act = launchMonitor();
		assertEquals("4.0", text(act, R.id.has_use_stats));
		enter(act, R.id.has_use_stats_layout, R.id.custom_dialog_input1, "");
		assertEquals("输入不能为空，请重新输入", ShadowToast.getTextOfLatestToast());

		enter(act, R.id.has_use_stats_layout, R.id.custom_dialog_input1, "12.5");
		assertEquals("已用流量已设置为12.5MB", ShadowToast.getTextOfLatestToast());
		assertEquals("12.5MB", text(act, R.id.month_gprs));
		assertEquals("12.5", text(act, R.id.has_use_stats));
		assertEquals(12.5f, TrafficMonitorUtil.getFloatFromDefaultPreferences(ctx, "trafficmonitor_have_use_statas", 0), 0);
		String todayRecord = UPreference.getString(ctx, month + (today - 1) + "month_traffic", null);
		// Setting 12.5 rewrites today's record to 12,500,000 mobile bytes.
		assertTrue(todayRecord, todayRecord.startsWith("12500000,"));
		// On day 1, index today-1 is 0, so today's record and the first day's are one key and the
		// zeroing check would clash with the line above.
		if (today > 1) {
			// Earlier days lose their mobile part but keep Wi-Fi: "4000000,3000000" becomes
			// "0,3000000".
			assertEquals("0,3000000", UPreference.getString(ctx, month + "0month_traffic", null));
		}

		enter(act, R.id.has_use_stats_layout, R.id.custom_dialog_input1, "350");
		assertEquals("350.0", text(act, R.id.has_use_stats));
		// A refresh and a pause/resume must not overwrite the set value 350.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		main.pause().resume();
		assertEquals("350.0", text(act, R.id.has_use_stats));
	}

	@Test
	public void startDayDialogStoresSumsAndRefusesDaysOutsideTheMonth() {
		// Today's record is 4,000,000 mobile, and the stored today counter adds 2,000,000.
		UPreference.putString(ctx, month + (today - 1) + "month_traffic", "4000000,3000000");
		TrafficMonitorUtil.putLongToDefaultPreferences(ctx, "trafficmonitor_today_gprs", 2000000L);
		TrafficMonitorAct act = launchMonitor();
		act.findViewById(R.id.begin_monitor_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The start-day field opens filled with the default 1.
		assertEquals("1", ((EditText) dialog.findViewById(R.id.custom_dialog_input2)).getText().toString());
		// 32 is past any month and "." is not a number; after both, the start day stays 1.
		enter(act, R.id.begin_monitor_layout, R.id.custom_dialog_input2, "32");
		assertEquals("日期输入不正确", ShadowToast.getTextOfLatestToast());
		enter(act, R.id.begin_monitor_layout, R.id.custom_dialog_input2, ".");
		assertEquals("日期输入不正确", ShadowToast.getTextOfLatestToast());
		assertEquals(1, UPreference.getInt(ctx, "trafficmonitor_begin_monitor_view", 1));

		int alarms = shadowAlarms(act).getScheduledAlarms().size();
		enter(act, R.id.begin_monitor_layout, R.id.custom_dialog_input2, today + "");
		assertEquals(today + "", text(act, R.id.begin_monitor));
		assertEquals(today, UPreference.getInt(ctx, "trafficmonitor_begin_monitor_view", 0));
		// the start day's own record and today's counters count, as the refresh counts them
		assertEquals(TrafficMonitorUtil.unitHandler(6000000L + mobile()), text(act, R.id.month_gprs));
		// the month alarm moves to the new start day, which is past this month, so to next month's
		assertEquals(alarms, shadowAlarms(act).getScheduledAlarms().size());
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(alarm(act, "clearMonthDate").getTriggerAtMs());
		// a shorter next month ends before today's day number
		assertEquals(Math.min(today, next.getActualMaximum(Calendar.DAY_OF_MONTH)), next.get(Calendar.DAY_OF_MONTH));
		assertTrue(next.getTimeInMillis() > System.currentTimeMillis());
	}

	@Test
	public void passMaxToggleStoresItsState() {
		TrafficMonitorAct act = launchMonitor();
		act.findViewById(R.id.toggle_button).performClick();
		// The default passed is the opposite of the expected value, so each assert proves the key
		// was written.
		assertFalse(UPreference.getBoolean(ctx, "trafficmonitor_pass_max_switch", true));
		act.findViewById(R.id.toggle_button).performClick();
		assertTrue(UPreference.getBoolean(ctx, "trafficmonitor_pass_max_switch", false));
	}

	@Test
	public void gaugeFollowsUsageAgainstWarnAndLimit() {
		TrafficMonitorAct act = launchMonitor();
		ImageView gauge = (ImageView) act.findViewById(R.id.warn_image);
		assertEquals(R.drawable.ld_02, shadowOf(gauge.getDrawable()).getCreatedFromResId());
		// With warn 450 and limit 500, 100 is under warn, 460 is between the two and 600 is past
		// the limit.
		assertEquals(R.drawable.ld_02, act.getImageResource(0));
		assertEquals(R.drawable.ld_04, act.getImageResource(100));
		assertEquals(R.drawable.ld_13, act.getImageResource(460));
		assertEquals(R.drawable.ld_16, act.getImageResource(600));
	}

	@Test
	public void dayAndMonthAlarmsReachClearDataBroadCast() throws Exception {
		TrafficMonitorAct act = launchMonitor();
		// leaving and coming back sets the alarms again, in place of the earlier ones
		main.pause().stop().restart().start().resume();
		StartApp.idle();
		assertEquals(2, shadowAlarms(act).getScheduledAlarms().size());
		// alarm() also asserts that clearDate is set only once.
		alarm(act, "clearDate");
		// the start day 1 is past, so the month alarm waits for the next month
		assertTrue(alarm(act, "clearMonthDate").getTriggerAtMs() > System.currentTimeMillis());
		TrafficMonitorUtil.putFloatToDefaultPreferences(ctx, "trafficmonitor_have_use_statas", 12.5f);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowAlarms(act).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			assertEquals(ClearDataBroadCast.class.getName(), intent.getComponent().getClassName());
			// The day alarm repeats daily; the month alarm has no interval and fires once.
			assertEquals("clearDate".equals(intent.getAction()) ? AlarmManager.INTERVAL_DAY : 0, alarm.getIntervalMs());
			// Sending each PendingIntent runs ClearDataBroadCast as a firing alarm would.
			alarm.operation.send();
		}
		StartApp.idle();
		// After the alarms fire, the have-used value is back to 0 and the log day is today.
		assertEquals(0f, TrafficMonitorUtil.getFloatFromDefaultPreferences(ctx, "trafficmonitor_have_use_statas", -1), 0);
		assertEquals(TrafficMonitorUtil.getTodayLogTime(), UPreference.getString(ctx, "trafficmontior_log_time_day", null));
	}

	@Test
	public void guideOpensOnceAndStoresItsFieldsThenClosesOnTheLowerMiddle() {
		UPreference.putBoolean(ctx, "first_install", true);
		StartApp.launch();
		// A first-install launch starts GalleryAct and clears the flag.
		Intent guide = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GalleryAct.class.getName(), guide.getComponent().getClassName());
		assertFalse(UPreference.getBoolean(ctx, "first_install", true));

		GalleryAct act = Robolectric.buildActivity(GalleryAct.class, guide).setup().get();
		// The content's first child is the frame, and the frame's first child is the Gallery.
		ViewGroup frame = (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
		Gallery gallery = (Gallery) frame.getChildAt(0);
		// Page 3 holds the field whose view id is 0, visible once it is selected.
		gallery.setSelection(3);
		StartApp.idle();
		TextView canUse = (TextView) frame.findViewById(0);
		assertEquals(android.view.View.VISIBLE, canUse.getVisibility());
		canUse.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.custom_dialog_input1)).setText("600");
		dialog.findViewById(R.id.custom_dialog_ok).performClick();
		assertEquals("600.0", canUse.getText().toString());
		assertEquals(600f, TrafficMonitorUtil.getFloatFromDefaultPreferences(ctx, "trafficmontior_can_use_stats", 0), 0);

		int width = UPreference.getInt(ctx, "screenWidth", 480);
		// The sizes come from the preferences that the launch stored; with a height of 800 and a
		// top bar of 30, height is 770.
		int height = UPreference.getInt(ctx, "screenHeight", 800) - UPreference.getInt(ctx, "topBarHeight", 30);
		long now = SystemClock.uptimeMillis();
		gallery.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width / 2, height / 2, 0));
		assertFalse(act.isFinishing());
		// With height 770, 770*7/8 is 673 in integer math, so y = 674 lands just in the lower
		// band, which closes the guide; the centre touch at 385 does not.
		gallery.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width / 2, height * 7 / 8 + 1, 0));
		assertTrue(act.isFinishing());
	}

	/** The one scheduled alarm whose intent has the action. */
	private static ShadowAlarmManager.ScheduledAlarm alarm(TrafficMonitorAct act, String action) {
		ShadowAlarmManager.ScheduledAlarm found = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowAlarms(act).getScheduledAlarms()) {
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				assertNull(action + " is set once", found);
				found = alarm;
			}
		}
		assertNotNull(action, found);
		return found;
	}

	private static ShadowAlarmManager shadowAlarms(TrafficMonitorAct act) {
		// The shadow of the AlarmManager that the activity's context hands out.
		return shadowOf((AlarmManager) act.getSystemService(Context.ALARM_SERVICE));
	}
}
