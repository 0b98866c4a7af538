/*
 * Request reporting clipId, with the report given as reportMessage text.
 */
package com.yo.thing.bean.clip;

import com.yo.thing.base.BaseRequestBean;

public class addJuBaoReqBean extends BaseRequestBean {
    public String clipId;
    public String reportMessage;
}
