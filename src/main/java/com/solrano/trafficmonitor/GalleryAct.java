/*
 * Shows a full-screen, swipeable gallery of four images and adds an editable settings form on top
 * of the last image. onCreate puts a MyGallery, fed by ImageAdapter, into the FrameLayout fl. When
 * MyGallery reports that the last image is selected, onItemSelected builds four transparent
 * TextViews once through initTextViews, adds them to fl and shows them. It hides them again on
 * every other image. Each TextView carries an id from 0 to 3, and statsListener uses that id to
 * open a MyDialog whose OK callback writes the value to the view and to preferences. A touch in a
 * band near the bottom centre of the last image finishes the activity.
 */
package com.solrano.trafficmonitor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.common.utils.UPreference;
import com.app.common.utils.ViewHelper;
import com.solrano.trafficmonitor.util.TrafficMonitorUtil;
import com.solrano.trafficmonitor.view.MyDialog;

public class GalleryAct extends Activity {
	private Gallery gallery = null;
	/**
	 * These stay null until the last image is first selected; initTextViews creates all four
	 * together, so a non-null tv1 means all four exist.
	 */
	private TextView tv1 = null, tv2 = null, tv3 = null, tv4 = null;
	/**
	 * fl must be set before initTextViews runs, because that method adds the overlay views to it;
	 * onCreate sets it before any selection can occur.
	 */
	private FrameLayout fl = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, which is why it sits ahead of
		// the layout work below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Log.v("myLog", "GalleryAct onCreate() ... ");
		gallery = new MyGallery(this);
		gallery.setHorizontalFadingEdgeEnabled(false);
		gallery.setAdapter(new ImageAdapter(this));
		gallery.setSpacing(0);
		gallery.setUnselectedAlpha(100f);
		
		fl = new FrameLayout(this);
		fl.addView(gallery);
		
		setContentView(fl);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Turns every fling into one D-pad step, so a swipe moves exactly one image instead of
	 * scrolling freely, and remembers the selected index for touch handling.
	 */
	class MyGallery extends Gallery implements AdapterView.OnItemSelectedListener {
		private Context mContext;
		/**
		 * Copied from onItemSelected; onTouchEvent compares it with getCount() to know whether the
		 * last image is showing.
		 */
		private int position;

		MyGallery(Context c) {
			super(c);
			mContext = c;
			setOnItemSelectedListener(this);
		}

		/**
		 * onKeyDown is used in place of Gallery's momentum scroll, and returning true consumes the
		 * fling. A finger that moves right (e2.x > e1.x) sends DPAD_LEFT and shows the previous
		 * image.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			int keyCode;
			if (isScrollingLeft(e1, e2)) {
				keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
			} else {
				keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
			}
			onKeyDown(keyCode, null);
			return true;
		}

		/**
		 * Screen size comes from preferences, defaulting to 480x800 minus a 30 px top bar. Every
		 * touch event is checked, not only a completed tap, so a press landing in the band is
		 * enough to finish.
		 */
		public boolean onTouchEvent(MotionEvent ev) {
			int width = UPreference.getInt(mContext, "screenWidth", 480);
			int height = UPreference.getInt(mContext, "screenHeight", 800)
					- UPreference.getInt(mContext, "topBarHeight", 30);

			// Worked example with the defaults: width 480 gives 480*5/12 = 200, so x must be in
			// [200, 280]. Height 770 gives 770*7/8 = 673 and 770/16 = 48, so y must be in [673,
			// 722].
			if (position + 1 == getCount()
					&& betweenAnd(ev.getX(), width, width * 5 / 12,
							width * 5 / 12)
					&& betweenAnd(ev.getY(), height, height * 7 / 8,
							height * 1 / 16)) {
				finish();
			}

			// The event still reaches Gallery after finish(), so scrolling behaves normally while
			// the activity closes.
			return super.onTouchEvent(ev);
		}

		/**
		 * True when position lies in [startPadding, lengthRange - endPadding]; false whenever the
		 * range is empty or any argument is negative.
		 */
		private boolean betweenAnd(float position, int lengthRange,
				float startPadding, float endPadding) {
			// The function also returns false when the two paddings together reach the length. For
			// example, length 100 with paddings 60 and 40 matches no position at all.
			return lengthRange > 0 && startPadding >= 0 && endPadding >= 0
					&& startPadding + endPadding < lengthRange
					&& position >= startPadding
					&& position <= lengthRange - endPadding;
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				getCount();
			}
			return super.onKeyDown(keyCode, event);
		}

		/**
		 * True when the gesture ended to the right of where it began, meaning the content is
		 * dragged rightward.
		 */
		private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
			return e2.getX() > e1.getX();
		}

		/**
		 * Stores the index for onTouchEvent. The overlay is shown only on the last image (index 3
		 * of 4), and any views that already exist are hidden on the others.
		 */
		public void onItemSelected(AdapterView<?> parent, View v,
				int position, long id) {
			this.position = position;
			Log.v("myLog", "position = " + position);
			if (position + 1 == getCount()) {
				if(tv1 == null){
					initTextViews();
				}
				tv1.setVisibility(View.VISIBLE);
				tv2.setVisibility(View.VISIBLE);
				tv3.setVisibility(View.VISIBLE);
				tv4.setVisibility(View.VISIBLE);
			} else {
				// Each view is null-checked because the user can move through the earlier images
				// before the overlay has ever been built.
				if (tv1 != null) {
					tv1.setVisibility(View.GONE);
				}
				if (tv2 != null) {
					tv2.setVisibility(View.GONE);
				}
				if (tv3 != null) {
					tv3.setVisibility(View.GONE);
				}
				if (tv4 != null) {
					tv4.setVisibility(View.GONE);
				}
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}

	/**
	 * Serves a fixed list of four drawables; getItem and getItemId both return the position
	 * itself.
	 */
	class ImageAdapter extends BaseAdapter {
		private int[] imgResource = { R.drawable.pic_01, R.drawable.pic_02,
				R.drawable.pic_03, R.drawable.pic_04, };
		private Context mContext = null;

		public ImageAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			return imgResource.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built on every call and convertView is not reused. FIT_XY
			// stretches each image to fill the gallery cell.
			ImageView iv = new ImageView(mContext);
			iv.setImageResource(imgResource[position]);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setLayoutParams(ViewHelper.getGLParam(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			return iv;
		}
	}

	/**
	 * Dispatches on the ids 0 to 3 set in initTextViews, and ids outside that range do nothing.
	 * Each case opens a MyDialog with a prefilled value, and its callback updates the matching
	 * TextView and a stored preference.
	 */
	public View.OnClickListener statsListener = new View.OnClickListener() {
		public void onClick(View v) {
			MyDialog myDialog = null;
			switch (v.getId()) {
			case 0:
				myDialog = new MyDialog(0, GalleryAct.this);
				myDialog.setCustomTitle("输入2G/3G可用流量");
				// The + "" binds only to the else branch: it turns the current text into a String,
				// and an empty view falls back to "50.0".
				myDialog.setEditValue(tv1.getText().equals("") ? "50.0" : tv1.getText()
						+ "");
				myDialog.setOnOKClickListener(new MyDialog.MyDialogCallback() {
					public void call(float input) {
						// input + "" shows the float form, so entering 50 displays "50.0".
						tv1.setText(input + "");
						TrafficMonitorUtil.putFloatToDefaultPreferences(GalleryAct.this,
								"trafficmontior_can_use_stats", input);
					}
				});
				myDialog.show();
				break;
			case 1:
				myDialog = new MyDialog(1, GalleryAct.this);
				myDialog.setCustomTitle("输入警告流量");
				myDialog.setEditValue(tv2.getText().equals("") ? "40.0" : tv2.getText()
						+ "");
				myDialog.setOnOKClickListener(new MyDialog.MyDialogCallback() {
					public void call(float input) {
						tv2.setText(input + "");
						TrafficMonitorUtil.putFloatToDefaultPreferences(GalleryAct.this,
								"traffficmonitor_warn_stats", input);
					}
				});
				myDialog.show();
				break;
			case 2:
				myDialog = new MyDialog(2, GalleryAct.this);
				myDialog.setCustomTitle("输入已经使用流量");
				// Unlike the other cases, this one always prefills "0.0" instead of the current
				// text.
				myDialog.setEditValue("0.0");
				myDialog.setOnOKClickListener(new MyDialog.MyDialogCallback() {
					public void call(float input) {
						tv3.setText(input + "");

						// 若用户改了已用流量，先清零监控起始日以来各天的2G/3G数据，再把新值记到前一天

						float originalValue = TrafficMonitorUtil.getFloatFromDefaultPreferences(
								GalleryAct.this,
								"trafficmonitor_have_use_statas", 0f);
						if (originalValue != input) {
							SharedPreferences sp = GalleryAct.this
									.getSharedPreferences(
											"com.solrano.trafficmonitor_preferences",
											Context.MODE_PRIVATE);
							// With a start day of 1 and getNowToday() of 5, the keys for i = 0
							// through 4 are visited. Only keys that already exist are rewritten:
							// the first field is zeroed and the second is kept.
							int beginMonitorDay = UPreference.getInt(
									GalleryAct.this,
									"trafficmonitor_begin_monitor_view", 1);
							for (int i = beginMonitorDay - 1; i < TrafficMonitorUtil
									.getNowToday(); i++) {
								String dayKey = TrafficMonitorUtil
										.getNowMonth()
										+ "_"
										+ i
										+ "month_traffic";
								if (sp.contains(dayKey)) {
									String monthString = UPreference
											.getString(GalleryAct.this,
													dayKey, "0,0");
									long[] monthStats = TrafficMonitorUtil
											.StringSplit(monthString);
									UPreference.putString(GalleryAct.this,
											dayKey, "0," + monthStats[1]);
								}
							}
						}

						// This is the same key as the loop's last visit (getNowToday() - 1), so
						// the new value is written after the reset. Done in the other order, the
						// reset would wipe it out.
						String dayKey = TrafficMonitorUtil.getNowMonth()
								+ "_" + (TrafficMonitorUtil.getNowToday() - 1)
								+ "month_traffic";
						String monthString = UPreference.getString(
								GalleryAct.this, dayKey, "0,0");
						// If the read yields null, the two zero slots are kept, so the second
						// field is written as 0.
						long[] monthGprsWifi = new long[2];
						if (monthString != null) {
							monthGprsWifi = TrafficMonitorUtil
									.StringSplit(monthString);
						}
						// The value is scaled by one million, so 12.5 becomes 12500000 in the
						// first field.
						long inputToLong = (long) (1E06F * input);
						UPreference.putString(GalleryAct.this, dayKey,
								inputToLong + "," + monthGprsWifi[1]);
						// Saving the input here gives the next edit a value to compare against at
						// the originalValue check.
						TrafficMonitorUtil.putFloatToDefaultPreferences(GalleryAct.this,
								"trafficmonitor_have_use_statas", input);
					}
				});
				myDialog.show();
				break;
			case 3:
				myDialog = new MyDialog(3, GalleryAct.this);
				myDialog.setCustomTitle("输入开始监控时间");
				// An empty view is prefilled with "1".
				myDialog.setEditValue(tv4.getText().equals("") ? "1"
						: tv4.getText() + "");
				myDialog.setOnOKClickListener(new MyDialog.MyDialogCallback() {
					public void call(float input) {
						// The input is truncated to int, so 3.7 is shown and saved as start day 3.
						tv4.setText((int) input + "");
						UPreference.putInt(GalleryAct.this,
								"trafficmonitor_begin_monitor_view",
								(int) input);
						SharedPreferences sp = GalleryAct.this
								.getSharedPreferences(
										"com.solrano.trafficmonitor_preferences",
										Context.MODE_PRIVATE);
						int beginMonitorDay = (int) input;
						long monthGprs = 0;
						long monthWifi = 0;
						for (int i = beginMonitorDay; i < TrafficMonitorUtil
								.getNowToday(); i++) {
							String dayKey = TrafficMonitorUtil.getNowMonth()
									+ "_" + i + "month_traffic";
							if (sp.contains(dayKey)) {
								String monthString = UPreference.getString(
										GalleryAct.this, dayKey, "0,0");
								long[] monthStats = TrafficMonitorUtil
										.StringSplit(monthString);
								monthGprs += monthStats[0];
								monthWifi += monthStats[1];
							}
						}
					}
				});
				myDialog.show();
				break;
			}
		}

	};

	// 初始化文本控件
	public void initTextViews() {
		// Builds four TextViews that differ only in top margin and id. The left margin is width/2
		// and the tops are 7/20, 17/40, 1/2 and 23/40 of the height, one step of 3/40 apart. With
		// height 770 that gives tops 269, 327, 385 and 442, and a minimum height of 48.
		int width = UPreference.getInt(this, "screenWidth", 480);
		int height = UPreference.getInt(this, "screenHeight", 800)
				- UPreference.getInt(this, "topBarHeight", 30);
		tv1 = new TextView(this);
		tv1.setTextColor(Color.BLACK);
		tv1.setBackgroundColor(Color.TRANSPARENT);
		tv1.setMinWidth(width / 3);
		tv1.setMinHeight(height / 16);
		FrameLayout.LayoutParams params1 = ViewHelper
				.getFLParam(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
		params1.setMargins(width / 2, height * 7 / 20, 0, 0);
		tv1.setLayoutParams(params1);
		tv1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tv1.setVisibility(View.GONE);
		// The ids are what statsListener switches on, so changing one breaks the matching dialog.
		tv1.setId(0);
		tv1.setOnClickListener(statsListener);
		// Added after the gallery, so the views are drawn on top and take the touches in their
		// area. They start GONE until onItemSelected shows them.
		fl.addView(tv1);
		tv2 = new TextView(this);
		tv2.setTextColor(Color.BLACK);
		tv2.setBackgroundColor(Color.TRANSPARENT);
		tv2.setMinWidth(width / 3);
		tv2.setMinHeight(height / 16);
		FrameLayout.LayoutParams params2 = ViewHelper
				.getFLParam(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
		params2.setMargins(width / 2, height * 17 / 40, 0, 0);
		tv2.setLayoutParams(params2);
		tv2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tv2.setVisibility(View.GONE);
		tv2.setId(1);
		tv2.setOnClickListener(statsListener);
		fl.addView(tv2);
		tv3 = new TextView(this);
		tv3.setTextColor(Color.BLACK);
		tv3.setBackgroundColor(Color.TRANSPARENT);
		tv3.setMinWidth(width / 3);
		tv3.setMinHeight(height / 16);
		FrameLayout.LayoutParams params3 = ViewHelper
				.getFLParam(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
		params3.setMargins(width / 2, height / 2, 0, 0);
		tv3.setLayoutParams(params3);
		tv3.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tv3.setVisibility(View.GONE);
		tv3.setId(2);
		tv3.setOnClickListener(statsListener);
		fl.addView(tv3);
		tv4 = new TextView(this);
		tv4.setTextColor(Color.BLACK);
		tv4.setBackgroundColor(Color.TRANSPARENT);
		tv4.setMinWidth(width / 3);
		tv4.setMinHeight(height / 16);
		FrameLayout.LayoutParams params4 = ViewHelper
				.getFLParam(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
		params4.setMargins(width / 2, height * 23 / 40, 0, 0);
		tv4.setLayoutParams(params4);
		tv4.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tv4.setVisibility(View.GONE);
		tv4.setId(3);
		tv4.setOnClickListener(statsListener);
		fl.addView(tv4);
	}
	
}
