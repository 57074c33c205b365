/*
 * Shows a title-less input dialog that reads one number, checks it against stored traffic limits
 * or a day-of-month range, rounds it to two decimals and hands it to a MyDialogCallback. The type
 * given to the constructor picks the check: 0 for usable traffic, 1 for the warning value and 3
 * for a day shown in a second field. Other types skip the range checks. initView loads the two
 * stored limits and wires the buttons, and onClick validates the input and reports it. Chained
 * setters fill in the icon, title, starting value and callback.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.common.utils.UPreference;
import com.app.common.view.CShape;
import com.solrano.trafficmonitor.R;
import com.solrano.trafficmonitor.util.TrafficMonitorUtil;

import java.math.BigDecimal;

public class MyDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private int type;

    private LinearLayout mTitleLayout;
    private ImageView mIcon;
    private TextView mTitle;
    private EditText editText;
    private EditText editDateText;

    private Button mOK;
    private Button mCancel;

    private LinearLayout mContentLayout;
    private View mConvertView;
    /**
     * These two limits are loaded once in initView, with defaults of 450 and 500.
     */
    private float warnStatsValue;
    private float useStatsValue;

    private MyDialogCallback myDialogCallback;

    public interface MyDialogCallback {
        public void call(float ret);
    }

    public MyDialog(int type, Context context) {
        super(context);
        mContext = context;
        this.type = type;
        initView();
        int screenWidth = getWindow().getWindowManager().getDefaultDisplay()
                .getWidth();
        int screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        int screenShortSide = Math.min(screenWidth, screenHeight);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width is 90% of the shorter screen side, e.g. 648 px on a 720x1280 display.
        params.width = (int) (screenShortSide * 0.9);
        getWindow().setAttributes(params);

    }

    private void initView() {
        warnStatsValue = TrafficMonitorUtil.getFloatFromDefaultPreferences(mContext, "traffficmonitor_warn_stats", 450f);
        useStatsValue = TrafficMonitorUtil.getFloatFromDefaultPreferences(mContext,
                "trafficmontior_can_use_stats", 500f);

        LayoutInflater mInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mConvertView = mInflater.inflate(R.layout.my_dialog, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mConvertView);
        getWindow().setBackgroundDrawable(
                CShape.creatSolidShapeDrawable(Color.TRANSPARENT, 12,
                        Color.TRANSPARENT, null, 1, 0));

        mTitleLayout = (LinearLayout) mConvertView
                .findViewById(R.id.custom_dialog_title_layout);
        mIcon = (ImageView) mConvertView.findViewById(R.id.custom_dialog_icon);
        mTitle = (TextView) mConvertView.findViewById(R.id.custom_dialog_title);
        editText = (EditText) this.findViewById(R.id.custom_dialog_input1);
        editDateText = (EditText) this.findViewById(R.id.custom_dialog_input2);
        // The day field is prefilled from an int preference, default 1, even when it is hidden.
        editDateText.setText(UPreference.getInt(mContext, "trafficmonitor_begin_monitor_view", 1) + "");
        // Type 3 shows only the day field; every other type shows only the amount field.
        if (type == 3) {
            editDateText.setVisibility(View.VISIBLE);
            editText.setVisibility(View.GONE);
        } else {
            editDateText.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);

        }

        mOK = (Button) mConvertView.findViewById(R.id.custom_dialog_ok);
        mCancel = (Button) mConvertView.findViewById(R.id.custom_dialog_cancel);

        mOK.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mOK != null && v == mOK) {
            if (editText.getText().toString().equals("")) {
                Toast.makeText(mContext, "输入不能为空，请重新输入", Toast.LENGTH_SHORT).show();
                return;
            }
            // Text that is not a number, such as a lone ".", is refused with a toast.
            float inputValue;
            try {
                inputValue = Float.parseFloat(editText.getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(mContext, "输入不正确，请重新输入", Toast.LENGTH_SHORT).show();
                return;
            }

            if (type == 0) {
                // Usable traffic may equal the warning value but not fall below it: 450 passes
                // against the default warning of 450, and 449.5 fails.
                if (inputValue < warnStatsValue) {
                    Toast.makeText(mContext, "2G/3G可用流量必须大于警告流量",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (type == 1) {
                // The warning value may equal the usable value but must not exceed it.
                if (inputValue > useStatsValue) {
                    Toast.makeText(mContext, "警告值不能大于可使用值",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (type == 3) {
                if (editDateText.getText().toString().equals("")) {
                    Toast.makeText(mContext, "输入不能为空，请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    inputValue = Float.parseFloat(editDateText.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(mContext, "日期输入不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Accepted days are above 0 and up to 31, so 0, negative values and 32 are
                // refused.
                if ((inputValue <= 0f) || (inputValue > 31f)) {
                    Toast.makeText(mContext, "日期输入不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // new BigDecimal takes the float's exact value, then rounds HALF_UP to 2 places, so
            // 3.14159 gives 3.14. The callback is called without a check, so it must be set before
            // OK is pressed.
            BigDecimal b = new BigDecimal(inputValue).setScale(2, BigDecimal.ROUND_HALF_UP);
            myDialogCallback.call(b.floatValue());
            // Refused input leaves the dialog open; it closes only here or through Cancel.
            dismiss();
        } else if (mCancel != null && v == mCancel) {

            dismiss();
        }
    }

    public MyDialog setMyDialogIcon(int resId) {
        mIcon.setImageResource(resId);
        return this;
    }

    public MyDialog setCustomTitle(String title) {
        mTitle.setText(title);
        return this;
    }

    public MyDialog setEditValue(String value) {
        editText.setText(value);
        return this;
    }

    public MyDialog setOnOKClickListener(MyDialogCallback callback) {
        myDialogCallback = callback;
        return this;
    }
}
