/*
 * Keeps Api's app records in step with installs and uninstalls. A removal that is not part of an
 * update, and any addition, pass the package uid to Api and then clear Api's cached application
 * list with setApplications(null).
 */
package com.solrano.trafficmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrano.trafficmonitor.util.Api;

public class PackageBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
			// Skipping replacements stops an app update, which sends a removal before the
			// addition, from being handled as an uninstall.
			if (!replacing) {
				int uid = intent.getIntExtra(Intent.EXTRA_UID, -123);
				Api.applicationRemoved(context, uid);
				Api.setApplications(null);
			}
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			int uid = intent.getIntExtra(Intent.EXTRA_UID, -123);
			Api.applicationInstall(context, uid);
			Api.setApplications(null);
		}
	}
}
