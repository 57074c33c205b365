package com.app.ads.view;

import android.content.Context;
import android.widget.LinearLayout;

/** Plain stand-in for the ad service's banner (stubs/, see README): an empty bar that loads nothing. */
public class AdsBar extends LinearLayout {
	public AdsBar(Context context) {
		super(context);
	}

	public void loadAds(boolean show) {
		setVisibility(show ? VISIBLE : GONE);
	}
}
