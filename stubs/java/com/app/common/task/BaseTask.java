package com.app.common.task;

import android.app.Activity;
import android.os.AsyncTask;

/** Stand-in for the maker's background task (stubs/, see README): an AsyncTask bound to its screen. */
public abstract class BaseTask extends AsyncTask<String, Integer, String> {
	protected Activity mActivity;

	public BaseTask(Activity activity) {
		mActivity = activity;
	}
}
