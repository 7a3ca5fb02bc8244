/*
 * Backs a text picker with a list of strings. The superclass receives the item_text_picker layout,
 * a head index and two resource ids, and the overrides report the list size and return each string
 * by index.
 */
package com.evsania.hcreditlow.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evsania.hcreditlow.R;

import java.util.List;

public class TextWheelAdapter extends kankan.wheel.widget.a.b {
    private List<String> items;

    public TextWheelAdapter(Context context, List<String> items, int headIndex, int minResource, int maxResource) {
        super(context, R.layout.item_text_picker , 0, headIndex, minResource, maxResource);
        this.items = items;
        d(R.id.tv_picker_val);
    }

    @Override
    public int a() {
        return items.size();
    }

    @Override
    public View a(int index, View cachedView, ViewGroup parent) {
        return super.a(index, cachedView, parent);
    }

    @Override
    protected CharSequence a(int index) {
        return items.get(index);
    }

}
