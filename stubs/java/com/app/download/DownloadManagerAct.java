package com.app.download;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the maker's download library screen (stubs/, see README): downloads the file that
 * its intent names (extras "url" and "name") into the app's files, showing progress and result.
 */
public class DownloadManagerAct extends Activity {
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_NAME = "name";

	private ProgressBar mProgress;
	private TextView mState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String url = getIntent().getStringExtra(EXTRA_URL);
		final String name = getIntent().getStringExtra(EXTRA_NAME);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText("下载 " + name);
		mProgress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		mProgress.setMax(100);
		mState = new TextView(this);
		mState.setText("正在下载…");
		layout.addView(title);
		layout.addView(mProgress);
		layout.addView(mState);
		setContentView(layout);
		new Thread() {
			public void run() {
				download(url, new File(getFilesDir(), name));
			}
		}.start();
	}

	private void download(String url, File target) {
		String result;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			}
			long total = conn.getContentLength(), done = 0;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; done += n) {
					out.write(buffer, 0, n);
					final int percent = total > 0 ? (int) ((done + n) * 100 / total) : 0;
					runOnUiThread(new Runnable() {
						public void run() {
							mProgress.setProgress(percent);
						}
					});
				}
			} finally {
				in.close();
				out.close();
			}
			result = "下载完成：" + target.getPath();
		} catch (Exception e) {
			target.delete();
			result = "下载失败：" + e.getMessage();
		}
		final String text = result;
		runOnUiThread(new Runnable() {
			public void run() {
				mState.setText(text);
			}
		});
	}
}
