/*
 * Answer listing found users as short records plus relative; the element type is the lowercase
 * user.
 */
package com.yo.thing.bean.user;

import com.yo.thing.base.BaseResponseBean;

import java.util.List;

public class SearchUserResponseBean extends BaseResponseBean {
    public List<user> users;

    public static class user extends UserOftenBean {
        public int relative;
    }
}
