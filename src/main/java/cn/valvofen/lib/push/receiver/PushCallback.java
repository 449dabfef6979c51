package cn.valvofen.lib.push.receiver;

import cn.valvofen.lib.push.model.PushMessage;

/**
 * 描述： 推送回调
 */

public interface PushCallback {

    /**
     * 获取regId
     * @param regId 推送注册id
     */
    void onRegisterSuccess(String regId);

    /**
     * 点击通知后收到推送消息
     * @param message 消息
     */
    void onReceivePush(PushMessage message);

    /**
     * 通知到达时回调
     * @param pushMessage 消息
     */
    void onNotificationArrived(PushMessage pushMessage);
}
