/*
 * Tests of the network-control tab: its app list, per-app and bulk toggles, the saved allowed-uid
 * lists, the iptables.rules file, package broadcasts and boot. Before each test, four packages are
 * put into the shadow package manager. Browser and Mail hold their own uids, Mail Sync shares uid
 * 10060 with Mail, and Clock asks for no permission. openTab() launches the host, shows the tab,
 * waits until the list has an adapter and RootEnable is set, then lays the list out so its rows
 * exist. Rule checks read the rules file line by line.
 */
package com.solrano.trafficmonitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetWorkControlActTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private ActivityController<MainTabAct> main;
	private NetWorkControlAct act;

	@Before
	public void installApps() {
		Api.setApplications(null);
		HitView.INSTANCE = null;
		UPreference.putBoolean(ctx, "first_install", false);
		// The uids make Mail and Mail Sync share 10060, so one entry carries both names.
		install("com.example.browser", "Browser", 10050, Manifest.permission.INTERNET);
		install("com.example.mail", "Mail", 10060, Manifest.permission.INTERNET);
		install("com.example.mailsync", "Mail Sync", 10060, Manifest.permission.INTERNET);
		install("com.example.clock", "Clock", 10070);
	}

	/**
	 * A PackageInfo is built by hand, with nonLocalizedLabel as the label so no resources are
	 * needed.
	 */
	private void install(String pkg, String label, int uid, String... permissions) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.requestedPermissions = permissions;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.uid = uid;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(ctx.getPackageManager()).installPackage(info);
	}

	private ListView openTab() throws InterruptedException {
		main = StartApp.launch();
		act = (NetWorkControlAct) StartApp.showTab(main.get(), "联网控制");
		ListView list = (ListView) act.findViewById(R.id.listview);
		// Both conditions are awaited rather than asserted at once, because the list and the
		// RootEnable preference are not both ready as soon as the tab is shown.
		FeedbackAndUpdateTest.waitFor(() -> list.getAdapter() != null && UPreference.getBoolean(ctx, "RootEnable", false));
		// A ListView creates row children only on layout, so without an exact 480×800 pass
		// getChildCount is 0 and row() finds nothing.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	/**
	 * Only laid-out rows are searched; an absent name fails with an AssertionError that names it.
	 */
	private static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.app_name)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	private File rules() {
		return new File(ctx.getFilesDir(), "iptables.rules");
	}

	private List<String> ruleLines() throws Exception {
		// A missing file yields an empty list, so a contains() assert fails instead of throwing.
		return rules().exists() ? Files.readAllLines(rules().toPath()) : new ArrayList<String>();
	}

	@Test
	public void listsAppsWithInternetByUidWithTodaysTraffic() throws Exception {
		// The log day is set to today so the stored per-uid traffic is read as today's.
		UPreference.putString(ctx, "trafficmontior_log_time_day", TrafficMonitorUtil.getTodayLogTime());
		// Only uid 10060 gets a stored pair, so Mail's row shows traffic in red while Browser
		// shows zero bytes in the item_stas color.
		UPreference.putString(ctx, "10060TraffocMonitorApplication", "1500,3400");
		UPreference.putString(ctx, "AllowedUids", "10050");
		UPreference.putString(ctx, "AllowedUidsWifi", "");
		ListView list = openTab();
		// Clock lacks INTERNET and is not listed; names() flattens each entry's names in order, so
		// four names come from the adapter's three rows.
		assertEquals(3, list.getAdapter().getCount());
		assertArrayEquals(new String[] { "Browser", "Mail", "Mail Sync", "手机流量管家" }, names(act.apps));

		TextView mail = (TextView) row(list, "Mail").findViewById(R.id.traffic_stats);
		assertEquals("上传:2KB下载:3KB", mail.getText().toString());
		assertEquals(Color.RED, mail.getCurrentTextColor());
		TextView browser = (TextView) row(list, "Browser").findViewById(R.id.traffic_stats);
		assertEquals("上传:0B下载:0B", browser.getText().toString());
		assertEquals(ctx.getResources().getColor(R.color.item_stas), browser.getCurrentTextColor());
	}

	/**
	 * Walks each entry's names array in order into one flat array.
	 */
	private static String[] names(Api.DroidApp[] apps) {
		List<String> names = new ArrayList<String>();
		for (Api.DroidApp app : apps) {
			for (String name : app.names) {
				names.add(name);
			}
		}
		return names.toArray(new String[0]);
	}

	@Test
	public void aPerAppToggleIsSavedAndAppliedOnStop() throws Exception {
		ListView list = openTab();
		row(list, "Browser").findViewById(R.id.gprs_button).performClick();
		assertEquals("Browser已关闭2G/3G上网功能", ShadowToast.getTextOfLatestToast());
		main.pause().stop();

		// Pipes wrap the list and the uid so only a whole entry matches; for "10050|10060" the
		// check finds "|10050|", while a uid such as 100501 would not match.
		assertFalse(("|" + UPreference.getString(ctx, "AllowedUids", null) + "|").contains("|10050|"));
		List<String> lines = ruleLines();
		// OUTPUT jumps to tm, rmnet+ traffic goes to tm-3g, the allowed uid 10060 returns and
		// anything else hits REJECT, while Browser stays allowed in the Wi-Fi chain.
		assertTrue(lines.contains("-A OUTPUT -j tm"));
		assertTrue(lines.contains("-A tm -o rmnet+ -j tm-3g"));
		assertTrue(lines.contains("-A tm-3g -m owner --uid-owner 10060 -j RETURN"));
		assertFalse(lines.contains("-A tm-3g -m owner --uid-owner 10050 -j RETURN"));
		assertTrue(lines.contains("-A tm-3g -j REJECT"));
		assertTrue(lines.contains("-A tm-wifi -m owner --uid-owner 10050 -j RETURN"));
	}

	@Test
	public void bulkButtonsBlockThenAllowEveryApp() throws Exception {
		ListView list = openTab();
		act.findViewById(R.id.gprs_button).performClick();
		assertEquals("所有软件已关闭2G/3G功能", ShadowToast.getTextOfLatestToast());
		for (Api.DroidApp app : act.apps) {
			assertFalse(app.selected_3g);
			assertTrue(app.selected_wifi);
		}
		act.findViewById(R.id.gprs_button).performClick();
		act.findViewById(R.id.wifi_button).performClick();
		assertEquals("所有软件已关闭Wifi功能", ShadowToast.getTextOfLatestToast());
		for (Api.DroidApp app : act.apps) {
			assertTrue(app.selected_3g);
			assertFalse(app.selected_wifi);
		}

		// a choice made after a bulk tap outlives leaving the tab and coming back
		act.findViewById(R.id.gprs_button).performClick();
		// After a bulk block, Browser alone is allowed again, so the saved list must be exactly
		// 10050.
		row(list, "Browser").findViewById(R.id.gprs_button).performClick();
		StartApp.showTab(main.get(), "流量监控");
		StartApp.showTab(main.get(), "联网控制");
		// apps[0] is Browser here; the message carries its name in case that order differs.
		assertTrue(act.apps[0].names[0] + " keeps 2G/3G", act.apps[0].selected_3g);
		// Stopping twice, with a restart between, checks that coming back does not reset the
		// choice.
		for (int leave = 0; leave < 2; leave++) {
			main.pause().stop();
			assertEquals("10050", UPreference.getString(ctx, "AllowedUids", null));
			main.restart().start().resume();
		}
	}

	@Test
	public void switchingOffPurgesTheRules() throws Exception {
		openTab();
		// The rules are applied directly so the file holds "-A" lines before the switch is turned
		// off.
		Api.applyIptablesRules(ctx, false);
		assertTrue(ruleLines().contains("-A OUTPUT -j tm"));
		act.findViewById(R.id.skip_button).performClick();
		assertEquals("关闭联网控制功能", ShadowToast.getTextOfLatestToast());
		assertFalse(Api.isEnabled(ctx));
		for (String line : ruleLines()) {
			assertFalse(line, line.startsWith("-A "));
		}
		// With control off, the bulk button is disabled too.
		assertFalse(act.findViewById(R.id.gprs_button).isEnabled());
	}

	@Test
	public void savedRulesFollowInstallsAndRemovals() {
		UPreference.putString(ctx, "AllowedUids", "10050|10060");
		UPreference.putString(ctx, "AllowedUidsWifi", "10060");
		// An empty but non-null cache, so the assertNull below shows the broadcast cleared it.
		Api.setApplications(new Api.DroidApp[0]);
		ctx.sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_ADDED, 10080));
		StartApp.idle();
		assertNull(Api.applications);
		// An added uid joins both lists; the lists are sorted first, so the order of writing does
		// not matter.
		assertEquals("10050|10060|10080", sorted(UPreference.getString(ctx, "AllowedUids", null)));
		assertEquals("10060|10080", sorted(UPreference.getString(ctx, "AllowedUidsWifi", null)));

		// A removal flagged as replacing keeps the uid, while a plain removal drops it from both
		// lists.
		ctx.sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_REMOVED, 10060).putExtra(Intent.EXTRA_REPLACING, true));
		StartApp.idle();
		assertTrue(UPreference.getString(ctx, "AllowedUids", null).contains("10060"));
		ctx.sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_REMOVED, 10060));
		StartApp.idle();
		assertEquals("10050|10080", sorted(UPreference.getString(ctx, "AllowedUids", null)));
		assertEquals("10080", UPreference.getString(ctx, "AllowedUidsWifi", null));
	}

	/**
	 * The system's package broadcast, addressed to PackageBroadcast: Robolectric registers the
	 * manifest's filter without its package data scheme, so it matches no intent that has data.
	 */
	private Intent packageIntent(String action, int uid) {
		// setClass addresses the receiver directly, and EXTRA_UID carries the uid that gets added
		// or removed.
		return new Intent(action, Uri.parse("package:com.example.app" + uid)).putExtra(Intent.EXTRA_UID, uid)
				.setClass(ctx, PackageBroadcast.class);
	}

	private static String sorted(String uids) {
		// The pipe is escaped because split takes a regex; sorting "10080|10050|10060" gives
		// "10050|10060|10080", which is numeric order here because all uids have five digits.
		String[] parts = uids.split("\\|");
		java.util.Arrays.sort(parts);
		return String.join("|", parts);
	}

	@Test
	public void bootReappliesSavedRulesAndDisablesWhenTheyFail() throws Exception {
		UPreference.putString(ctx, "AllowedUids", "10060");
		// root found by the screen, the switch never tapped
		UPreference.putBoolean(ctx, "RootEnable", true);
		ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		StartApp.idle();
		// waitFor polls until the broadcast's work has begun writing the file.
		FeedbackAndUpdateTest.waitFor(() -> rules().length() > 0);
		Thread.sleep(300);
		assertTrue(ruleLines().contains("-A tm-3g -m owner --uid-owner 10060 -j RETURN"));
		assertTrue(Api.isEnabled(ctx));

		rules().delete();
		// A directory with the file's name means the rules can't be written, which drives the
		// failing branch.
		rules().mkdir();
		ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		FeedbackAndUpdateTest.waitFor(() -> !Api.isEnabled(ctx));
		StartApp.idle();
		assertEquals(ctx.getString(R.string.toast_error_enabling), ShadowToast.getTextOfLatestToast());
	}
}
