/*
 * One phone contact, name and number, sent inside MatchContactReqBean.
 */
package com.yo.thing.bean.user;

import java.io.Serializable;

public class MyContactFriendBean implements Serializable {
    public String trueName;
    public String userTele;
}
