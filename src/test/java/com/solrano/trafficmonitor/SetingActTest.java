/*
 * Tests the SetingAct preference screen: its defaults, the help and faq entries, and the window
 * and notification switches acting on a running NotificationService. click() calls
 * Preference.performClick(PreferenceScreen) through reflection, because that method is not public,
 * then idles the main looper so posted work runs.
 */
package com.solrano.trafficmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.app.common.utils.UPreference;
import com.solrano.trafficmonitor.view.HitView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class SetingActTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private SetingAct act;

	@Before
	public void open() {
		// Cleared so the non-null check after the service starts shows that the service made it.
		HitView.INSTANCE = null;
		act = Robolectric.buildActivity(SetingAct.class).setup().get();
	}

	private void click(String key) {
		Preference pref = act.findPreference(key);
		ReflectionHelpers.callInstanceMethod(pref, "performClick",
				ClassParameter.from(PreferenceScreen.class, act.getPreferenceScreen()));
		StartApp.idle();
	}

	@Test
	public void everySettingIsThereWithTheCodesDefaults() {
		// Each of the five checkboxes starts checked.
		for (String key : new String[] { "perfer_window", "perfer_notification", "perfer_drag", "perfer_boot", "perfer_eixt" }) {
			assertTrue(key, ((android.preference.CheckBoxPreference) act.findPreference(key)).isChecked());
		}
		ListPreference window = (ListPreference) act.findPreference("perfer_window_type");
		assertEquals("1", window.getValue());
		// Index 2 is the third entry of the window-type list.
		assertEquals("网络速率", window.getEntries()[2]);
		assertEquals("2", ((ListPreference) act.findPreference("perfer_notification_type")).getValue());

		click("perfer_help");
		assertEquals(GalleryAct.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertTrue(act.isFinishing());
	}

	@Test
	public void windowAndNotificationSwitchesActOnTheRunningService() {
		// Creating and starting the service makes HitView.INSTANCE and notification 22222 exist
		// for the toggles to act on.
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(HitView.INSTANCE);

		click("perfer_window");
		// Turning the window switch off removes the instance, and turning it back on (below)
		// creates it again.
		assertNull(HitView.INSTANCE);
		click("perfer_notification");
		assertFalse(UPreference.getBoolean(ctx, "perfer_notification", true));
		assertNull(shadowOf(nm).getNotification(22222));

		// Turning notifications on sets reload_notification; one second of looper time lets the
		// service post 22222 again and clear the flag.
		click("perfer_notification");
		assertTrue(UPreference.getBoolean(ctx, "reload_notification", false));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertNotNull(shadowOf(nm).getNotification(22222));
		assertFalse(UPreference.getBoolean(ctx, "reload_notification", true));
		click("perfer_window");
		assertNotNull(HitView.INSTANCE);
		service.destroy();
	}

	@Test
	public void faqOpensHelp() {
		click("perfer_faq");
		assertEquals(HelpAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}
}
