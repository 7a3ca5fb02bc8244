package com.evsania.hcreditlow.platform.base.messaging;

/**
 * 消息发送/接收接口标记,有此标记的Mediator类都可以通过ServiceRegistry注册，以便于在网络请求接收端访问Mediator对象
 * @see com.evsania.hcreditlow.platform.base.manager.ServiceRegistry
 */
public interface Messenger {

}
