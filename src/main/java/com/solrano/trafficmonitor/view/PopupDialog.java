/*
 * Wraps a PopupWindow whose content is a ScrollView, sized as a fraction of the screen width and
 * shown over an Activity's decor view. Both constructors store their arguments before initView
 * builds the popup from them, so scale and padding take effect only at construction. Callers add
 * content with addView, then show the popup at the top, center or bottom, or toggle it with
 * switchShowState.
 */
package com.solrano.trafficmonitor.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ScrollView;

public class PopupDialog {

    protected ScrollView mInnerContent;

    protected PopupWindow mPopup;

    /**
     * A fraction of the screen width; the default of 1 gives a full-width popup.
     */
    private float scale = 1;

    /**
     * -1 means no explicit padding was given, so initView uses the padding it derives from the
     * screen width.
     */
    private int pad = -1;
    protected Activity mAct;

    public PopupDialog(Activity act) {
        mAct = act;
        initView();
    }

    /**
     * @param scale 这个窗口相对于屏幕的百分比
     */
    public PopupDialog(Activity act, float scale, int padding) {
        mAct = act;
        this.scale = scale;
        pad = padding;
        initView();
    }


    protected void initView() {
        mInnerContent = new ScrollView(mAct);
        mPopup = new PopupWindow(mInnerContent, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mPopup.setBackgroundDrawable(new BitmapDrawable());
        mPopup.setFocusable(true);
        DisplayMetrics dm = mAct.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        mPopup.setWidth((int) (width * scale));
        // The default side padding is 5% of the screen width on each side, e.g. 54 px on a 1080 px
        // wide screen. Top and bottom get no padding.
        int sidePadding = (int) ((width * 0.1) / 2);
        if (pad != -1) {
            sidePadding = pad;
        }
        setPadding(sidePadding, 0, sidePadding, 0);
    }

    public float getWidthScale() {
        return scale;
    }

    public void setBackgroundDrawable(Drawable background) {
        mPopup.setBackgroundDrawable(background);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mInnerContent.setPadding(left, top, right, bottom);
    }

    public void setPadding(int padding) {
        setPadding(padding, padding, padding, padding);
    }

    public ScrollView getContentView() {
        return mInnerContent;
    }

    /**
     * A ScrollView accepts only one direct child, so a second addView throws; wrap several views
     * in one layout first.
     */
    public void addView(View view) {
        mInnerContent.addView(view);
    }

    public void show() {
        mPopup.update();
        mPopup.showAtLocation(mAct.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public void showTop() {
        mPopup.update();
        mPopup.showAtLocation(mAct.getWindow().getDecorView(), Gravity.TOP, 0, 0);
    }

    public void showBottom() {
        mPopup.update();
        mPopup.showAtLocation(mAct.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public boolean isShowing() {
        return mPopup.isShowing();
    }

    public PopupWindow getPopup() {
        return mPopup;
    }

    public void dismiss() {
        if (isShowing()) {
            mPopup.dismiss();

        }
    }

    /**
     * @param position 0->top 1->center 2->bottom
     */
    public void switchShowState(int position) {
        // A shown popup is hidden whatever position is passed. When the popup is hidden, a
        // position outside 0 to 2 does nothing.
        if (isShowing()) {
            dismiss();
        } else if (position < 0 || position > 2) {
        } else {
            switch (position) {
                case 0:
                    showTop();
                    break;
                case 2:
                    showBottom();
                    break;
                case 1:
                    show();
                    break;
            }

        }
    }
}
