/*
 * Read-only counters and totals for one day's orders. The per-stage counts are ints, which stay 0
 * if never set. The money totals are strings, which stay null if never set, so guard them before
 * display or parsing.
 */
package com.evsatro.helperinfo;

/**
 * 某日的订单统计
 */
public class OrderInfo {

    private int order_count;
    private int wait_get_count;
    private int get_count;
    private int send_count;
    private int repeal_count;
    private int transfer_count;
    private int over_count;
    /**
     * Amounts are kept as the server's text, so no rounding happens here; parse them before
     * summing.
     */
    private String order_total;
    private String online_total;
    private String agent_total;
    private String all_fee_total;
    private String dc_online_fee;
    private String dc_fund_fee;
    private String dc_after_fee;

    public int getOrder_count() {
        return order_count;
    }

    public int getWait_get_count() {
        return wait_get_count;
    }

    public int getGet_count() {
        return get_count;
    }

    public int getSend_count() {
        return send_count;
    }

    public int getRepeal_count() {
        return repeal_count;
    }

    public int getTransfer_count() {
        return transfer_count;
    }

    public int getOver_count() {
        return over_count;
    }

    public String getOrder_total() {
        return order_total;
    }

    public String getOnline_total() {
        return online_total;
    }

    public String getAgent_total() {
        return agent_total;
    }

    public String getAll_fee_total() {
        return all_fee_total;
    }

    public String getDc_online_fee() {
        return dc_online_fee;
    }

    public String getDc_fund_fee() {
        return dc_fund_fee;
    }

    public String getDc_after_fee() {
        return dc_after_fee;
    }
}
