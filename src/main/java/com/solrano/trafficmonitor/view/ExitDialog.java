/*
 * Shows a title-less exit confirmation dialog with three buttons and reports which one was
 * pressed. The constructor inflates the layout through initView and then sizes the window. Each
 * button click goes through onClick to the ExitDialogCallback set by setOnOKClickListener, which
 * receives a code, and then the dialog closes. The setters return the dialog so calls can be
 * chained.
 */
package com.solrano.trafficmonitor.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.common.view.CShape;
import com.solrano.trafficmonitor.R;

public class ExitDialog extends Dialog implements View.OnClickListener {
    private Context mContext;

    private LinearLayout mTitleLayout;
    private ImageView mIcon;
    private TextView mTitle;
    private Button mOK;
    private Button mCancel;
    private Button minOk;

    private LinearLayout mContentLayout;
    private View mConvertView;

    private ExitDialogCallback exitDialogCallback;

    /**
     * Receives 0 for the dialog_min button, 1 for dialog_ok and 2 for dialog_cancel.
     */
    public interface ExitDialogCallback {
        public void call(int ret);
    }

    public ExitDialog(Context context) {
        super(context);
        mContext = context;
        initView();
        int screenWidth = getWindow().getWindowManager().getDefaultDisplay()
                .getWidth();
        int screenHeight = getWindow().getWindowManager().getDefaultDisplay()
                .getHeight();
        // The width is 90% of the shorter screen side, so it fits in either orientation; for a
        // 720x1280 display that is 648 px. It runs after initView, so the content is already set.
        int screenShortSide = Math.min(screenWidth, screenHeight);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) (screenShortSide * 0.9);
        getWindow().setAttributes(params);
    }

    private void initView() {

        LayoutInflater mInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mConvertView = mInflater.inflate(R.layout.exit_dialog, null);
        // requestWindowFeature must come before setContentView or the framework throws; inflating
        // the layout first is allowed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mConvertView);

        getWindow().setBackgroundDrawable(
                CShape.creatSolidShapeDrawable(Color.TRANSPARENT, 12,
                        Color.TRANSPARENT, null, 1, 0));

        mTitleLayout = (LinearLayout) mConvertView
                .findViewById(R.id.custom_dialog_title_layout);
        mIcon = (ImageView) mConvertView.findViewById(R.id.custom_dialog_icon);
        mTitle = (TextView) mConvertView.findViewById(R.id.custom_dialog_title);

        minOk = (Button) mConvertView.findViewById(R.id.dialog_min);
        mOK = (Button) mConvertView.findViewById(R.id.dialog_ok);
        mCancel = (Button) mConvertView.findViewById(R.id.dialog_cancel);

        minOk.setOnClickListener(this);
        mOK.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The callback is called without a check, so setOnOKClickListener must be called before
        // any button can be clicked.
        if (minOk != null && v == minOk) {
            exitDialogCallback.call(0);
        } else if (mOK != null && v == mOK) {
            exitDialogCallback.call(1);
        } else if (mCancel != null && v == mCancel) {
            exitDialogCallback.call(2);
        }
        // The dialog closes after every click, once the callback has returned.
        dismiss();
    }

    public ExitDialog setMyDialogIcon(int resId) {
        mIcon.setImageResource(resId);
        return this;
    }

    public ExitDialog setOnOKClickListener(ExitDialogCallback callback) {
        exitDialogCallback = callback;
        return this;
    }
}
