package com.evsania.hcreditlow.view;

import android.app.Activity;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.dao.HelpTypeRecord;

import java.util.AbstractList;
import java.util.List;

/**
 * 反馈（求助）类型选择popwindow
 */
public class HelpTypePickerPopup extends WheelPickerPopup {

    private OnHelpTypeSelectedListener listener;

    public interface OnHelpTypeSelectedListener {
        /**
         * 注意顺序：先名称，后编码
         *
         * @param title 类型名称
         * @param code  类型编码（HelpTypeRecord.helptypeid）
         */
        void onSelected(String title, String code);
    }

    public HelpTypePickerPopup(Activity activity, List<HelpTypeRecord> records) {
        super(activity, names(records), codes(records));
        setTitle(R.string.more_feed_back);
    }

    /** 名称、编码按下标直接读记录列表，列表之后的变化也跟着显示 */
    private static List<String> names(final List<HelpTypeRecord> records) {
        return new AbstractList<String>() {
            @Override
            public String get(int index) {
                return String.valueOf(records.get(index).typename);
            }

            @Override
            public int size() {
                return records.size();
            }
        };
    }

    private static List<String> codes(final List<HelpTypeRecord> records) {
        return new AbstractList<String>() {
            @Override
            public String get(int index) {
                return records.get(index).helptypeid;
            }

            @Override
            public int size() {
                return records.size();
            }
        };
    }

    public void setListener(OnHelpTypeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    void onItemSelected(String code, String name) {
        listener.onSelected(name, code);
    }
}
