package com.evsania.hcreditlow.view;

import android.app.Activity;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.dao.IncomeTypeRecord;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * 收入来源选择popwindow
 */
public class IncomePickerPopup extends WheelPickerPopup {

    private OnIncomeSelectedListener listener;

    public interface OnIncomeSelectedListener {
        /**
         * @param id   收入来源编码（IncomeTypeRecord.code）
         * @param type 收入来源名称
         */
        void onSelected(String id, String type);
    }

    public IncomePickerPopup(Activity activity, ArrayList<IncomeTypeRecord> records) {
        super(activity, names(records), codes(records));
        setTitle(R.string.basic_personal_fragment_income_error);
    }

    /** 名称、编码按下标直接读记录列表，列表之后的变化也跟着显示 */
    private static List<String> names(final ArrayList<IncomeTypeRecord> records) {
        return new AbstractList<String>() {
            @Override
            public String get(int index) {
                return String.valueOf(records.get(index).name);
            }

            @Override
            public int size() {
                return records.size();
            }
        };
    }

    private static List<String> codes(final ArrayList<IncomeTypeRecord> records) {
        return new AbstractList<String>() {
            @Override
            public String get(int index) {
                return records.get(index).code;
            }

            @Override
            public int size() {
                return records.size();
            }
        };
    }

    public void setListener(OnIncomeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    void onItemSelected(String code, String name) {
        listener.onSelected(code, name);
    }
}
