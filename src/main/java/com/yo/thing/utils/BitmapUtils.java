/*
 * Bitmap helpers: rotating by a number of degrees, reading a photo file's EXIF rotation as 0, 90,
 * 180 or 270, and making a sticker's background colour transparent. The angle from
 * getExifOrientation is in the form rotate accepts.
 */
package com.yo.thing.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;

import java.io.IOException;

public class BitmapUtils {

    /**
     * 旋转图片, 返回新的Bitmap
     */
    public static Bitmap rotate(Bitmap bitmap, int degree) {
        // A multiple of 360, including 0 and -360, returns the same object; any other angle
        // returns a new bitmap, e.g. 90 on 640x480 gives 480x640.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 读取照片Exif中的旋转角度 (0, 90, 180, 270)
     */
    public static int getExifOrientation(String path) {
        if (path == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag reads as normal; flipped or transposed orientations fall to the
            // default and give 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file counts as unrotated.
            return 0;
        }
    }

    /**
     * SDK19起解码出的表情图不透明: 把左上角的背景色抹成透明
     */
    public static Bitmap eraseBGForSDK19(Bitmap bitmap) {
        // Empty bitmaps are returned as they are, since getPixel(0, 0) would throw on them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return bitmap;
        }
        int bg = bitmap.getPixel(0, 0);
        // A corner that is already transparent means there is nothing to erase.
        if (Color.alpha(bg) == 0) {
            return bitmap;
        }
        // A mutable ARGB_8888 copy keeps the original untouched and can store alpha.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            // Only exact ARGB matches are cleared, wherever they are: with a white corner, white
            // pixels inside the picture become transparent too.
            if (pixels[i] == bg) {
                pixels[i] = Color.TRANSPARENT;
            }
        }
        result.setHasAlpha(true);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }
}
