/*
 * Plain data holder that pairs an action type and a data string with the id of a target event. It
 * has the same field names as the actionType and targetEventId extras that are put into the scan
 * activity's intent. It can be built empty and filled through setters, or filled all at once
 * through the full constructor.
 */
package cn.talrolor.lib.qrcode.model;

public class QRCodeEvent {

    private int actionType;
    private long targetEventId;
    private String data;

    public QRCodeEvent() {
    }

    public QRCodeEvent(int actionType, long targetEventId, String data) {
        this.actionType = actionType;
        this.targetEventId = targetEventId;
        this.data = data;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public long getTargetEventId() {
        return targetEventId;
    }

    public void setTargetEventId(long targetEventId) {
        this.targetEventId = targetEventId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // data is wrapped in single quotes, so a null data prints as 'null' and an empty string
        // prints as ''.
        return "QRCodeEvent{" +
                "actionType=" + actionType +
                ", targetEventId=" + targetEventId +
                ", data='" + data + '\'' +
                '}';
    }
}
