package com.yo.thing.bean.user;

/** Third-party registration: the Login3rdReqBean fields plus the phone account. */
public class Reg3rdReqBean extends Login3rdReqBean {
    public String tel;
    public String pwd;
    public String verCode;
    public String clientAppVersion;
    public String clientOSVersion;
    public int sex;
}
