/*
 * Lazily created singleton whose init stores the given phone as clientId, replacing any earlier
 * value.
 */
package com.evsatro.mqtt;

// MQTT 消息：服务器连不上，只记下用作客户端 id 的骑手电话
public class MQTTSendMsg {
    private static MQTTSendMsg instance;
    private String clientId;

    public static synchronized MQTTSendMsg getInstance() {
        if (instance == null) {
            instance = new MQTTSendMsg();
        }
        return instance;
    }

    public void init(String tel) {
        clientId = tel;
    }
}
