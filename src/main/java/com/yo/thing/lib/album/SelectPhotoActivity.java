/*
 * Lets the user pick photos and videos from local albums, using a three-column media grid for one
 * album and a list of all albums, switched by two tabs. Selection state lives in the shared
 * AlbumManager taken from YoApp. The grid's check icon and the preview screen's result both go
 * through that manager's selectPic and removePic, and each updates the title count. onAlbumSelect
 * loads the current album into dataList and marks items already in the manager's selection, and
 * album-change callbacks rebuild both lists. albumManager must be assigned before initListView
 * runs, because onAlbumSelect reads the field.
 */
package com.yo.thing.lib.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.yo.thing.R;
import com.yo.thing.YoApp;
import com.yo.thing.utils.BitmapUtils;
import com.yo.thing.utils.ListUtils;
import com.yo.thing.utils.UiTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectPhotoActivity extends FragmentActivity {

    /**
     * Request code for ImagePreviewActivity; onActivityResult matches on it to read the previewed
     * item back.
     */
    public final static int KEY_REQUEST_CODE_PHOTO_PREVIEW = 1;

    /**
     * Media of the album at positon; the grid adapter reads this list, and it is replaced in place
     * (clear then addAll) so the adapter keeps the same reference.
     */
    private List<LocalMediaInfo> dataList = new ArrayList<LocalMediaInfo>();
    /**
     * Albums shown in albumLv, filled from the manager's callbacks.
     */
    private List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();

    private AlbumManager albumManager;
    private AlbumAdapter albumAdapter;
    private PhotoAdapter adapter;
    private int selectMode;
    private boolean canRechoose;
    TextView titleTv;
    View bottomLine1;
    View bottomLine2;
    ListView albumLv;

    private GridView gridview;
    /**
     * Side length in pixels of each square grid cell; it stays -1 until onCreate computes it.
     */
    private int width = -1;

    private String limitStr;

    View rightBtn;

    /**
     * Index into the manager's album list of the album shown in the grid. Both the onAlbumSelect
     * callback and the album-change listener read it.
     */
    private int positon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo);

        // Binds the @OnClick methods below (finish and back) to their views via xUtils.
        ViewUtils.inject(this);

        initView();

        // Assigned before initListView, whose call to onAlbumSelect uses this field.
        albumManager = YoApp.getInstance().albumManager;
        limitStr = albumManager.getLimit();
        // Removed again in onDestroy, so the manager does not keep calling into this activity
        // after it is gone.
        albumManager.addOnAlbumChangedListener(onAlbumChangedListener);

        initListView();
        adapter = new PhotoAdapter();
        gridview = (GridView) findViewById(R.id.select_photo_gridview);
        gridview.setSelector(new ColorDrawable(0)); // 选择时背景色

        gridview.setAdapter(adapter);

        // Three columns with two 3px gaps, after subtracting the grid's horizontal padding. For
        // example, a 1080px-wide screen with no padding gives (1080 - 2*3 - 0 - 0) / 3 = 358px per
        // cell.
        width = (UiTool.getScreenSize(this).x-(3-1)*3-gridview.getPaddingLeft()- gridview.getPaddingRight())/3; // 每行3列, 间距3px
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Tapping a cell, as opposed to its check icon, opens a preview of that item; the
                // edited item comes back in onActivityResult.
                LocalMediaInfo imageInfo = dataList.get(position);

                Intent intent = new Intent(SelectPhotoActivity.this,
                        ImagePreviewActivity.class);
                intent.putExtra(ImagePreviewActivity.KEY_IMAGE_INFO,
                        imageInfo);
                startActivityForResult(intent, KEY_REQUEST_CODE_PHOTO_PREVIEW);
            }
        });

        // Paired with unregistRelatedActivity in onDestroy.
        albumManager.registRelatedActivity(this);
    }

    /**
     * Caches the tab underlines, album list and title views; gridview is looked up later in
     * onCreate.
     */
    private void initView() {

        bottomLine1 =findViewById(R.id.view_tab_index_1);
        bottomLine2 =findViewById(R.id.view_tab_index_2);

        albumLv = (ListView) findViewById(R.id.album_list_listview);

        titleTv = (TextView) findViewById(R.id.title_tv);
        rightBtn = findViewById(R.id.btn_title_right);


    }

    //点击显示照片列表
    public void showPhotoList(View view) {
        // Shows the grid tab: the first underline and the grid become visible, and the album list
        // and second underline are hidden. The view argument is not read, so code can call this
        // with null.
        bottomLine1.setVisibility(View.VISIBLE);
        bottomLine2.setVisibility(View.GONE);
        gridview.setVisibility(View.VISIBLE);
        albumLv.setVisibility(View.GONE);
    }
    //点击显示相册列表
    public void showAlbumList(View view) {
        // Mirror of showPhotoList: shows the album list and its underline and hides the grid.
        bottomLine1.setVisibility(View.GONE);
        bottomLine2.setVisibility(View.VISIBLE);
        gridview.setVisibility(View.GONE);
        albumLv.setVisibility(View.VISIBLE);
    }


    /**
     * Redraws a single grid cell without a full notifyDataSetChanged. Positions outside the
     * visible range return early, since getView will bind them when they scroll in.
     */
    private void notifyItem(int posotion) {

        if (posotion < gridview.getFirstVisiblePosition()
                || posotion > gridview.getLastVisiblePosition())
            return;

        // Grid children are indexed from the first visible position. For example, with first
        // visible 6, position 8 maps to child 2.
        View view = gridview.getChildAt(posotion
                - gridview.getFirstVisiblePosition());
        final ViewHolder holder = (ViewHolder) view.getTag();

        if (holder != null) {
            LocalMediaInfo info = dataList.get(posotion);
            if(info.mimeType==LocalMediaInfo.MIME_TYPE_IMAGE){

                String url;
                // Prefers an existing thumbnail file and falls back to the full image at dataPath
                // when the thumbnail path is empty or the file is missing.
                if (!TextUtils.isEmpty(info.thumbnailPath)&&new File(info.thumbnailPath).exists()) {
                    url = ImageDownloader.Scheme.FILE.wrap(info.thumbnailPath);
                    ImageLoader.getInstance().displayImage(url, holder.photoImgIv,
                            new DisplayImageOptions.Builder()
                                    .showImageForEmptyUri(R.drawable.default_img)
                                    .showImageOnFail(R.drawable.default_img)
                                    .showImageOnLoading(R.drawable.default_img)
                                    .bitmapConfig(Bitmap.Config.RGB_565)
                                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                                    .cacheOnDisk(true)
                                    .cacheInMemory(true)
                                    .build());

                } else {
                    url = ImageDownloader.Scheme.FILE.wrap(info.dataPath);
                    ImageLoader.getInstance().displayImage(url, holder.photoImgIv,
                            new DisplayImageOptions.Builder()
                                    .showImageForEmptyUri(R.drawable.default_img)
                                    .showImageOnFail(R.drawable.default_img)
                                    .showImageOnLoading(R.drawable.default_img)
                                    .bitmapConfig(Bitmap.Config.RGB_565)
                                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                                    .cacheOnDisk(true)
                                    .cacheInMemory(true)
                                    .build());
                }
                holder.photoTypeIv.setVisibility(View.GONE);
            }else{
                // Videos always load from thumbnailPath, with the video placeholder for an empty
                // URI, a failure or while loading, and the type badge is shown.
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(info.thumbnailPath), holder.photoImgIv,
                        new DisplayImageOptions.Builder()
                                .showImageForEmptyUri(R.drawable.default_video_img)
                                .showImageOnFail(R.drawable.default_video_img)
                                .showImageOnLoading(R.drawable.default_video_img)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                                .cacheOnDisk(true)
                                .cacheInMemory(true)
                                .build());
                holder.photoTypeIv.setVisibility(View.VISIBLE);
            }

            // The check icon's selected state and the highlight overlay both follow
            // info.isSelected.
            holder.photoSelectedIv.setSelected(info.isSelected);
            if (info.isSelected) {
                holder.photoBgView.setVisibility(View.VISIBLE);
            } else {
                holder.photoBgView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Rebuilds the album list and the grid's media from the manager's new album list, choosing the
     * album at positon.
     */
    private AlbumManager.OnAlbumChangedListener onAlbumChangedListener = new AlbumManager.OnAlbumChangedListener() {

        @Override
        public void OnChanged(List<AlbumInfo> list) {
            albumList.clear();
            albumList.addAll(list);
            albumAdapter.notifyDataSetChanged();
            dataList.clear();
            dataList.addAll(list.get(positon).imageList);
            adapter.notifyDataSetChanged();
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // albumManager is null if onCreate never reached its assignment, and then there is nothing
        // to unregister.
        if (albumManager == null)
            return;
        albumManager.removeOnAlbumChangedListener(onAlbumChangedListener);
        albumManager.unregistRelatedActivity(this);
    }

    private class ViewHolder {
        public ImageView photoImgIv;
        public View photoBgView;
        public ImageView photoSelectedIv;
        public ImageView photoTypeIv;
    }

    @OnClick(R.id.tv_finish)
    public void selectPhotos(View view) {
        // Hands the finished selection to the manager; what happens next is up to
        // AlbumManager.onComplete.
        albumManager.onComplete();
    }

    @OnClick(R.id.btn_title_left)
    void back(View view){
        // Clears the manager's selection before closing, so leaving with back discards the picks.
        albumManager.removeAllSelect();
        finish();
    }

    /**
     * Shows a bitmap rotated by a fixed number of degrees. A degree of 0, or a bitmap that is
     * already recycled, is set unchanged; any other value is shown as the result of
     * BitmapUtils.rotate.
     */
    static class RotateBitmapDisplayer implements BitmapDisplayer {
        private final int mDegree;

        public RotateBitmapDisplayer(int degree) {
            this.mDegree = degree;
        }
        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
            if (mDegree == 0 || bitmap.isRecycled()) {
                imageAware.setImageBitmap(bitmap);
            } else {
                imageAware.setImageBitmap(BitmapUtils.rotate(bitmap,mDegree));
            }
        }
    }

    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            ViewHolder holder = null;
            // Every view this method inflates gets a holder tag, so a recycled view without a tag
            // is inflated fresh rather than reused.
            if (convertView == null || convertView.getTag() == null) {
                convertView = getLayoutInflater().inflate(R.layout.image_grid_item,
                        null);
                holder = new ViewHolder();

                holder.photoImgIv = (ImageView) convertView
                        .findViewById(R.id.image_grid_item_image);
                // Forces the image to a width-by-width square so cells match the three-column
                // layout computed in onCreate.
                holder.photoImgIv.getLayoutParams().width = width;
                holder.photoImgIv.getLayoutParams().height = width;

                holder.photoBgView = convertView
                        .findViewById(R.id.image_grid_item_bg);
                holder.photoSelectedIv = (ImageView) convertView
                        .findViewById(R.id.image_grid_item_isselected);
                holder.photoTypeIv=(ImageView)convertView
                        .findViewById(R.id.image_type);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final LocalMediaInfo info = dataList.get(position);
            // A listener is attached on every bind, so a recycled view always acts on the item at
            // its current position.
            holder.photoSelectedIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Selecting asks the manager first. If selectPic returns false, the method
                    // returns before the flag flips, so neither the icon nor info.isSelected
                    // changes.
                    if (!info.isSelected) {
                        if (!albumManager.selectPic(info)) {
                            return;

                        }
                        titleTv.setText(getString(R.string.finish_count,
                                "" + albumManager.getSelectCount()));

                    } else {
                        // Deselecting always goes through, and the title then shows the manager's
                        // remaining count.
                        albumManager.removePic(info);
                        int selectCount = albumManager.getSelectCount();
                        if (selectCount == 0) {
                            titleTv.setText(getString(R.string.finish_count,
                                    "" + selectCount));
                        } else {
                            titleTv.setText(getString(R.string.finish_count,
                                    "" + selectCount));
                        }
                    }

                    // The flag is flipped only after the manager has accepted the change, which
                    // keeps info.isSelected in line with the manager's selection list.
                    info.isSelected = !info.isSelected;
                    v.setSelected(info.isSelected);

                }
            });

            if(info.mimeType==LocalMediaInfo.MIME_TYPE_IMAGE){
                String imgUri;
                if (!TextUtils.isEmpty(info.thumbnailPath)&&new File(info.thumbnailPath).exists()) {
                    imgUri = ImageDownloader.Scheme.FILE.wrap(info.thumbnailPath);
                } else {
                    imgUri = ImageDownloader.Scheme.FILE.wrap(info.dataPath);
                }
                DisplayImageOptions options=new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.default_img)
                    .showImageOnFail(R.drawable.default_img)
                    .showImageOnLoading(R.drawable.default_img)
                    .cacheInMemory(true)
                    .displayer(new RotateBitmapDisplayer(BitmapUtils.getExifOrientation(info.dataPath)))
                    .build();
                ImageLoader.getInstance().displayImage(imgUri, holder.photoImgIv, options);
                holder.photoTypeIv.setVisibility(View.GONE);
            }else{
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(info.thumbnailPath), holder.photoImgIv,
                        new DisplayImageOptions.Builder()
                                .showImageForEmptyUri(R.drawable.default_video_img)
                                .showImageOnFail(R.drawable.default_video_img)
                                .showImageOnLoading(R.drawable.default_video_img)
                                .cacheOnDisk(true)
                                .cacheInMemory(true)
                                .build());
                holder.photoTypeIv.setVisibility(View.VISIBLE);
            }
            // Same selected-icon and overlay rule as in notifyItem, so a full refresh and a
            // single-cell redraw draw the same state.
            holder.photoSelectedIv.setSelected(info.isSelected);
            if (info.isSelected) {
                holder.photoBgView.setVisibility(View.VISIBLE);
            } else {
                holder.photoBgView.setVisibility(View.GONE);
            }
            return convertView;
        }

    }
    private class AlbumViewHolder {
        public ImageView albumIv;
        public TextView albumNameTv;
        public TextView albumCountTv;
    }

    /**
     * Shows each album with its first item as a cover, its name and its count.
     */
    private class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return albumList.size();
        }

        @Override
        public Object getItem(int position) {
            return albumList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            AlbumViewHolder holder = null;

            if (convertView == null || convertView.getTag()==null) {

                convertView = getLayoutInflater().inflate(R.layout.album_list_item, null);

                holder = new AlbumViewHolder();
                holder.albumIv = (ImageView) convertView.findViewById(R.id.album_list_item_image);
                holder.albumNameTv = (TextView) convertView.findViewById(R.id.album_list_item_name);
                holder.albumCountTv = (TextView) convertView.findViewById(R.id.album_list_item_count);

                convertView.setTag(holder);

            } else {
                holder = (AlbumViewHolder) convertView.getTag();
            }
            AlbumInfo info = albumList.get(position);
            // An album with an empty list gets no image request. For an image cover the full file
            // at dataPath is loaded with EXIF orientation applied; a video cover uses
            // thumbnailPath.
            if (!ListUtils.isEmpty(info.imageList)) {
                LocalMediaInfo media = info.imageList.get(0);
                DisplayImageOptions options=new DisplayImageOptions.Builder().cacheInMemory(true)
                        .considerExifParams(true)
                        .build();
                if (media.mimeType == LocalMediaInfo.MIME_TYPE_IMAGE)
                    ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(media.dataPath), holder.albumIv, options);
                else
                    ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(media.thumbnailPath), holder.albumIv, options);
            }
            holder.albumNameTv.setText(info.albumName);
            holder.albumCountTv.setText(String.valueOf(info.count));
            return convertView;
        }

    }

    private void initListView() {

        albumLv = (ListView) findViewById(R.id.album_list_listview);
        albumLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Opens another instance of this screen for the tapped album, passing on
                // select_mode, can_rechoose and the album index.
                Intent intent = new Intent(SelectPhotoActivity.this, SelectPhotoActivity.class);
                intent.putExtra("select_mode", selectMode);
                intent.putExtra("can_rechoose", canRechoose);
                intent.putExtra(AlbumListActivity.EXTRA_ALBUM_POSITION, position);
                startActivity(intent);
            }
        });

        albumAdapter = new AlbumAdapter();
        albumLv.setAdapter(albumAdapter);

        YoApp app = YoApp.getInstance();
        AlbumManager albumManager = app.albumManager;

        // Fills albumList the first time the manager delivers albums; later changes arrive through
        // onAlbumChangedListener.
        albumManager.getImagesBucketList(true, new AlbumManager.OnGetAlbumListListener() {
            @Override
            public void OnFinished(List<AlbumInfo> list) {
                albumList.addAll(list);
                albumAdapter.notifyDataSetChanged();
            }
        });

        // The intent extras are read after the album request above has been started.
        selectMode = getIntent().getIntExtra("select_mode",
                222);

        canRechoose = getIntent().getBooleanExtra("can_rechoose",
                false);

        // Shows the album index passed in the intent, or the first album (index 0) when the extra
        // is absent.
        onAlbumSelect(getIntent().getIntExtra(AlbumListActivity.EXTRA_ALBUM_POSITION, 0));

        // Tapping an album here refreshes the grid, loads that album through onAlbumSelect and
        // switches back to the grid tab.
        albumLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                adapter.notifyDataSetChanged();
                onAlbumSelect(pos);

                showPhotoList(null);

            }
        });

    }
    /**
     * Stores pos in positon before the request, so the callback and later album-change events
     * refer to the same album.
     */
    private void onAlbumSelect(final int pos) {
        this.positon=pos;
        albumManager.getImagesBucketList(false, new AlbumManager.OnGetAlbumListListener() {
            @Override
            public void OnFinished(List<AlbumInfo> list) {
                dataList.clear();
                // Copies the album's items into the list the grid adapter reads.
                dataList.addAll(list.get(positon).imageList);
                for (LocalMediaInfo imageInfo : dataList) {
                    // Each item's isSelected is recomputed by testing membership in the manager's
                    // selection list. An item found there is removed and appended again, which
                    // moves it to the end and stores the instance now in dataList.
                    imageInfo.isSelected = albumManager.getSelectList().contains(imageInfo);
                    if (imageInfo.isSelected) {
                        albumManager.getSelectList().remove(imageInfo);
                        albumManager.getSelectList().add(imageInfo);
                    }

                }
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result is handled; a cancelled preview leaves the selection as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case KEY_REQUEST_CODE_PHOTO_PREVIEW:
                    LocalMediaInfo mediaInfo = (LocalMediaInfo) data
                            .getSerializableExtra(ImagePreviewActivity.KEY_IMAGE_INFO);
                    // The returned item's isSelected flag, as set in the preview, decides whether
                    // it is added to or removed from the manager's selection. A failed selectPic
                    // leaves the title unchanged.
                    if (mediaInfo.isSelected) {
                        // 选中
                        if (albumManager.selectPic(mediaInfo)) {
                            titleTv.setText(getString(R.string.finish_count,
                                    "" + albumManager.getSelectCount()));
                        }
                    } else {
                        // 取消选中
                        albumManager.removePic(mediaInfo);

                        int selectCount = albumManager.getSelectCount();
                        if (selectCount == 0) {
                            titleTv.setText(getString(R.string.finish_count,
                                    "" + selectCount));
                        } else {
                            titleTv.setText(getString(R.string.finish_count,
                                    "" + selectCount));
                        }
                    }
                    // The entry equal to the returned item is swapped for it, and only that cell
                    // is redrawn through notifyItem. Items not in the current album are skipped.
                    if (dataList.indexOf(mediaInfo) != -1) {
                        dataList.set(dataList.indexOf(mediaInfo), mediaInfo);
                        notifyItem(dataList.indexOf(mediaInfo));
                    }

                    break;
            }
        }

    }
}
