/*
 * Holds the full HTTP address of each server call as a public static String, each the same host
 * followed by a dotted method name such as user.login or bike.open. Callers read these fields
 * directly, and because none is final, assigning one changes the address every later reader gets.
 */
package com.example.administrator.mybikes.util;

public class BaseUrl {
    /**
     * SMS sending; Url_sms_validate further down is the matching validation call.
     */
    public static String Url_Sms = "http://api.mobility.example/sms.send";
    /**
     * Account calls: mobile validation, login, profile read and update, and mobile number update.
     */
    public static String Url_User_mobile = "http://api.mobility.example/user.mobile.validate";
    public static String Url_User_Login = "http://api.mobility.example/user.login";
    public static String Url_user_info_get = "http://api.mobility.example/user.info.get";
    /**
     * Notice list, and marking a notice read.
     */
    public static String Url_user_notice_list = "http://api.mobility.example/user.notice.list";
    public static String user_notice_read = "http://api.mobility.example/user.notice.read";
    public static String Url_user_mobile_update = "http://api.mobility.example/user.mobile.update";
    public static String Url_user_info_update = "http://api.mobility.example/user.info.update";
    /**
     * Configuration fetch.
     */
    public static String Url_config_get = "http://api.mobility.example/config.get";
    /**
     * The user's credit, money and point record lists.
     */
    public static String Url_user_credit_list = "http://api.mobility.example/user.credit.list";
    public static String Url_user_money_list = "http://api.mobility.example/user.money.list";
    public static String Url_user_point_list = "http://api.mobility.example/user.point.list";
    public static String Url_sms_validate = "http://api.mobility.example/sms.validate";
    /**
     * Deposit creation; user_deposit_refund and user_deposit_refunddesc cover refunds.
     */
    public static String Url_user_deposit_create = "http://api.mobility.example/user.deposit.create";
    /**
     * Bike calls: appoint, list and open; bike_close sits further down.
     */
    public static String bike_appoint = "http://api.mobility.example/bike.appoint";
    public static String bike_list = "http://api.mobility.example/bike.list";
    public static String bike_open = "http://api.mobility.example/bike.open";
    /**
     * ID card update.
     */
    public static String user_idcard_update = "http://api.mobility.example/user.idcard.update";
    public static String user_deposit_refund = "http://api.mobility.example/user.deposit.refund";
    /**
     * Share call.
     */
    public static String user_share = "http://api.mobility.example/user.share";

/**
 * Order list and order check; order_pay and order_info follow the payments list.
 */
public static String order_list = "http://api.mobility.example/order.list";
public static String order_check = "http://api.mobility.example/order.check";

/**
 * Payments list, order payment, order info and recharge.
 */
public static String payments_list = "http://api.mobility.example/payments.list";
public static String order_pay = "http://api.mobility.example/order.pay";
public static String order_info = "http://api.mobility.example/order.info";
public static String user_recharge = "http://api.mobility.example/user.recharge";
/**
 * Keyword search and keyword list.
 */
public static String search_keyword_search = "http://api.mobility.example/search.keyword.search";
public static String search_keyword_list = "http://api.mobility.example/search.keyword.list";
/**
 * Closing a bike, the counterpart to bike_open.
 */
public static String bike_close = "http://api.mobility.example/bike.close";
/**
 * Article lists by section: service top and list, guide, ucenter and help.
 */
public static String article_service_top = "http://api.mobility.example/article.service.top";
public static String article_service_list = "http://api.mobility.example/article.service.list";
public static String article_guide_list = "http://api.mobility.example/article.guide.list";
public static String article_ucenter_list = "http://api.mobility.example/article.ucenter.list";
public static String article_help_list = "http://api.mobility.example/article.help.list";

    //押金说明地址
public static String user_deposit_refunddesc = "http://api.mobility.example/user.deposit.refunddesc";
/**
 * Unlike the other dotted names, this path ends in ".php".
 */
public static String user_location_php = "http://api.mobility.example/user.location.php";

//活动中心
public static String article_activity_list = "http://api.mobility.example/article.activity.list";
/**
 * Help article for login.
 */
public static String article_help_login = "http://api.mobility.example/article.help.login";

//押金充值规则页面
public static String user_prepaidrule = "http://api.mobility.example/user.prepaidrule";

//信用分
public static String user_credit_home = "http://api.mobility.example/user.credit.home";

//信用扣分
public static String user_credit_koufen = "http://api.mobility.example/user.credit.koufen";

//添加地址
public static String user_address_add = "http://api.mobility.example/user.address.add";

//地址列表
public static String user_address_list = "http://api.mobility.example/user.address.list";

//修改地址
public static String user_address_update = "http://api.mobility.example/user.address.update";


    /**
     * Activity article detail, the counterpart to article_activity_list.
     */
    public static String article_activity_info = "http://api.mobility.example/article.activity.info";




}
