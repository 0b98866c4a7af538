/*
 * Answer listing fans as short user records plus each one's relative value.
 */
package com.yo.thing.bean.user;

import com.yo.thing.base.BaseResponseBean;

import java.util.List;

public class GetFansResponseBean extends BaseResponseBean {
    public List<Fans> fans;

    public static class Fans extends UserOftenBean {
        public int relative;
    }
}
