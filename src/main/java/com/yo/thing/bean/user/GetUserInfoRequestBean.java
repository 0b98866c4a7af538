/*
 * Request for the profile of the user whose id is userId.
 */
package com.yo.thing.bean.user;

import com.yo.thing.base.BaseRequestBean;

public class GetUserInfoRequestBean extends BaseRequestBean {
    public String userId;
}
