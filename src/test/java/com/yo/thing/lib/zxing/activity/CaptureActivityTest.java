/*
 * Tests CaptureActivity's QR scanning on Robolectric's camera shadow. The test grants the camera
 * permission, builds the activity, fires the preview surface callbacks, and reads the private
 * mCamera field to reach the shadow camera. frame() renders text as a QR code inside an NV21
 * preview frame, and invokePreviewCallback hands it to the activity. Plain text must show a toast
 * and keep the scanner open, while a clip share link must start ClipDetailActivity with the clipId
 * and finish the scanner.
 */
package com.yo.thing.lib.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.yo.thing.R;
import com.yo.thing.activity.ClipDetailActivity;
import com.yo.thing.activity.ScreenTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

/** The QR scanner: the camera is Robolectric's, the test hands it preview frames. */
public class CaptureActivityTest extends ScreenTestBase {

    /** A 640x480 NV21 preview frame (the camera's default) showing the text as a QR code. */
    private static byte[] frame(String text) throws Exception {
        int width = 640, height = 480;
        // The UTF-8 hint makes the Chinese text encode as UTF-8 bytes in the code.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // NV21 is a full-size luminance plane plus interleaved chroma at a quarter of the samples:
        // 640*480*3/2 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Centres the 300x300 code: it begins (640-300)/2 = 170 columns in and (480-300)/2
                // = 90 rows down.
                int qx = x - (width - qr.getWidth()) / 2, qy = y - (height - qr.getHeight()) / 2;
                boolean black = qx >= 0 && qy >= 0 && qx < qr.getWidth() && qy < qr.getHeight() && qr.get(qx, qy);
                // Only luminance is written: 0 for dark modules, 255 elsewhere, so the area around
                // the code acts as a white quiet zone.
                nv21[y * width + x] = (byte) (black ? 0 : 255);
            }
        }
        // A value of 128 in every chroma byte means no colour, giving a grey-scale frame.
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        return nv21;
    }

    @Test
    public void scanClipShareLinkOpensThatClip() throws Exception {
        // Granted before the activity is built, so the permission is already held during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        SurfaceView preview = capture.findViewById(R.id.capture_preview);
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }
        // mCamera is private, so reflection is the only way to reach the camera and its shadow.
        Field f = CaptureActivity.class.getDeclaredField("mCamera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(capture);
        assertTrue(shadowOf(camera).isPreviewing());

        // an empty frame, then some other text: shown, and the scanner stays
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        // Text that is not a share link only shows up as a toast: the next check finds no started
        // activity.
        shadowOf(camera).invokePreviewCallback(frame("你好, Yo"));
        waitFor(() -> "你好, Yo".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(capture.isFinishing());
        assertNull(shadowOf(capture).getNextStartedActivity());

        // The clipId query value c42 must arrive as the clipId extra of ClipDetailActivity.
        shadowOf(camera).invokePreviewCallback(frame("http://clips.example/clip_share.html?clipId=c42"));
        Intent next = nextStarted(capture);
        assertEquals(ClipDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c42", next.getStringExtra("clipId"));
        assertTrue(capture.isFinishing());
    }
}
