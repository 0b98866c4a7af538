package com.yo.thing.bean.user;

/** Answer of reg and reg3rd: the LoginBean fields plus isPwdChanged. */
public class RegUserRespBean extends LoginBean {
    public int isPwdChanged;
}
