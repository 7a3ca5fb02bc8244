package com.evsania.hcreditlow.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.adapter.TextWheelAdapter;
import com.evsania.hcreditlow.platform.util.NetworkUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.AppUiHelper;

import java.util.List;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

/**
 * 单滚轮选择popwindow（收入来源、求助类型、提现目的共用），同 BankPickerDialog
 */
abstract class WheelPickerPopup extends PopupWindow implements View.OnClickListener {

    private View contentView;
    private WheelView wheel;
    private Activity activity;
    private TextWheelAdapter adapter;
    /** 每行显示的名称与对应的编码，下标一致 */
    private List<String> names;
    private List<String> codes;
    private boolean wheelIdle = true;

    WheelPickerPopup(final Activity activity, List<String> names, List<String> codes) {
        super(activity);
        this.activity = activity;
        this.names = names;
        this.codes = codes;
        contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_bank_picker, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.dialog_enter_exit_style);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int viewHeight = contentView.findViewById(R.id.pop_layout).getTop();
                if (event.getAction() == MotionEvent.ACTION_UP && (int) event.getY() < viewHeight) {
                    dismiss();
                }
                return true;
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                NetworkUtils.hideSoftInput(activity);
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });

        contentView.findViewById(R.id.picker_ok).setOnClickListener(this);
        contentView.findViewById(R.id.picker_cancel).setOnClickListener(this);
        wheel = (WheelView) contentView.findViewById(R.id.picker_bank_wheel);
        wheel.setVisibleItems(5);
        adapter = new TextWheelAdapter(activity, names, 0, 16, 16);
        wheel.setViewAdapter(adapter);
        wheel.setCurrentItem(0);
        wheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                wheelIdle = false;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                AppUiHelper.highlightWheelItem(WheelPickerPopup.this.names.get(wheel.getCurrentItem()), adapter);
                wheelIdle = true;
            }
        });
    }

    void setTitle(int titleRes) {
        ((TextView) contentView.findViewById(R.id.picker_title)).setText(titleRes);
    }

    /**
     * 选中编码对应的行（找不到为第一行），并把页面调暗
     */
    public void showSelected(String code) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        activity.getWindow().setAttributes(lp);
        int pos = 0;
        if (!TextUtils2.isBlank(code)) {
            int index = codes.indexOf(code);
            if (index >= 0) {
                pos = index;
            }
        }
        adapter.setTextSize(16);
        adapter.setCurrentIndex(pos);
        wheel.setCurrentItem(pos);
    }

    /** OK 时回调选中行 */
    abstract void onItemSelected(String code, String name);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.picker_ok:
                if (wheelIdle) {
                    if (!names.isEmpty()) {
                        int index = wheel.getCurrentItem();
                        onItemSelected(codes.get(index), names.get(index));
                    }
                    this.dismiss();
                }
                break;
            case R.id.picker_cancel:
                if (wheelIdle) {
                    this.dismiss();
                }
                break;
        }
    }
}
