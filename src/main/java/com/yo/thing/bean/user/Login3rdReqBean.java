/*
 * Third-party login request with the outside user's id, head, name, login type, signature and
 * token3rd; Reg3rdReqBean extends it.
 */
package com.yo.thing.bean.user;

import com.yo.thing.base.BaseRequestBean;

public class Login3rdReqBean extends BaseRequestBean {
    public String userId;
    public String clientType;
    public String userHead;
    public String userName;
    public String loginType;
    public String signature;
    public String token3rd;
}
