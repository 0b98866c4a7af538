package com.yo.thing.bean.user;

import java.io.Serializable;

/** Login data kept locally in StoreUtils "UserInfoMessage". */
public class UserInfoBean implements Serializable {
    public String tel;
    public String pwd;
    public boolean isLogin3rd;
}
