/*
 * Shows a floating traffic indicator above other apps: up and down arrow icons, or a wifi icon in
 * their place, beside a text label. attachWindow adds the view to the system window manager, and
 * onTouchEvent drags it by recomputing the window offsets in updateView. dismiss removes the view
 * and clears the shared state. The flash methods toggle an icon's visibility and post delayed
 * messages to the private handler, which calls them once more to finish a blink. The most recently
 * constructed instance is kept in the static INSTANCE so that updateShowDatas can change its touch
 * flags.
 */
package com.solrano.trafficmonitor.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.common.utils.UPreference;
import com.app.common.utils.ViewHelper;
import com.solrano.trafficmonitor.R;

public class HitView extends LinearLayout {
    private WindowManager mWM;
    WindowManager.LayoutParams mWL;
    /**
     * init sets this to the newest instance and dismiss clears it; updateShowDatas can reach the
     * view only through it.
     */
    public static HitView INSTANCE;

    /**
     * oldX and oldY hold the touch offset inside the view at ACTION_DOWN. newX and newY hold the
     * current raw screen position, with the top bar height taken off Y.
     */
    float oldX, oldY, newX, newY;

    private Context mContext;

    private TextView tv;

    LinearLayout iconLayout;

    ImageView ivUp, ivDown, wifi;

    public HitView(Context context) {
        this(context, null);
    }

    public HitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    void init() {
        setId(99999999);
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundResource(R.drawable.hit_bg1);
        setMinimumWidth(90);
        setMinimumHeight(30);
        iconLayout = new LinearLayout(mContext);
        iconLayout.setOrientation(LinearLayout.VERTICAL);
        iconLayout.setLayoutParams(ViewHelper.getLLParam(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
        iconLayout.setGravity(Gravity.CENTER_VERTICAL);
        iconLayout.setBackgroundColor(Color.BLACK);

        ivUp = new ImageView(mContext);
        ivDown = new ImageView(mContext);
        wifi = new ImageView(mContext);

        ivUp.setImageResource(R.drawable.s_up);
        ivDown.setImageResource(R.drawable.s_down);
        wifi.setImageResource(R.drawable.wifi);

        ivUp.setPadding(1, 0, 0, 1);
        ivDown.setPadding(1, 1, 0, 0);
        wifi.setPadding(1, 0, 0, 0);

        iconLayout.addView(ivUp);
        iconLayout.addView(ivDown);
        iconLayout.addView(wifi);

        // The view starts with the arrows shown and the wifi icon hidden; openWifiIcon and
        // closeWifiIcon swap these two states.
        wifi.setVisibility(GONE);

        tv = new TextView(mContext);
        tv.setTextColor(Color.WHITE);
        tv.setLayoutParams(ViewHelper.getLLParam(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(12);
        tv.setBackgroundColor(Color.BLACK);
        tv.setMinWidth(70);
        tv.setPadding(4, 0, 4, 0);

        addView(iconLayout);
        addView(tv);
        INSTANCE = this;
    }

    /**
     * The first call adds the view to the window. Later calls only move it, because mWL stays
     * non-null until dismiss clears it.
     */
    public final void attachWindow() {
        Context context = getContext().getApplicationContext();
        if (mWM == null)
            mWM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (mWL == null) {
            mWL = new WindowManager.LayoutParams();
            mWL.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            mWL.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
            mWL.gravity = Gravity.RIGHT | Gravity.TOP;
            mWL.alpha = 100.0f;
            mWL.width = LayoutParams.WRAP_CONTENT;
            mWL.height = LayoutParams.WRAP_CONTENT;
            mWM.addView(this, mWL);
        } else {
            updateView();
        }

    }

    public final void updateView() {
        if (mWL != null && mWM != null) {
            // Gravity is RIGHT|TOP, so x counts from the right edge. With the default width of
            // 480, a finger at raw X 300 that went down 20 px into the view gives x = 480 - 90 -
            // 280 = 110. For y, raw Y 200 with a top bar of 50 and a grab offset of 10 gives 140.
            mWL.x = UPreference.getInt(mContext, "screenWidth", 480) - 90 - (int) (newX - oldX);
            mWL.y = (int) (newY - oldY);
            updateViewLayout();
        }
    }

    public final void updateViewLayout() { // 刷新位置状态
        mWM.updateViewLayout(this, mWL);
    }

    public final void dismiss() {
        if (mWL != null && mWM != null) {
            mWM.removeView(this);
            // Nulling mWM and mWL makes the next attachWindow add the view again instead of only
            // moving it.
            mWM = null;
            mWL = null;
            INSTANCE = null;
        }

    }

    public boolean onTouchEvent(MotionEvent event) {
        // The view consumes touches only while it is attached and the drag preference is on
        // (default true). Otherwise it returns false and the events pass on.
        if (mWL != null && UPreference.getBoolean(mContext, "perfer_drag", true)) {

            newX = event.getRawX();
            newY = event.getRawY() - UPreference.getInt(mContext, "topBarHeight", 0);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    oldX = event.getX();
                    oldY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    updateView();
                    break;
                case MotionEvent.ACTION_UP:
                    updateView();
                    // The reset stops a later move that has no fresh ACTION_DOWN from reusing the
                    // old grab offset.
                    oldX = oldY = 0;
                    break;
            }
            return true;
        }
        return false;
    }

    public static void updateShowDatas(Context context, int style, boolean lock) {
        switch (style) {
            case 1:
            case 2:
                // Only styles 1 and 2 act, and only on an attached instance. lock=true replaces
                // all flags with FLAG_NOT_FOCUSABLE alone, so the view receives touches.
                // lock=false adds FLAG_NOT_TOUCHABLE, so touches pass through to the windows
                // below.
                if (null != INSTANCE && INSTANCE.mWL != null) {
                    if (lock)
                        INSTANCE.mWL.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    else
                        INSTANCE.mWL.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                    INSTANCE.updateViewLayout();
                }
                break;
            default:
                break;
        }
    }

    public void setText(CharSequence cs) {
        if (tv != null) {
            // setText is skipped when getText() already equals cs.
            if (!tv.getText().equals(cs)) {
                tv.setText(cs);
            }
        }
    }

    public void openWifiIcon() {
        // Hiding the arrows with GONE also stops flashUp and flashDown, because both ignore a GONE
        // icon.
        if (wifi.getVisibility() != VISIBLE) {
            wifi.setVisibility(VISIBLE);
            ivUp.setVisibility(GONE);
            ivDown.setVisibility(GONE);
        }
    }

    public void closeWifiIcon() {
        if (wifi.getVisibility() != GONE) {
            ivUp.setVisibility(VISIBLE);
            ivDown.setVisibility(VISIBLE);
            wifi.setVisibility(GONE);
        }
    }

    /**
     * flashWifi posts message 2, so the handler's next step toggles the wifi icon back.
     */
    public void flashWifi() {
        if (wifi.getVisibility() != GONE) {
            if (wifi.getVisibility() == VISIBLE) {
                wifi.setVisibility(INVISIBLE);
            } else
                wifi.setVisibility(VISIBLE);
            // Message 2 drives the wifi toggles. A GONE icon is never flashed.
            handler.sendEmptyMessageDelayed(2, 500);
        }
    }

    public void flashUp() {
        if (ivUp.getVisibility() != GONE) {
            if (ivUp.getVisibility() == VISIBLE) {
                ivUp.setVisibility(INVISIBLE);
            } else
                ivUp.setVisibility(VISIBLE);
            // Message 0 makes the handler call flashUp once more, which toggles the arrow back.
            handler.sendEmptyMessageDelayed(0, 500);
        }
    }

    public void flashDown() {
        if (ivDown.getVisibility() != GONE) {
            if (ivDown.getVisibility() == VISIBLE) {
                ivDown.setVisibility(INVISIBLE);
            } else
                ivDown.setVisibility(VISIBLE);
            handler.sendEmptyMessageDelayed(1, 500);
        }
    }

    // Toggles an arrow icon once more and stops after every second step
    private Handler handler = new Handler() {
        // These are step counters, one per icon. The first message after a flash calls the flash
        // method again, and the second resets the count and stops. So one flashUp call hides the
        // arrow at 0 ms, shows it at 500 ms and ends at 1000 ms.
        private int countUp = 0;
        private int countDown = 0;
        private int countWifi = 0;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    countUp++;
                    if (countUp == 2) {
                        countUp = 0;
                    } else
                        flashUp();
                    break;
                case 1:
                    countDown++;
                    if (countDown == 2) {
                        countDown = 0;
                    } else
                        flashDown();
                    break;
                case 2:
                    countWifi++;
                    if (countWifi == 2) {
                        countWifi = 0;
                    } else
                        flashWifi();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
