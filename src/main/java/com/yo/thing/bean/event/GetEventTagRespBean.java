/*
 * Answer listing event tags, each a tagId with its display name.
 */
package com.yo.thing.bean.event;

import com.yo.thing.base.BaseResponseBean;

import java.io.Serializable;
import java.util.List;

public class GetEventTagRespBean extends BaseResponseBean {
    public List<Tag> tags;

    public static class Tag implements Serializable {
        public String tagId;
        public String name;
    }
}
