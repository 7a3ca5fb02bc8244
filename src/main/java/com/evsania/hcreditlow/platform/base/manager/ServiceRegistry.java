/*
 * Maps each class to one Messenger in a static map, so any code can fetch a registered service by
 * its class.
 */
package com.evsania.hcreditlow.platform.base.manager;

import java.util.HashMap;
import java.util.Map;

import com.evsania.hcreditlow.platform.base.messaging.Messenger;

/**
 * 对服务类引用控制
 */
public class ServiceRegistry {
    private static Map<Class<? extends Messenger>, Messenger> services = new HashMap<Class<? extends Messenger>, Messenger>();

    @SuppressWarnings("unchecked")
    public static <E> E getService(Class<E> clz) {
        // Returns null if nothing is registered for clz; registering a class again replaces the
        // earlier service.
        return (E) services.get(clz);
    }

    /**
     * 注册一个业务服务类
     */
    public static void registerService(Class<? extends Messenger> clz, Messenger service) {
        services.put(clz, service);
    }
}
