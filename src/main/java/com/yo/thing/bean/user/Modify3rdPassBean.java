/*
 * Request setting pwd for tel, sent with verCode and clientType.
 */
package com.yo.thing.bean.user;

import com.yo.thing.base.BaseRequestBean;

public class Modify3rdPassBean extends BaseRequestBean {
    public String tel;
    public String pwd;
    public String verCode;
    public String clientType;
}
