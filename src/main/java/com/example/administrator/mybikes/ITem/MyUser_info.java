/*
 * Read-only profile holder with no constructor or setters, so its fields are set only by
 * reflective deserialisation. money, deposit, credit and point arrive as text rather than numbers.
 */
package com.example.administrator.mybikes.ITem;

/**
 * The user object of user.info.get ("msg"), filled by Gson: field names are the JSON keys.
 */
public class MyUser_info {
    String picurl;
    String username;
    String mobile;
    String money;
    String deposit;
    String credit;
    String point;
    /**
     * status and is_notice are ints, so a key absent from the reply leaves them at 0.
     */
    int status;
    int is_notice;

    public String getPicurl() {
        return picurl;
    }

    public String getUsername() {
        return username;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMoney() {
        return money;
    }

    public String getDeposit() {
        return deposit;
    }

    public String getCredit() {
        return credit;
    }

    public String getPoint() {
        return point;
    }

    public int getStatus() {
        return status;
    }

    public int getIs_notice() {
        return is_notice;
    }
}
