/*
 * Request for userId's favourite clips, with firstFrom, fromTime, needNew and needCount sent as
 * given.
 */
package com.yo.thing.bean.clip;

import com.yo.thing.base.BaseRequestBean;

public class GetMyFavorReqBean extends BaseRequestBean {
    public String userId;
    public int firstFrom;
    public long fromTime;
    public int needNew;
    public int needCount;
}
