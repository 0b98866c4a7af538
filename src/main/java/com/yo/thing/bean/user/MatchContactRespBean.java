/*
 * Answer listing matched contacts; each adds trueName to the fields and relative inherited from
 * Focuses.
 */
package com.yo.thing.bean.user;

import com.yo.thing.base.BaseResponseBean;

import java.util.List;

public class MatchContactRespBean extends BaseResponseBean {
    public List<MatchContactInfo> userIdNameInfos;

    public static class MatchContactInfo extends GetFocusResponseBean.Focuses {
        public String trueName;
    }
}
