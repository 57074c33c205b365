/*
 * Robolectric tests of the feedback screen, the More screen and the update check, run against a
 * local MakerServer that records advices and serves published versions. Background work is awaited
 * by polling with waitFor, which idles the looper between tries, because the submit and the check
 * finish off the main thread.
 */
package com.solrano.trafficmonitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.server.MakerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FeedbackAndUpdateTest {
	private MakerServer server;

	@Before
	public void startServer() throws Exception {
		// A fresh server for each test. Tests that stop it early set the field to null so that
		// @After skips it.
		server = StartApp.startServer();
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** Idles the main looper until condition holds, as background work finishes. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 200 tries of 50 ms each, about 10 seconds, idling each time so results posted to
		// the main thread get handled.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			StartApp.idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private ProposeAct send(String text) {
		// Fills the field of a freshly set-up screen and clicks the submit view.
		ProposeAct act = Robolectric.buildActivity(ProposeAct.class).setup().get();
		((EditText) act.findViewById(R.id.proposal_edittext)).setText(text);
		act.findViewById(R.id.proposal_text).performClick();
		return act;
	}

	private static String field(ProposeAct act) {
		return ((EditText) act.findViewById(R.id.proposal_edittext)).getText().toString();
	}

	@Test
	public void feedbackReachesTheServerAndClearsTheKeptText() throws Exception {
		ProposeAct act = send("很好用，希望增加周统计");
		waitFor(() -> "您的建议已提交，非常感觉您的支持！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("很好用，希望增加周统计", server.advices().get(0));
		assertTrue(act.isFinishing());
		// A new screen opens with an empty field, so a successful send clears the kept draft.
		// After a failure, the draft stays.
		assertEquals("", field(Robolectric.buildActivity(ProposeAct.class).setup().get()));
	}

	@Test
	public void feedbackRefusesEmptyAndOverLongTextAndKeepsTextWhenTheServerIsDown() throws Exception {
		send("");
		assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
		// 101 characters, one over the 100 limit.
		send(new String(new char[101]).replace('\0', '字'));
		assertEquals("字数必须小于100字!", ShadowToast.getTextOfLatestToast());
		// Neither rejected text reaches the server.
		assertTrue(server.advices().isEmpty());

		server.stop();
		server = null;
		send("下次再发");
		waitFor(() -> "提交失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("下次再发", field(Robolectric.buildActivity(ProposeAct.class).setup().get()));
	}

	private MoreAct more() {
		return Robolectric.buildActivity(MoreAct.class).setup().get();
	}

	private static String nextStarted() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void moreShowsNameAndVersionAndOpensAdsAndFeedback() {
		MoreAct act = more();
		assertEquals("手机流量管家\n版本:1.0", ((TextView) act.findViewById(R.id.text_info)).getText().toString());
		assertEquals(View.VISIBLE, act.findViewById(R.id.more).getVisibility());
		act.findViewById(R.id.more).performClick();
		assertEquals(MyAdsAct.class.getName(), nextStarted());
		act.findViewById(R.id.feedback).performClick();
		assertEquals(ProposeAct.class.getName(), nextStarted());
	}

	@Test
	public void manualCheckTellsNoNewerVersionAndFailure() throws Exception {
		// Version 1 equals the installed versionCode the tests run with, so the manual check
		// reports up to date.
		server.publish("trafficmonitor", 1, "1.0", new byte[] { 1 });
		more().findViewById(R.id.checkupdate).performClick();
		waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		server.stop();
		server = null;
		more().findViewById(R.id.checkupdate).performClick();
		waitFor(() -> "检查更新失败!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void newerVersionIsOfferedAtStartAndDownloaded() throws Exception {
		byte[] apk = "new version".getBytes("UTF-8");
		// versionCode 2 is newer. Setting first_install to false puts launch in the state in which
		// the start check runs.
		server.publish("trafficmonitor", 2, "1.1", apk);
		com.app.common.utils.UPreference.putBoolean(RuntimeEnvironment.getApplication(), "first_install", false);
		StartApp.launch();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1", shadowOf(offer).getTitle().toString());
		// Accepting the offer starts the download screen, built below from that same intent.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.idle();

		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TMDownloadManaAct.class.getName(), download.getComponent().getClassName());
		TMDownloadManaAct act = Robolectric.buildActivity(TMDownloadManaAct.class, download).setup().get();
		// The file name is the soft id plus ".apk".
		File file = new File(act.getFilesDir(), "trafficmonitor.apk");
		waitFor(() -> StartApp.screenText(act.getWindow().getDecorView()).contains("下载完成"));
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void startCheckStaysSilentWhenNothingIsNewer() throws Exception {
		server.publish("trafficmonitor", 1, "1.0", new byte[] { 1 });
		com.app.common.utils.UPreference.putBoolean(RuntimeEnvironment.getApplication(), "first_install", false);
		StartApp.launch();
		// the start's tasks run one after another: a task queued after them runs once they are done
		java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// Allows up to 10 seconds for the start tasks to drain.
		assertTrue(done.await(10, java.util.concurrent.TimeUnit.SECONDS));
		StartApp.idle();
		// No toast and no dialog: the start check says nothing when the version is equal.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
