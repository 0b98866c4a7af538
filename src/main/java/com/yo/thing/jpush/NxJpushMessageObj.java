/*
 * Defines the push message the app stores and shows, extending the server payload with flat
 * display fields. It is Serializable so the manager can persist it, and Comparable so stored lists
 * sort by creation time.
 */
package com.yo.thing.jpush;

import java.io.Serializable;

/**
 * 推送消息
 */
public class NxJpushMessageObj extends NxJpushBaseMessage implements Serializable, Comparable {

    private static final long serialVersionUID = 1L;

    public String strUserId = "";
    public String strUserName = "";
    public int nType = -1;
    public String strCreatTime = "";
    public String strTitle = "";
    public String strDescrip = "";
    public String strId = "";
    public String strThumbs = "";
    public String strHeaderIcon = "";

    // 消息内容
    public String strDesc;

    // 消息类型
    public String strMessageKind = "";

    // 父应用ID
    public String parentId = "";

    public String strApplyAgre = "";

    public String strUUID = "";

    public String strUnRead = "";

    public long lCreatTime = 0;

    // 当前用户ID
    public String curUserId;

    /**
     * 设置推送消息类型和标题
     *
     * @param strType     消息类型
     * @param strExt      扩展信息（未使用）
     * @param strShowInfo 显示的标题
     */
    public void SetMessageInfo(String strType, String strExt, String strShowInfo) {
        // strExt is ignored; only the kind and the shown title are kept.
        strMessageKind = strType;

        this.strTitle = strShowInfo;
    }

    @Override
    public int compareTo(Object obj) {
        NxJpushMessageObj other = (NxJpushMessageObj) obj;
        // The arguments are swapped, so the order is newest first: if this is 100 and the other is
        // 200, the result is positive and the other sorts ahead.
        return Long.compare(other.lCreatTime, this.lCreatTime);
    }
}
