/*
 * Builds the help screen in code. A ScrollView holds a vertical layout with a title, a
 * question-and-answer table and a feedback link. For each index the table gets a question row, an
 * answer row and an empty spacer row, all filled by getTableRow from StaticData. Tapping the link
 * opens ProposeAct and closes this screen.
 */
package com.solrano.trafficmonitor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.app.common.utils.UPreference;
import com.app.common.utils.ViewHelper;
import com.solrano.trafficmonitor.util.StaticData;

public class HelpAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ScrollView scroll = new ScrollView(this);
		scroll.setVerticalFadingEdgeEnabled(false);
		LinearLayout ll = new LinearLayout(this);
		ll.setLayoutParams(ViewHelper.getLLParam(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundResource(R.drawable.back_01);
		ll.setPadding(20, 20, 20, 20);
		
		TextView tv = new TextView(this);
		tv.setText("帮助说明");
		tv.setTextColor(Color.parseColor("#0a98cd"));
		tv.setTextSize(18);
		tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		tv.setPadding(0, 0, 0, 10);
		
		TableLayout tl = new TableLayout(this);
		tl.setLayoutParams(ViewHelper.getLLParam(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		// The same index reads both lists, so answerList needs at least as many entries as
		// questionList.
		for (int i = 0; i < StaticData.questionList.length; i++) {
			tl.addView(getTableRow("Q", Color.parseColor("#0a98cd"), i));
			tl.addView(getTableRow("A", Color.parseColor("#0a98cd"), i));
			// A null title gives a row with an empty label and empty text, which spaces out the
			// pairs.
			tl.addView(getTableRow(null, Color.parseColor("#0a98cd"), i));
		}
		
		LinearLayout ll1 = new LinearLayout(this);
		ll1.setLayoutParams(ViewHelper.getLLParam(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		ll1.setOrientation(LinearLayout.HORIZONTAL);
		ll1.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		
		TextView tv1 = new TextView(this);
		tv1.setText("若有其他疑问或建议，");
		tv1.setTextColor(Color.BLACK);
		tv1.setTextSize(14);
		tv1.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		tv1.setPadding(0, 10, 0, 10);
		
		TextView tv2 = new TextView(this);
		tv2.setText("点此反馈");
		tv2.setTextColor(Color.parseColor("#0a98cd"));
		tv2.setTextSize(14);
		tv2.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		tv2.setPadding(0, 10, 0, 10);
		tv2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Finishing here means Back from the feedback screen skips this help page.
				startActivity(new Intent(HelpAct.this,ProposeAct.class));
				finish();
			}
		});
		
		ll1.addView(tv1);
		ll1.addView(tv2);
		
		ll.addView(tv, ViewHelper.getLLParam(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));
		ll.addView(tl);
		ll.addView(ll1);
		
		scroll.addView(ll);
		setContentView(scroll);
	}

	/**
	 * Picks the row text by comparing the built label. "Q：" reads questionList, "A：" reads
	 * answerList, and anything else, including null, gives empty text.
	 */
	private TableRow getTableRow(String title, int color, int i) {
		TableRow tableRow = new TableRow(this);
		tableRow.setLayoutParams(ViewHelper.getLLParam(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		tableRow.setGravity(Gravity.LEFT);

		// The colon is the full-width "："; the comparisons below must match it exactly, or the row
		// falls through to empty text.
		String s = title == null ? "" : title + "：";
		TextView tv = new TextView(this);
		tv.setText(s);
		tv.setTextColor(color);
		tv.setTextSize(14);
		tableRow.addView(tv);

		TextView tv1 = new TextView(this);
		if ("Q：".equals(s)) {
			tv1.setText(StaticData.questionList[i]);
		} else if ("A：".equals(s)) {
			tv1.setText(StaticData.answerList[i]);
		} else {
			tv1.setText("");
		}
		tv1.setTextColor(Color.BLACK);
		tv1.setTextSize(14);
		// The text column is capped at the screen width minus 80, so 400 with the default 480, and
		// long text wraps.
		tv1.setMaxWidth(UPreference.getInt(this, "screenWidth", 480)-80);

		tableRow.addView(tv1);
		return tableRow;
	}

}
