/*
 * Stores push messages on the device through a StoreUtils store named "NxJpushMessageManager",
 * keyed by each message's strUUID. Incoming messages go through AddMessageNeedToUI, which saves
 * them and decides whether the interface should react. getAll returns the stored messages with the
 * newest first, and clear removes them all.
 */
package com.yo.thing.jpush;

import android.content.Context;

import com.yo.thing.utils.MyString;
import com.yo.thing.utils.store.StoreUtils;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * 推送消息管理器
 */
public class NxJpushMessageManager {

    StoreUtils storeUtils;

    public NxJpushMessageManager(Context context) {
        storeUtils = new StoreUtils("NxJpushMessageManager", context);
    }

    /**
     * 设置推送消息并返回是否需要更新UI
     *
     * @param message 解析成功的推送消息
     * @return YES:发送消息UI更新 NO:发送需要的是透传消息不需求处理
     */
    public boolean AddMessageNeedToUI(NxJpushMessageObj message) {

        boolean bRes = false;
        if (message != null) {

            set(message);

            // Only types 10 and 11 return true. Every other non-null message is still saved by the
            // set call above; a null message saves nothing and returns false.
            if (message.nType == 10 || message.nType == 11) {
                //这是要显示的，返回YES
                bRes = true;
            }
            // 其他不需要interface显示的消息只做存储
        }

        return bRes;
    }

    public void test() {
        for (int i = 0; i < 5; ++i) {
            NxJpushMessageObj obj = new NxJpushMessageObj();
            obj.strUUID = UUID.randomUUID().toString();
            this.set(obj);

            String id = obj.strUUID;
        }

        this.getAll();
        this.clear();
    }

    /**
     * 获取所有本地的包括未读的JPush消息
     */
    public List<NxJpushMessageObj> getAll() {
        List<NxJpushMessageObj> objs = storeUtils.getAll();
        // The sort uses NxJpushMessageObj.compareTo, so the list comes back newest first by
        // lCreatTime. Each stored value must be an NxJpushMessageObj, or the cast in compareTo
        // throws.
        Collections.sort(objs);
        return objs;
    }

    /**
     * 清空所有本地推送消息
     */
    public void clear() {
        storeUtils.clear();
    }

    public boolean set(NxJpushMessageObj curObj) {

        boolean res = false;
        if (curObj == null) {
            res = false;
        } else {
            // A message without a key gets a random UUID, written back into the object so the
            // caller can look it up later. A message whose strUUID is already set replaces any
            // stored entry with the same key.
            if (MyString.IsNullOrEmpty(curObj.strUUID)) {
                curObj.strUUID = UUID.randomUUID().toString();
            }

            res = storeUtils.set(curObj.strUUID, curObj);
        }

        return res;
    }

    public NxJpushMessageObj get(String uuid) {
        // The cast assumes the value under this key was stored by set.
        return (NxJpushMessageObj) storeUtils.get(uuid);
    }
}
