/*
 * Phone login request; clientType is an int here but a String in other request beans.
 */
package com.yo.thing.bean.request;

import com.yo.thing.base.BaseRequestBean;

public class LoginRequestBean extends BaseRequestBean {
    public int clientType;
    public String password;
    public String tel;
}
