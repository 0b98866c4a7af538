/*
 * Login answer with seId, token, the user's id and short profile, and keyInfo with endPoint,
 * bucket, folder, secret and key; RegUserRespBean extends it.
 */
package com.yo.thing.bean.user;

import com.yo.thing.base.BaseResponseBean;

import java.io.Serializable;

public class LoginBean extends BaseResponseBean {
    public String seId;
    public String token;
    public Detail detail;
    public KeyInfo keyInfo;

    public static class Detail implements Serializable {
        public String userId;
        public UserOftenBean often;
    }

    public static class KeyInfo implements Serializable {
        public String endPoint;
        public String bucket;
        public String folder;
        public String secret;
        public String key;
    }
}
