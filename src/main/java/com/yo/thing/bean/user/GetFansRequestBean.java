/*
 * Request for the fans of the user whose id is userId.
 */
package com.yo.thing.bean.user;

import com.yo.thing.base.BaseRequestBean;

public class GetFansRequestBean extends BaseRequestBean {
    public String userId;
}
