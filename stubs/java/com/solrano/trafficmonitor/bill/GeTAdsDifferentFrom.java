package com.solrano.trafficmonitor.bill;

import android.content.Context;
import android.os.AsyncTask;

/** Plain stand-in for the ad service's start-up task (stubs/, see README): it fetches nothing. */
public class GeTAdsDifferentFrom extends AsyncTask<String, Void, String> {
	public GeTAdsDifferentFrom(Context context, String from) {
	}

	@Override
	protected String doInBackground(String... params) {
		return null;
	}
}
