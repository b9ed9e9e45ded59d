/*
 * Holds the server base address and the courier-team endpoints, each formed by appending a path to
 * BASE_URL.
 */
package com.evsatro.constant;

public class UrlConstants {


    /**
     * app IP或域名
     */
    public static final String BASE_URL = "https://www.delivery-service.example/api";
    /**
     * 获取骑手关联的团队
     */
    public static final String GET_COURIER_RELATE_TEAMS =
            BASE_URL + "/teamCourier/getCourierRelateTeams";

    /**
     * 取消骑手关联团队
     */
    public static final String CANCEL_COURIER_RELATE_TEAM =
            BASE_URL + "/teamCourier/cancelCourierRelateTeam";

}
