/*
 * Read-only holder for one nearby team. The counts and the connected flag are kept as strings, so
 * they must be parsed before any arithmetic.
 */
package com.evsatro.helperinfo;

/**
 * 附近的团队 connected "0" 未合作
 */
public class NearList {

    private String team_id;
    private String team_name;
    private String photo;
    private String merchant_count;
    private String courier_count;
    private String address;
    /**
     * The flag is compared as text; the class note gives "0" as not cooperating.
     */
    private String connected;

    public String getTeam_id() {
        return team_id;
    }

    public String getTeam_name() {
        return team_name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getMerchant_count() {
        return merchant_count;
    }

    public String getCourier_count() {
        return courier_count;
    }

    public String getAddress() {
        return address;
    }

    public String getConnected() {
        return connected;
    }
}
