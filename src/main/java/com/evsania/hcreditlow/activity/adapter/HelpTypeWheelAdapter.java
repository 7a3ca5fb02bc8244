/*
 * Adapts a list of HelpTypeRecord entries for the kankan wheel base class b. The list size is the
 * row count and each row shows the type's name, laid out with item_text_picker.
 */
package com.evsania.hcreditlow.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.dao.HelpTypeRecord;

import java.util.List;

import kankan.wheel.widget.a.b;

/**
 * 求助类型选择滚轮适配器
 */
public class HelpTypeWheelAdapter extends b {
    private List<HelpTypeRecord> helpTypes;

    public HelpTypeWheelAdapter(Context context, List<HelpTypeRecord> records, int currentItem, int minValue, int maxValue) {
        super(context, R.layout.item_text_picker, 0, currentItem, minValue, maxValue);
        this.helpTypes = records;
        d(R.id.tv_picker_val);
    }

    @Override
    public int a() {
        return helpTypes.size();
    }

    @Override
    public View a(int index, View convertView, ViewGroup parent) {
        return super.a(index, convertView, parent);
    }


    @Override
    protected CharSequence a(int index) {
        // String.valueOf makes a null typename show as the text "null" instead of throwing here.
        return String.valueOf(helpTypes.get(index).typename);
    }
}
