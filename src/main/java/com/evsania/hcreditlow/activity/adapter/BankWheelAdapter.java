/*
 * Adapts a list of BankRecord entries for the kankan wheel base class b. The list size gives the
 * row count and each row shows the bank's name, laid out with item_text_picker.
 */
package com.evsania.hcreditlow.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.dao.BankRecord;

import java.util.List;

import kankan.wheel.widget.a.b;

/**
 * 银行选择滚轮适配器
 */
public class BankWheelAdapter extends b {
    private List<BankRecord> bankRecords;

    public BankWheelAdapter(Context context, List<BankRecord> list, int currentItem, int minValue, int maxValue) {
        super(context, R.layout.item_text_picker, 0, currentItem, minValue, maxValue);
        bankRecords = list;
        d(R.id.tv_picker_val);
    }

    @Override
    public int a() {
        return bankRecords.size();
    }

    @Override
    public View a(int index, View convertView, ViewGroup parent) {
        return super.a(index, convertView, parent);
    }


    @Override
    protected CharSequence a(int index) {
        // String.valueOf turns a null bankname into the text "null" rather than failing.
        return String.valueOf(bankRecords.get(index).bankname);
    }
}
