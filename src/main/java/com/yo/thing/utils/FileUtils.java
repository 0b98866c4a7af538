/*
 * Writes bitmaps as PNG files to external storage. savePhoto2DCIM saves into the public
 * DCIM/Camera folder, shows a toast and asks the media scanner to index the file. saveCacheImage
 * writes a timestamp-named PNG into the app's external cache "image" folder and returns its
 * absolute path, or null on any failure. getImageCacheFolder creates that folder on demand, and
 * getTempImageFile points to a fixed name inside it. Of the two save methods, only saveCacheImage
 * checks isSDCardWritable first.
 */
package com.yo.thing.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.yo.thing.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * 判断外部存储卡是否可以写入
     *
     * @return 外部存储卡是否可以写入
     */
    public static boolean isSDCardWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    /**
     * 保存图片到相册
     *
     * @param bitmap
     *            需要保存的bitmap
     * @param fileName
     *            需要保存的文件名
     */
    public static void savePhoto2DCIM(Context context, final Bitmap bitmap, String fileName) {
        File file = Environment.getExternalStorageDirectory();
        // mkdirs also creates any missing parent directories; if creation fails, opening the
        // stream below throws and the error toast path runs.
        File fileFolader = new File(file.getAbsolutePath() + "/DCIM/Camera");
        if (!fileFolader.exists()) {
            fileFolader.mkdirs();
        }
        File sketch = new File(fileFolader, fileName + ".png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(sketch);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            Toast.makeText(context, context.getString(R.string.app_name, fileFolader),
                    Toast.LENGTH_SHORT).show();// 显示保存sdcard的路径
            // Registers the new file with the media scanner so gallery apps can list it; the null
            // callback means no completion notice is received.
            MediaScannerConnection.scanFile(context, new String[]{sketch.getAbsolutePath()},
                    new String[]{"image/png"}, null);
        } catch (IOException e) {
            Toast.makeText(context, R.string.app_name, Toast.LENGTH_SHORT)
                    .show();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 保存图片到缓存目录，失败时返回null
     */
    public static String saveCacheImage(Context context, Bitmap bitmap) {
        String path = null;
        // Returns null without writing when external storage is not mounted, and also for a null
        // bitmap.
        if (!isSDCardWritable()) {
            Log.e(TAG, "Can not write bitmap to SDCard, which SDCard is not available.");
            return path;
        }
        if (bitmap == null) return path;
        FileOutputStream fos = null;
        File cacheImage = null;

        File imageCacheFolder = getImageCacheFolder(context);
        // Names take the form IMG_<current millis>.png, so saves in different milliseconds get
        // distinct files.
        String imgName = "IMG_" + System.currentTimeMillis() + ".png";
        cacheImage = new File(imageCacheFolder, imgName);

        try {
            fos = new FileOutputStream(cacheImage);
            // compress returns false when encoding fails; the partial file is then deleted and
            // null returned.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                fos.flush();
            } else {
                cacheImage.delete();
                return path;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            cacheImage.delete();
            return path;
        } catch (IOException e) {
            e.printStackTrace();
            cacheImage.delete();
            return path;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached only after a successful compress and flush, with the stream already closed in
        // finally.
        return cacheImage.getAbsolutePath();
    }

    /**
     * 获取缓存的图片的文件夹
     *
     * @param context
     * @return
     */
    @NonNull
    public static File getImageCacheFolder(Context context) {
        // getExternalCacheDir is app-specific cache storage; mkdir creates only the final "image"
        // level.
        File imageCacheFolder = new File(context.getExternalCacheDir(), "image");
        if (!imageCacheFolder.exists()) {
            imageCacheFolder.mkdir();
        }
        return imageCacheFolder;
    }


    /**
     * Returns the same temp.png path on every call, so callers share one file; the file itself is
     * not created here.
     */
    public static File getTempImageFile(Context context) {
        return new File(getImageCacheFolder(context), "temp.png");
    }
}
