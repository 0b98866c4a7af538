/*
 * Answer with one relative value per entry; entries carry no user id, so an entry is tied to a
 * user only by its position.
 */
package com.yo.thing.bean.user;

import com.yo.thing.base.BaseResponseBean;

import java.io.Serializable;
import java.util.List;

public class GetUserRelativeResponseBean extends BaseResponseBean {
    public List<Users> users;

    public static class Users implements Serializable {
        public int relative;
    }
}
