/*
 * Runs one update check per execution: doInBackground sends the soft id and the installed
 * versionCode through BllObject.Get with a BllXmlPull parser, and hands the parsed result to
 * onPostExecute on the main thread. There, a result code of 1 counts as success, and the returned
 * versionCode is compared with the installed one a second time. The offered download is named
 * after the same soft id that was sent to the server.
 */
package com.solrano.trafficmonitor.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.app.common.bll.BllObject;
import com.app.common.bll.BllXmlPull;
import com.app.common.bll.CResult;
import com.app.common.config.BaseGlobal;
import com.app.common.utils.UMessage;
import com.app.download.DownloadManagerAct;
import com.solrano.trafficmonitor.TMDownloadManaAct;

/**
 * Asks the maker's server for the newest version of this soft id. A newer one is offered in a
 * dialog and downloaded in TMDownloadManaAct; a manual check also tells "no newer version" and
 * failure, the check at start stays silent then.
 */
public class CheckUpdateTask extends AsyncTask<String, Void, CResult> {
	private static final String URL = "http://203.0.113.10/cpic/checkupdate.aspx";
	private Context mContext;
	private String mSoftId;
	/**
	 * False for the two-argument constructor.
	 */
	private boolean mManual;

	public CheckUpdateTask(Context context, String softId) {
		this(context, softId, false);
	}

	public CheckUpdateTask(Context context, String softId, boolean manual) {
		mContext = context;
		// A null soft id falls back to BaseGlobal.getSoftId(), so the query and the ".apk" file
		// name always carry some id.
		mSoftId = softId == null ? BaseGlobal.getSoftId() : softId;
		mManual = manual;
	}

	@Override
	protected CResult doInBackground(String... params) {
		BllXmlPull bll = new BllXmlPull();
		// The execute() arguments are ignored. With soft id "trafficmonitor" and versionCode 1,
		// the query part is "&appid=trafficmonitor&version=1".
		BllObject.Get(bll, mContext, URL, "&appid=" + mSoftId + "&version=" + currentVersion(), null);
		return (CResult) bll.mResult;
	}

	@Override
	protected void onPostExecute(CResult result) {
		// Either no result at all or any code other than 1 is treated as failure.
		if (result == null || result.mResultCode != 1) {
			if (mManual) {
				UMessage.show(mContext, "检查更新失败!");
			}
			return;
		}
		int newest = Integer.parseInt(result.mValues.get("versionCode"));
		// Equal counts as up to date: server 1 against installed 1 stops here, while server 2
		// against installed 1 goes on to the dialog.
		if (newest <= currentVersion()) {
			if (mManual) {
				UMessage.show(mContext, "已是最新版本");
			}
			return;
		}
		// This is final so the click listener can capture it; the negative button has no listener
		// and only closes the dialog.
		final String url = result.mValues.get("url");
		new AlertDialog.Builder(mContext).setTitle("发现新版本 " + result.mValues.get("versionName"))
				.setMessage("是否下载更新?")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(mContext, TMDownloadManaAct.class)
								.putExtra(DownloadManagerAct.EXTRA_URL, url)
								.putExtra(DownloadManagerAct.EXTRA_NAME, mSoftId + ".apk"));
					}
				}).setNegativeButton("取消", null).show();
	}

	private int currentVersion() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package counts as version 0, so any positive server version is offered.
			return 0;
		}
	}
}
