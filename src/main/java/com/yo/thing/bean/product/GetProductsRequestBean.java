/*
 * Request for userId's products with firstFrom, fromTime, needNew and needCount sent unchanged.
 */
package com.yo.thing.bean.product;

import com.yo.thing.base.BaseRequestBean;

public class GetProductsRequestBean extends BaseRequestBean {
    public String userId;
    public int firstFrom;
    public long fromTime;
    public int needNew;
    public int needCount;
}
