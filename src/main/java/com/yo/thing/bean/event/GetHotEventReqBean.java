/*
 * Request for hot events with firstFrom, fromTime, needNew and needCount sent unchanged.
 */
package com.yo.thing.bean.event;

import com.yo.thing.base.BaseRequestBean;

public class GetHotEventReqBean extends BaseRequestBean {
    public int firstFrom;
    public long fromTime;
    public int needNew;
    public int needCount;
}
