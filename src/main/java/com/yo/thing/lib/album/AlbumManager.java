/*
 * Keeps one shared store of the device's photos and videos, read from MediaStore and grouped into
 * albums, plus the user's current selection of up to nine items. getImagesBucketList reads
 * MediaStore on the first call or on refresh. It builds an "all" album followed by one album per
 * parent folder, and posts the result to the main thread. When a reload finds a different "all"
 * list, registered change listeners are also told. selectPic and removePic change one shared
 * selection list. onComplete and onCancel clear that list and finish every registered activity,
 * and onComplete hands a copy of the selection to the one-shot listener set beforehand.
 */
package com.yo.thing.lib.album;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Toast;

import com.yo.thing.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册管理: 本地照片和视频, 以及当前的选择
 * <p>
 * 用法: 调用方先 setOnSelectCompleteListener(), 再打开 AlbumListActivity;
 * 用户点完成时 onComplete() 关掉相册界面并把选中的列表交给这个监听(只回调一次).
 */
public class AlbumManager {

    /**
     * 每次最多选择的数量
     */
    public static final int SELECT_LIMIT = 9;

    /**
     * Replaced whenever a different application context is passed in, which drops the loaded
     * albums, the selection and all listeners.
     */
    private static AlbumManager instance;
    private final Context context;
    /**
     * Every listener callback is posted through this main-looper handler, so callbacks run on the
     * UI thread and only after getImagesBucketList has returned.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Null until the first load; once loaded, index 0 is the "all" album, since loadAlbums always
     * adds it first.
     */
    private List<AlbumInfo> albumList;
    private List<LocalMediaInfo> selectList = new ArrayList<LocalMediaInfo>();
    private List<OnAlbumChangedListener> changedListeners = new ArrayList<OnAlbumChangedListener>();
    /**
     * Finished together by onComplete and onCancel; each activity adds and removes itself through
     * registRelatedActivity and unregistRelatedActivity.
     */
    private List<Activity> relatedActivities = new ArrayList<Activity>();
    private OnSelectCompleteListener selectCompleteListener;

    private AlbumManager(Context context) {
        // Only the application context is kept, so the singleton holds no reference to an
        // activity.
        this.context = context.getApplicationContext();
    }

    public static AlbumManager getInstance(Context context) {
        // Compares application contexts by identity, not with equals.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AlbumManager(context);
        }
        return instance;
    }

    public interface OnAlbumChangedListener {
        void OnChanged(List<AlbumInfo> list);
    }

    public interface OnGetAlbumListListener {
        void OnFinished(List<AlbumInfo> list);
    }

    /**
     * 选择完成的回调, 收到选中的照片/视频
     */
    public interface OnSelectCompleteListener {
        void onSelectComplete(List<LocalMediaInfo> selectList);
    }

    /**
     * 打开 AlbumListActivity 之前设置; 完成时回调一次后清除, 取消时直接清除
     */
    public void setOnSelectCompleteListener(OnSelectCompleteListener listener) {
        selectCompleteListener = listener;
    }

    /**
     * 取相册列表(第一个是"所有照片"). 结果在主线程稍后回调;
     * refresh时重新读MediaStore, 有变化再通知OnAlbumChangedListener
     */
    public void getImagesBucketList(boolean refresh, final OnGetAlbumListListener listener) {
        // MediaStore is queried right here on the caller's thread; only the callbacks are
        // deferred.
        if (refresh || albumList == null) {
            List<AlbumInfo> list = loadAlbums();
            // The first load never counts as a change because there is nothing to compare against;
            // sameMedia compares only the "all" albums.
            final boolean changed = albumList != null && !sameMedia(albumList, list);
            albumList = list;
            if (changed) {
                final List<AlbumInfo> changedList = list;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Loops over a copy so a listener can remove itself from inside OnChanged.
                        for (OnAlbumChangedListener l : new ArrayList<OnAlbumChangedListener>(changedListeners)) {
                            l.OnChanged(changedList);
                        }
                    }
                });
            }
        }
        // Captured now, so a refresh that runs before this post fires does not change what this
        // listener receives.
        final List<AlbumInfo> result = albumList;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.OnFinished(result);
            }
        });
    }

    public void addOnAlbumChangedListener(OnAlbumChangedListener listener) {
        // Adding the same listener twice has no effect.
        if (!changedListeners.contains(listener)) {
            changedListeners.add(listener);
        }
    }

    public void removeOnAlbumChangedListener(OnAlbumChangedListener listener) {
        changedListeners.remove(listener);
    }

    public void registRelatedActivity(Activity activity) {
        relatedActivities.add(activity);
    }

    public void unregistRelatedActivity(Activity activity) {
        relatedActivities.remove(activity);
    }

    public String getLimit() {
        return context.getString(R.string.image_select_limit, SELECT_LIMIT);
    }

    public boolean selectPic(LocalMediaInfo info) {
        // An item already in the list returns true without the limit check; contains relies on
        // LocalMediaInfo.equals.
        if (selectList.contains(info)) {
            return true;
        }
        // With 9 items selected, a tenth call shows the limit toast and returns false, and the
        // list stays unchanged.
        if (selectList.size() >= SELECT_LIMIT) {
            Toast.makeText(context, getLimit(), Toast.LENGTH_SHORT).show();
            return false;
        }
        selectList.add(info);
        return true;
    }

    public void removePic(LocalMediaInfo info) {
        selectList.remove(info);
    }

    public int getSelectCount() {
        return selectList.size();
    }

    public List<LocalMediaInfo> getSelectList() {
        return selectList;
    }

    public void removeAllSelect() {
        // Resets the isSelected flag on each item object before dropping it, so any views that
        // still hold those objects show them unticked.
        for (LocalMediaInfo info : selectList) {
            info.isSelected = false;
        }
        selectList.clear();
    }

    /**
     * 选择完成: 关掉相册界面, 把选中的列表交给调用方
     */
    public void onComplete() {
        // Copied first because removeAllSelect below empties selectList.
        List<LocalMediaInfo> result = new ArrayList<LocalMediaInfo>(selectList);
        OnSelectCompleteListener listener = selectCompleteListener;
        // Cleared before the callback runs, so the listener fires at most once even if it calls
        // onComplete again.
        selectCompleteListener = null;
        removeAllSelect();
        finishRelatedActivities();
        if (listener != null) {
            listener.onSelectComplete(result);
        }
    }

    /**
     * 取消选择: 清空选择, 关掉相册界面
     */
    public void onCancel() {
        selectCompleteListener = null;
        removeAllSelect();
        finishRelatedActivities();
    }

    private void finishRelatedActivities() {
        // Loops over a copy so the loop is not disturbed if relatedActivities changes while
        // activities are finished.
        for (Activity activity : new ArrayList<Activity>(relatedActivities)) {
            activity.finish();
        }
        relatedActivities.clear();
    }

    private List<AlbumInfo> loadAlbums() {
        List<LocalMediaInfo> all = new ArrayList<LocalMediaInfo>();
        // Images and then videos go into one list, which is then sorted by LocalMediaInfo's
        // natural order; every album below keeps that order.
        queryMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, LocalMediaInfo.MIME_TYPE_IMAGE, all);
        queryMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, LocalMediaInfo.MIME_TYPE_VIDEO, all);
        Collections.sort(all);

        // 所有照片 + 每个目录一个相册
        List<AlbumInfo> list = new ArrayList<AlbumInfo>();
        AlbumInfo allAlbum = new AlbumInfo();
        // An empty id marks the "all" album; folder albums use the folder path as their id.
        allAlbum.id = "";
        allAlbum.albumName = context.getString(R.string.all_photo);
        allAlbum.imageList.addAll(all);
        allAlbum.count = all.size();
        list.add(allAlbum);
        // LinkedHashMap keeps folder albums in the order each folder first appears in the sorted
        // list.
        Map<String, AlbumInfo> buckets = new LinkedHashMap<String, AlbumInfo>();
        for (LocalMediaInfo info : all) {
            // getParent returns null for a path without a separator; those items share a null key
            // and an album with an empty name.
            String dir = new File(info.dataPath).getParent();
            AlbumInfo album = buckets.get(dir);
            if (album == null) {
                album = new AlbumInfo();
                album.id = dir;
                album.albumName = dir == null ? "" : new File(dir).getName();
                buckets.put(dir, album);
            }
            album.imageList.add(info);
            album.count++;
        }
        list.addAll(buckets.values());
        return list;
    }

    private void queryMedia(Uri uri, int mimeType, List<LocalMediaInfo> out) {
        // Video thumbnails are fetched once per query and keyed by video id; images get no map.
        Map<String, String> thumbs = mimeType == LocalMediaInfo.MIME_TYPE_VIDEO ? queryVideoThumbs() : null;
        Cursor c = null;
        try {
            // A null projection asks for every column; column() returns null for any that is
            // absent.
            c = context.getContentResolver().query(uri, null, null, null, null);
            while (c != null && c.moveToNext()) {
                LocalMediaInfo info = new LocalMediaInfo();
                info.imageId = column(c, MediaStore.MediaColumns._ID);
                info.dataPath = column(c, MediaStore.MediaColumns.DATA);
                // Rows with no file path are skipped entirely.
                if (info.dataPath == null || info.dataPath.length() == 0) {
                    continue;
                }
                info.mimeType = mimeType;
                info.dateModified = column(c, MediaStore.MediaColumns.DATE_MODIFIED);
                // A missing or non-numeric width, height or orientation becomes 0 through toInt.
                info.width = toInt(column(c, MediaStore.MediaColumns.WIDTH));
                info.height = toInt(column(c, MediaStore.MediaColumns.HEIGHT));
                info.degree = toInt(column(c, MediaStore.MediaColumns.ORIENTATION));
                info.thumbnailPath = thumbs == null ? null : thumbs.get(info.imageId);
                out.add(info);
            }
        } catch (RuntimeException e) {
            // 没有MediaStore或没有权限: 当作没有照片
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private Map<String, String> queryVideoThumbs() {
        Map<String, String> thumbs = new HashMap<String, String>();
        Cursor c = null;
        try {
            c = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    null, null, null, null);
            while (c != null && c.moveToNext()) {
                // When two rows have the same video id, the later row overwrites the earlier one.
                thumbs.put(column(c, MediaStore.Video.Thumbnails.VIDEO_ID),
                        column(c, MediaStore.Video.Thumbnails.DATA));
            }
        } catch (RuntimeException e) {
            // 没有缩略图
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return thumbs;
    }

    private static String column(Cursor c, String name) {
        int index = c.getColumnIndex(name);
        return index < 0 ? null : c.getString(index);
    }

    private static int toInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean sameMedia(List<AlbumInfo> a, List<AlbumInfo> b) {
        // Both lists always hold the "all" album at index 0. The result depends on list order and
        // on LocalMediaInfo.equals.
        return a.get(0).imageList.equals(b.get(0).imageList);
    }
}
