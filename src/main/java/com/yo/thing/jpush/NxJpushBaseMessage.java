/*
 * Holds a push message as the server sends it: one public json field whose nested Json object
 * carries sender, title, type, creation time and link data.
 */
package com.yo.thing.jpush;

import java.io.Serializable;

/**
 * 基础的推送消息结构体(服务器发过来的)
 */
public class NxJpushBaseMessage {

    public Json json;

    public class Json implements Serializable {
        public String fromUid;// 消息发送者
        public String parentId;
        public String fromUserName;
        public String title;
        public int types;
        public Long createdTime;
        public String id;
        public String fromUserHead;
        public String url;
        public String desc;
    }
}
