package com.solrano.trafficmonitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.app.server.MakerServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The app's start in Robolectric, its host: `mvn test -Dtest=StartApp` starts the maker's server
 * stand-in, launches MainTabAct, does the host's part (creates the service it started, shows the
 * current tab's activity and gives it the focus) and prints the screen and what the app asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	/** The maker's server stand-in on the proxy port that the build sets. */
	public static MakerServer startServer() throws Exception {
		// All HTTP goes through a proxy on this machine; the port comes from stub.port, or 18080
		// when it is unset.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", System.getProperty("stub.port", "18080"));
		// The server listens on the port just set for the proxy, so the two always agree.
		return new MakerServer(Integer.parseInt(System.getProperty("http.proxyPort")));
	}

	/** Launches the app as its launcher does, and does the host's part. */
	public static ActivityController<MainTabAct> launch() {
		ActivityController<MainTabAct> main = Robolectric.buildActivity(MainTabAct.class).setup();
		// Robolectric records a started service without running it, so the service MainTabAct
		// asked for is created and started here.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(NotificationService.class, service).create().startCommand(0, 1);
		TabHost tabHost = (TabHost) main.get().findViewById(android.R.id.tabhost);
		// The current tab's activity is not started by setup alone.
		showTab(main.get(), tabHost.getCurrentTabTag());
		return main;
	}

	/** Starts a tab's activity into the tab content, as TabHost does on a device. */
	public static Activity showTab(MainTabAct host, String tag) {
		TabHost tabHost = (TabHost) host.findViewById(android.R.id.tabhost);
		TabHost.TabSpec spec = shadowOf(tabHost).getSpecByTag(tag);
		Intent intent = Shadow.<ShadowTabHost.ShadowTabSpec>extract(spec).getContentAsIntent();
		Window window = host.getLocalActivityManager().startActivity(tag, intent);
		View decor = window.getDecorView();
		// The decor must be focusable for key events to reach the tab; descendants still take
		// focus before it.
		decor.setFocusableInTouchMode(true);
		((ViewGroup) decor).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		// Only one tab's window is kept in the content at a time.
		tabHost.getTabContentView().removeAllViews();
		tabHost.getTabContentView().addView(decor);
		decor.requestFocus();
		// Window focus is what lets the tab's onWindowFocusChanged work run.
		decor.dispatchWindowFocusChanged(true);
		idle();
		Activity activity = host.getLocalActivityManager().getActivity(tag);
		// Robolectric's getParent() answers its own field, not the parent LocalActivityManager gave
		shadowOf(activity).setParent(host);
		return activity;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of every shown TextView under view, one a line. */
	public static String screenText(View view) {
		StringBuilder text = new StringBuilder();
		collect(view, text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		// A view that is not visible is skipped along with everything under it.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews add no line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	@Test
	public void start() throws Exception {
		MakerServer server = startServer();
		try {
			ActivityController<MainTabAct> main = launch();
			System.out.println("=== screen ===");
			System.out.print(screenText(main.get().getWindow().getDecorView()));
			System.out.println("=== notifications ===");
			NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The two notification ids the app posts under.
			for (int id : new int[] { 22222, 1 }) {
				Notification n = shadowOf(nm).getNotification(id);
				if (n != null) {
					System.out.println(id + " " + shadowOf(n).getContentTitle() + " " + shadowOf(n).getContentText());
				}
			}
			System.out.println("=== activities the app asked for ===");
			// Drains the queue of recorded activity starts.
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				System.out.println(i.getComponent().getShortClassName());
			}
		} finally {
			// The server stops even when the launch fails.
			server.stop();
		}
	}
}
