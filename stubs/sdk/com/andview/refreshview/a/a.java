// Stand-in for XRefreshView's obfuscated footer callback com.andview.refreshview.a.a (IFooterCallBack),
// not served. Called by XRefreshView on the load-more footer: a(XRefreshView) when auto load-more is
// off, a() / c() ready and released (hide), b() loading, a(boolean) load finished, d() all loaded,
// b(boolean) expand or collapse, e() whether it is expanded.
package com.andview.refreshview.a;

import com.andview.refreshview.XRefreshView;

public interface a {
    void a(XRefreshView refreshView);

    void a();

    void c();

    void b();

    void a(boolean success);

    void d();

    void b(boolean show);

    boolean e();

    int getFooterHeight();
}
