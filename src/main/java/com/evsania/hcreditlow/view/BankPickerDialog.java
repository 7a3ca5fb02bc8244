/*
 * Shows a bottom popup with a scrolling wheel of banks from the given BankRecord list and reports
 * the chosen bank's code and name. selectBank dims the host window and positions the wheel on a
 * given bank code. Closing the popup by any path restores the window's opacity and hides the soft
 * keyboard. The wheelIdle flag is cleared when a scroll starts and set again when it ends, so both
 * buttons ignore taps while the wheel is moving and confirm reads the item the wheel settled on.
 */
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
import com.evsania.hcreditlow.dao.BankRecord;
import com.evsania.hcreditlow.platform.util.NetworkUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.AppUiHelper;

import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

/**
 * 银行选择popwindow
 *
 */
public class BankPickerDialog extends PopupWindow implements View.OnClickListener {

    private View contentView;
    private WheelView bankWheel;
    private Activity activity;
    /**
     * Backing list for the adapter and for index lookups; wheel positions are indices into it, so
     * it must be non-empty while the popup is used.
     */
    private List<BankRecord> bankRecords;
    private com.evsania.hcreditlow.activity.adapter.BankWheelAdapter bankAdapter;

    private OnBankSelectedListener listener;

    /**
     * True while the wheel is not scrolling; onClick checks it before acting.
     */
    private boolean wheelIdle = true;
    private WindowManager.LayoutParams layoutParams;

    public interface OnBankSelectedListener {
        public void onBankSelected(String bankCode, String bankName);
    }

    public BankPickerDialog(Activity activity, List<BankRecord> bankRecords) {
        super(activity);
        this.activity = activity;
        this.bankRecords = bankRecords;
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(R.layout.dialog_bank_picker, null);
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);

        // set animation
        this.setAnimationStyle(R.style.dialog_enter_exit_style);

        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A release above the panel's top edge, in the backdrop area, dismisses; every
                // touch is consumed.
                int viewHeight = contentView.findViewById(R.id.pop_layout).getTop();
                int dismissTop = (int) event.getY();

                if(event.getAction()== MotionEvent.ACTION_UP && dismissTop < viewHeight){
                    //对事件进行判定
                    dismiss();
                }
                return true;
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                NetworkUtils.hideSoftInput(activity);
                layoutParams=activity.getWindow().getAttributes();
                layoutParams.alpha=1f;
                activity.getWindow().setAttributes(layoutParams);
            }
        });

        initView();
    }

    void initView() {
        contentView.findViewById(R.id.picker_ok).setOnClickListener(this);
        contentView.findViewById(R.id.picker_cancel).setOnClickListener(this);

        bankWheel = (WheelView) contentView.findViewById(R.id.picker_bank_wheel);
        // Five rows are visible; the adapter is built once over bankRecords and the wheel starts
        // at the first bank.
        bankWheel.setVisibleItems(5);
        bankAdapter = new com.evsania.hcreditlow.activity.adapter.BankWheelAdapter(activity, bankRecords, 0, 16, 16);
        bankWheel.setViewAdapter(bankAdapter);
        bankWheel.setCurrentItem(0);

        // Empty change listener; the selection is read only when a button is pressed.
        bankWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

            }
        });
        bankWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
                wheelIdle = false;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {

                // Highlights the settled item by its bank name through AppUiHelper, then
                // re-enables the buttons.
                AppUiHelper.highlightWheelItem(bankRecords.get(wheel.getCurrentItem()).bankname, bankAdapter);
                wheelIdle = true;
            }
        });

        TextView titleView = (TextView) contentView.findViewById(R.id.picker_title);
        titleView.setText(R.string.bank_bind_dialog_bank_title);
    }

    public void setOnBankSelectedListener(OnBankSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Linear search by bank code; an unknown code gives 0, so the wheel falls back to the first
     * bank. Example: with codes [A, B, C], B gives 1 and D gives 0. bankCode must be non-null, and
     * selectBank only calls this for non-blank codes.
     */
    private int findBankIndex(String bankCode) {
        for (int i = 0; i < bankRecords.size(); i++) {
            if (bankCode.equals(bankRecords.get(i).bankcode)) {
                return i;
            }
        }
        return 0;
    }

    public void selectBank(String bankCode) {
        // Dims the host window to 0.7 alpha; the dismiss listener sets it back to 1.
        layoutParams=activity.getWindow().getAttributes();
        layoutParams.alpha=0.7f;
        activity.getWindow().setAttributes(layoutParams);

        // A blank code keeps the first bank.
        int bankPos = 0;
        if (!TextUtils2.isBlank(bankCode)) {
            bankPos = findBankIndex(bankCode);
        }
        bankAdapter.setTextSize(16);

        // Adapter index and wheel item are set to the same position, so the highlighted row
        // matches the selection.
        bankAdapter.setCurrentIndex(bankPos);

        bankWheel.setCurrentItem(bankPos);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.picker_ok:
                // While the wheel scrolls, the tap does nothing and the popup stays open.
                if (wheelIdle) {
                    String bankName = bankRecords.get(bankWheel.getCurrentItem()).bankname;
                    String bankCode = bankRecords.get(bankWheel.getCurrentItem()).bankcode;

                    // The listener must be set beforehand, because it is called without a null
                    // check.
                    listener.onBankSelected(bankCode, bankName);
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
