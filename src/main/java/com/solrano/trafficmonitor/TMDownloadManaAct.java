/*
 * Download manager screen that adds only an empty constructor to DownloadManagerAct.
 */
package com.solrano.trafficmonitor;

import com.app.download.DownloadManagerAct;

public class TMDownloadManaAct extends DownloadManagerAct {

	public TMDownloadManaAct() {
	}

}
