/*
 * Request changing the password, sending both oldPwd and newPwd.
 */
package com.yo.thing.bean.request;

import com.yo.thing.base.BaseRequestBean;

public class ChangePwdReqBean extends BaseRequestBean {
    public String oldPwd;
    public String newPwd;
}
