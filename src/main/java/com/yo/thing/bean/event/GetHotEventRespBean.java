/*
 * Answer grouping hot events into categories, each a name with its list of event summaries; the
 * outer list is declared as an ArrayList.
 */
package com.yo.thing.bean.event;

import com.yo.thing.base.BaseResponseBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetHotEventRespBean extends BaseResponseBean {
    public ArrayList<HotEvent> heveCatModels;

    public static class HotEvent implements Serializable {
        public String name;
        public List<EventSummaryListBean.EventSummaryBean> eventSummaryModels;
    }
}
