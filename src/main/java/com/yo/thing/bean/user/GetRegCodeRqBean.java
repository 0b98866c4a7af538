/*
 * Request for a registration code for phone number tel.
 */
package com.yo.thing.bean.user;

import com.yo.thing.base.BaseRequestBean;

public class GetRegCodeRqBean extends BaseRequestBean {
    public String tel;
}
