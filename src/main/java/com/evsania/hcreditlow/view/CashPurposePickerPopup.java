package com.evsania.hcreditlow.view;

import android.app.Activity;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.dao.CashPurposeRecord;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * 借款用途选择popwindow
 */
public class CashPurposePickerPopup extends WheelPickerPopup {

    private OnPurposeSelectedListener listener;

    public interface OnPurposeSelectedListener {
        /**
         * @param purposeId   用途编码（CashPurposeRecord.purposecode）
         * @param purposeName 用途名称
         */
        void onSelected(String purposeId, String purposeName);
    }

    public CashPurposePickerPopup(Activity activity, ArrayList<CashPurposeRecord> records) {
        super(activity, names(records), codes(records));
        setTitle(R.string.drawings_my_money_use_tips);
    }

    /** 名称、编码按下标直接读记录列表，列表之后的变化也跟着显示 */
    private static List<String> names(final ArrayList<CashPurposeRecord> records) {
        return new AbstractList<String>() {
            @Override
            public String get(int index) {
                return String.valueOf(records.get(index).purposename);
            }

            @Override
            public int size() {
                return records.size();
            }
        };
    }

    private static List<String> codes(final ArrayList<CashPurposeRecord> records) {
        return new AbstractList<String>() {
            @Override
            public String get(int index) {
                return records.get(index).purposecode;
            }

            @Override
            public int size() {
                return records.size();
            }
        };
    }

    public void setListener(OnPurposeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    void onItemSelected(String code, String name) {
        listener.onSelected(code, name);
    }
}
