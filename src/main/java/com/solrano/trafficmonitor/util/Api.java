package com.solrano.trafficmonitor.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.app.common.utils.UMessage;
import com.app.common.utils.UPreference;
import com.solrano.trafficmonitor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The app's firewall. Each app's 2G/3G and Wi-Fi choices are saved as the allowed uids and applied
 * as whitelist iptables rules, run as root through su with the app's own iptables, installed from
 * R.raw.iptables_armv5 into its files.
 */
public class Api {
	/** Allowed uids on 2G/3G ("|"-separated); TrafficMonitorUtil.clearAllUID clears it. */
	private static final String PREF_3G_UIDS = "AllowedUids";
	/**
	 * Same "|"-separated form as PREF_3G_UIDS, read by savedUids.
	 */
	private static final String PREF_WIFI_UIDS = "AllowedUidsWifi";
	/**
	 * In iptables a trailing "+" matches any suffix, so rmnet+ covers rmnet0, rmnet1 and so on.
	 */
	private static final String[] ITFS_3G = { "rmnet+", "ppp+", "pdp+", "ccmni+", "wwan+" };
	private static final String[] ITFS_WIFI = { "wlan+", "eth+", "tiwlan+" };
	/**
	 * tm is hooked into OUTPUT and sends each packet on to tm-3g or tm-wifi by its out interface.
	 */
	private static final String[] CHAINS = { "tm", "tm-3g", "tm-wifi" };

	/** The apps read last; null until read, and after a package change. */
	public static DroidApp[] applications;
	/** The bulk choices given on the previous getApps call. */
	private static int lastGprsAllChoose, lastWifiAllChoose;

	/** The apps that share one uid, and that uid's choices. */
	public static final class DroidApp {
		public int uid;
		public String[] names;
		public boolean selected_3g;
		public boolean selected_wifi;
		public Drawable appIcon;
	}

	public static void setApplications(DroidApp[] apps) {
		applications = apps;
	}

	/**
	 * The apps holding INTERNET, one entry a uid. A bulk choice of 1 allows all, 2 blocks all, 0
	 * keeps each app's own choice; a bulk choice is applied only when it differs from the one given
	 * on the previous call, so each app's later choice stays. An app with no saved choice is allowed.
	 */
	public static DroidApp[] getApps(Context ctx, int gprsAllChoose, int wifiAllChoose) {
		if (applications == null) {
			applications = readApps(ctx);
		}
		for (DroidApp app : applications) {
			// A bulk choice applies only on a change. getApps(ctx, 1, 0) allows all on 2G/3G; a
			// second getApps(ctx, 1, 0) leaves later single choices as they are.
			if (gprsAllChoose != 0 && gprsAllChoose != lastGprsAllChoose) {
				app.selected_3g = gprsAllChoose == 1;
			}
			if (wifiAllChoose != 0 && wifiAllChoose != lastWifiAllChoose) {
				app.selected_wifi = wifiAllChoose == 1;
			}
		}
		// Kept even when 0, so going 1 → 0 → 1 applies the bulk choice again.
		lastGprsAllChoose = gprsAllChoose;
		lastWifiAllChoose = wifiAllChoose;
		return applications;
	}

	private static DroidApp[] readApps(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		Set<Integer> allowed3g = savedUids(ctx, PREF_3G_UIDS);
		Set<Integer> allowedWifi = savedUids(ctx, PREF_WIFI_UIDS);
		Map<Integer, DroidApp> byUid = new LinkedHashMap<Integer, DroidApp>();
		// Apps sharing a uid become one entry. The first package seen gives the icon and the
		// choices; later ones only add their label to names.
		for (PackageInfo info : pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
			if (info.applicationInfo == null || info.requestedPermissions == null
					|| !Arrays.asList(info.requestedPermissions).contains(Manifest.permission.INTERNET)) {
				continue;
			}
			String name = info.applicationInfo.loadLabel(pm).toString();
			DroidApp app = byUid.get(info.applicationInfo.uid);
			if (app != null) {
				app.names = Arrays.copyOf(app.names, app.names.length + 1);
				app.names[app.names.length - 1] = name;
				continue;
			}
			app = new DroidApp();
			app.uid = info.applicationInfo.uid;
			app.names = new String[] { name };
			app.appIcon = info.applicationInfo.loadIcon(pm);
			// A null set means nothing is saved for that network, so every app starts allowed.
			app.selected_3g = allowed3g == null || allowed3g.contains(app.uid);
			app.selected_wifi = allowedWifi == null || allowedWifi.contains(app.uid);
			byUid.put(app.uid, app);
		}
		return byUid.values().toArray(new DroidApp[byUid.size()]);
	}

	/** The saved uids, or null when nothing is saved. */
	private static Set<Integer> savedUids(Context ctx, String key) {
		String saved = UPreference.getString(ctx, key, null);
		if (saved == null) {
			return null;
		}
		Set<Integer> uids = new HashSet<Integer>();
		// "10050|10051" gives {10050, 10051}. A saved "" gives an empty set, not null, so every
		// app on that network reads as blocked.
		for (String uid : saved.split("\\|")) {
			if (uid.length() > 0) {
				uids.add(Integer.valueOf(uid));
			}
		}
		return uids;
	}

	private static void putUids(Context ctx, String key, Set<Integer> uids) {
		StringBuilder saved = new StringBuilder();
		for (Integer uid : uids) {
			// The separator goes only between uids: {1, 2} saves "1|2". An empty set saves "",
			// which later blocks the whole network.
			saved.append(saved.length() == 0 ? "" : "|").append(uid);
		}
		UPreference.putString(ctx, key, saved.toString());
	}

	/** Saves the allowed uids of the apps' current choices. */
	public static void saveRules(Context ctx) {
		Set<Integer> allowed3g = new HashSet<Integer>();
		Set<Integer> allowedWifi = new HashSet<Integer>();
		// the previous bulk choices again: none is applied, and the screen's next call keeps them
		for (DroidApp app : getApps(ctx, lastGprsAllChoose, lastWifiAllChoose)) {
			if (app.selected_3g) {
				allowed3g.add(app.uid);
			}
			if (app.selected_wifi) {
				allowedWifi.add(app.uid);
			}
		}
		putUids(ctx, PREF_3G_UIDS, allowed3g);
		putUids(ctx, PREF_WIFI_UIDS, allowedWifi);
	}

	/** Saves the current choices and applies them. */
	public static boolean applyIptablesRules(Context ctx, boolean showErrors) {
		// Saved first, because applySavedIptablesRules builds the rules from the saved uids, not
		// from the list in memory.
		saveRules(ctx);
		return applySavedIptablesRules(ctx, showErrors);
	}

	/**
	 * Applies the saved choices: traffic out of a mobile or Wi-Fi interface passes only for the
	 * allowed uids of that network; with nothing saved for a network, all of it passes.
	 */
	public static boolean applySavedIptablesRules(Context ctx, boolean showErrors) {
		String ipt = installIptables(ctx);
		if (ipt == null) {
			return false;
		}
		StringBuilder script = new StringBuilder();
		for (String chain : CHAINS) {
			// -N fails when the chain already exists. Its error is dropped, and set -e is not yet
			// on, so the script goes on.
			script.append(ipt).append(" -N ").append(chain).append(" 2>/dev/null\n");
		}
		// The old jump is removed before a new one is inserted, so re-applying leaves a single
		// jump. From set -e on, any failing command ends the script with a nonzero exit, and
		// runAsRoot returns false.
		script.append(ipt).append(" -D OUTPUT -j tm 2>/dev/null\nset -e\n");
		script.append(ipt).append(" -I OUTPUT -j tm\n");
		for (String chain : CHAINS) {
			// Flushing makes a re-apply replace the earlier rules instead of adding to them.
			script.append(ipt).append(" -F ").append(chain).append('\n');
		}
		appendRules(script, ipt, "tm-3g", ITFS_3G, savedUids(ctx, PREF_3G_UIDS));
		appendRules(script, ipt, "tm-wifi", ITFS_WIFI, savedUids(ctx, PREF_WIFI_UIDS));
		return runAsRoot(ctx, script.toString(), showErrors);
	}

	private static void appendRules(StringBuilder script, String ipt, String chain, String[] itfs,
			Set<Integer> allowed) {
		for (String itf : itfs) {
			// Interface jumps are added even with nothing saved. The network chain then stays
			// empty, so its traffic returns to tm and passes.
			script.append(ipt).append(" -A tm -o ").append(itf).append(" -j ").append(chain).append('\n');
		}
		if (allowed == null) {
			return;
		}
		for (Integer uid : allowed) {
			// Rules match in order: each allowed uid returns first, and the REJECT after them
			// catches every other uid on these interfaces.
			script.append(ipt).append(" -A ").append(chain).append(" -m owner --uid-owner ").append(uid)
					.append(" -j RETURN\n");
		}
		script.append(ipt).append(" -A ").append(chain).append(" -j REJECT\n");
	}

	/** Removes every rule of the app's chains, so all traffic passes. */
	public static boolean purgeIptables(Context ctx, boolean showErrors) {
		String ipt = installIptables(ctx);
		if (ipt == null) {
			return false;
		}
		StringBuilder script = new StringBuilder();
		for (String chain : CHAINS) {
			script.append(ipt).append(" -F ").append(chain).append(" 2>/dev/null\n");
		}
		// exit 0 reports success even when the chains or the jump were never there. The chains are
		// flushed, not deleted.
		script.append(ipt).append(" -D OUTPUT -j tm 2>/dev/null\nexit 0\n");
		return runAsRoot(ctx, script.toString(), showErrors);
	}

	/** Whether su gives root; the answer is kept as RootEnable. */
	public static boolean hasRootAccess(Context ctx, boolean showErrors) {
		// An empty script, so the exit code only tells whether su granted root.
		boolean root = runAsRoot(ctx, "exit 0\n", showErrors);
		UPreference.putBoolean(ctx, "RootEnable", root);
		return root;
	}

	/** Enabled as stored; with nothing stored, as saveOperation decides: root and the switch on. */
	public static boolean isEnabled(Context ctx) {
		// A stored Enabled wins over both fallbacks.
		return UPreference.getBoolean(ctx, "Enabled", UPreference.getBoolean(ctx, "RootEnable", false)
				&& UPreference.getBoolean(ctx, "trafficmonitor_network_switch", true));
	}

	public static void setEnabled(Context ctx, boolean enabled) {
		UPreference.putBoolean(ctx, "Enabled", enabled);
	}

	/** A new app is allowed on both networks. */
	public static void applicationInstall(Context ctx, int uid) {
		for (String key : new String[] { PREF_3G_UIDS, PREF_WIFI_UIDS }) {
			Set<Integer> uids = savedUids(ctx, key);
			// Written only when a list is already saved; with nothing saved, a new uid is allowed
			// anyway. add is false for a uid already present, which skips the write.
			if (uids != null && uids.add(uid)) {
				putUids(ctx, key, uids);
			}
		}
	}

	/** A removed app's uid leaves the saved rules. */
	public static void applicationRemoved(Context ctx, int uid) {
		for (String key : new String[] { PREF_3G_UIDS, PREF_WIFI_UIDS }) {
			Set<Integer> uids = savedUids(ctx, key);
			if (uids != null && uids.remove(uid)) {
				putUids(ctx, key, uids);
			}
		}
	}

	/** Copies the app's iptables into its files once; returns its path, or null on failure. */
	private static String installIptables(Context ctx) {
		// An existing file is reused as it is; the raw resource is copied only when the file is
		// missing.
		File bin = new File(ctx.getFilesDir(), "iptables_armv5");
		if (!bin.exists()) {
			try {
				InputStream in = ctx.getResources().openRawResource(R.raw.iptables_armv5);
				OutputStream out = new FileOutputStream(bin);
				try {
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
					out.close();
				}
			} catch (Exception e) {
				Log.e("Api", "cannot install iptables", e);
				// The partial file is deleted, so the next call copies it again instead of running
				// a truncated binary.
				bin.delete();
				return null;
			}
		}
		// Set on every call. Passing false for ownerOnly lets other users, including the root
		// shell, execute it.
		bin.setExecutable(true, false);
		return bin.getAbsolutePath();
	}

	/** Runs script as root through su; true when it exits 0. */
	private static boolean runAsRoot(Context ctx, String script, boolean showErrors) {
		String error;
		try {
			// The script goes to a file run by one sh, so all its lines and set -e act in a single
			// shell.
			File file = new File(ctx.getFilesDir(), "rules.sh");
			OutputStream out = new FileOutputStream(file);
			out.write(script.getBytes("UTF-8"));
			out.close();
			// stderr is merged into stdout, so iptables errors appear in the message. The output
			// is read to EOF before waitFor, so a full pipe cannot block the script.
			Process su = new ProcessBuilder("su", "-c", "sh " + file.getAbsolutePath()).redirectErrorStream(true)
					.start();
			InputStream in = su.getInputStream();
			StringBuilder output = new StringBuilder();
			for (int c; (c = in.read()) != -1;) {
				output.append((char) c);
			}
			if (su.waitFor() == 0) {
				return true;
			}
			error = output.toString();
		} catch (Exception e) {
			error = e.toString();
		}
		Log.e("Api", "root script failed: " + error);
		if (showErrors) {
			UMessage.show(ctx, "联网控制规则执行失败: " + error);
		}
		return false;
	}
}
