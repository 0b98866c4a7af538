/*
 * Answer listing followed users as short user records plus relative; MatchContactInfo extends
 * Focuses.
 */
package com.yo.thing.bean.user;

import com.yo.thing.base.BaseResponseBean;

import java.util.List;

public class GetFocusResponseBean extends BaseResponseBean {
    public List<Focuses> focuses;

    public static class Focuses extends UserOftenBean {
        public int relative;
    }
}
