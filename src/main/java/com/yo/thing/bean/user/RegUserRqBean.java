/*
 * Phone registration request with tel, pwd, verCode and the client's type, app version and OS
 * version.
 */
package com.yo.thing.bean.user;

import com.yo.thing.base.BaseRequestBean;

public class RegUserRqBean extends BaseRequestBean {
    public String clientType;
    public String pwd;
    public String tel;
    public String verCode;
    public String clientAppVersion;
    public String clientOSVersion;
}
