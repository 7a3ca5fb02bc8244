// Stand-in for XRefreshView's obfuscated utils class com.andview.refreshview.c.b, not served.
// a(RecyclerView): whether the list's items more than fill it (it can scroll).
package com.andview.refreshview.c;

import android.support.v7.widget.RecyclerView;

public class b {
    public static boolean a(RecyclerView recyclerView) {
        return recyclerView.canScrollVertically(1) || recyclerView.canScrollVertically(-1);
    }
}
