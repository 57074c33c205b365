/*
 * Feedback screen. The user's text is length-checked, URL-encoded together with the software id
 * into a parameter string, and sent by ProposeTask in the background. The last text sent is kept
 * in a static field, so reopening the screen after a failed send refills the box, and a successful
 * reply clears it. The activity closes after every send attempt, whatever the result.
 */
package com.solrano.trafficmonitor;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.app.common.bll.BllObject;
import com.app.common.bll.BllXmlPull;
import com.app.common.bll.CResult;
import com.app.common.config.BaseGlobal;
import com.app.common.task.BaseTask;
import com.app.common.utils.UMessage;

import java.net.URLEncoder;

/**
 * 意见反馈界面
 * <p>
 * Title: ProposeAct.java
 * 
 */

public class ProposeAct extends Activity {

	/** 意见输出框 */
	private EditText mEditText;
	/** 提交意见按钮 */
	private TextView mTextView;

	/**
	 * Static, so it outlives this activity instance. It is set before each send and cleared only
	 * when the reply carries result code 1.
	 */
	private static String mProposeText;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_proposal);
		initView();
	}

	private void initView() {
		mEditText = (EditText) findViewById(R.id.proposal_edittext);

		mEditText.setBackgroundColor(Color.WHITE);
		mEditText.setGravity(Gravity.TOP);
		mEditText.setPadding(3, 3, 3, 3);
		mEditText.setHint("欢迎给我们提出宝贵意见!");

		if (mProposeText != null && mProposeText.length() > 0) {
			mEditText.setText(mProposeText);
		}
		
		mTextView = (TextView) findViewById(R.id.proposal_text);

		mTextView.setBackgroundResource(R.drawable.bg_button_h);
		mTextView.setGravity(Gravity.CENTER);
		mTextView.setTextColor(Color.WHITE);
		mTextView.setTextSize(17F);
		mTextView.setText("确 定 发 送");
		mTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String editText = mEditText.getText() + "";
				// Accepted lengths are 1 to 100 chars as String.length() counts them; 101 is
				// rejected.
				if (editText.length() == 0) {
					UMessage.show(ProposeAct.this, "内容不能为空!");
					return;
				} else if (editText.length() > 100) {
					UMessage.show(ProposeAct.this, "字数必须小于100字!");
					return;
				}
				mProposeText = editText;
				// The one-argument URLEncoder.encode uses the platform default charset to escape
				// the content.
				String params = "&content=" + URLEncoder.encode(editText) + "&appid="
						+ BaseGlobal.getSoftId();
				new ProposeTask(ProposeAct.this, params).execute();
				return;

			}
		});
	}
	


	public class ProposeTask extends BaseTask {

		private final String URL = "http://203.0.113.10/cpic/useradvise.aspx";
		private String mParams;
		private Activity mAct;
		private CResult mResult;

		public ProposeTask(Activity context, String params) {
			super(context);
			mAct = context;
			mParams = params;
		}

		@Override
		protected String doInBackground(String... params) {
			BllXmlPull bll = new BllXmlPull() {
				@Override
				public boolean isEmpty() {
					return false;
				}

			};
			// The parsed reply is read from bll.mResult after Get returns. onPostExecute treats a
			// null result, or any code other than 1, as a failure.
			BllObject.Get(bll, mAct, URL, mParams, null);
			if (bll != null){
				mResult = (CResult) bll.mResult;	
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mResult != null && mResult.mResultCode == 1) {
				UMessage.show(mAct, "您的建议已提交，非常感觉您的支持！");
				mProposeText = null;
			} else {
				UMessage.show(mAct, "提交失败!");
			}


			// Both outcomes clear the box and finish the activity, so a failed send can only be
			// retried by reopening the screen, where the saved text is restored.
			mEditText.setText("");
			mAct.finish();
		}
	}
}
