package com.evsania.hcreditlow.platform.net.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 执行一个请求。execute() 把 run() 交给后台线程池后立即返回。
 */
public abstract class RequestTask implements Runnable {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "RequestTask");
            thread.setDaemon(true);
            return thread;
        }
    });

    protected IRequestItem requestItem;

    public void setRequestItem(IRequestItem requestItem) {
        this.requestItem = requestItem;
    }

    public void execute() {
        EXECUTOR.execute(this);
    }
}
