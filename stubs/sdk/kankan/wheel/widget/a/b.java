// Stand-in for the obfuscated kankan.wheel.widget.a.b the app's wheel adapters extend: a text-row wheel
// adapter (the customised AbstractWheelTextAdapter with item layout, text view id, current index and
// max/min text size). Obfuscated members as the app calls them: a() = item count, a(int) = item text,
// a(int, View, ViewGroup) = row view, d(int) = text view id in the row, b() = the text views built so far.
// The row at the current index gets the max text size and the highlight colour, the others the min size
// and grey.
package kankan.wheel.widget.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import kankan.wheel.widget.adapters.AbstractWheelAdapter;

public abstract class b extends AbstractWheelAdapter {
    private static final int CURRENT_COLOR = 0xFF42A4FF;
    private static final int OTHER_COLOR = 0xFF666666;

    protected Context context;
    private final int itemResourceId;
    private int itemTextResourceId;
    private int currentIndex;
    private int maxTextSize;
    private int minTextSize;
    private final ArrayList<View> textViews = new ArrayList<View>();

    protected b(Context context, int itemResource, int itemTextResource, int currentIndex, int maxTextSize, int minTextSize) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.currentIndex = currentIndex;
        this.maxTextSize = maxTextSize;
        this.minTextSize = minTextSize;
    }

    /** Item count. */
    public abstract int a();

    /** Text of the item at index. */
    protected abstract CharSequence a(int index);

    /** Row view of the item at index, reusing convertView when given. */
    public View a(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= a()) {
            return null;
        }
        if (convertView == null) {
            convertView = itemResourceId == 0 ? new TextView(context)
                    : LayoutInflater.from(context).inflate(itemResourceId, parent, false);
        }
        TextView textView = (TextView) (itemTextResourceId == 0 ? convertView : convertView.findViewById(itemTextResourceId));
        if (!textViews.contains(textView)) {
            textViews.add(textView);
        }
        textView.setText(a(index));
        boolean current = index == currentIndex;
        textView.setTextSize(current ? maxTextSize : minTextSize);
        textView.setTextColor(current ? CURRENT_COLOR : OTHER_COLOR);
        return convertView;
    }

    /** Sets the id of the text view inside the item layout. */
    public void d(int textResource) {
        itemTextResourceId = textResource;
    }

    /** The text views of the rows built so far. */
    public ArrayList<View> b() {
        return textViews;
    }

    public void setTextSize(int size) {
        maxTextSize = size;
        minTextSize = size;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public void setSelectedIndex(int index) {
        currentIndex = index;
    }

    @Override
    public int getItemsCount() {
        return a();
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        return a(index, convertView, parent);
    }
}
