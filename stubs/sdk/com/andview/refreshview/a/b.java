// Stand-in for XRefreshView's obfuscated header callback com.andview.refreshview.a.b (IHeaderCallBack),
// not served. Called by XRefreshView on the pull-to-refresh header: a() hide, b() show, c() normal
// (pull further), d() ready (release to refresh), e() refreshing, a(boolean) refresh finished,
// a(double, int, int) pulled by a fraction of its height / offset / last step.
package com.andview.refreshview.a;

public interface b {
    void a();

    void b();

    void c();

    void d();

    void e();

    void a(boolean success);

    void a(double movePercent, int offsetY, int deltaY);

    void setRefreshTime(long lastRefreshTime);

    int getHeaderHeight();
}
