/*
 * Request for userId's event summaries with firstFrom, fromTime, needNew and needCount sent
 * unchanged.
 */
package com.yo.thing.bean.request;

import com.yo.thing.base.BaseRequestBean;

public class GetSummaryListByUIdBean extends BaseRequestBean {
    public String userId;
    public int firstFrom;
    public long fromTime;
    public int needNew;
    public int needCount;
}
