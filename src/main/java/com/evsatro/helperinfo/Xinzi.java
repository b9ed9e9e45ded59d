/*
 * Read-only salary settlement for one period and team. For completed, cancelled and transferred
 * orders it holds a count and a total, plus money and over_fee. Every value is a string, and
 * nothing here sums or checks them.
 */
package com.evsatro.helperinfo;

/**
 * 薪资结算记录
 */
public class Xinzi {

    /**
     * These period bounds are plain text, and no ordering between start and end is enforced.
     */
    private String start_time;
    private String end_time;
    private String team_name;
    private String over_order;
    private String over_total;
    private String repeal_order;
    private String repeal_total;
    private String transfer_order;
    private String transfer_total;
    private String money;
    private String over_fee;

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getTeam_name() {
        return team_name;
    }

    public String getOver_order() {
        return over_order;
    }

    public String getOver_total() {
        return over_total;
    }

    public String getRepeal_order() {
        return repeal_order;
    }

    public String getRepeal_total() {
        return repeal_total;
    }

    public String getTransfer_order() {
        return transfer_order;
    }

    public String getTransfer_total() {
        return transfer_total;
    }

    public String getMoney() {
        return money;
    }

    public String getOver_fee() {
        return over_fee;
    }
}
