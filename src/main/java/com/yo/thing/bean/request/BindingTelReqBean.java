/*
 * Request binding a phone number tel, sent together with verCode.
 */
package com.yo.thing.bean.request;

import com.yo.thing.base.BaseRequestBean;

public class BindingTelReqBean extends BaseRequestBean {
    public String tel;
    public String verCode;
}
