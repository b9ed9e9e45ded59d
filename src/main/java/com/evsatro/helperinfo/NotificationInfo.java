/*
 * One notification message. notice_type is an int code while status is text, and status is the
 * only field with a setter, so read state can be changed locally.
 */
package com.evsatro.helperinfo;

/**
 * 通知消息 notice_type 2 团队消息 3 系统消息, status "0" 未读 "1" 已读
 */
public class NotificationInfo {

    private String notice_id;
    private int notice_type;
    private String title;
    private String content;
    private String create_time;
    /**
     * Compared as text; the class note gives "0" as unread and "1" as read.
     */
    private String status;
    private String trade_no;

    public String getNotice_id() {
        return notice_id;
    }

    public int getNotice_type() {
        return notice_type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTrade_no() {
        return trade_no;
    }
}
