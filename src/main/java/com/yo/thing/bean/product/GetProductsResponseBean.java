/*
 * Answer listing products; each ties an orderId to a clipId and carries progress and status, the
 * two values GetProgressResponseBean reports again per order.
 */
package com.yo.thing.bean.product;

import com.yo.thing.base.BaseResponseBean;

import java.io.Serializable;
import java.util.List;

public class GetProductsResponseBean extends BaseResponseBean {
    public List<Product> products;

    public static class Product implements Serializable {
        public String orderId;
        public String clipId;
        public String userId;
        public String name;
        public String thumb;
        public String url;
        public int progress;
        public int status;
        public long createdTime;
    }
}
