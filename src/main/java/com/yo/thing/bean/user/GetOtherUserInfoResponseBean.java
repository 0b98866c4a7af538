/*
 * Answer with another user's profile: sex, region, birthDate, tel and counts of fans, follows,
 * products, album clips, loved clips and events.
 */
package com.yo.thing.bean.user;

import com.yo.thing.base.BaseResponseBean;

import java.io.Serializable;

public class GetOtherUserInfoResponseBean extends BaseResponseBean {
    public Detail detail;

    public static class Detail implements Serializable {
        public String userId;
        /**
         * Name, head and signature live in often, not in Detail itself.
         */
        public UserOftenBean often;
        public int sex;
        public String region;
        public String birthDate;
        public String tel;
        public int fansCount;
        public int focusCount;
        public int productCount;
        public int albumClipCount;
        public int loveClipCount;
        public int eventCount;
    }
}
