package com.evsania.hcreditlow.platform.net.base;

public interface IRequestDispatcher {

    void addRequest(IRequestItem req);
}
