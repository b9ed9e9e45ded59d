/*
 * One timeline entry of an order's status log: the shown text and its creation time as a string.
 */
package com.evsatro.helperinfo;

/**
 * 订单状态日志的一条 (时间轴)
 */
public class OrderTimeinfo {

    private String content;
    private String create_time;

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }
}
