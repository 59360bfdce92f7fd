package com.example.administrator.mybikes.baidu;

/**
 * 类描述:用于接收验证码
 *
 */

public interface SMSInteraction {

    /**
     * 接收短信验证码
     */
    void setCodeValue(String code);

}
