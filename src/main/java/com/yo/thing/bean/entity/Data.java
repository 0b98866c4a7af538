/*
 * Row of the hot events list holding an item type and a list of event summaries; the getters and
 * setters only store and return the fields.
 */
package com.yo.thing.bean.entity;

import com.yo.thing.bean.event.EventSummaryListBean;

import java.util.List;

/** A row of events of the hot events list. */
public class Data {
    private int itemType;
    /**
     * Uses EventSummaryBean, the same summary type as EventSummaryListBean entries.
     */
    private List<EventSummaryListBean.EventSummaryBean> event;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public List<EventSummaryListBean.EventSummaryBean> getEvent() {
        return event;
    }

    public void setEvent(List<EventSummaryListBean.EventSummaryBean> event) {
        this.event = event;
    }
}
