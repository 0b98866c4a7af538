/*
 * Scans QR codes from the camera preview and opens the clip screen when a code holds the clip
 * share link. The camera opens only once a preview surface exists and camera permission is
 * granted, so onResume, surfaceCreated and onRequestPermissionsResult each try initCamera, which
 * does nothing when the camera is already open or not permitted. Frames are taken one at a time:
 * each is decoded on a new thread, and the UI thread then handles the text and asks for the next
 * frame while the same camera is still open. onPause releases the camera and clears mCamera, which
 * ends that loop.
 */
package com.yo.thing.lib.zxing.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.yo.thing.R;
import com.yo.thing.activity.ClipDetailActivity;

/**
 * 扫描二维码
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /** 分享短片的链接, 见 ClipDetailActivity */
    private static final String CLIP_SHARE_URL = "http://clips.example/clip_share.html?clipId=";

    private SurfaceView mPreview;
    /**
     * Set and cleared by the surface callbacks; setPreviewDisplay in initCamera needs a live
     * surface.
     */
    private boolean hasSurface;
    /**
     * Null while released; onPreviewFrame compares against it to tell whether the camera that sent
     * a frame is still the open one.
     */
    private Camera mCamera;
    /**
     * Last plain text shown, so a code held in view is toasted once rather than on every frame.
     */
    private String mLastText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        mPreview = (SurfaceView) findViewById(R.id.capture_preview);

        // The scan line slides from the top of its parent to 95% of the parent's height every 3 s,
        // forever.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0.95f);
        animation.setDuration(3000);
        animation.setRepeatCount(Animation.INFINITE);
        findViewById(R.id.capture_scan_line).startAnimation(animation);

        // Until the answer arrives, initCamera returns early because permission is still missing.
        if (!hasCameraPermission()) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A surface that outlived the pause gets no new surfaceCreated, so the camera is opened
        // here; otherwise surfaceCreated opens it.
        if (hasSurface) {
            initCamera();
        } else {
            mPreview.getHolder().addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // The preview callback is cleared before release so no frame reaches a released camera;
        // nulling mCamera lets the next resume reopen it and stops any decode still running from
        // asking for more frames.
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission is checked again rather than read from grantResults; when granted but no
        // surface exists yet, surfaceCreated opens the camera later.
        if (hasCameraPermission()) {
            if (hasSurface) {
                initCamera();
            }
        } else {
            Toast.makeText(this, "没有相机权限", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private boolean hasCameraPermission() {
        // Below API 23 the permission is granted at install time, so this is true there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void initCamera() {
        // This guard lets all three entry points call initCamera freely: a second call while open
        // does nothing.
        if (mCamera != null || !hasCameraPermission()) {
            return;
        }
        try {
            mCamera = Camera.open();
            // Rotates only what is shown for portrait; the bytes handed to onPreviewFrame keep the
            // sensor's orientation.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mPreview.getHolder());
            mCamera.startPreview();
            // One frame only; the next is requested after this one is decoded, so each open camera
            // has at most one decode running.
            mCamera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Repeated surfaceCreated calls open the camera only once.
        if (!hasSurface) {
            hasSurface = true;
            initCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera itself is released in onPause, not here.
        hasSurface = false;
    }

    /** 每次取一帧, 在后台线程解码, 解不出则再取一帧 */
    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        // The size is read on this thread, before the camera can be released, because
        // getParameters on a released camera throws.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        new Thread() {
            @Override
            public void run() {
                final String text = decode(data, size.width, size.height);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // handleDecode may finish the activity; isFinishing() then stops further
                        // frames.
                        if (text != null) {
                            handleDecode(text);
                        }
                        // After onPause or a reopen, mCamera no longer equals camera, so the old
                        // camera is left alone.
                        if (mCamera == camera && !isFinishing()) {
                            camera.setOneShotPreviewCallback(CaptureActivity.this);
                        }
                    }
                });
            }
        }.start();
    }

    /** 预览帧为 NV21, 二维码不分方向, 直接解整帧的亮度 */
    private static String decode(byte[] data, int width, int height) {
        // Only the first width*height bytes, the NV21 luminance plane, are read; the crop is the
        // whole frame and false means no mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    private void handleDecode(String text) {
        // Text made of the share prefix followed by "c42" opens the clip screen with clipId "c42"
        // and closes the scanner.
        if (text.startsWith(CLIP_SHARE_URL)) {
            Intent intent = new Intent(this, ClipDetailActivity.class);
            intent.putExtra("clipId", text.substring(CLIP_SHARE_URL.length()));
            startActivity(intent);
            finish();
        } else if (!text.equals(mLastText)) {
            mLastText = text;
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
    }
}
