/*
 * Builds the "More" screen from the act_more layout. It adds a title bar at the top, shows the
 * extra entry only when AdGlobal allows it, and prints the app name with its version. onClick
 * sends taps to the ads page, an update check or the feedback screen, depending on the view id.
 */
package com.solrano.trafficmonitor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.ads.config.AdGlobal;
import com.app.common.config.BaseGlobal;
import com.solrano.trafficmonitor.task.CheckUpdateTask;

public class MoreAct extends Activity {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_more);
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main);
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		tv.setBackgroundResource(R.drawable.bg_titlebar);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(16);
		tv.setText("更多");
		// Index 0 places the title above the children defined in the layout.
		mainLayout.addView(tv, 0);
		// Without ad display, the more entry and its divider keep the visibility set in the
		// layout.
		if (AdGlobal.isDisplay(this)) {
			findViewById(R.id.more).setVisibility(View.VISIBLE);
			findViewById(R.id.divider).setVisibility(View.VISIBLE);
		}
		String text_info = getString(R.string.app_name);
		// If the package lookup fails, the text shows only the app name.
		try {
			text_info = text_info
					+ "\n"
					+ "版本:"
					+ getPackageManager().getPackageInfo(this.getPackageName(),
							0).versionName;
		} catch (PackageManager.NameNotFoundException e) {}
		((TextView) findViewById(R.id.text_info)).setText(text_info);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more:
			startActivity(new Intent(MoreAct.this, MyAdsAct.class));
			break;
		case R.id.checkupdate:
			// 检查更新
			new CheckUpdateTask(this, BaseGlobal.getSoftId(), true).execute(new String[0]);
			break;
		case R.id.feedback:
			Intent intent = new Intent(MoreAct.this, ProposeAct.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
