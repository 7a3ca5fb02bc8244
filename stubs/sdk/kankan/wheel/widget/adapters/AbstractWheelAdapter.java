// Stand-in for android-wheel's AbstractWheelAdapter (kankan.wheel.widget.adapters), not served: what a
// WheelView asks its adapter for, the number of items and the row view of one item.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public abstract class AbstractWheelAdapter {
    public abstract int getItemsCount();

    public abstract View getItem(int index, View convertView, ViewGroup parent);
}
