/*
 * Adapts a list of AreaRecord entries for the kankan wheel base class b: the row count and each
 * row's text come from the list, and rows use the item_text_picker layout.
 */
package com.evsania.hcreditlow.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.dao.AreaRecord;

import java.util.List;

import kankan.wheel.widget.a.b;

public class AreaWheelAdapter extends b {
    private List<AreaRecord> areas;

    public AreaWheelAdapter(Context context, List<AreaRecord> list, int currentItem, int minValue, int maxValue) {
        super(context, R.layout.item_text_picker, 0, currentItem, minValue, maxValue);
        this.areas = list;
        d(R.id.tv_picker_val);
    }

    @Override
    public int a() {
        // The count is read from the list kept by reference, so the caller's later changes to it
        // are counted.
        return areas.size();
    }

    @Override
    public View a(int index, View convertView, ViewGroup parent) {
        return super.a(index, convertView, parent);
    }

    @Override
    protected CharSequence a(int index) {
        return areas.get(index).areaname;
    }
}
