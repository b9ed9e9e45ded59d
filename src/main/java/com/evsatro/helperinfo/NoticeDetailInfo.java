/*
 * Read-only record of one broadcast notice to a recipient. The code and mark status values are
 * strings, so compare them with equals.
 */
package com.evsatro.helperinfo;

/**
 * 群发通知记录 code "0" 发送失败, mark "0" 未重发
 */
public class NoticeDetailInfo {

    private String id;
    private String nick;
    private String tel;
    private String create_time;
    private String backup;
    private String code;
    private String mark;

    public String getId() {
        return id;
    }

    public String getNick() {
        return nick;
    }

    public String getTel() {
        return tel;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getBackup() {
        return backup;
    }

    public String getCode() {
        return code;
    }

    public String getMark() {
        return mark;
    }
}
