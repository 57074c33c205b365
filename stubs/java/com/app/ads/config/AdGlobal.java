package com.app.ads.config;

import android.content.Context;

/** Plain stand-in for the ad service's settings (stubs/, see README): it answers as for an unpaid user. */
public class AdGlobal {
	public static boolean isDisplay(Context context) {
		return true;
	}
}
