/*
 * Request sending phone contacts, each a name and number, for matching.
 */
package com.yo.thing.bean.user;

import com.yo.thing.base.BaseRequestBean;

import java.util.List;

public class MatchContactReqBean extends BaseRequestBean {
    public List<MyContactFriendBean> userTeleInfos;
}
