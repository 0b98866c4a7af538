/*
 * Request naming an event and a name for an automatic mixdown.
 */
package com.yo.thing.bean.product;

import com.yo.thing.base.BaseRequestBean;

public class AutoMixdownRequestBean extends BaseRequestBean {
    public String eventId;
    public String name;
}
