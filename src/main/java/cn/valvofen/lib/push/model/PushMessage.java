/*
 * Plain carrier that MessageReceiver fills from an SDK message and hands to PushCallback.
 */
package cn.valvofen.lib.push.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述： 推送消息对象
 */

public class PushMessage {

    /** 主题 */
    private String topic;
    /** 帐号 */
    private String userAccount;
    /** 别名 */
    private String alias;
    /** 消息 */
    private String content;
    /** 扩展参数 */
    private Map<String, String> extraMap;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Never returns null: a null map, including one set through setExtraMap(null), is replaced by
     * a new empty HashMap on first read. toString reads the field directly, so it prints null
     * until this getter creates the map.
     */
    public Map<String, String> getExtraMap() {
        if (extraMap == null) {
            extraMap = new HashMap<>();
        }
        return extraMap;
    }

    public void setExtraMap(Map<String, String> extraMap) {
        this.extraMap = extraMap;
    }

    @Override
    public String
    toString() {
        return "PushMessage{"
                + "topic='" + topic + '\''
                + ", userAccount='" + userAccount + '\''
                + ", alias='" + alias + '\''
                + ", content='" + content + '\''
                + ", extraMap=" + extraMap
                + '}';
    }
}
