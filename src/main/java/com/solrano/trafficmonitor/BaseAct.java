/*
 * Gives each screen a five-item popup menu on the menu key and a press-twice back key to leave.
 * onCreateOptionsMenu builds the grid and the PopupDialog once, and onPrepareOptionsMenu then only
 * toggles that popup. Both the menu's exit item and a double back press can run the same full
 * exit: set the notification flag, save operations, stop NotificationService, then exitSystem.
 */
package com.solrano.trafficmonitor;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.app.common.Activity;
import com.app.common.utils.UMessage;
import com.app.common.utils.UPreference;
import com.solrano.trafficmonitor.util.MenuAdapter;
import com.solrano.trafficmonitor.util.TrafficMonitorUtil;
import com.solrano.trafficmonitor.view.ExitDialog;
import com.solrano.trafficmonitor.view.PopupDialog;

/**
 * 功能：baseActivity 处理退出，菜单效果
 */
public class BaseAct extends com.app.common.Activity {
	/**
	 * Time of the back press that opened the current three-second window for a second press.
	 */
	long mLastTime;
	/**
	 * Back presses in the current window; each press that opens a window sets it to 1.
	 */
	int mExitCount;
	PopupDialog mPopupDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 第一次安装
		boolean isFirst = UPreference.getBoolean(this, "first_install", true);
		// The flag is cleared before GalleryAct starts, so that screen opens only on the first
		// onCreate after install.
		if (isFirst) {
			UPreference.putBoolean(this, "first_install", false);
			startActivity(new Intent(this, GalleryAct.class));
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Null until onCreateOptionsMenu has built the popup.
		if (mPopupDialog == null) {
			return false;
		} else {
			// Pressing the menu key toggles the popup rather than showing the system menu;
			// returning false suppresses the menu, so the window asks again at the next press.
			mPopupDialog.switchShowState(2);
			return false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		View view = LayoutInflater.from(this).inflate(R.layout.menu_layout, null);
		GridView gridView = (GridView) view.findViewById(R.id.gridView);
		gridView.setNumColumns(5);

		// titles and images are parallel arrays; an item's index is the position handled in
		// onItemClick.
		String[] titles = { "帮助", "向导", "更多", "设置", "退出" };
		int[] images = { R.drawable.m_icon01, R.drawable.m_icon05, R.drawable.m_icon02, R.drawable.m_icon04,
				R.drawable.m_icon03 };
		MenuAdapter adapter = new MenuAdapter(this, images, titles);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					UPreference.putBoolean(mSelf, "saveOperation", false);
					startActivity(new Intent(BaseAct.this, HelpAct.class));
					break;
				case 1:
					UPreference.putBoolean(mSelf, "saveOperation", false);
					startActivity(new Intent(BaseAct.this, GalleryAct.class));
					break;
				case 2:
					UPreference.putBoolean(mSelf, "saveOperation", false);
					startActivity(new Intent(BaseAct.this, MoreAct.class));
					break;
				case 3:
					UPreference.putBoolean(mSelf, "saveOperation", false);
					startActivity(new Intent(BaseAct.this, SetingAct.class));
					break;
				case 4:
					new ExitDialog(BaseAct.this).setOnOKClickListener(new ExitDialog.ExitDialogCallback() {
						@Override
						public void call(int choice) {
							// 0 home 1 exit
							if (choice == 0) {
								goToHome();
							} else if (choice == 1) {
								UPreference.putBoolean(BaseAct.this, "trafficmonitor_notification", true);
								TrafficMonitorUtil.saveOperation(BaseAct.this);
								stopService(new Intent(BaseAct.this, NotificationService.class));
								exitSystem();
							}
						}
					}).show();
					break;
				default:
					break;
				}
				// Runs after every item, including item 4, whose exit dialog is shown on its own.
				mPopupDialog.dismiss();
			}
		});

		mPopupDialog = new PopupDialog(this);
		mPopupDialog.addView(view);
		mPopupDialog.setPadding(0);

		// Returning true keeps the menu, so onPrepareOptionsMenu is called on each menu key press.
		return true;
	}

	@Override
	public void goToHome() {
		// For a child activity the parent is moved to the back instead of this one.
		if (isChild()) {
			getParent().moveTaskToBack(true);
		} else {
			moveTaskToBack(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Repeat count 0 ignores auto-repeats from a held key. Trace: the first press takes the
		// else branch (count 1, time stored, hint shown); a second press within 3000 ms makes the
		// count 2 and goes home; a second press after 3000 ms takes the else branch again and
		// restarts the window.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			++mExitCount;
			if (mExitCount >= 2 && System.currentTimeMillis() - mLastTime < 3000) {
				goToHome();
				// 是否在通知栏显示
				if (!UPreference.getBoolean(mSelf, "perfer_eixt", true)) {
					// With perfer_eixt false (it defaults to true), going home is followed by the
					// same full exit as the menu's exit item.
					UPreference.putBoolean(this, "trafficmonitor_notification", true);
					TrafficMonitorUtil.saveOperation(this);
					stopService(new Intent(this, NotificationService.class));
					exitSystem();
				}
				handled = true;
			} else {
				mExitCount = 1;
				mLastTime = System.currentTimeMillis();
				UMessage.show(mSelf, "再按一次退出");
				handled = true;
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;

	}

}
