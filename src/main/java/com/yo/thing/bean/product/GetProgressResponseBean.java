/*
 * Answer with progress and status per orderId and clipId; the lowercase element type list shares
 * its name with the field.
 */
package com.yo.thing.bean.product;

import com.yo.thing.base.BaseResponseBean;

import java.io.Serializable;
import java.util.List;

public class GetProgressResponseBean extends BaseResponseBean {
    public List<list> list;

    public static class list implements Serializable {
        public String orderId;
        public String clipId;
        public int progress;
        public int status;
    }
}
