/*
 * Receives Xiaomi push SDK callbacks and forwards some of them to the PushCallback held by
 * PushManager. The three message callbacks copy content and extras and record one of topic, alias
 * or user account. Only a notification click or arrival reaches the callback; a pass-through
 * message is only logged. The two command callbacks keep results of successful commands. A
 * registration stores its regId in AuthStore in onCommandResult, and is reported through
 * onRegisterSuccess in onReceiveRegisterResult. The fields are instance state, and each is changed
 * only when its branch runs.
 */
package cn.valvofen.lib.push.receiver;

import android.content.Context;
import android.text.TextUtils;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.text2.StringUtils;
import cn.talrolor.lib.util.utils.AuthStore;
import cn.valvofen.lib.push.PushManager;
import cn.valvofen.lib.push.model.PushMessage;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述： 小米推送回调
 */

public class MessageReceiver extends PushMessageReceiver {

    /**
     * Fields hold the latest values seen by this instance across calls. One that a call does not
     * touch keeps its earlier value, or null.
     */
    private String mRegId;
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mUserAccount;
    private String mStartTime;
    private String mEndTime;

    private Map<String, String> mExtraMap = new HashMap<>();

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        // Topic wins over alias, and alias over account. A message with topic "news" and alias
        // "a1" sets only mTopic, and mAlias keeps what it held.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
        // Replaces the initial empty HashMap with the message's own extras.
        mExtraMap = message.getExtra();

        Logger.logInfo(LogModule.PUSH, "onReceivePassThroughMessage, mUserAccount: [%s], mAlias: [%s], mTopic: [%s], mMessage: [%s], mExtraMap: [%s]", mUserAccount, mAlias, mTopic, mMessage, mExtraMap);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
        mExtraMap = message.getExtra();
        Logger.logInfo(LogModule.PUSH, "onNotificationMessageClicked, mUserAccount: [%s], mAlias: [%s], mTopic: [%s], mMessage: [%s], mExtraMap: [%s]", mUserAccount, mAlias, mTopic, mMessage, mExtraMap);
        // 点击通知栏跳转接口
        PushCallback receiver = PushManager.getInstance().getReceiver();
        // With no callback registered, the click is only logged.
        if (receiver != null) {
            PushMessage pushMessage = new PushMessage();
            pushMessage.setAlias(mAlias);
            pushMessage.setTopic(mTopic);
            pushMessage.setUserAccount(mUserAccount);
            pushMessage.setContent(mMessage);
            // Topic, alias or account not set by this message carries an older value or null into
            // the PushMessage.
            pushMessage.setExtraMap(mExtraMap);
            receiver.onReceivePush(pushMessage);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
        mExtraMap = message.getExtra();

        // Only the extras are copied into this message, so topic, alias, account and content stay
        // null for onNotificationArrived.
        PushMessage pushMessage = new PushMessage();
        pushMessage.setExtraMap(mExtraMap);
        // 通知到达时回调
        PushCallback receiver = PushManager.getInstance().getReceiver();
        if (receiver != null) {
            receiver.onNotificationArrived(pushMessage);
        }

        Logger.logInfo(LogModule.PUSH, "onNotificationMessageArrived, mUserAccount: [%s], mAlias: [%s], mTopic: [%s], mMessage: [%s], mExtraMap: [%s]", mUserAccount, mAlias, mTopic, mMessage, mExtraMap);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing or short argument lists give null. For ["abc"], cmdArg1 is "abc" and cmdArg2 is
        // null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        Logger.logInfo(LogModule.PUSH, "小米推送注册: mExtraMap: [%s],ErrorCode:[%s],arg[%s+%s]", command, message.getResultCode(), cmdArg1, cmdArg2);
        if ("register".equals(command)) {
            // A result code of 0 is treated as success; other codes leave the fields unchanged.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                // This method saves the regId to AuthStore but does not notify the callback.
                AuthStore.setRegId(mRegId);
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            // The first argument becomes the start time and the second the end time.
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        Logger.logInfo(LogModule.PUSH, "onReceiveRegisterResult, cmdArg1: [%s], cmdArg2: [%s]", cmdArg1, cmdArg2);
        // Only a successful register command is handled here; other commands are only logged.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                // An empty or null regId is not reported. This method tells the callback but does
                // not write AuthStore.
                if (StringUtils.isNotEmpty(mRegId)) {
                    // 注册成功，通知回调
                    PushCallback receiver = PushManager.getInstance().getReceiver();
                    Logger.logInfo(LogModule.PUSH, "onReceiveRegisterResult, regId: [%s], receiver: [%s]", mRegId, receiver);
                    if (receiver != null) {
                        receiver.onRegisterSuccess(mRegId);
                    }
                }
            }
        }
    }
}
