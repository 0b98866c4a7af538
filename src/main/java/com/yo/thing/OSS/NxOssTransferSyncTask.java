/*
 * Uploads one local file to a single object key in an OSS bucket through the SDK's background
 * upload, and reports the outcome through an IUploadCallBack. Initialise must run first to resolve
 * the bucket, and the caller sets m_strLocakFilePath and m_Key before calling DoUpload. Each
 * failed attempt goes to afterFailedRetryUpload, which waits and calls DoUpload again until the
 * retry budget runs out, then reports failure. Progress and the finished flag are written from the
 * SDK callbacks into this object's fields.
 */
package com.yo.thing.OSS;

import android.util.Log;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.yo.thing.base.IUploadCallBack;

public class NxOssTransferSyncTask {
	private static String TAG = "OSSTransfer";

	public String m_strLocakFilePath;
	public String m_Key;

	public String m_type;
	public boolean m_bIsFinish;


	private String m_bucketName;
	private OSSService ossService;
	private OSSBucket bucket;

	/**
	 * With the counter starting at 0 and this limit of 3, one upload gets the first attempt plus
	 * up to three retries, so four attempts at most. The counter is never reset, so a second
	 * DoUpload on the same task shares the spent retries.
	 */
	private int maxRetryTimes = 3;
	private int currentRetryCount = 0;

	private double m_fProgress = 0;

	public void Initialise(String in_bucketName, OSSService in_ossServer) {
		ossService = in_ossServer;
		m_bIsFinish = false;
		m_bucketName = in_bucketName;
		// DoUpload reads this bucket for every attempt, so calling DoUpload before Initialise has
		// no bucket to upload into.
		bucket = ossService.getOssBucket(m_bucketName);
	}

	public void DoUpload(final IUploadCallBack uploadCallBack) {
		try {
			Thread.sleep(30);
			OSSFile bigfFile = ossService.getOssFile(bucket, m_Key);
			// The file is sent with the content type "raw/binary".
			bigfFile.setUploadFilePath(m_strLocakFilePath, "raw/binary");
			bigfFile.uploadInBackground(new SaveCallback() {

				@Override
				public void onSuccess(String objectKey) {
					m_bIsFinish = true;
					if (uploadCallBack != null) {
						uploadCallBack.onUploaded(objectKey, true, "ok");
					}

				}

				@Override
				public void onProgress(String objectKey, int byteCount, int totalSize) {
					Log.d(TAG, "[onProgress] - current upload " + objectKey + " bytes: " + byteCount + " in total: " + totalSize);
					// The cast makes this floating-point division, giving a fraction from 0 to 1;
					// for example 512 of 2048 bytes gives 0.25, where integer division would give
					// 0.
					m_fProgress = (double) byteCount / totalSize;
				}

				@Override
				public void onFailure(String objectKey, OSSException ossException) {
					Log.e(TAG, "[onFailure] - upload " + objectKey + " failed!\n" + ossException.toString());
					// This is checked before afterFailedRetryUpload increments the counter. At
					// count 2 it stays false and a retry runs with count 3; the next failure finds
					// 3 >= 3, sets it true, and failure is reported.
					m_bIsFinish = currentRetryCount >= maxRetryTimes;
					afterFailedRetryUpload(objectKey, uploadCallBack);

				}
			});
		} catch (Exception ex) {
			// A failure while setting up the upload takes the same retry path, with an empty
			// object key.
			afterFailedRetryUpload("", uploadCallBack);
		}

	}

	/**
	 * 失败时重传
	 * 
	 * @param objectKey
	 * @param uploadCallBack
	 */
	private void afterFailedRetryUpload(String objectKey, IUploadCallBack uploadCallBack) {
		// The retry sleeps 500 ms on the calling thread, then starts a fresh attempt with the same
		// callback. Only after the last retry fails does the callback get false with the key of
		// that last attempt.
		if (currentRetryCount < maxRetryTimes) {
			currentRetryCount++;
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			DoUpload(uploadCallBack);
		} else {
			if (uploadCallBack != null) {
				uploadCallBack.onUploaded(objectKey, false, "oss failed");
			}
		}
	}
}
