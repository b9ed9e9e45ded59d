/*
 * Read-only holder for one order-grabbing group; order_count is a string and must be parsed before
 * numeric comparison.
 */
package com.evsatro.helperinfo;

/**
 * 抢单群
 */
public class Quninfo {

    private String group_id;
    private String group_name;
    private String team_name;
    private String order_count;

    public String getGroup_id() {
        return group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public String getTeam_name() {
        return team_name;
    }

    public String getOrder_count() {
        return order_count;
    }
}
