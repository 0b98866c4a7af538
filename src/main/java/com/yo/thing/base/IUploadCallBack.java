/*
 * Callback reporting one upload's object key, its result and the caller's object.
 */
package com.yo.thing.base;

/**
 * OSS上传结果
 */
public interface IUploadCallBack {
    void onUploaded(String objectKey, boolean success, Object userObj);
}
