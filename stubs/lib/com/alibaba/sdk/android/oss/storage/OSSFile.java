// Stand-in for Aliyun OSS Android SDK 1.x's OSSFile (com.alibaba.sdk.android.oss.storage), written for this project: only the members the app calls.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * One object of a bucket. uploadInBackground PUTs the file's bytes to
 * http://<hostId>/<bucket>/<objectKey> on a new thread and reports there.
 */
public class OSSFile {

    private final String hostId;
    private final OSSBucket bucket;
    private final String objectKey;
    private File uploadFile;
    private String contentType;

    public OSSFile(String hostId, OSSBucket bucket, String objectKey) {
        this.hostId = hostId;
        this.bucket = bucket;
        this.objectKey = objectKey;
    }

    public void setUploadFilePath(String filePath, String contentType) throws FileNotFoundException {
        File file = new File(filePath);
        if (!file.isFile()) {
            throw new FileNotFoundException(filePath);
        }
        this.uploadFile = file;
        this.contentType = contentType;
    }

    public void uploadInBackground(final SaveCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                upload(callback);
            }
        }, "OSSFile-upload");
        thread.setDaemon(true);
        thread.start();
    }

    private void upload(SaveCallback callback) {
        HttpURLConnection conn = null;
        try {
            URL url = new URI("http", hostId, "/" + bucket.getBucketName() + "/" + objectKey, null, null).toURL();
            int totalSize = (int) uploadFile.length();
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setFixedLengthStreamingMode(totalSize);
            conn.setRequestProperty("Content-Type", contentType);
            InputStream in = new FileInputStream(uploadFile);
            try {
                OutputStream out = conn.getOutputStream();
                byte[] buf = new byte[8192];
                int sent = 0;
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    sent += n;
                    callback.onProgress(objectKey, sent, totalSize);
                }
                out.close();
            } finally {
                in.close();
            }
            int code = conn.getResponseCode();
            if (code / 100 == 2) {
                callback.onSuccess(objectKey);
            } else {
                callback.onFailure(objectKey, new OSSException("PUT " + url + ": " + code + " " + conn.getResponseMessage()));
            }
        } catch (IOException | URISyntaxException | RuntimeException e) {
            callback.onFailure(objectKey, new OSSException("PUT " + objectKey + ": " + e, e));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
