/*
 * Request agreeing to invitations of eventId for the listed users.
 */
package com.yo.thing.bean.event;

import com.yo.thing.base.BaseRequestBean;

import java.util.List;

public class AgreeInviteReqBean extends BaseRequestBean {
    public String eventId;
    public List<String> users;
}
