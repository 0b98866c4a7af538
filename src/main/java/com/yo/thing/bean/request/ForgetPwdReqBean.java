/*
 * Request resetting the password pwd for tel, sent with verCode and clientType.
 */
package com.yo.thing.bean.request;

import com.yo.thing.base.BaseRequestBean;

public class ForgetPwdReqBean extends BaseRequestBean {
    public String tel;
    public String clientType;
    public String verCode;
    public String pwd;
}
