/*
 * Request deleting the products whose ids are listed in idList.
 */
package com.yo.thing.bean.product;

import com.yo.thing.base.BaseRequestBean;

import java.util.List;

public class DeleteProductReqBean extends BaseRequestBean {
    public List<String> idList;
}
