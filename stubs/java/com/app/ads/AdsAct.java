package com.app.ads;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Plain stand-in for the ad service's "more apps" screen (stubs/, see README); it shows no ads. */
public class AdsAct extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("更多软件");
		setContentView(text);
	}
}
