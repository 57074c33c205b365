/*
 * Robolectric tests for the menu, exit and back-key paths of MainTabAct and its traffic monitor
 * tab, plus the help screen. Before each test, launch() clears the static app list and HitView
 * instance, turns off the first-install guide and calls StartApp.launch(), which builds the host,
 * starts its service and shows the current tab. Keys are sent to the host's decor view and the
 * main looper is then idled. Menu items are clicked in the popup's GridView. Started activities
 * and stopped services are popped from the application shadow's queues.
 */
package com.solrano.trafficmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.app.common.utils.UPreference;
import com.solrano.trafficmonitor.util.Api;
import com.solrano.trafficmonitor.view.HitView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuAndExitTest {
	/**
	 * The Robolectric application, used as the context for every preference read and write here.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	private ActivityController<MainTabAct> main;
	private TrafficMonitorAct monitor;

	@Before
	public void launch() {
		// Both are static and would outlive a test, so each launch starts with no cached app list
		// and no HitView instance.
		Api.setApplications(null);
		HitView.INSTANCE = null;
		// With true, launch starts GalleryAct as a guide (see TrafficMonitorActTest), which would
		// sit in the started-activity queue that nextStarted() reads.
		UPreference.putBoolean(ctx, "first_install", false);
		main = StartApp.launch();
		// getActivity answers only for a tab already started, so this relies on launch() having
		// shown this tab as the current one.
		monitor = (TrafficMonitorAct) main.get().getLocalActivityManager().getActivity("流量监控");
	}

	/** A key press, delivered to MainTabAct's window as a device delivers it. */
	private void press(int keyCode) {
		// A down and an up are both sent so that a handler acting on either event sees a complete
		// press.
		main.get().getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		main.get().getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		// Runs what the key handlers posted, so dialogs and toasts exist before the caller
		// asserts.
		StartApp.idle();
	}

	private void pick(int item) {
		GridView grid = (GridView) monitor.mPopupDialog.getContentView().findViewById(R.id.gridView);
		// measure(0, 0) passes unspecified specs and layout gives a 480×100 box, so the grid has a
		// size before the click.
		grid.measure(0, 0);
		grid.layout(0, 0, 480, 100);
		// performItemClick reaches the grid's item listener with a view fresh from the adapter;
		// the position also serves as the id.
		grid.performItemClick(grid.getAdapter().getView(item, null, grid), item, item);
		StartApp.idle();
	}

	/**
	 * Each call consumes one intent from the queue and gives null when none is left, so it is
	 * called once per pick.
	 */
	private String nextStarted() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void menuKeyTogglesTheGridAndEachItemOpensItsScreen() {
		press(KeyEvent.KEYCODE_MENU);
		assertTrue(monitor.mPopupDialog.isShowing());
		GridView grid = (GridView) monitor.mPopupDialog.getContentView().findViewById(R.id.gridView);
		String[] titles = { "帮助", "向导", "更多", "设置", "退出" };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.text)).getText());
		}
		press(KeyEvent.KEYCODE_MENU);
		assertFalse(monitor.mPopupDialog.isShowing());

		// Only the first four items open screens; item 4, exit, is tested on its own below.
		Class<?>[] screens = { HelpAct.class, GalleryAct.class, MoreAct.class, SetingAct.class };
		for (int i = 0; i < screens.length; i++) {
			press(KeyEvent.KEYCODE_MENU);
			pick(i);
			assertFalse(monitor.mPopupDialog.isShowing());
			assertEquals(screens[i].getName(), nextStarted());
			// The default passed is true, so the assert fails unless each pick stored
			// saveOperation as false.
			assertFalse(UPreference.getBoolean(ctx, "saveOperation", true));
		}
	}

	@Test
	public void exitAsksHomeExitOrCancel() {
		press(KeyEvent.KEYCODE_MENU);
		pick(4);
		// The dialog pick(4) has just shown is the latest one.
		Dialog exit = ShadowDialog.getLatestDialog();
		exit.findViewById(R.id.dialog_cancel).performClick();
		assertFalse(exit.isShowing());
		assertFalse(shadowOf(main.get()).isTaskMovedToBack());

		press(KeyEvent.KEYCODE_MENU);
		pick(4);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_min).performClick();
		// dialog_min moves the task back without finishing the activity.
		assertTrue(shadowOf(main.get()).isTaskMovedToBack());
		assertFalse(main.get().isFinishing());

		press(KeyEvent.KEYCODE_MENU);
		pick(4);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		// OK stops NotificationService, sets trafficmonitor_notification and finishes the host.
		assertEquals(NotificationService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertTrue(UPreference.getBoolean(ctx, "trafficmonitor_notification", false));
		assertTrue(main.get().isFinishing());
	}


	@Test
	public void backTwiceGoesHomeAndKeepsTheServiceWhenExitKeepsIt() throws InterruptedException {
		press(KeyEvent.KEYCODE_BACK);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(main.get()).isTaskMovedToBack());
		Thread.sleep(3100);
		press(KeyEvent.KEYCODE_BACK);
		assertFalse("a press after 3 s starts over", shadowOf(main.get()).isTaskMovedToBack());
		press(KeyEvent.KEYCODE_BACK);
		assertTrue(shadowOf(main.get()).isTaskMovedToBack());
		// With perfer_eixt at its default, moving back leaves the service running.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
		assertFalse(main.get().isFinishing());
	}

	@Test
	public void backTwiceAlsoStopsTheServiceAndExitsWhenExitStops() {
		// With perfer_eixt false, two quick presses also stop the service and finish the host.
		UPreference.putBoolean(ctx, "perfer_eixt", false);
		press(KeyEvent.KEYCODE_BACK);
		press(KeyEvent.KEYCODE_BACK);
		assertTrue(shadowOf(main.get()).isTaskMovedToBack());
		assertEquals(NotificationService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertTrue(main.get().isFinishing());
	}

	@Test
	public void helpListsQuestionsAndLinksToFeedback() {
		// HelpAct is built on its own, outside the tab host.
		HelpAct help = org.robolectric.Robolectric.buildActivity(HelpAct.class).setup().get();
		String text = StartApp.screenText(help.getWindow().getDecorView());
		assertTrue(text.contains("如何使用手机流量管家？"));
		assertTrue(text.contains("A："));
		android.view.View link = findText(help.getWindow().getDecorView(), "点此反馈");
		link.performClick();
		assertEquals(ProposeAct.class.getName(), nextStarted());
		// The feedback link starts ProposeAct and closes help.
		assertTrue(help.isFinishing());
	}

	/**
	 * A depth-first search in child order that returns the first TextView whose text equals text,
	 * or null. contentEquals compares characters, so styled text still matches.
	 */
	static android.view.View findText(android.view.View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				android.view.View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
