/*
 * Request for the relation to each user id in users.
 */
package com.yo.thing.bean.user;

import com.yo.thing.base.BaseRequestBean;

import java.util.List;

public class GetUserRelativeRequestBean extends BaseRequestBean {
    public List<String> users;
}
