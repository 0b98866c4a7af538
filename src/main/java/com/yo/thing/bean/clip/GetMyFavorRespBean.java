/*
 * Answer listing favourite clips; unlike album clips, each entry holds dpi directly instead of
 * inside an attach object.
 */
package com.yo.thing.bean.clip;

import com.yo.thing.base.BaseResponseBean;

import java.io.Serializable;
import java.util.List;

public class GetMyFavorRespBean extends BaseResponseBean {
    public List<Clips> clips;

    public static class Clips implements Serializable {
        public String clipId;
        public String url;
        public String dpi;
        public long createdTime;
    }
}
